package lorrovan.lapnwave;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.Portal;

/** Starts the portal stand-in for each test and drives the app's screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String SERVICES = "https://www.exam-portal.example/app/appwebservices/";
    Portal portal;

    @Before
    public void startPortal() throws Exception {
        portal = Portal.start();
    }

    @After
    public void stopPortal() {
        if (portal != null) portal.stop();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences session() {
        return context().getSharedPreferences("SESSION", 0);
    }

    /** Runs the main looper until the condition holds, while background tasks do their work. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static Intent waitForStart(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** A user registered and verified on the portal, as another phone would do it. */
    String signUp(String email, String password) {
        List<NameValuePair> p = new ArrayList<NameValuePair>();
        for (String[] f : new String[][] {{"name", "Asha"}, {"email", email}, {"password", password},
                {"contact", "9876543210"}, {"course", "B.Tech"}, {"stream", "Mechanical"},
                {"college", "City College"}, {"location", "Pune"}, {"gcmId", " "}, {"mode", "full"}}) {
            p.add(new BasicNameValuePair(f[0], f[1]));
        }
        new JSONParser().makeHttpRequest(SERVICES + "registeruser.php", "POST", p);
        List<NameValuePair> v = new ArrayList<NameValuePair>();
        v.add(new BasicNameValuePair("email", email));
        v.add(new BasicNameValuePair("code", code(email)));
        assertNotNull(new JSONParser().makeHttpRequest(SERVICES + "emailverification.php", "POST", v));
        return email;
    }

    /** The last verification code the portal mailed to the address. */
    String code(String email) {
        List<String> mail = portal.mail(email);
        String last = mail.get(mail.size() - 1);
        return last.substring(last.lastIndexOf(' ') + 1);
    }

    static android.widget.ListAdapter waitForRows(android.widget.ListView list, int rows) throws InterruptedException {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list.getAdapter();
    }

    /** Chooses a screen from MainActivity's menu and lets it replace the one shown before. */
    static void choose(MainActivity main, int item) {
        shadowOf(main).clickMenuItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The session Login stores for a signed-in user. */
    static void signedIn(String email) {
        session().edit().putString("email_address", email).putString("register", "yes")
                .putString("everify", "yes").putString("val", "full").commit();
    }
}
