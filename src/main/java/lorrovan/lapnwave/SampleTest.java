/*
 * Runs one timed test of multiple-choice ("mcq") and typed numeric questions in an Android
 * activity. Every question and answer is kept in a SharedPreferences file named from the signed-in
 * user and the test id. On a fresh start (extra "re" equal to "0"), FetchQuestions downloads the
 * questions, stores each field under an indexed key such as "question[3]" or "useranswer[3]", then
 * starts the countdown and shows question 0. Any other "re" value rebuilds the counts and the
 * remaining minutes from that same file. display(cur) rebuilds the answer area for one question;
 * its radio and save listeners write answers back under the index held in the field current, while
 * the countdown writes the whole minutes left on every tick. Ending the test, from the confirm
 * dialog or when the clock runs out, goes through end(), which scores every stored answer and
 * hands the totals to SaveTask for a POST; only a "success" of "1" marks the test over and opens
 * ReportStart.
 */
package lorrovan.lapnwave;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.FloatMath;
import android.util.Log;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the touch listener for the question image, so onTouch can pan and
 * pinch-zoom it by editing the shared matrix fields declared below.
 */
public class SampleTest extends AppCompatActivity implements View.OnTouchListener {

    /**
     * op1 to op4 and questiondisplay are hidden in onCreate, but display still writes the stored
     * option texts into op1 to op4.
     */
    TextView qnum,questiondisplay,op1,op2,op3,op4,negative,mar,timertext;
    Button[] myButton;
    Button pre,next,save,rev,endt;
    RadioButton choice1,choice2,choice3,choice4;
    /**
     * nans is rebound to the EditText of the newest numeric-answer layout each time display
     * inflates one, so the save listener reads the field on screen.
     */
    EditText nans;
    ImageButton viewreview;
    Dialog dialog;
    LinearLayout linearLayout;
    Toolbar toolbar;

    String showtname;
    AlertDialog.Builder alertDialog;
    String re,useremail;
    /**
     * Zero-based index of the question on screen. Next, previous and the review grid change it
     * before calling display, and every answer listener keys its write by it, so it has to match
     * the shown question when a listener fires.
     */
    int current=0;
    //For Test Result
    int marksmcq=0,marksnaq=0,totalmarks=0;
    /**
     * Scoring counters filled by end(). secmcq and secnaq sum the marks of correct answers, unmcq
     * and unnaq count unattempted questions, mcqcor and naqcor count correct ones, and mcqincor
     * and naqincor are derived from the question counts rather than counted.
     */
    int secmcq=0,secnaq=0,unmcq=0,unnaq=0,totalattempt,totalunattempt,mcqcor=0,naqcor=0,mcqincor,naqincor,testid=0;
    /**
     * Sums of the marks carried by unattempted questions, kept per question kind.
     */
    int nsmcq=0,nsnaq=0;
    /**
     * Equals ques_mcq + ques_naq. It bounds the loops in end(), the question label and the
     * enabling of the next button.
     */
    int totalquestion;
    /**
     * Grid labels "1" to "N", one per question in order, so a grid position is also a question
     * index; its length is the grid's item count.
     */
    String[] categoryContent;
    int b = 0;
    int ques_mcq;
    int ques_naq;
    //Timer Information
    int time;
    /**
     * The running countdown. It is kept so onDestroy can cancel it.
     */
    CountDownTimer cdt;
    //testinformation
    public final int CATEGORY_ID = 0;
    /**
     * Test id and requested question counts, taken as strings from the launching intent and sent
     * to the fetch service unparsed.
     */
    String tid,nummcq,numnaq,test;
    int rows;
    //For store test result
    float negamcq=0,neganaq=0,finalmcqmarks=0,finalnaqmarks=0,percentage;
    /**
     * Every stored "useranswer" value joined with ";", in question order, sent as
     * "solution_array".
     */
    String solutionarra;

    /**
     * Shared by both tasks: each doInBackground assigns the parsed response here and returns it to
     * its own onPostExecute.
     */
    JSONObject json;
    /**
     * Progress dialog of SaveTask. FetchQuestions declares its own field of the same name, which
     * hides this one inside that class, so onDestroy can only reach the save dialog.
     */
    private ProgressDialog pDialog;
    /**
     * Question source, called with GET and the parameters test_id, no_mcq and no_naq.
     */
    private static String url = "https://www.testportal.example/exams/appwebservices/fetchquestions.php";
    /**
     * Result sink, called with POST; a "success" of "1" in its reply ends the test.
     */
    private static String url1 = "https://www.testportal.example/exams/appwebservices/savetestresult.php";

    JSONParser jParser = new JSONParser();
    /**
     * The "product" array from the fetch response, one JSON object per question.
     */
    JSONArray random = null;
    ImageLoader imageLoader;
    ImageView imageView;
    /**
     * Both tasks set it to false when the online check fails; their onCancelled adds the
     * no-connection fragment only while it is false.
     */
    Boolean connectionActive = false;
    TableLayout layout;
    TableRow[] tableRow;
    View view;
    /**
     * Added over android.R.id.content when a task cancels for lack of connection, and removed at
     * the start of the next task if it is still visible.
     */
    InternetNotConnect frag;
    /**
     * Per-user, per-test store holding every indexed question key plus "over", "total", "current",
     * "nmcq", "nnaq", "duration" and "time".
     */
    SharedPreferences sharedPreferences;
    /**
     * Static copy of totalquestion, reachable without an instance of this activity; it is
     * refreshed whenever totalquestion is set.
     */
    static int tq;

    /**
     * Gesture state for onTouch: NONE while no gesture is tracked, DRAG after the first finger
     * goes down, and ZOOM once a second finger lands more than 5 px from the first.
     */
    static final int NONE 	= 0;
    static final int DRAG 	= 1;
    static final int ZOOM 	= 2;

    private static final String TAG = "Touch";

    /**
     * matrix is the image transform applied on every touch event. savedMatrix is its snapshot at
     * the start of a drag or pinch; each move restarts from it, so movements do not compound.
     */
    Matrix matrix 	= new Matrix();
    Matrix savedMatrix = new Matrix();

    int mode = NONE;

