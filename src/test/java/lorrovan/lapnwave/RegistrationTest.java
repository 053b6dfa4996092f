/*
 * Walks the two-step sign-up. RegistrationFinal collects course details and an optional profile
 * picture, then starts Registration_second. Its form is checked field by field before it uploads
 * and mails a verification code. After a successful upload, the dialog's confirm button opens
 * EmailVerification with the session marked unverified. An email the portal already knows gives a
 * different dialog that opens nothing. courseScreen and account build each screen from the intent
 * the previous one started, so extras pass along as in the app.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

    /**
     * Goes from Login to RegistrationFinal, fills the four course fields and returns the intent
     * the next button starts. Given a path, it first answers the picture picker with that file's
     * Uri.
     */
    Intent courseScreen(String picture) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.register);
        Intent first = shadowOf(login).getNextStartedActivity();
        RegistrationFinal course = Robolectric.buildActivity(RegistrationFinal.class, first).setup().get();
        type(course, R.id.course, "B.Tech");
        type(course, R.id.stream, "Mechanical");
        type(course, R.id.college, "City College");
        type(course, R.id.location, "Pune");
        if (picture != null) {
            click(course, R.id.profilepic);
            Intent pick = shadowOf(course).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The pick request also sits in the plain started-activity queue. Taking it here makes
            // the later getNextStartedActivity return Registration_second.
            shadowOf(course).getNextStartedActivity();
            shadowOf(course).receiveResult(pick, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(picture))));
        }
        click(course, R.id.next);
        return shadowOf(course).getNextStartedActivity();
    }

    /**
     * Fills the account form and taps register. Each call builds a new screen, so one intent can
     * serve several attempts.
     */
    Registration_second account(Intent in, String email, String pass, String confirm, String phone) {
        Registration_second account = Robolectric.buildActivity(Registration_second.class, in).setup().get();
        type(account, R.id.name, "Asha");
        type(account, R.id.email, email);
        type(account, R.id.password, pass);
        type(account, R.id.confirmpassword, confirm);
        type(account, R.id.contact, phone);
        click(account, R.id.register);
        return account;
    }

    /**
     * Waits for an alert dialog to exist, then returns the message of the latest one.
     */
    static String dialogMessage() throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void registerUploadsTheFormAndOpensEmailVerification() throws Exception {
        File picture = File.createTempFile("profile", ".png");
        // Four thousand zero bytes give the upload a real file of known size.
        Files.write(picture.toPath(), new byte[4000]);
        Intent in = courseScreen(picture.getPath());
        assertEquals(Registration_second.class.getName(), in.getComponent().getClassName());
        assertEquals(picture.getPath(), in.getStringExtra("profilepic"));
        // With no signature picked, the extra holds the literal "path".
        assertEquals("path", in.getStringExtra("signpic"));

        Registration_second account = account(in, "ravi@mail.example", "secret1", "secret1", "9876543210");
        assertEquals("Verify your Email!", dialogMessage());
        assertEquals("100%", ((TextView) account.findViewById(R.id.per)).getText().toString());
        assertTrue(portal.mail("ravi@mail.example").get(0).startsWith("Your verification code is"));

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(EmailVerification.class.getName(), waitForStart(account).getComponent().getClassName());
        assertEquals("ravi@mail.example", session().getString("email_address", ""));
        assertEquals("no", session().getString("everify", ""));
    }

    @Test
    public void formChecksAndAnEmailAlreadyRegistered() throws Exception {
        RegistrationFinal course = Robolectric.buildActivity(RegistrationFinal.class).setup().get();
        type(course, R.id.course, "B.Tech");
        click(course, R.id.next);
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(course).getNextStartedActivity());

        Intent in = courseScreen(null);
        // With no picture chosen, profilepic falls back to the same literal "path" as signpic.
        assertEquals("path", in.getStringExtra("profilepic"));
        // Each bad attempt differs from a valid form in one field: empty phone, an address with no
        // @, a three-letter password, then a confirmation that does not match.
        account(in, "ravi@mail.example", "secret1", "secret1", "");
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        account(in, "ravi-at-mail", "secret1", "secret1", "9876543210");
        assertEquals("Wrong Email Address", ShadowToast.getTextOfLatestToast());
        account(in, "ravi@mail.example", "abc", "abc", "9876543210");
        assertEquals("Password is too short", ShadowToast.getTextOfLatestToast());
        account(in, "ravi@mail.example", "secret1", "secret2", "9876543210");
        assertEquals("Password do not match", ShadowToast.getTextOfLatestToast());
        // Every refusal was a toast, so no dialog has appeared yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Signing the same address up first makes the portal report it as taken.
        signUp("ravi@mail.example", "secret1");
        Registration_second again = account(in, "ravi@mail.example", "secret1", "secret1", "9876543210");
        assertEquals("This email is already registered!", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
