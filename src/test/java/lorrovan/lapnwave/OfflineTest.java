/*
 * Stops the test portal and clears its field so no request can reach it. Login, MainActivity and
 * the GATE test list must then each show an offline fragment rather than an error toast.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OfflineTest extends AppTest {

    @Test
    public void screensShowTheOfflineNoticeWhenThePortalIsDown() throws Exception {
        portal.stop();
        portal = null;
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.email_login, "asha@mail.example");
        type(login, R.id.password_login, "secret1");
        click(login, R.id.login_button);
        waitFor(() -> login.getFragmentManager().findFragmentById(android.R.id.content) instanceof InternetNotConnect);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.getFragmentManager().findFragmentById(android.R.id.content) instanceof InternetNotConnect);
        choose(main, R.id.gate_tests);
        // The GATE list shows the support fragment InternetNotConnected, while Login and
        // MainActivity show the platform fragment InternetNotConnect.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof InternetNotConnected);
        // No toast was raised at all; the offline fragments take the place of error messages.
        assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
