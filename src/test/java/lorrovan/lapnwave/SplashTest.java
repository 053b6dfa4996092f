/*
 * Checks where the Lapnwave splash sends the user after its delay, by the session's register and
 * everify keys. It goes to Login with no session, EmailVerification when registered but
 * unverified, and MainActivity once verified. A splash left early opens nothing.
 */
package lorrovan.lapnwave;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SplashTest extends AppTest {

    /**
     * Builds a fresh splash on each call so it reads the session just written, then waits for its
     * delayed start.
     */
    String routeAfterSplash() throws Exception {
        Lapnwave splash = Robolectric.buildActivity(Lapnwave.class).setup().get();
        return waitForStart(splash).getComponent().getClassName();
    }

    @Test
    public void splashRoutesByTheStoredSession() throws Exception {
        assertEquals(Login.class.getName(), routeAfterSplash());
        session().edit().putString("register", "yes").putString("everify", "no").commit();
        assertEquals(EmailVerification.class.getName(), routeAfterSplash());
        session().edit().putString("everify", "yes").commit();
        assertEquals(MainActivity.class.getName(), routeAfterSplash());

        // Left before five seconds, the splash opens nothing.
        ActivityController<Lapnwave> left = Robolectric.buildActivity(Lapnwave.class).setup();
        left.pause().stop().destroy();
        // Sleeps past the five-second delay so that any pending start would have fired by now.
        Thread.sleep(5500);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }
}
