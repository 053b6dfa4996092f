package lorrovan.lapnwave;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Home screen: one content area that opens on the dashboard. The options menu shows each of the
 * other screens alone in that area, or opens a package page.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            show(new Dashboard());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.dashboard) {
            show(new Dashboard());
        } else if (id == R.id.gate_tests) {
            show(GatePack.getInstance(0));
        } else if (id == R.id.ese_tests) {
            show(ESEPac.getInstance(0));
        } else if (id == R.id.ese_samples) {
            show(ESEsample.getInstance(0));
        } else if (id == R.id.gate_reports) {
            show(GateReport.getInstance(0));
        } else if (id == R.id.ese_reports) {
            show(ESEReport.getInstance(0));
        } else if (id == R.id.bookmarks) {
            show(new Bookmark());
        } else if (id == R.id.contact_us) {
            show(new ContactUs());
        } else if (id == R.id.gate_package_one) {
            openPackage("one");
        } else if (id == R.id.gate_package_two) {
            openPackage("two");
        } else if (id == R.id.ese_package_one) {
            openPackage("three");
        } else if (id == R.id.ese_package_two) {
            openPackage("four");
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    void openPackage(String pack) {
        Intent in = new Intent(MainActivity.this, LoadPackage.class);
        in.putExtra("pack", pack);
        startActivity(in);
    }

    /** Shows a platform fragment, removing whatever support fragment was shown before. */
    void show(android.app.Fragment fragment) {
        android.support.v4.app.Fragment old =
                getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (old != null) {
            getSupportFragmentManager().beginTransaction().remove(old).commit();
        }
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    /** Shows a support fragment, removing whatever platform fragment was shown before. */
    void show(android.support.v4.app.Fragment fragment) {
        android.app.Fragment old = getFragmentManager().findFragmentById(R.id.content_frame);
        if (old != null) {
            getFragmentManager().beginTransaction().remove(old).commit();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
