/*
 * Drives the email verification screen for a user who has signed up but not yet verified. A resend
 * mails a second code, and submitting the mailed code opens the main screen and marks the session
 * verified and "full". An empty code, a wrong code or a failed request leaves the session at "no"
 * and starts nothing. Each test begins from registered(), so the session keys the screen reads are
 * already written when it is built.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EmailVerificationTest extends AppTest {

    /**
     * Signs the address up on the portal first, then commits the session as registered but
     * unverified. commit is synchronous, so the values are already stored when the activity is
     * built and set up.
     */
    EmailVerification registered() {
        signUp("ravi@mail.example", "secret1");
        session().edit().putString("email_address", "ravi@mail.example").putString("register", "yes")
                .putString("everify", "no").commit();
        return Robolectric.buildActivity(EmailVerification.class).setup().get();
    }

    @Test
    public void resendThenVerifyWithTheMailedCodeOpensMain() throws Exception {
        EmailVerification screen = registered();
        click(screen, R.id.resend);
        waitForToast("Please check your email");
        // After the resend the address's inbox holds two mails, so this count of 2 shows the
        // resend added one.
        assertEquals(2, portal.mail("ravi@mail.example").size());

        type(screen, R.id.code, code("ravi@mail.example"));
        click(screen, R.id.submit);
        Intent next = waitForStart(screen);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("yes", session().getString("everify", ""));
        assertEquals("full", session().getString("val", ""));

        // The reregister button still works after verification and leads to the course form,
        // RegistrationFinal.
        click(screen, R.id.reregister);
        assertEquals(RegistrationFinal.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyAndWrongCodesAreRefused() throws Exception {
        EmailVerification screen = registered();
        click(screen, R.id.submit);
        assertEquals("Please enter verification code first", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.code, "000");
        click(screen, R.id.submit);
        waitForToast("Wrong Verification Code!");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("no", session().getString("everify", ""));

        // After a resend's "200", a verify that fails is no success.
        click(screen, R.id.resend);
        waitForToast("Please check your email");
        portal.failing.add("emailverification.php");
        // The right code is typed here, so only the failing request can explain why it is refused.
        type(screen, R.id.code, code("ravi@mail.example"));
        click(screen, R.id.submit);
        waitForToast("Something went wrong !");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("no", session().getString("everify", ""));
    }
}
