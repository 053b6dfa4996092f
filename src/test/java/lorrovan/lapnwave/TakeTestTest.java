/*
 * Drives SampleTest through sample test 301: two MCQs followed by two numeric-answer questions.
 * The helpers open the test from an intent with its topic, question counts and re flag, answer and
 * move between questions, and end the test through the confirm dialog. Other tests reuse
 * takeSampleTest to leave a saved result and get the ReportStart intent. The tests cover marks and
 * negative marks, review marking and the review grid, and the saved result fields. They also cover
 * a retry after a failed save, the clock stopping with the screen, and resuming stored answers
 * with re set to 1.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class TakeTestTest extends AppTest {

    /**
     * nmcq 2 plus nnaq 2 give four questions, shown as "Question: 1/4"; re "0" starts fresh and
     * "1" resumes.
     */
    static Intent sample(String re) {
        return new Intent(context(), SampleTest.class).putExtra("topic", "ESE Sample Test 1")
                .putExtra("testid", "301").putExtra("nmcq", "2").putExtra("nnaq", "2").putExtra("re", re);
    }

    static String questionNumber(SampleTest test) {
        return ((TextView) test.findViewById(R.id.questionnumber)).getText().toString();
    }

    static SampleTest open(Intent in) throws Exception {
        SampleTest test = Robolectric.buildActivity(SampleTest.class, in).setup().get();
        // The first question's counter is the sign the questions have loaded, so answers are only
        // given after it appears.
        waitFor(() -> questionNumber(test).equals("Question: 1/4"));
        return test;
    }

    /**
     * Types a numeric answer and presses its save button, whose text then reads "Saved".
     */
    static void naq(SampleTest test, String answer) {
        ((EditText) test.findViewById(R.id.naqans)).setText(answer);
        click(test, R.id.naqsubmit);
    }

    static void confirmEnd(SampleTest test) {
        click(test, R.id.endtest);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Confirms the end dialog, then waits for the screen started once the result is saved.
     */
    static Intent endTest(SampleTest test) throws Exception {
        confirmEnd(test);
        return waitForStart(test);
    }

    /** Takes sample test 301: B (right), C (wrong, -0.5), 6 (in 5.9..6.1), the last one left out. */
    static Intent takeSampleTest() throws Exception {
        SampleTest test = open(sample("0"));
        click(test, R.id.optb);
        click(test, R.id.next);
        click(test, R.id.optc);
        click(test, R.id.next);
        naq(test, "6");
        // Leaving the third question moves to the fourth, which is never answered and is recorded
        // as NA.
        click(test, R.id.next);
        return endTest(test);
    }

    @Test
    public void aTakenTestIsMarkedSavedAndOpensItsReport() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        SampleTest test = open(sample("0"));
        ImageView image = test.findViewById(R.id.image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // The first question carries 2 marks and 0.5 negative marks.
        assertEquals("2", ((TextView) test.findViewById(R.id.marks)).getText().toString());
        assertEquals("0.5", ((TextView) test.findViewById(R.id.negative)).getText().toString());

        click(test, R.id.optb);
        click(test, R.id.next);
        click(test, R.id.optc);
        click(test, R.id.next);
        Button save = test.findViewById(R.id.naqsubmit);
        // Save with an empty answer only toasts and records nothing.
        save.performClick();
        assertEquals("Please Write Your Answer", ShadowToast.getTextOfLatestToast());
        naq(test, "6");
        assertEquals("Saved", save.getText().toString());
        click(test, R.id.next);
        click(test, R.id.review);
        assertEquals("Reviewed", ((Button) test.findViewById(R.id.review)).getText().toString());
        click(test, R.id.previous);
        assertEquals("6", ((EditText) test.findViewById(R.id.naqans)).getText().toString());

        click(test, R.id.viewreview);
        Dialog grid = ShadowAlertDialog.getLatestDialog();
        GridView cells = grid.findViewById(R.id.gridview);
        assertEquals(4, cells.getAdapter().getCount());
        // Clicking the grid's first cell jumps back to question 1.
        cells.performItemClick(null, 0, 0);
        assertEquals("Question: 1/4", questionNumber(test));

        Intent report = endTest(test);
        assertEquals(ReportStart.class.getName(), report.getComponent().getClassName());
        assertEquals("asha@mail.example", report.getStringExtra("email"));
        assertEquals("301", report.getStringExtra("testid"));
        Map<String, String> saved = portal.result("301", "asha@mail.example");
        // Worked marks: B right +2, C wrong −0.5 and 6 in range +2 give 3.5. Then 3.5 of the total
        // 7 gives 50.0 percent, and the skipped question is stored as NA in the answer array.
        assertEquals("7", saved.get("totalmarks"));
        assertEquals("3.5", saved.get("tmarks"));
        assertEquals("2", saved.get("cqtotal"));
        assertEquals("1", saved.get("iqmcq"));
        assertEquals("0.5", saved.get("nmmcq"));
        assertEquals("1", saved.get("umnaq"));
        assertEquals("1", saved.get("nsnaq"));
        assertEquals("B;C;6;NA", saved.get("solution_array"));
        assertEquals("50.0", saved.get("percentage"));
    }

    @Test
    public void endingAgainAfterAFailedSaveSendsTheSameMarksAndTheClockStopsWithTheScreen() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        ActivityController<SampleTest> screen = Robolectric.buildActivity(SampleTest.class, sample("0")).setup();
        SampleTest test = screen.get();
        waitFor(() -> questionNumber(test).equals("Question: 1/4"));
        click(test, R.id.optb);
        // Only the save fails, so the test ends with B chosen and every other question unanswered.
        portal.failing.add("savetestresult.php");
        confirmEnd(test);
        waitForToast("Something went wrong");
        portal.failing.clear();
        endTest(test);
        assertEquals("7", portal.result("301", "asha@mail.example").get("totalmarks"));
        // The retry saves the one right MCQ as 2.0, the same marks the failed end would have sent.
        assertEquals("2.0", portal.result("301", "asha@mail.example").get("tmarks"));

        screen.pause().stop().destroy();
        SharedPreferences progress = context().getSharedPreferences("asha@mail.example301", 0);
        String left = progress.getString("time", "");
        // Three minutes of main-looper time would change the stored time if the clock were still
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(left, progress.getString("time", ""));
    }

    @Test
    public void aResumedTestKeepsItsAnswersAndMarksNaqRanges() throws Exception {
        // Only the short session key is set, so the result is saved under the demo address.
        session().edit().putString("short", "demo@mail.example").commit();
        ActivityController<SampleTest> first = Robolectric.buildActivity(SampleTest.class, sample("0")).setup();
        waitFor(() -> questionNumber(first.get()).equals("Question: 1/4"));
        click(first.get(), R.id.next);
        click(first.get(), R.id.next);
        naq(first.get(), "7");
        click(first.get(), R.id.next);
        // Both MCQs are skipped; question 3 gets 7 and question 4 gets 0.
        naq(first.get(), "0");
        first.pause().stop().destroy();

        // re "1" reopens the stored progress at question 1 with the earlier answers kept.
        SampleTest resumed = Robolectric.buildActivity(SampleTest.class, sample("1")).setup().get();
        assertEquals("Question: 1/4", questionNumber(resumed));
        click(resumed, R.id.next);
        click(resumed, R.id.next);
        assertEquals("7", ((EditText) resumed.findViewById(R.id.naqans)).getText().toString());
        Intent report = endTest(resumed);
        assertEquals("demo@mail.example", report.getStringExtra("email"));
        Map<String, String> saved = portal.result("301", "demo@mail.example");
        // 7 falls outside question 3's range of 5.9 to 6.1 and 0 is counted right, so there is one
        // right and one wrong numeric answer. The two skipped MCQs make umtotal 2.
        assertEquals("1", saved.get("cqnaq"));
        assertEquals("1", saved.get("iqnaq"));
        assertEquals("2", saved.get("umtotal"));
        assertEquals("NA;NA;7;0", saved.get("solution_array"));
        assertEquals("1.0", saved.get("tmarks"));
    }
}
