package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen that waits five seconds, then routes by the session flags stored in the "SESSION"
 * preferences.
 */
public class Lapnwave extends AppCompatActivity {
    String register,everify;
    Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lapnwave);
        final SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        // A single space is the "never set" marker, so an empty stored value still counts as set.
        register=sharedPreferences.getString("register", " ");
        everify = sharedPreferences.getString("everify", " ");
        // The timer is cancelled in onDestroy, so leaving the screen early fires no redirect.
        timer = new Timer();
        // Runs on the timer thread, not the UI thread; the branches only start activities and
        // finish.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (register.equals(" ")) {
                    startActivity(new Intent(Lapnwave.this, Login.class));
                    finish();

                } else if (everify.equals("no")) {

                    Intent in = new Intent(Lapnwave.this, EmailVerification.class);
                    startActivity(in);
                    finish();
                }
                else if (everify.equals("yes")) {

                    Intent in = new Intent(Lapnwave.this, MainActivity.class);

                    startActivity(in);
                    finish();
                }

            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_lapnwave, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
