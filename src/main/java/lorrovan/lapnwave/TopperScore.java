package lorrovan.lapnwave;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * The topper's rank, marks and percentage for a test, all passed as extras by ReportStart.
 */
public class TopperScore extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topper_score);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in=getIntent();
        ((TextView)findViewById(R.id.testname)).setText(in.getStringExtra("testname"));
        ((TextView)findViewById(R.id.rank)).setText("Rank: "+in.getStringExtra("rank"));
        ((TextView)findViewById(R.id.marks)).setText("Marks: "+in.getStringExtra("totalmarks"));
        ((TextView)findViewById(R.id.percentage)).setText("Percentage: "+in.getStringExtra("percentage")+"%");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
