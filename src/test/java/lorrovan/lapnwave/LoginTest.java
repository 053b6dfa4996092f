/*
 * Tests the login screen against the test portal. The right password stores the user's email,
 * name, phone and "full" validity in the session and opens MainActivity. An empty field, a wrong
 * password, an unknown email or a failed request each gives its own toast and starts nothing. The
 * first test also checks that destroying the screen drops its display-message receiver, and that a
 * later start stores a push registration id.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void loginStoresTheSessionAndOpensMain() throws Exception {
        signUp("asha@mail.example", "secret1");
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        Login login = screen.get();
        type(login, R.id.email_login, "asha@mail.example");
        type(login, R.id.password_login, "secret1");
        click(login, R.id.login_button);

        // The start follows the portal's reply, so the test waits for it rather than reading it at
        // once.
        Intent next = waitForStart(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SuccessFully Login !", ShadowToast.getTextOfLatestToast());
        assertEquals("asha@mail.example", session().getString("email_address", ""));
        assertEquals("full", session().getString("val", ""));
        assertEquals("Asha", session().getString("name", ""));
        assertEquals("9876543210", session().getString("phone", ""));
        // The screen has to be taken through pause, stop and destroy for its receiver to be
        // checked as gone below.
        screen.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .hasReceiverForIntent(new Intent("lorrovan.DISPLAY_MESSAGE")));

        // The push registration made on the first start is stored on the next one.
        Robolectric.buildActivity(Login.class).setup();
        assertFalse(session().getString("regId", "").isEmpty());
    }

    @Test
    public void emptyFieldsWrongPasswordAndUnknownEmailToast() throws Exception {
        signUp("asha@mail.example", "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.login_button);
        assertEquals("All Fields are mandatory", ShadowToast.getTextOfLatestToast());

        type(login, R.id.email_login, "asha@mail.example");
        type(login, R.id.password_login, "wrong12");
        click(login, R.id.login_button);
        waitForToast("Wrong Username or Password !");

        // The wrong password stays in the field and only the email changes, so this toast comes
        // from the unknown address.
        type(login, R.id.email_login, "nobody@mail.example");
        click(login, R.id.login_button);
        waitForToast("Email Id not registered!");
        assertNull(shadowOf(login).getNextStartedActivity());

        // A failed request is no longer read as the earlier reply's code.
        portal.failing.add("login.php");
        click(login, R.id.login_button);
        waitForToast("Something went wrong !");
    }
}
