/*
 * Shows a finished test's report and opens three follow-on screens from it: solutions, topper
 * scores and the user's own score. FetchReport posts the email and testid from the Intent through
 * JSONParser behind a non-cancelable progress dialog. Its onPostExecute copies the reply's keys
 * into this activity's String fields, which the button handlers later pass on as extras. When
 * InternetConnection.isOnline() is false, the task cancels and an InternetNotConnect overlay is
 * added instead. TypefaceSpan draws the action bar title in a font loaded from the app's assets.
 */
package lorrovan.lapnwave;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.Log;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ReportStart extends AppCompatActivity {
    Toolbar toolbar;
    ProgressDialog pDialog;
    JSONObject json;
    // url to fetch the test report
    private static String url = "https://www.test-portal.example/portal/appwebservices/fetchreport.php";
    JSONParser jParser = new JSONParser();
    /**
     * Report values kept as the strings the server sends; all stay null until FetchReport's
     * onPostExecute assigns them, and the button handlers read them at click time.
     */
    String testid,testnm,email,cqmcq,cqnaq,cqtotal,gmmcq,gmnaq,gmtotal,iqmcq,iqnaq,iqtotal,nmmcq,nmnaq,nmtotal,nstotal,
            nsmcq,nsnaq,solution_array,percentage,tmmcq,tmnaq,ummcq,umnaq,umtotal,totalquestion,maxmarks,totalmarks,totaluser,percentile,rank,ques_mcq,ques_naq;
    InternetNotConnect frag;
    /**
     * Topper values from the keys trank, tpercentage and ttotalmarks, passed only to TopperScore.
     */
    String tpercentage,tmarks,trank;
    TextView testname;
    /**
     * Set to false right before a cancel; onCancelled adds frag only while it is false.
     */
    Boolean connectionActive=false;
    Button solution,quesarray,myscore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_start);
        toolbar=(Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The span covers the whole title, from 0 to its length, so every character is drawn in
        // the custom font.
        SpannableString s = new SpannableString("My Report");
        s.setSpan(new TypefaceSpan(this, "matura.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        testname=(TextView)findViewById(R.id.testname);
        myscore=(Button)findViewById(R.id.myscore);
        quesarray=(Button)findViewById(R.id.questionarray);
        solution=(Button)findViewById(R.id.solution);
        Intent in=getIntent();
        testid=in.getStringExtra("testid");
        testnm=in.getStringExtra("testname");
        email=in.getStringExtra("email");
        testname.setText(testnm);
        frag=new InternetNotConnect();

        solution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Solution receives only the test id, email and name, none of the fetched report
                // values.
                Intent in=new Intent(ReportStart.this,Solution.class);
                in.putExtra("testid",testid);
                in.putExtra("email",email);
                in.putExtra("testname",testnm);
                startActivity(in);
            }
        });
        quesarray.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tmarks comes from the reply's ttotalmarks key but is sent under the name
                // totalmarks.
                Intent in=new Intent(ReportStart.this,TopperScore.class);
                in.putExtra("percentage",tpercentage);
                in.putExtra("totalmarks",tmarks);
                in.putExtra("rank",trank);
                in.putExtra("testname",testnm);
                startActivity(in);
            }
        });
        myscore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when the button is pressed, so they are whatever the last parse
                // left; totalmarks is sent under both marks and ttotal, and totaluser goes out as
                // students.
                Intent in=new Intent(ReportStart.this,MyScorePage.class);
                in.putExtra("testname",testnm);
                in.putExtra("marks",totalmarks);
                in.putExtra("rank",rank);
                in.putExtra("students",totaluser);
                in.putExtra("percentile",percentile);
                in.putExtra("percentage",percentage);
                in.putExtra("mcq",ques_mcq);
                in.putExtra("naq",ques_naq);
                in.putExtra("total",totalquestion);
                in.putExtra("tmcq",tmmcq);
                in.putExtra("tnaq",tmnaq);
                in.putExtra("ttotal",totalmarks);
                in.putExtra("cqmcq",cqmcq);
                in.putExtra("cqnaq",cqnaq);
                in.putExtra("cqtotal",cqtotal);
                in.putExtra("gmmcq",gmmcq);
                in.putExtra("gmnaq",gmnaq);
                in.putExtra("gmtotal",gmtotal);
                in.putExtra("iqmcq",iqmcq);
                in.putExtra("iqnaq",iqnaq);
                in.putExtra("iqtotal",iqtotal);
                in.putExtra("nmmcq",nmmcq);
                in.putExtra("nmnaq",nmnaq);
                in.putExtra("nmtotal",nmtotal);
                in.putExtra("ummcq",ummcq);
                in.putExtra("umnaq",umnaq);
                in.putExtra("umtotal",umtotal);
                in.putExtra("nsmcq",nsmcq);
                in.putExtra("nsnaq",nsnaq);
                in.putExtra("nstotal",nstotal);
                in.putExtra("maxmarks",maxmarks);
                startActivity(in);
            }
        });
        // The fetch starts once per creation of this screen, after all three buttons are wired.
        new FetchReport().execute();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report_start, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this screen
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closes the report's dialog while this screen's window still exists.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }
    /**
     * Fetches the report: the dialog covers the screen while the POST runs, then either
     * onPostExecute fills the fields or onCancelled shows the offline overlay.
     */
    class FetchReport extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes an offline overlay, if one is showing, before a new fetch starts.
            if(frag.isVisible()) {
                getFragmentManager().beginTransaction().remove(frag).commit();
            }
            pDialog = new ProgressDialog(ReportStart.this);
            pDialog.setMessage("Generating Report.. Please wait..");
            pDialog.setIndeterminate(false);
            // Non-cancelable, so it stays up until onPostExecute dismisses it or onCancelled
            // cancels it.
            pDialog.setCancelable(false);
            Log.d("", "preexecute completed");
            pDialog.show();
            Log.d("","preexecute completed");
        }
        protected JSONObject doInBackground(String... arg0) {
            Log.d("", "in doinbackground");
            // cancel(true) only flags the task; the isCancelled check below skips the request, and
            // AsyncTask then calls onCancelled rather than onPostExecute.
            if(!InternetConnection.isOnline()) {
                cancel(true);
                connectionActive=false;
            }
            // A failed request leaves json null; the log line's exception is swallowed.
            if(!isCancelled()) {
                try {
                    // Building Parameters
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // Asks for the report of this email on this test id, both taken straight from
                    // the launching Intent.
                    params.add(new BasicNameValuePair("email", email));
                    params.add(new BasicNameValuePair("testid", testid));
                    Log.d("", "preexecute completed");
                    // getting JSON string from URL
                    json = jParser.makeHttpRequest(url, "POST", params);

                    // Check your log cat for JSON reponse
                    Log.d("All Products: ", json.toString());
                } catch (Exception e) {

                }
            }
            return json;
        }

        /**
         * A null or partial response throws inside the try block, which tells the user that the
         * report could not be had. Keys are read in order, so those before the first missing key
         * are still assigned.
         */
        protected void onPostExecute(JSONObject json) {
            // Dismissed before parsing so the dialog closes even when a key is missing.
            pDialog.dismiss();
            try{
                // getString throws for a missing key and returns each value as text; for example,
                // a numeric rank comes back in its string form.
                nsmcq=json.getString("nsmcq");
                nsnaq=json.getString("nsnaq");
                nstotal=json.getString("nstotal");
                solution_array=json.getString("solution_array");
                percentage=json.getString("percentage");
                iqmcq=json.getString("iqmcq");
                iqnaq=json.getString("iqnaq");
                iqtotal=json.getString("iqtotal");
                nmmcq=json.getString("nmmcq");
                nmnaq=json.getString("nmnaq");
                nmtotal=json.getString("nmtotal");
                ummcq=json.getString("ummcq");
                umnaq=json.getString("umnaq");
                umtotal=json.getString("umtotal");
                cqmcq=json.getString("cqmcq");
                cqnaq=json.getString("cqnaq");
                cqtotal=json.getString("cqtotal");
                gmmcq=json.getString("gmmcq");
                gmnaq=json.getString("gmnaq");
                gmtotal=json.getString("gmtotal");
                trank=json.getString("trank");
                tpercentage=json.getString("tpercentage");
                tmarks=json.getString("ttotalmarks");
                percentile=json.getString("percentile");
                rank=json.getString("rank");
                totalmarks=json.getString("totalmarks");
                totaluser=json.getString("totaluser");
                ques_mcq=json.getString("ques_mcq");
                ques_naq=json.getString("ques_naq");
                totalquestion=json.getString("totalquestion");
                maxmarks=json.getString("maxmarks");
                tmmcq=json.getString("tmmcq");
                tmnaq=json.getString("tmnaq");
            }catch (Exception e){
                // The stack trace goes to the log and a long toast tells the user; the screen
                // stays open with whatever fields were already set.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Something went wrong !", Toast.LENGTH_LONG).show();
            }

        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closes the dialog shown in onPreExecute, since onPostExecute never runs for a
            // cancelled task.
            pDialog.cancel();
            // doInBackground sets connectionActive to false before cancelling, so the overlay is
            // added over android.R.id.content.
            if(!connectionActive){
                getFragmentManager().beginTransaction().add(android.R.id.content,frag).commit();
            }
        }
    }
    /**
     * Span that swaps the paint's typeface for the text it covers; it is used here for the toolbar
     * title.
     */
    public class TypefaceSpan extends MetricAffectingSpan {
        /** An <code>LruCache</code> for previously loaded typefaces. */
        private LruCache<String, Typeface> sTypefaceCache =
                new LruCache<String, Typeface>(12);

        /**
         * The font this span applies, set once in the constructor.
         */
        private Typeface mTypeface;

        /**
         * Load the {@link Typeface} and apply to a {@link Spannable}.
         */
        public TypefaceSpan(Context context, String typefaceName) {
            // The cache is checked first; on a miss the font is read from assets under fonts/ and
            // stored under the bare name, so "matura.ttf" loads fonts/matura.ttf.
            mTypeface = sTypefaceCache.get(typefaceName);

            if (mTypeface == null) {
                mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                        .getAssets(), String.format("fonts/%s", typefaceName));

                // Cache the loaded Typeface
                sTypefaceCache.put(typefaceName, mTypeface);
            }
        }

        /**
         * Measuring and drawing both set the same typeface, so text is laid out with the same
         * widths it is drawn with; OR-ing in the subpixel flag keeps the paint's other flags.
         */
        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // Same settings as updateMeasureState, applied for the drawing pass.
            tp.setTypeface(mTypeface);
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
