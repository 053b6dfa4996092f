package lorrovan.lapnwave;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Free demo: shows the ESE sample tests for the user who signed up through shortregister.
 */
public class FreeDemo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, ESEsample.getInstance(0)).commit();
        }
    }
}
