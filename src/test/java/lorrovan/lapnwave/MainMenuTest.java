/*
 * Checks MainActivity's navigation. The screen opens on the Dashboard fragment. Each menu item
 * leaves exactly one fragment of its own type in the content frame. Each package item starts
 * LoadPackage, which shows a bundled HTML page from the app's assets.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainMenuTest extends AppTest {

    @Test
    public void eachMenuItemShowsItsScreenAlone() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // items and screens are parallel arrays: index i of one belongs with index i of the other,
        // so both must be edited together.
        int[] items = {R.id.gate_tests, R.id.bookmarks, R.id.ese_tests, R.id.ese_samples, R.id.contact_us,
                R.id.gate_reports, R.id.ese_reports, R.id.dashboard};
        Class<?>[] screens = {GatePack.class, Bookmark.class, ESEPac.class, ESEsample.class, ContactUs.class,
                GateReport.class, ESEReport.class, Dashboard.class};
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof Dashboard);
        for (int i = 0; i < items.length; i++) {
            choose(main, items[i]);
            Object platform = main.getFragmentManager().findFragmentById(R.id.content_frame);
            Object support = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Some screens use platform fragments and others support fragments. The XOR asserts
            // that exactly one manager holds a fragment, so one left behind in the other manager
            // fails here with the screen's name.
            assertTrue(screens[i].getSimpleName(), platform == null ^ support == null);
            assertEquals(screens[i], (platform != null ? platform : support).getClass());
        }
    }

    @Test
    public void packageItemsOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] items = {R.id.gate_package_one, R.id.gate_package_two, R.id.ese_package_one, R.id.ese_package_two};
        String[] pages = {"gatepackone", "gatepacktwo", "esepackone", "esepacktwo"};
        for (int i = 0; i < items.length; i++) {
            choose(main, items[i]);
            Intent page = shadowOf(main).getNextStartedActivity();
            LoadPackage screen = Robolectric.buildActivity(LoadPackage.class, page).setup().get();
            WebView browser = screen.findViewById(R.id.browser);
            assertEquals("file:///android_asset/" + pages[i] + ".htm", shadowOf(browser).getLastLoadedUrl());
        }
    }
}