    /**
     * start is the first finger's position at ACTION_DOWN, mid is the midpoint of the two fingers
     * when a pinch begins, and oldDist is their spacing then, the divisor of each later scale.
     */
    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private ScaleGestureDetector scaleGestureDetector;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sample_test);


        // Extras: "testid", "nmcq" and "nnaq" go to the fetch, "topic" becomes the toolbar title,
        // and "re" selects fetching ("0") or resuming.
        Intent in = getIntent();
        tid          = in.getStringExtra("testid");
        nummcq          = in.getStringExtra("nmcq");
        numnaq          = in.getStringExtra("nnaq");
        showtname = in.getStringExtra("topic");
        re = in.getStringExtra("re");

        // The file prefix is the session's "email_address" when its "val" is "full", and its
        // "short" value otherwise. For example, prefix "u" with test id "12" opens the file "u12".
        // end() derives useremail the same way.
        String il;
        SharedPreferences es = getApplicationContext().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        if(es.getString("val", " ").equals("full"))
        {il = es.getString("email_address", " ");  }
        else
        {il = es.getString("short", " ");}
        sharedPreferences = getApplicationContext().getSharedPreferences(il+tid, Context.MODE_PRIVATE);
        // "over" is reset to "no" on every create; only a confirmed save in SaveTask sets it to
        // "yes".
        sharedPreferences.edit().putString("over", "no").commit();


        // One fragment instance is reused; the tasks add and remove this same object.
        frag = new InternetNotConnect();
        imageLoader = new ImageLoader(getApplicationContext());

        imageView=(ImageView) findViewById(R.id.image);
        //Initializing Basics Start
        linearLayout    =  (LinearLayout)     findViewById(R.id.changelayout);
        timertext =  (TextView)   findViewById(R.id.timertext);
        questiondisplay    =  (TextView)   findViewById(R.id.ques);
        questiondisplay.setVisibility(View.GONE);
        op1         =  (TextView)    findViewById(R.id.option1);
        op2         =  (TextView)     findViewById(R.id.option2);
        op3         =  (TextView)     findViewById(R.id.option3);
        op4         =  (TextView)     findViewById(R.id.option4);
        op1.setVisibility(View.GONE);
        op2.setVisibility(View.GONE);
        op3.setVisibility(View.GONE);
        op4.setVisibility(View.GONE);
        qnum        =  (TextView)     findViewById(R.id.questionnumber);
        mar         =  (TextView)     findViewById(R.id.marks);
        negative    =  (TextView)      findViewById(R.id.negative);
        viewreview  =  (ImageButton) findViewById(R.id.viewreview);
        endt        =  (Button)      findViewById(R.id.endtest);
        pre         =  (Button)       findViewById(R.id.previous);
        next        =  (Button)       findViewById(R.id.next);
        rev        =  (Button)       findViewById(R.id.review);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);


        // Sets the title in the "matura.ttf" asset font through TypefaceSpan. The span covers the
        // whole title, from 0 to its length.
        SpannableString s = new SpannableString(showtname);
        s.setSpan(new TypefaceSpan(this, "matura.ttf"), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        getSupportActionBar().setTitle(s);


        rev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                                // Toggles the mark for the shown question: "1" becomes "0", and
                                // any other value, including a missing key read as " ", becomes
                                // "1". The review grid paints a "1" over any answer colour.
                                if(sharedPreferences.getString("review[" + current + "]", " ").equals("1")) {
                    sharedPreferences.edit().putString("review[" + current + "]", "0").commit();

                    rev.setText("Review");
                }
                else {
                    sharedPreferences.edit().putString("review[" + current + "]", "1").commit();
                    rev.setText("Reviewed");
                }

            }
        });
        next.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // There is no bound check here; display disables this button on the last question,
                // so this path cannot move current past totalquestion - 1.
                current = current + 1;
                display(current);
            }
        });

        pre.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // display disables this button on question 0, so current cannot go below zero
                // through this path.
                current = current - 1;
                display(current);
            }
        });

        //Show alert for review page
        viewreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity's managed-dialog mechanism calls onCreateDialog the first time this
                // id is shown and reuses that dialog on later calls.
                showDialog(CATEGORY_ID);
            }
        });

        //endtest button clicked --> alert dialog called
        endt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // alertDialog is assigned a few lines below. A click can only arrive after
                // onCreate returns, so the builder is ready by then; each show() builds a new
                // dialog from it.
                alertDialog.show();
            }
        });
        alertDialog = new AlertDialog.Builder(this);
        //titling the dialog box
        alertDialog.setTitle("End Test...");

        //the message to display on the dialog
        alertDialog.setMessage("Are you sure you want end test?");

        //displaying the warning icon on the dialog box
        alertDialog.setIcon(R.drawable.ic_warning_white_24dp);

        // Confirming runs end(), which scores every answer and starts the upload; the activity
        // only closes if the server confirms.
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //end method called which stores data in server and display the results
                end();
            } });


        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining just closes the dialog; the test and the clock continue.
                dialog.cancel();
            } });
        // A value other than "0" resumes. That path parses "nmcq", "nnaq" and "time" from the
        // file, so it needs an earlier run to have written them; Integer.parseInt of the " "
        // default would throw NumberFormatException.
        if(re.equals("0")) {
            new FetchQuestions().execute();
        }
        else
        {
            ques_mcq = Integer.parseInt(sharedPreferences.getString("nmcq", " "));
            ques_naq = Integer.parseInt(sharedPreferences.getString("nnaq", " "));
            // "time" holds the whole minutes left, written on each tick, so a resumed clock
            // restarts from that count rounded down. For example, 12:40 left when the test was
            // left gives a new 12-minute countdown.
            time = Integer.parseInt(sharedPreferences.getString("time", " "));
            totalquestion=ques_mcq+ques_naq;
            tq = totalquestion;
            sharedPreferences.edit().putString("total", ""+totalquestion).commit();

            // For a total of 3 this builds {"1","2","3"}; the grid shows one cell per entry.
            categoryContent = new String[totalquestion];
            for(int l=1; l<=totalquestion; l++)
            {
                categoryContent[l-1] = ""+l;
            }
            // current is 0 on every new instance, so a resumed test reopens at the first question.
            timer();
            display(current);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only CATEGORY_ID builds a dialog, the question grid; any other id stores and returns
        // null.
        switch (id) {
            case CATEGORY_ID:
                // Create out AlterDialog
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_button, (ViewGroup) findViewById(R.id.layout_root));
                GridView gridview = (GridView) layout.findViewById(R.id.gridview);
                // The adapter reads "testreview" and "review" from the preference file each time
                // it binds a cell, so the colours come from what is stored then.
                gridview.setAdapter(new ReviewGridAdapter(this));

                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        // Grid positions match question indexes because the labels are built as 1
                        // to N in order.
                        current = position;
                        display(current);
                        // dialog is assigned below, before the grid can receive a click, so this
                        // dismisses the grid dialog itself.
                        dialog.dismiss();
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(layout);
                dialog = builder.create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sample_test, menu);
        // Returning true shows the inflated menu; selections fall through to default handling
        // below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops the clock of a test that was ended or left; a resumed test starts it again.
        if (cdt != null) cdt.cancel();
        // This reaches only SaveTask's progress dialog, since the fetch dialog lives in
        // FetchQuestions' own field.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Downloads the test on a background thread. On the main thread it then stores every question
     * under indexed keys, sets the counts, and starts the clock and the first question. Cancelling
     * when offline shows the no-connection fragment instead.
     */
    public class FetchQuestions extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot interact until onPostExecute or
            // onCancelled dismisses it.
            pDialog = new ProgressDialog(SampleTest.this);
            // Removes a no-connection fragment left by an earlier cancelled attempt before
            // retrying.
            if (frag.isVisible()) {
                getFragmentManager().beginTransaction().remove(frag).commit();
            }
            pDialog.setMessage("Loading..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            // This local parser hides the activity's jParser field for this task.
            JSONParser jParser = new JSONParser();

            // cancel(true) marks the task cancelled, so AsyncTask calls onCancelled instead of
            // onPostExecute, and the isCancelled check below skips the request.
            if (!InternetConnection.isOnline()) {
                this.cancel(true);
                connectionActive = false;
            }

            if(!isCancelled()) {
                // Getting JSON from URL
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("test_id", tid));
                params.add(new BasicNameValuePair("no_mcq", nummcq));
                params.add(new BasicNameValuePair("no_naq", numnaq));

                // The parsed response lands in the shared json field, and that field is what this
                // method returns.
                json = jParser.makeHttpRequest(url, "GET", params);
            }
            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            // onPostExecute runs on the main thread, so storing keys and touching views here is
            // permitted.
            pDialog.dismiss();
            try {
                // The response has to carry "product", "nmcq", "nnaq" and "duration". A
                // JSONException on any of them skips the rest of the try block, but the timer and
                // display below still run.
                random = json.getJSONArray("product");
                ques_mcq = Integer.parseInt(json.getString("nmcq"));
                ques_naq = Integer.parseInt(json.getString("nnaq"));
                time = Integer.parseInt(json.getString("duration"));
                // Counts are stored so a later resumed start can rebuild totalquestion without
                // fetching again.
                sharedPreferences.edit().putString("nmcq", ""+ques_mcq).commit();
                sharedPreferences.edit().putString("nnaq", ""+ques_naq).commit();
                sharedPreferences.edit().putString("duration", ""+time).commit();

                // The display and scoring loops run to this total, so they rely on "product"
                // holding at least this many items.
                totalquestion = ques_mcq + ques_naq;
                tq = totalquestion;
                sharedPreferences.edit().putString("total", "" + totalquestion).commit();

                categoryContent = new String[totalquestion];

                for (int l = 1; l <= totalquestion; l++) {
                    categoryContent[l - 1] = "" + l;
                }

                pDialog.cancel();
                // Each item i becomes a set of keys ending in [i]. For mcq items, "answer" is
                // compared as text with the chosen letter; for other items, "answer" and
                // "answer_two" are the numeric bounds that end() checks.
                for(int i = 0; i < random.length(); i++){
                    JSONObject c = random.getJSONObject(i);
                    // Each edit().commit() writes to storage synchronously before the next line
                    // runs.
                    sharedPreferences.edit().putString("questiontype["+i+"]",c.getString("type")).commit();
                    sharedPreferences.edit().putString("question["+i+"]",c.getString("question")).commit();
                    sharedPreferences.edit().putString("option_a["+i+"]",c.getString("option1")).commit();
                    sharedPreferences.edit().putString("option_b["+i+"]",c.getString("option2")).commit();
                    sharedPreferences.edit().putString("option_c["+i+"]",c.getString("option3")).commit();
                    sharedPreferences.edit().putString("option_d["+i+"]",c.getString("option4")).commit();
                    sharedPreferences.edit().putString("answer["+i+"]",c.getString("answer")).commit();
                    sharedPreferences.edit().putString("answer_two["+i+"]",c.getString("answer2")).commit();
                    sharedPreferences.edit().putString("marks["+i+"]",c.getString("marks")).commit();
                    sharedPreferences.edit().putString("nmarks["+i+"]",c.getString("nmarks")).commit();
                    sharedPreferences.edit().putString("qimage["+i+"]",c.getString("qimage")).commit();
                    // Initial states that display, end() and the grid test for: "testreview" is
                    // "0" for unseen, "review" is "0" for unmarked, and "useranswer" is "NA" for
                    // unattempted.
                    sharedPreferences.edit().putString("testreview["+i+"]","0").commit();
                    sharedPreferences.edit().putString("review["+i+"]","0").commit();
                    sharedPreferences.edit().putString("useranswer["+i+"]","NA").commit();

                }
            }
            catch(JSONException e){
                // A malformed item stops the storing loop at that index; items after it get no
                // keys.
                e.printStackTrace();
            }
            // The clock and the first question start only after the keys are stored, because
            // display reads them back from the file.
            timer();
            display(current);
            if(current == 0)
            {
            }
        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel(true); it closes the loading dialog and
            // covers the content with the no-connection fragment.
            super.onCancelled();
            pDialog.dismiss();
            if (!connectionActive) {
                getFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
            }
        }
    }


    /**
     * Counts down time minutes with one tick per second. For example, time 30 gives 30 × 60000 =
     * 1,800,000 ms.
     */
    public void timer(){
        Log.d("Time", ""+time);
        cdt = new CountDownTimer(time*60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // For 125,000 ms left: min = 2 and sec = (125000 − 120000) / 1000 = 5, so the
                // label reads "2:5"; seconds are not zero-padded.
                long min = millisUntilFinished/60000;
                long sec = (millisUntilFinished - 60 * min * 1000) / 1000;

                timertext.setText( min + ":" + sec);

                // Storing the whole minutes on every tick is what lets a resumed test restart the
                // clock.
                sharedPreferences.edit().putString("time", ""+min).commit();

            }
            // When the count reaches zero, the test is ended as if the user had confirmed.
            public void onFinish() {
                try {
                    // sleep blocks the main thread for two seconds before the final label is set.
                    Thread.sleep(2000);
                    timertext.setText("00:00");

                    AlertDialog.Builder popupBuilder = new AlertDialog.Builder(SampleTest.this);

                    TextView myMsg = new TextView(SampleTest.this);

                    myMsg.setText("Time's UP !!!");

                    myMsg.setGravity(Gravity.CENTER_HORIZONTAL);

                    popupBuilder.setView(myMsg);
                    // Scoring and the upload start here; any exception from this block, end()
                    // included, is caught and dropped.
                    end();
                }catch (Exception e){
                }
            }
        }.start();
    }


    /**
     * Shows question cur and rebuilds its answer area. It resets the pinch anchors, stores
     * "current", sets the navigation buttons, the review label, the marks, the negatives and the
     * image, then inflates a fresh layout. The three outer branches (first, last, other question)
     * differ only in which navigation button they disable. Inside each, mcq questions get radio
     * buttons and any other type gets a text field, restored from "useranswer" unless it is "NA".
     * Visiting sets "testreview" to "1"; answering sets it to "2".
     */
    public void display(int cur) {
        // New anchors stop a pinch or drag on the previous image from being measured against stale
        // points.
        start = new PointF();
        mid = new PointF();
        oldDist = 1f;
        // The index shown is stored in the file as text under "current".
        sharedPreferences.edit().putString("current", ""+cur).commit();

        // Buttons are reset before the branches. For a total of 5 and cur 4, next is disabled; for
        // a total of 1, both buttons end up disabled because the first-question branch also turns
        // off previous.
        pre.setEnabled(true);
        next.setEnabled(cur < totalquestion - 1);


        // Every caller in this file passes current, so reading current here matches cur. Only an
        // exact "0" shows "Review".
        if (sharedPreferences.getString("review[" + current + "]", " ").equals("0")) {
            rev.setText("Review");
        } else {
            rev.setText("Reviewed");
        }



        qnum.setText("Question: " + (cur+1) + "/" + totalquestion);
        // The marks and negative-mark strings are shown exactly as stored from the fetch.
        mar.setText(sharedPreferences.getString("marks["+cur+"]", " "));
        negative.setText(sharedPreferences.getString("nmarks["+cur+"]", " "));



        // A stored "no" hides the image. Any other value is passed to ImageLoader.DisplayImage
        // with MATRIX scaling, so the matrix that onTouch edits decides how the image is drawn.
        if(sharedPreferences.getString("qimage["+cur+"]", " ").equals("no"))
        {
            imageView.setVisibility(View.GONE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);

            imageLoader.DisplayImage(sharedPreferences.getString("qimage["+cur+"]", " "), imageView);
            imageView.setScaleType(ImageView.ScaleType.MATRIX);

            imageView.setOnTouchListener(this);
        }

        // First question: previous is disabled here, so pre cannot take current below zero.
        if(current==0) {
            pre.setEnabled(false);
            // Marking the visit overwrites a "2" from an earlier answer. The restore code below
            // writes "2" again when an answer exists.
            sharedPreferences.edit().putString("testreview["+cur+"]","1").commit();
            // Only the exact type "mcq" gets radio buttons; every other type, or a missing key,
            // gets the numeric layout.
            if(sharedPreferences.getString("questiontype[" + cur+"]", " ").equals("mcq")){
                if(sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("NA")) {


                    // The old answer layout is removed first so layouts do not stack in the
                    // container.
                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    // A fresh inflate per visit means the radio buttons start unchecked, with no
                    // carry-over from the previous question.
                    view = LayoutInflater.from(this).inflate(R.layout.mcq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    choice1 = (RadioButton) view.findViewById(R.id.opta);
                    choice2 = (RadioButton) view.findViewById(R.id.optb);
                    choice3 = (RadioButton) view.findViewById(R.id.optc);
                    choice4 = (RadioButton) view.findViewById(R.id.optd);
                    // Each listener acts only on becoming checked. It stores its letter, A to D,
                    // and marks the question "2"; when the group unchecks the old button, nothing
                    // is erased.
                    choice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "A").commit();
                            }
                        }
                    });
                    choice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "B").commit();
                            }
                        }
                    });
                    choice3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "C").commit();
                            }
                        }
                    });
                    choice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "D").commit();
                            }
                        }
                    });
                    linearLayout.addView(view);
                }
                else{
                    // A stored answer exists here, so the choice is re-checked after the listeners
                    // are attached.
                    op1.setText(sharedPreferences.getString("option_a[" + cur+"]", " "));
                    op2.setText(sharedPreferences.getString("option_b[" + cur+"]", " "));
                    op3.setText(sharedPreferences.getString("option_c[" + cur+"]", " "));
                    op4.setText(sharedPreferences.getString("option_d[" + cur+"]", " "));



                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.mcq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    choice1 = (RadioButton) view.findViewById(R.id.opta);
                    choice2 = (RadioButton) view.findViewById(R.id.optb);
                    choice3 = (RadioButton) view.findViewById(R.id.optc);
                    choice4 = (RadioButton) view.findViewById(R.id.optd);
                    choice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "A").commit();
                            }
                        }
                    });
                    choice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "B").commit();
                            }
                        }
                    });
                    choice3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "C").commit();
                            }
                        }
                    });
                    choice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "D").commit();
                            }
                        }
                    });


                    // setChecked fires the listener attached above, which rewrites the same letter
                    // and sets "testreview" back to "2" after the visit mark. For example, a
                    // stored "C" checks choice3 and stores "C" again.
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("A")) {
                        choice1.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("B")) {
                        choice2.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("C")) {
                        choice3.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("D")) {
                        choice4.setChecked(true);
                    }
                    linearLayout.addView(view);
                }
            }
            else
            {
                // The numeric layout starts empty when nothing was saved.
                if(sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("NA")) {
                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.naq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    nans = (EditText) view.findViewById(R.id.naqans);
                    save = (Button) view.findViewById(R.id.naqsubmit);
                    // An empty field is refused with a toast. Any other text is stored as typed;
                    // it is only parsed as a number inside end().
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nans.getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please Write Your Answer", Toast.LENGTH_LONG).show();
                            } else {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "" + nans.getText().toString()).commit();
                                save.setText("Saved");
                            }
                        }
                    });
                    linearLayout.addView(view);
                }else{
                    // A saved numeric answer exists, so the field is refilled with it.
                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.naq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    nans = (EditText) view.findViewById(R.id.naqans);
                    save = (Button) view.findViewById(R.id.naqsubmit);
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nans.getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please Write Your Answer", Toast.LENGTH_LONG).show();
                            } else {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "" + nans.getText().toString()).commit();
                                save.setText("Saved");
                            }
                        }
                    });
                    // Restores "2" over the visit mark, because the answer is already stored; the
                    // button shows "Saved" until the user saves again.
                    sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                    nans.setText(sharedPreferences.getString("useranswer[" + cur + "]", " "));
                    save.setText("Saved");
                    linearLayout.addView(view);
                }
            }

        }
        else if(current == totalquestion- 1) {
            // Last question: next is disabled, so the next button cannot move current past the
            // end.
            next.setEnabled(false);
            sharedPreferences.edit().putString("testreview["+current+"]","1").commit();
            if(sharedPreferences.getString("questiontype["+cur+"]", " ").equals("mcq")){
                if(sharedPreferences.getString("useranswer["+cur+"]", " ").equals("NA")) {
                    // The option texts are copied even into the hidden op views; the radio layout
                    // itself carries its own labels.
                    op1.setText(sharedPreferences.getString("option_a[" + cur+"]", " "));
                    op2.setText(sharedPreferences.getString("option_b[" + cur+"]", " "));
                    op3.setText(sharedPreferences.getString("option_c[" + cur+"]", " "));
                    op4.setText(sharedPreferences.getString("option_d[" + cur+"]", " "));

                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.mcq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    choice1 = (RadioButton) view.findViewById(R.id.opta);
                    choice2 = (RadioButton) view.findViewById(R.id.optb);
                    choice3 = (RadioButton) view.findViewById(R.id.optc);
                    choice4 = (RadioButton) view.findViewById(R.id.optd);
                    // The same four-way listener set as in the first-question branch, rebuilt
                    // because the layout was just reinflated.
                    choice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "A").commit();
                            }
                        }
                    });
                    choice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "B").commit();
                            }
                        }
                    });
                    choice3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "C").commit();
                            }
                        }
                    });
                    choice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "D").commit();
                            }
                        }
                    });
                    linearLayout.addView(view);
                }else {
                    op1.setText(sharedPreferences.getString("option_a[" + cur+"]", " "));
                    op2.setText(sharedPreferences.getString("option_b[" + cur+"]", " "));
                    op3.setText(sharedPreferences.getString("option_c[" + cur+"]", " "));
                    op4.setText(sharedPreferences.getString("option_d[" + cur+"]", " "));



                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    // A new layout again; the stored letter is re-checked further down after the
                    // listeners exist.
                    view = LayoutInflater.from(this).inflate(R.layout.mcq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    choice1 = (RadioButton) view.findViewById(R.id.opta);
                    choice2 = (RadioButton) view.findViewById(R.id.optb);
                    choice3 = (RadioButton) view.findViewById(R.id.optc);
                    choice4 = (RadioButton) view.findViewById(R.id.optd);
                    choice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "A").commit();
                            }
                        }
                    });
                    choice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "B").commit();
                            }
                        }
                    });
                    choice3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "C").commit();
                            }
                        }
                    });
                    choice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "D").commit();
                            }
                        }
                    });


                    // At most one of these matches, since "useranswer" holds a single letter or
                    // "NA"; a numeric text in an mcq slot checks nothing.
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("A")) {
                        choice1.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("B")) {
                        choice2.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("C")) {
                        choice3.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("D")) {
                        choice4.setChecked(true);
                    }
                    linearLayout.addView(view);

                }
            }
            else
            {
                // The numeric layout for the last question, with the same empty-text rule on save.
                if(sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("NA")) {
                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.naq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    nans = (EditText) view.findViewById(R.id.naqans);
                    save = (Button) view.findViewById(R.id.naqsubmit);
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nans.getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please Write Your Answer", Toast.LENGTH_LONG).show();
                            } else {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "" + nans.getText().toString()).commit();
                                save.setText("Saved");
                            }
                        }
                    });
                    linearLayout.addView(view);
                }else{
                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.naq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    nans = (EditText) view.findViewById(R.id.naqans);
                    save = (Button) view.findViewById(R.id.naqsubmit);
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nans.getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please Write Your Answer", Toast.LENGTH_LONG).show();
                            } else {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "" + nans.getText().toString()).commit();
                                save.setText("Saved");
                            }
                        }
                    });
                    // As in the first branch, re-marks the question answered and refills the
                    // stored text.
                    sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                    nans.setText(sharedPreferences.getString("useranswer[" + cur + "]", " "));
                    save.setText("Saved");
                    linearLayout.addView(view);
                }
            }
        }
        else
        {
            // Middle questions keep the button states set at the top of display, so both stay
            // enabled when cur is below totalquestion - 1.
            sharedPreferences.edit().putString("testreview[" + current + "]", "1").commit();
            // The same four layouts as the other branches; only the navigation handling above
            // differs.
            if(sharedPreferences.getString("questiontype[" + cur+"]", " ").equals("mcq")){
                if(sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("NA")) {
                    op1.setText(sharedPreferences.getString("option_a[" + cur+"]", " "));
                    op2.setText(sharedPreferences.getString("option_b[" + cur+"]", " "));
                    op3.setText(sharedPreferences.getString("option_c[" + cur+"]", " "));
                    op4.setText(sharedPreferences.getString("option_d[" + cur+"]", " "));

                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.mcq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    choice1 = (RadioButton) view.findViewById(R.id.opta);
                    choice2 = (RadioButton) view.findViewById(R.id.optb);
                    choice3 = (RadioButton) view.findViewById(R.id.optc);
                    choice4 = (RadioButton) view.findViewById(R.id.optd);
                    // Listeners key the write by current at click time, which is the index being
                    // shown.
                    choice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "A").commit();
                            }
                        }
                    });
                    choice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "B").commit();
                            }
                        }
                    });
                    choice3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "C").commit();
                            }
                        }
                    });
                    choice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "D").commit();
                            }
                        }
                    });
                    linearLayout.addView(view);
                }else {
                    op1.setText(sharedPreferences.getString("option_a[" + cur+"]", " "));
                    op2.setText(sharedPreferences.getString("option_b[" + cur+"]", " "));
                    op3.setText(sharedPreferences.getString("option_c[" + cur+"]", " "));
                    op4.setText(sharedPreferences.getString("option_d[" + cur+"]", " "));


                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.mcq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    choice1 = (RadioButton) view.findViewById(R.id.opta);
                    choice2 = (RadioButton) view.findViewById(R.id.optb);
                    choice3 = (RadioButton) view.findViewById(R.id.optc);
                    choice4 = (RadioButton) view.findViewById(R.id.optd);
                    choice1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "A").commit();
                            }
                        }
                    });
                    choice2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "B").commit();
                            }
                        }
                    });
                    choice3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "C").commit();
                            }
                        }
                    });
                    choice4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "D").commit();
                            }
                        }
                    });

                    // Re-checking fires the listener, which restores "testreview" to "2" for an
                    // answered question.
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("A")) {
                        choice1.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("B")) {
                        choice2.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("C")) {
                        choice3.setChecked(true);
                    }
                    if (sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("D")) {
                        choice4.setChecked(true);
                    }
                    linearLayout.addView(view);

                }
            }
            else
            {
                // An unanswered numeric question gets an empty field and a save button labelled by
                // the layout.
                if(sharedPreferences.getString("useranswer[" + cur+"]", " ").equals("NA")) {
                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.naq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    nans = (EditText) view.findViewById(R.id.naqans);
                    save = (Button) view.findViewById(R.id.naqsubmit);
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nans.getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please Write Your Answer", Toast.LENGTH_LONG).show();
                            } else {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "" + nans.getText().toString()).commit();
                                save.setText("Saved");
                            }
                        }
                    });
                    linearLayout.addView(view);
                }else{
                    if (linearLayout.getChildCount() > 0)
                        linearLayout.removeAllViews();
                    view = LayoutInflater.from(this).inflate(R.layout.naq_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    nans = (EditText) view.findViewById(R.id.naqans);
                    save = (Button) view.findViewById(R.id.naqsubmit);
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (nans.getText().toString().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Please Write Your Answer", Toast.LENGTH_LONG).show();
                            } else {
                                sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                                sharedPreferences.edit().putString("useranswer[" + current + "]", "" + nans.getText().toString()).commit();
                                save.setText("Saved");
                            }
                        }
                    });
                    // Restores the answered state and the stored text after the visit mark set
                    // above.
                    sharedPreferences.edit().putString("testreview[" + current + "]", "2").commit();
                    nans.setText(sharedPreferences.getString("useranswer[" + cur + "]", " "));
                    save.setText("Saved");
                    linearLayout.addView(view);
                }
            }
        }
    }

    /**
     * Scores every question from the preference file, fills the counters and the solution string,
     * then starts SaveTask. It can run again after a failed save.
     */
    void end(){
        // The counts start from zero on each end, so ending again after a failed save sends the
        // same figures.
        marksmcq = marksnaq = secmcq = secnaq = unmcq = unnaq = mcqcor = naqcor = nsmcq = nsnaq = 0;
        negamcq = neganaq = 0;

        SharedPreferences es = getApplicationContext().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        // Same identity rule as the file prefix in onCreate; the result is sent to the server as
        // "email" and passed on to ReportStart.
        useremail = es.getString("val", " ").equals("full") ? es.getString("email_address", " ") : es.getString("short", " ");
        // The loop reads keys 0 to totalquestion - 1. A missing "marks" key parses " " and throws
        // NumberFormatException.
        for(int i=0; i<totalquestion; i++)
        {
            if(sharedPreferences.getString("questiontype["+i+"]", " ").equals("mcq"))
            {
                // Every mcq question adds its marks to the maximum, answered or not.
                marksmcq = marksmcq + Integer.parseInt(sharedPreferences.getString("marks[" + i + "]", " "));
                // "NA" means unattempted: it adds no negative, and its marks go into nsmcq.
                if (sharedPreferences.getString("useranswer[" + i + "]", " ").equals("NA")) {
                    unmcq++;
                    nsmcq = nsmcq + Integer.parseInt(sharedPreferences.getString("marks[" + i + "]", " "));
                }
                else {
                    // Correctness is an exact string match between the stored letter and "answer".
                    // For example, "B" against "B" gains the question's marks, and "B" against "C"
                    // adds its "nmarks".
                    if (sharedPreferences.getString("useranswer[" + i + "]", " ").equals(sharedPreferences.getString("answer["+i+"]", " "))) {
                        secmcq = secmcq + Integer.parseInt(sharedPreferences.getString("marks[" + i + "]", " "));
                        mcqcor++;
                    }
                    else {
                        Log.d("tst2",Float.parseFloat(sharedPreferences.getString("nmarks[" + i + "]", " "))+"   "+sharedPreferences.getString("nmarks[" + i + "]", " "));
                        Log.d("test3",""+negamcq);
                        // Negative marks are summed as positive amounts and subtracted later.
                        negamcq = negamcq + Float.parseFloat(sharedPreferences.getString("nmarks[" + i + "]", " "));
                        Log.d("test3",""+negamcq);
                    }
                }
            }
            else
            {
                // Any type other than "mcq" is scored as a numeric answer.
                marksnaq = marksnaq + Integer.parseInt(sharedPreferences.getString("marks[" + i + "]", " "));
                if(sharedPreferences.getString("useranswer[" + i + "]", " ").equals("NA")) {
                    unnaq++;
                    nsnaq = nsnaq + Integer.parseInt(sharedPreferences.getString("marks[" + i + "]", " "));
                }
                else {
                    // The user's text is parsed with Float.parseFloat, so text that is not a
                    // number throws NumberFormatException, and end() stops before SaveTask starts.
                    float lowerb = Float.parseFloat(sharedPreferences.getString("answer[" + i + "]", " "));
                    float upperb = Float.parseFloat(sharedPreferences.getString("answer_two[" + i + "]", " "));
                    float uans = Float.parseFloat(sharedPreferences.getString("useranswer[" + i + "]", " "));
                    Log.d("test1",lowerb+"   "+upperb+"  "+uans);

                    // Accepts answers from answer to answer_two inclusive. For bounds 2.5 and 3.0,
                    // an answer of 3 matches upperb, 2.7 falls in range, and 2.4 adds the negative
                    // mark. The non-short-circuit | and & evaluate both sides, which makes no
                    // difference to the result.
                    if (((uans == upperb) | ((uans >= lowerb) & (uans < upperb)))) {
                        secnaq = secnaq + Integer.parseInt(sharedPreferences.getString("marks[" + i + "]", " "));
                        naqcor++;
                    }
                    else {
                        neganaq = neganaq + Float.parseFloat(sharedPreferences.getString("nmarks[" + i + "]", " "));
                    }
                }
            }
        }
        // totalmarks is the maximum obtainable, and totalattempt counts answered questions of
        // either kind.
        totalmarks = marksmcq+marksnaq;
        totalunattempt = unmcq+unnaq;
        totalattempt = totalquestion-totalunattempt;
        // Incorrect counts are derived. For example, ques_mcq 10, with 6 correct and 2
        // unattempted, gives 2 incorrect; the figure relies on ques_mcq matching the number of mcq
        // items stored.
        mcqincor = ques_mcq - mcqcor - unmcq;
        naqincor = ques_naq - naqcor - unnaq;



        // Gained marks minus negatives, e.g. 40 − 4.5 = 35.5; the int becomes a float by way of
        // its string form.
        finalmcqmarks = Float.parseFloat(""+secmcq)-negamcq;

        finalnaqmarks = Float.parseFloat(""+secnaq)-neganaq;
        // Float arithmetic, because the negative sums are floats. For example, (40 + 10 − 4.5 − 0)
        // / 100 × 100 = 45.5. With totalmarks 0, the division yields NaN or Infinity instead of
        // throwing.
        percentage = (secmcq+secnaq-negamcq-neganaq)/totalmarks *100;

        //To update the user solution array
        for(int h=0; h<totalquestion; h++){

            // For three questions, this gives a string such as "A;NA;12.5", with "NA" kept for
            // unattempted ones.
            if(h==0){solutionarra=sharedPreferences.getString("useranswer[" + h + "]", " ");}
            else{ solutionarra = solutionarra + ";" + sharedPreferences.getString("useranswer[" + h + "]", " ");}
        }


        // The upload reads the fields set above, so they have to be final before the task starts.
        new SaveTask().execute();

    }

    /**
     * Posts the scores computed by end() and, on a "success" of "1", marks the test over and opens
     * the report. It uses the activity's pDialog, which onDestroy dismisses.
     */
    class SaveTask extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears a no-connection fragment left by an earlier failed attempt.
            if (frag.isVisible()) {
                getFragmentManager().beginTransaction().remove(frag).commit();
            }
            // Assigned to the activity field, unlike the fetch dialog, so onDestroy can dismiss
            // it.
            pDialog = new ProgressDialog(SampleTest.this);
            pDialog.setMessage("Checking Details.. Please wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            Log.d("","preexecute completed");
            pDialog.show();
            Log.d("","preexecute completed");
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            Log.d("","in doinbackground");
            // Offline, the task cancels itself; onCancelled then shows the no-connection fragment
            // and the user can end the test again.
            if (!InternetConnection.isOnline()) {
                this.cancel(true);
                connectionActive = false;
            }

            if(!isCancelled()) {
                try{

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    // The test is identified by "testid" and the user by "email"; the server
                    // receives every total as text.
                    params.add(new BasicNameValuePair("testid", tid));
                    params.add(new BasicNameValuePair("email",useremail));

                    params.add(new BasicNameValuePair("ques_mcq", ""+ques_mcq));
                    params.add(new BasicNameValuePair("ques_naq", ""+ques_naq));
                    params.add(new BasicNameValuePair("totalquestion", ""+totalquestion));
                    params.add(new BasicNameValuePair("totalmarks", ""+totalmarks));

                    // Marks after negatives, per kind and combined.
                    params.add(new BasicNameValuePair("tmmcq", ""+finalmcqmarks));
                    params.add(new BasicNameValuePair("tmnaq", ""+finalnaqmarks));
                    params.add(new BasicNameValuePair("tmarks", ""+(finalmcqmarks+finalnaqmarks)));

                    // Counts of correct answers, per kind and combined.
                    params.add(new BasicNameValuePair("cqmcq", ""+mcqcor));
                    params.add(new BasicNameValuePair("cqnaq", ""+naqcor));
                    params.add(new BasicNameValuePair("cqtotal", ""+(mcqcor+naqcor)));

                    // Marks gained before negatives.
                    params.add(new BasicNameValuePair("gmmcq", ""+secmcq));
                    params.add(new BasicNameValuePair("gmnaq", ""+secnaq));
                    params.add(new BasicNameValuePair("gmtotal", ""+(secmcq+secnaq)));

                    // Counts of incorrect answers, derived in end().
                    params.add(new BasicNameValuePair("iqmcq", ""+mcqincor));
                    params.add(new BasicNameValuePair("iqnaq", ""+naqincor));
                    params.add(new BasicNameValuePair("iqtotal", ""+(mcqincor+naqincor)));

                    Log.d("test3",""+negamcq);
                    // Negative-mark sums, sent as positive numbers.
                    params.add(new BasicNameValuePair("nmmcq", ""+negamcq));
                    params.add(new BasicNameValuePair("nmnaq", ""+neganaq));
                    params.add(new BasicNameValuePair("nmtotal", ""+(negamcq+neganaq)));

                    // Counts of unattempted questions.
                    params.add(new BasicNameValuePair("ummcq", ""+unmcq));
                    params.add(new BasicNameValuePair("umnaq", ""+unnaq));
                    params.add(new BasicNameValuePair("umtotal", ""+totalunattempt));

                    // Marks carried by unattempted questions.
                    params.add(new BasicNameValuePair("nsmcq", ""+nsmcq));
                    params.add(new BasicNameValuePair("nsnaq", ""+nsnaq));
                    params.add(new BasicNameValuePair("nstotal", ""+(nsmcq+nsnaq)));

                    params.add(new BasicNameValuePair("solution_array", solutionarra));

                    params.add(new BasicNameValuePair("percentage", ""+percentage));

                    Log.d("","preexecute completed");

                    // Any exception while building or sending the request is caught and dropped,
                    // and the method returns whatever json then holds.
                    json = jParser.makeHttpRequest(url1, "POST", params);

                    // check log cat for response
                    Log.d("All Products: ", json.toString());
                } catch (Exception e){
                }
            }
            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            // The dialog is closed before the reply is checked, so the user regains control on
            // either outcome.
            pDialog.dismiss();
            try {
                // Reading "success" from a missing or null response throws; the exception is
                // printed and the value left in test is what gets checked.
                test = json.getString("success");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // "1".equals(test) is false for null, so a missing flag falls through to the failure
            // toast.
            if ("1".equals(test)) {
                // Marks the per-test file as finished before leaving.
                sharedPreferences.edit().putString("over", "yes").commit();

                Intent in = new Intent(SampleTest.this, ReportStart.class);
                in.putExtra("testid", "" + tid);
                in.putExtra("testname", "" + showtname);
                in.putExtra("email", useremail);
                startActivity(in);
                // finish() removes this activity, so going back from the report does not reopen
                // the test.
                finish();
            } else if ("0".equals(test)) {
                // Both failure paths show the same toast. The activity stays open, so the user can
                // end the test again, and end() recounts from zero.
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Runs after the offline cancel instead of onPostExecute; it hides the progress dialog
            // and shows the no-connection fragment.
            super.onCancelled();
            pDialog.cancel();

            if (!connectionActive) {
                getFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
            }
        }
    }


        /**
         * A text span that draws and measures its text in a font loaded from the app's assets.
         */
        public class TypefaceSpan extends MetricAffectingSpan {
            /** An <code>LruCache</code> for previously loaded typefaces. */
            private LruCache<String, Typeface> sTypefaceCache =
                    new LruCache<String, Typeface>(12);

            /**
             * The typeface that both update methods apply to the paint.
             */
            private Typeface mTypeface;

            /**
             * Load the {@link Typeface} and apply to a {@link Spannable}.
             */
            public TypefaceSpan(Context context, String typefaceName) {
                // Each span instance owns its cache, so a name is looked up only among fonts that
                // this instance has loaded.
                mTypeface = sTypefaceCache.get(typefaceName);

                if (mTypeface == null) {
                    // Loads from the assets folder "fonts"; for example, "matura.ttf" becomes
                    // "fonts/matura.ttf".
                    mTypeface = Typeface.createFromAsset(context.getApplicationContext()
                            .getAssets(), String.format("fonts/%s", typefaceName));

                    // Cache the loaded Typeface
                    sTypefaceCache.put(typefaceName, mTypeface);
                }
            }

            @Override
            public void updateMeasureState(TextPaint p) {
                // Measuring with the same typeface as drawing keeps the laid-out widths in step
                // with the glyphs drawn.
                p.setTypeface(mTypeface)
                ;

                // Adds subpixel positioning without dropping any flags the paint already had.
                p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }

            @Override
            public void updateDrawState(TextPaint tp) {
                // The same typeface and flag are applied for drawing as for measuring above.
                tp.setTypeface(mTypeface);

                tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }

    }


    /**
     * Feeds the review grid one cell per question. It colours each cell from the question's
     * "testreview" state, and a "review" mark of "1" overrides that colour.
     */
    public class ReviewGridAdapter extends BaseAdapter {
                private LayoutInflater mInflater;

                private Context mContext;

                public ReviewGridAdapter(Context c) {
                    mInflater = LayoutInflater.from(c);
                    mContext = c;
                }

                public int getCount() {
                    // Reads categoryContent, so the grid needs the labels built in onCreate or
                    // onPostExecute.
                    return categoryContent.length;
                }

                public Object getItem(int position) {
                    // There are no item objects or ids; the grid's click listener uses only the
                    // position.
                    return null;
                }

                public long getItemId(int position) {
                    return 0;
                }

                /**
                 * Reuses recycled cells through the ViewHolder tag; the text and colours are reset
                 * on every bind, so recycled cells show the right state.
                 */
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewHolder holder;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.category, null);
                        // Cells are fixed at 90 by 90 pixels, not density-scaled.
                        convertView.setLayoutParams(new GridView.LayoutParams(90, 90));
                        holder = new ViewHolder();
                        holder.title = (TextView) convertView.findViewById(R.id.button);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.title.setPadding(8, 8, 8, 8);
                    holder.title.setText(categoryContent[position]);


                    // State "0" is unseen, "1" is visited and "2" is answered; any other value
                    // leaves the previous colours of a recycled cell.
                    if (sharedPreferences.getString("testreview[" + position + "]", " ").equals("0")) {
                        holder.title.setBackgroundColor(Color.parseColor("#ffffff"));
                        holder.title.setTextColor(Color.parseColor("#000000"));
                    }else if (sharedPreferences.getString("testreview[" + position + "]", " ").equals("1")) {
                        holder.title.setBackgroundColor(Color.parseColor("#D63707"));
                        holder.title.setTextColor(Color.parseColor("#ffffff"));
                    }else if (sharedPreferences.getString("testreview[" + position + "]", " ").equals("2")) {
                        holder.title.setBackgroundColor(Color.parseColor("#99CC33"));
                        holder.title.setTextColor(Color.parseColor("#ffffff"));
                    }

                    // Applied last, so a question marked for review shows the review colour
                    // whatever its answer state.
                    if (sharedPreferences.getString("review[" + position + "]", " ").equals("1")) {
                        holder.title.setBackgroundColor(Color.parseColor("#FFCC00"));
                        holder.title.setTextColor(Color.parseColor("#000000"));
                    }

                    return convertView;
                }

                class ViewHolder {
                    /**
                     * The label view cached per cell, so getView skips findViewById on reuse.
                     */
                    TextView title;
                }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageView view = (ImageView) v;
        // MATRIX scaling is needed for setImageMatrix below to take effect.
        view.setScaleType(ImageView.ScaleType.MATRIX);
        float scale;

        // Handle touch events here...

        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:   // first finger down only
                // The current transform is snapshotted so the drag offsets are measured from it.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                Log.d(TAG, "mode=DRAG" ); // write to LogCat
                mode = DRAG;
                break;

            case MotionEvent.ACTION_UP: // first finger lifted

            // Falls through from ACTION_UP, so lifting either finger ends the gesture.
            case MotionEvent.ACTION_POINTER_UP: // second finger lifted

                mode = NONE;
                Log.d(TAG, "mode=NONE" );
                break;

            case MotionEvent.ACTION_POINTER_DOWN: // second finger down

                // Fingers closer than 5 px are ignored, so a near-zero oldDist cannot blow up the
                // scale.
                oldDist = spacing(event);
                Log.d(TAG, "oldDist=" + oldDist);
                if (oldDist > 5f) {
                    // A new snapshot is taken so the zoom builds on any earlier drag.
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                    Log.d(TAG, "mode=ZOOM" );
                }
                break;

            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) { //movement of first finger
                    // Restarting from the snapshot makes the offset absolute. For example, a
                    // finger 30 px right of start translates by 30, not by 30 on top of earlier
                    // moves.
                    matrix.set(savedMatrix);
                    // The translation is applied only while the view's left edge is at least -392.
                    if (view.getLeft() >= -392){
                    matrix.postTranslate(event.getX()
                            - start.x, event.getY() - start.y); //create the translation
                    }
                }
                else if (mode == ZOOM) { //pinch zooming
                    float newDist = spacing(event);
                    Log.d(TAG, "newDist=" + newDist);
                    if (newDist > 5f) {
                        matrix.set(savedMatrix);
                        // For fingers that started 100 px apart and are now 150 px apart, the
                        // scale is 1.5 about mid.
                        scale = newDist / oldDist; //scale > 1 zooms in, scale < 1 zooms out
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }

        // Applied on every event, including a DOWN or UP that leaves matrix unchanged.
        view.setImageMatrix(matrix); //display the transformation on screen

        // Returning true for ACTION_DOWN is what keeps the MOVE and pointer events of the same
        // gesture coming to this listener.
        return true; //indicate event was handled
    }

    /**
     * Straight-line distance between pointers 0 and 1. For example, (0,0) and (30,40) give 50. It
     * needs two pointers to be down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
    /**
     * Average of the first two pointers, written into the given point. For example, (100,200) and
     * (300,400) give (200,300).
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
}
