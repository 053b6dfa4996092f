/*
 * Follows the free mock path from Login's freemock button to a short sign-up form, then to the
 * free demo list of sample tests. The name and email typed there end with the address stored under
 * the "short" session key. Each row's check button shows that test's state, and only the first row
 * opens SampleTest. After the sample test is taken, that row turns into a report button. With the
 * short key set, a second freemock tap skips the form and goes straight to FreeDemo.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FreeDemoTest extends AppTest {

    /**
     * Inflates one row from the adapter without a recycled view and returns its check button;
     * PackageTestsTest and ReportTest reuse this for their own lists.
     */
    static Button check(ListAdapter rows, int row, ListView list) {
        View view = rows.getView(row, null, list);
        return view.findViewById(R.id.check);
    }

    @Test
    public void freeMockSignsUpOnceAndListsTheSampleTests() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        click(login, R.id.freemock);
        shortregister signup = Robolectric.buildActivity(shortregister.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(signup, R.id.name, "Meera");
        type(signup, R.id.email, "meera@mail.example");
        click(signup, R.id.submit);
        Intent demo = shadowOf(signup).getNextStartedActivity();
        assertEquals(FreeDemo.class.getName(), demo.getComponent().getClassName());
        assertEquals("meera@mail.example", session().getString("short", ""));

        FreeDemo screen = Robolectric.buildActivity(FreeDemo.class, demo).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // Waits until three rows are listed: index 0 is the open test, 1 is upcoming and disabled,
        // 2 is expired.
        ListAdapter rows = waitForRows(list, 3);
        assertEquals("Upcoming", check(rows, 1, list).getText().toString());
        assertFalse(check(rows, 1, list).isEnabled());
        assertEquals("Expire", check(rows, 2, list).getText().toString());
        check(rows, 0, list).performClick();
        Intent test = shadowOf(screen).getNextStartedActivity();
        assertEquals(SampleTest.class.getName(), test.getComponent().getClassName());
        assertEquals("301", test.getStringExtra("testid"));
        // re is "0" for a fresh start; TakeTestTest passes "1" to resume saved answers.
        assertEquals("0", test.getStringExtra("re"));

        // Once the test is taken, its row opens the report instead.
        TakeTestTest.takeSampleTest();
        // A new FreeDemo is built so its list is fetched again after the result has been saved.
        ListView again = Robolectric.buildActivity(FreeDemo.class).setup().get().findViewById(R.id.list);
        Button report = check(waitForRows(again, 3), 0, again);
        assertEquals("Report", report.getText().toString());

        click(login, R.id.freemock);
        assertEquals(FreeDemo.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shortRegisterChecksItsFields() {
        shortregister signup = Robolectric.buildActivity(shortregister.class).setup().get();
        // With the email still empty the mandatory-fields check fires first; a malformed address
        // is only caught once both fields are filled.
        type(signup, R.id.name, "Meera");
        click(signup, R.id.submit);
        assertEquals("All fields are mandatory", ShadowToast.getTextOfLatestToast());
        type(signup, R.id.email, "meera.mail");
        click(signup, R.id.submit);
        assertEquals("Wrong Email Address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }
}
