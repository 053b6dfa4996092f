/*
 * Checks the report for a taken sample test. ReportStart loads the result from the portal, and its
 * buttons open three screens: the user's score with rank and percentile among all results for test
 * 301, the topper's score, and a per-question solution list. otherResult posts other users'
 * results straight to the save service so the rank has something to compare with. Also covered: a
 * report left before loading closes its progress dialog, a failing fetch toasts, and the report
 * lists either say none exists or open ReportStart for the taken test.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ReportTest extends AppTest {

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Another user's result for test 301, saved as their phone would. */
    static void otherResult(String email, String tmarks, String percentage) {
        // Posts through the app's own JSONParser so the fields go out as the app sends them; the
        // reply is not used.
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        p.add(new BasicNameValuePair("testid", "301"));
        p.add(new BasicNameValuePair("email", email));
        p.add(new BasicNameValuePair("tmarks", tmarks));
        p.add(new BasicNameValuePair("percentage", percentage));
        new JSONParser().makeHttpRequest("http://www.testportal.example/exams/appwebservices/savetestresult.php", "POST", p);
    }

    /**
     * maxmarks being set marks the fetched report, so the buttons are only tapped after that.
     */
    static ReportStart openReport(Intent in) throws Exception {
        ReportStart report = Robolectric.buildActivity(ReportStart.class, in).setup().get();
        waitFor(() -> report.maxmarks != null);
        return report;
    }

    @Test
    public void theReportOpensMyScoreTopperAndSolution() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        // With the topper at 6.0 and a third user at 1.0, the user's 3.5 places second of three.
        otherResult("topper@mail.example", "6.0", "85.7");
        otherResult("third@mail.example", "1.0", "14.3");
        ReportStart report = openReport(TakeTestTest.takeSampleTest());
        assertEquals("ESE Sample Test 1", text(report, R.id.testname));

        click(report, R.id.myscore);
        MyScorePage score = Robolectric.buildActivity(MyScorePage.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        assertEquals("3.5/7", text(score, R.id.marks));
        assertEquals("2", text(score, R.id.rank));
        assertEquals("3", text(score, R.id.students));
        // Worked from the rank and count: (3 − 2) / 3 × 100 = 33.33.
        assertEquals("33.33", text(score, R.id.percentile));
        // 3.5 out of 7 gives 50%.
        assertEquals("50%", text(score, R.id.percentage));
        assertEquals("1", text(score, R.id.iqmcq));
        // One wrong MCQ at 0.5 negative marks gives 0.5.
        assertEquals("0.5", text(score, R.id.nmtotal));

        click(report, R.id.questionarray);
        TopperScore topper = Robolectric.buildActivity(TopperScore.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        assertEquals("Rank: 1", text(topper, R.id.rank));
        assertEquals("Marks: 6.0", text(topper, R.id.marks));
        assertEquals("Percentage: 85.7%", text(topper, R.id.percentage));

        click(report, R.id.solution);
        Solution solution = Robolectric.buildActivity(Solution.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        ListView rows = solution.findViewById(R.id.list);
        assertEquals(4, rows.getAdapter().getCount());
        String first = (String) rows.getAdapter().getItem(0);
        // Rows follow takeSampleTest's answers: B right, C wrong, 6 inside 5.9 to 6.1, and the
        // last question left out.
        assertTrue(first, first.contains("Your answer: B\nCorrect answer: B"));
        assertTrue(((String) rows.getAdapter().getItem(2)).contains("Correct answer: 5.9 to 6.1"));
        assertTrue(((String) rows.getAdapter().getItem(3)).contains("Your answer: Not attempted"));
    }

    @Test
    public void aFailedFetchSaysSoAndALeftReportClosesItsDialog() throws Exception {
        Intent in = new Intent(context(), ReportStart.class).putExtra("testid", "301")
                .putExtra("email", "asha@mail.example");
        // Destroyed right after setup, before the fetch returns; the progress dialog must close
        // along with the screen.
        ActivityController<ReportStart> left = Robolectric.buildActivity(ReportStart.class, in).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        left.pause().stop().destroy();
        assertFalse(dialog.isShowing());

        portal.failing.add("fetchreport.php");
        // The same intent with the fetch service failing ends in the error toast.
        Robolectric.buildActivity(ReportStart.class, in).setup();
        waitForToast("Something went wrong !");
    }

    @Test
    public void reportListsOpenTheReportOrSayThereIsNone() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.gate_reports);
        // Nothing has been taken yet, so the GATE report list only toasts.
        waitForToast("No Report Available");

        TakeTestTest.takeSampleTest();
        choose(main, R.id.ese_reports);
        ListView list = main.findViewById(R.id.list);
        // The taken ESE sample test gives exactly one report row.
        FreeDemoTest.check(waitForRows(list, 1), 0, list).performClick();
        Intent report = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportStart.class.getName(), report.getComponent().getClassName());
        assertEquals("asha@mail.example", report.getStringExtra("email"));
        assertEquals("301", report.getStringExtra("testid"));
    }
}
