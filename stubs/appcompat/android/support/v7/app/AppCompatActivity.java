package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for appcompat-v7's AppCompatActivity, which no registry serves: a support-v4
 * FragmentActivity whose support action bar is the platform's own action bar.
 */
public class AppCompatActivity extends FragmentActivity {

    /** Hands the toolbar to the platform as this window's action bar. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
