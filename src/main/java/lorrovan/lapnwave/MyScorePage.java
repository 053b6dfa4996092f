/*
 * Shows one test's score report built from string extras of the launching intent. The test name
 * becomes the toolbar title in a font loaded from the assets, and each other extra fills one
 * TextView. Numeric extras are parsed and reformatted to at most two decimals. rank, students and
 * the cq, iq and um groups are shown exactly as sent. The inner span class loads the font and
 * applies it whenever text is measured or drawn.
 */
package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import java.text.DecimalFormat;

public class MyScorePage extends AppCompatActivity {
    Toolbar toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score_page);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in=getIntent();
        // Needs a non-null testname extra. The span covers the whole title, and
        // EXCLUSIVE_EXCLUSIVE keeps it from spreading to text inserted at either end.
        SpannableString s = new SpannableString(in.getStringExtra("testname"));
        s.setSpan(new TypefaceSpan(this, "matura.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        TextView test=(TextView)findViewById(R.id.marks);
        // Keeps at most two fractional digits and drops trailing zeros: "72.456" becomes "72.46"
        // and "50.0" becomes "50".
        DecimalFormat df=new DecimalFormat("##.##");
        // Marks are formatted but maxmarks is appended raw; for example, marks "45.50" with
        // maxmarks "100" shows "45.5/100".
        test.setText(df.format(Double.parseDouble(in.getStringExtra("marks")))+"/"+in.getStringExtra("maxmarks"));


        test=(TextView)findViewById(R.id.rank);
        test.setText(in.getStringExtra("rank"));
        test=(TextView)findViewById(R.id.students);
        test.setText(in.getStringExtra("students"));
        test=(TextView)findViewById(R.id.percentile);
        // Each extra passed to Double.parseDouble must be present and numeric; otherwise parsing
        // throws and onCreate fails.
        test.setText(df.format(Double.parseDouble(in.getStringExtra("percentile"))));
        test=(TextView)findViewById(R.id.percentage);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("percentage")))+"%");
        test=(TextView)findViewById(R.id.mcq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("mcq"))));
        test=(TextView)findViewById(R.id.naq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("naq"))));
        test=(TextView)findViewById(R.id.total);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("total"))));
        test=(TextView)findViewById(R.id.tmcq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("tmcq"))));
        test=(TextView)findViewById(R.id.tnaq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("tnaq"))));

        test=(TextView)findViewById(R.id.ttotal);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("ttotal"))));


        // These three are shown as raw strings, so their extras need no numeric form.
        test=(TextView)findViewById(R.id.cqmcq);
        test.setText(in.getStringExtra("cqmcq"));
        test=(TextView)findViewById(R.id.cqnaq);
        test.setText(in.getStringExtra("cqnaq"));
        test=(TextView)findViewById(R.id.cqtotal);
        test.setText(in.getStringExtra("cqtotal"));

        test=(TextView)findViewById(R.id.gmmcq);
         test.setText(df.format(Double.parseDouble(in.getStringExtra("gmmcq"))));
        test=(TextView)findViewById(R.id.gmnaq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("gmnaq"))));
        test=(TextView)findViewById(R.id.gmtotal);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("gmtotal"))));

        // Shown unformatted, like the cq values.
        test=(TextView)findViewById(R.id.iqmcq);
        test.setText(in.getStringExtra("iqmcq"));
        test=(TextView)findViewById(R.id.iqnaq);
        test.setText(in.getStringExtra("iqnaq"));
        test=(TextView)findViewById(R.id.iqtotal);
        test.setText(in.getStringExtra("iqtotal"));

        test=(TextView)findViewById(R.id.nmmcq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("nmmcq"))));
        test=(TextView)findViewById(R.id.nmnaq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("nmnaq"))));
        test=(TextView)findViewById(R.id.nmtotal);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("nmtotal"))));

        // Also shown unformatted.
        test=(TextView)findViewById(R.id.ummcq);
        test.setText(in.getStringExtra("ummcq"));
        test=(TextView)findViewById(R.id.umnaq);
        test.setText(in.getStringExtra("umnaq"));
        test=(TextView)findViewById(R.id.umtotal);
        test.setText(in.getStringExtra("umtotal"));

        test=(TextView)findViewById(R.id.nsmcq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("nsmcq"))));
        test=(TextView)findViewById(R.id.nsnaq);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("nsnaq"))));
        test=(TextView)findViewById(R.id.nstotal);
        test.setText(df.format(Double.parseDouble(in.getStringExtra("nstotal"))));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_solution, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // No break follows, so after finish() the item still reaches the superclass handler.
            case android.R.id.home: {
                finish();
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Span that swaps the paint's typeface. As an inner class, each instance also holds a
     * reference to the enclosing activity.
     */
    public class TypefaceSpan extends MetricAffectingSpan {
        // An <code>LruCache</code> for previously loaded typefaces.
        private LruCache<String, Typeface> sTypefaceCache =
                new LruCache<String, Typeface>(12);

        private Typeface mTypeface;

        /**
         * Load the {@link Typeface} and apply to a {@link Spannable}.
         */
        public TypefaceSpan(Context context, String typefaceName) {
            // Looks the font up by its bare file name first. On a miss it loads it from the
            // assets' fonts folder, so "matura.ttf" becomes "fonts/matura.ttf", and stores it
            // under the bare name.
            mTypeface = sTypefaceCache.get(typefaceName);

            if (mTypeface == null) {
                mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(), String.format("fonts/%s", typefaceName));

                // Cache the loaded Typeface
                sTypefaceCache.put(typefaceName, mTypeface);
            }
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);

            // Subpixel positioning is OR-ed in, so the paint's other flags are kept.
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);

            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
