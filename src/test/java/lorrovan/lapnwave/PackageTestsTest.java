/*
 * Tests the package test lists opened from MainActivity's menu, where access follows the package
 * number the portal holds for the user's email. With no package, the GATE rows and the pre and sub
 * buttons only toast. With package 2, the first row opens test 101 and pre opens the question
 * pack. For ESE, package 1 opens only sub, while package 2 also opens pre. Two more tests check
 * that a list survives a recreate during a slow load, and a list service that fails.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PackageTestsTest extends AppTest {

    /**
     * Shared by the helpers below: each test sets main before calling open, and open reassigns
     * list to the current view.
     */
    MainActivity main;
    ListView list;

    /**
     * Chooses the menu item and waits for its three rows. A new list lookup on each call means the
     * rows show a package change made on the portal in between.
     */
    ListAdapter open(int item) throws Exception {
        choose(main, item);
        list = main.findViewById(R.id.list);
        return waitForRows(list, 3);
    }

    Button row(ListAdapter rows, int row) {
        return FreeDemoTest.check(rows, row, list);
    }

    Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void gatePackageTestsNeedABoughtPackage() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListAdapter rows = open(R.id.gate_tests);
        assertEquals("Test", row(rows, 0).getText().toString());
        assertEquals("Upcoming", row(rows, 1).getText().toString());
        assertFalse(row(rows, 1).isEnabled());
        assertEquals("Expire", row(rows, 2).getText().toString());
        assertFalse(row(rows, 2).isEnabled());
        // Without a package even the open row refuses with a toast and starts nothing.
        row(rows, 0).performClick();
        assertEquals("Please Buy Package to Access", ShadowToast.getTextOfLatestToast());
        click(main, R.id.pre);
        assertEquals("Please Upgrade Package to access", ShadowToast.getTextOfLatestToast());
        assertNull(started());

        // The list is opened again after the change so its rows are built from the new package.
        portal.setPackage("asha@mail.example", "2");
        rows = open(R.id.gate_tests);
        row(rows, 0).performClick();
        Intent test = started();
        assertEquals(SampleTest.class.getName(), test.getComponent().getClassName());
        assertEquals("101", test.getStringExtra("testid"));
        assertEquals("2", test.getStringExtra("nnaq"));
        click(main, R.id.pre);
        assertEquals("que", started().getStringExtra("pack"));
    }

    @Test
    public void aListLoadingWhileTheScreenTurnsDoesNotCrash() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The delay keeps the request in flight while recreate() destroys and rebuilds the
        // activity, so the reply arrives after the first instance is gone.
        portal.delay = 1000;
        choose(screen.get(), R.id.gate_tests);
        screen.recreate();
        main = screen.get();
        // The list is looked up on the new instance, because the old instance's views were
        // destroyed.
        list = main.findViewById(R.id.list);
        waitForRows(list, 3);
    }

    @Test
    public void aListWhoseServiceFailsShowsNoRowsAndDoesNotCrash() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        portal.failing.add("packgatelist.php");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        choose(main, R.id.gate_tests);
        // Zero rows is the expected end state once the failed request has finished.
        waitForRows(main.findViewById(R.id.list), 0);
    }

    @Test
    public void esePackagePapersFollowThePackage() throws Exception {
        signedIn(signUp("asha@mail.example", "secret1"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        open(R.id.ese_tests);
        click(main, R.id.pre);
        assertEquals("Please Buy Package to access", ShadowToast.getTextOfLatestToast());
        click(main, R.id.sub);
        assertEquals("Please Buy Package to access", ShadowToast.getTextOfLatestToast());

        // Package 1 unlocks sub but not pre; package 2 below is needed for pre.
        portal.setPackage("asha@mail.example", "1");
        open(R.id.ese_tests);
        click(main, R.id.pre);
        assertEquals("Please Upgrade Package to access", ShadowToast.getTextOfLatestToast());
        click(main, R.id.sub);
        assertEquals("esesub", started().getStringExtra("pack"));

        portal.setPackage("asha@mail.example", "2");
        open(R.id.ese_tests);
        click(main, R.id.pre);
        Intent papers = started();
        assertEquals(LoadPackage.class.getName(), papers.getComponent().getClassName());
        assertEquals("esepre", papers.getStringExtra("pack"));
    }
}
