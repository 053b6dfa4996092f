package lorrovan.lapnwave;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DashboardTest extends AppTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theDashboardShowsGateThenEseFigures() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        context().getSharedPreferences("asha@mail.example102", 0).edit().putString("over", "no").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.name).equals("Asha"));
        assertEquals("B.Tech-Mechanical", text(main, R.id.branch));
        assertEquals("3", text(main, R.id.total_tests));
        assertEquals("0", text(main, R.id.complete_tests));
        assertEquals("1", text(main, R.id.incomplete_tests));
        assertEquals("2", text(main, R.id.remaining_tests));
        LinearLayout schedule = main.findViewById(R.id.schedule_layout);
        assertEquals(2, schedule.getChildCount());
        assertEquals("GATE Full Mock 1",
                ((TextView) schedule.getChildAt(0).findViewById(R.id.test_name)).getText().toString());

        click(main, R.id.ese);
        waitFor(() -> ((TextView) schedule.getChildAt(0).findViewById(R.id.test_name)).getText()
                .toString().equals("ESE Prelims Mock 1"));
        assertEquals("8",
                ((TextView) schedule.getChildAt(0).findViewById(R.id.marks)).getText().toString());
        assertEquals("3", text(main, R.id.remaining_tests));
    }

    @Test
    public void withNoTestsToListTheDashboardStillShowsTheUserAndCounts() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        portal.withdraw("101");
        portal.withdraw("102");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.name).equals("Asha"));
        assertEquals("1", text(main, R.id.total_tests));
        assertEquals("1", text(main, R.id.remaining_tests));
    }
}
