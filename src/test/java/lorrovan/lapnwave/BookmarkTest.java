package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BookmarkTest extends AppTest {

    @Test
    public void aBookmarkMadeInSolutionOpensFromBookmarks() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.bookmarks);
        waitForToast("No Bookmark Available");

        Intent solution = new Intent(context(), Solution.class).putExtra("testid", "301")
                .putExtra("testname", "ESE Sample Test 1").putExtra("email", "asha@mail.example");
        Solution empty = Robolectric.buildActivity(Solution.class, solution).setup().get();
        waitForToast("No Solution Available");

        TakeTestTest.takeSampleTest();
        Solution screen = Robolectric.buildActivity(Solution.class, solution).setup().get();
        click(screen, R.id.bookmark);
        click(screen, R.id.bookmark);
        waitForToast("Test Bookmarked");

        choose(main, R.id.bookmarks);
        ListView list = main.findViewById(R.id.list);
        View row = waitForRows(list, 1).getView(0, null, list);
        row.performClick();
        Intent show = shadowOf(main).getNextStartedActivity();
        assertEquals("ESE Sample Test 1", show.getStringExtra("testname"));
        assertEquals("301", show.getStringExtra("testid"));

        ShowBookmark bookmark = Robolectric.buildActivity(ShowBookmark.class, show).setup().get();
        assertEquals(4, ((ListView) bookmark.findViewById(R.id.list)).getAdapter().getCount());
    }
}
