/*
 * Checks the forgot-password screen reached from Login. A known email gets its password mailed and
 * a toast, and the login button leads back to Login. An empty or unknown address only gets a
 * toast.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTest {

    @Test
    public void thePasswordIsMailedAndLoginGoesBack() throws Exception {
        signUp("asha@mail.example", "secret1");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.forgot_password);
        // The screen is built from the intent Login started, so it gets the same extras a real tap
        // would give.
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(screen, R.id.email, "asha@mail.example");
        click(screen, R.id.submit);
        waitForToast("Please check you email!");
        // The mailed text holds the password given to signUp, so the account stored on the portal
        // is what gets sent.
        assertTrue(portal.mail("asha@mail.example").contains("Your password is secret1"));

        click(screen, R.id.login);
        assertEquals(Login.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAndUnknownEmails() throws Exception {
        ForgotPassword screen = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        click(screen, R.id.submit);
        assertEquals("Enter Email First", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.email, "nobody@mail.example");
        click(screen, R.id.submit);
        waitForToast("Wrong Email Id !");
    }
}
