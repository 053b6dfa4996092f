/*
 * Builds a list row for each test map and decides from the test's status what its action button
 * says and does. Each row shows the name, topic, total question count, duration, date, id,
 * per-type counts and status. Status "0" gives a Test button, relabelled Incomplete when a
 * progress preferences file exists for this user and test. Status "2" gives Report, "11" a
 * disabled Upcoming, and anything else a disabled Expire. A tap on an open test launches
 * SampleTest either fresh or resuming, depending on that progress file. A tap on a reported test
 * opens ReportStart with the user key as the email extra.
 */
package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds one row per test map keyed by the ESEsample constants. The status value decides the
 * button label and what a tap does.
 */
public class Caadapter extends BaseAdapter {

    // Declare Variable
    Context context;
    LayoutInflater inflater;
    /**
     * Overwritten on every getView call, so it holds only the map of the most recently built row;
     * the click handler avoids it for that reason.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> data;
    ImageLoader imageLoader;
    public Caadapter(Context context,
                        ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a new list_row on every call, fills the views from the map at position, picks the
     * button state from the status, and wires the button's click handler.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declare Variables
        TextView nomcq,nonaq,status,question, duration, date,testid, topic, testname;
        Button check;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.list_row, parent, false);
        // Get the position
        resultp = data.get(position);

        // Locate the TextViews in list_row.xml
        testname = (TextView) itemView.findViewById(R.id.testname);
        question = (TextView) itemView.findViewById(R.id.question);
        duration = (TextView) itemView.findViewById(R.id.duration);
        date = (TextView) itemView.findViewById(R.id.date);
        topic = (TextView) itemView.findViewById(R.id.topic);
        testid = (TextView) itemView.findViewById(R.id.testid);
        nomcq = (TextView) itemView.findViewById(R.id.nomcq);
        nonaq = (TextView) itemView.findViewById(R.id.nonaq);
        status = (TextView) itemView.findViewById(R.id.status);
        check = (Button) itemView.findViewById(R.id.check);


        // Capture position and set results to the TextViews
        testname.setText(resultp.get(ESEsample.TESTNAME));
        topic.setText(resultp.get(ESEsample.TOPIC));
        // The question total is the sum of the two per-type counts; both must be integer strings
        // or parseInt throws. For example "10" and "5" display "15".
        int q = Integer.parseInt(resultp.get(ESEsample.NMCQ)) + Integer.parseInt(resultp.get(ESEsample.NNAQ));
        question.setText(q+"");
        // Duration gets a unit suffix, so "30" displays as "30 min".
        duration.setText(resultp.get(ESEsample.DURATION)+ " min");
        date.setText(""+resultp.get(ESEsample.DATE));
        testid.setText(""+resultp.get(ESEsample.TESTID));
        nomcq.setText(""+resultp.get(ESEsample.NMCQ));
        nonaq.setText(""+resultp.get(ESEsample.NNAQ));
        // The status is stored in a TextView so that the click handler can later read this row's
        // own status.
        status.setText(""+resultp.get(ESEsample.STATUS));

        // STATUS must be present in the map, because calling equals on a missing value throws.
        if (resultp.get(ESEsample.STATUS).equals("0")){
            check.setText("Test");
            String chk = testid.getText().toString();
            SharedPreferences es = context.getSharedPreferences("SESSION",Context.MODE_PRIVATE);
            String checker = es.getString("val", " ");
            // The user key is the email address when the session's val is "full" and the short
            // value otherwise; it prefixes the per-test progress file name.
            String il = "";
            if (checker.equals("full"))
                il = es.getString("email_address", " ");
            else
                il = es.getString("short", " ");
            // A saved progress file means the test was started but not submitted
            File f = new File(context.getApplicationInfo().dataDir + "/shared_prefs/"+il+chk+".xml");
            if(f.exists()){
                check.setText("Incomplete");
            }
        }
        else if (resultp.get(ESEsample.STATUS).equals("2")){
            check.setText("Report");
        }
        else if (resultp.get(ESEsample.STATUS).equals("11")){
            check.setText("Upcoming");
            check.setEnabled(false);
            check.setTextColor(Color.WHITE);
        }
        else{
            check.setText("Expire");
            check.setEnabled(false);
            check.setTextColor(Color.WHITE);
        }

        // Branches on the row's status: "0" starts or resumes the test, "2" opens the report, and
        // anything else shows a toast.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status and id are read back from this row's TextViews, because resultp may hold
                // a later row's map by the time of the click.
                String s = status.getText().toString();
                if (s.equals("0")){
                    String check = testid.getText().toString();
                    SharedPreferences es = context.getSharedPreferences("SESSION",Context.MODE_PRIVATE);
                    String checker = es.getString("val", " ");
                    String il = "";
                    if (checker.equals("full"))
                        il = es.getString("email_address", " ");
                    else
                        il = es.getString("short", " ");
                    // The progress file is named from the user key plus the test id, so key u1 and
                    // test 42 look for u1 42.xml without the space.
                    File f = new File(context.getApplicationInfo().dataDir + "/shared_prefs/"+il+check+".xml");
                    if(f.exists()){
                        SharedPreferences b = context.getSharedPreferences(il+check, Context.MODE_PRIVATE);
                        // An over value of yes marks a finished attempt, so the test is launched
                        // fresh with re set to "0".
                        String va = b.getString("over", " ");
                        if (va.equals("yes")){
                            Intent in = new Intent(context,
                                    SampleTest.class);
                            in.putExtra("topic", testname.getText().toString());
                            in.putExtra("testid", testid.getText().toString());
                            in.putExtra("nmcq", nomcq.getText().toString());
                            in.putExtra("nnaq", nonaq.getText().toString());
                            in.putExtra("re", "0");
                            context.startActivity(in);

                        }
                        else{
                            // Resume the unfinished attempt
                            Intent in = new Intent(context,
                                    SampleTest.class);
                            in.putExtra("topic", testname.getText().toString());
                            in.putExtra("testid", testid.getText().toString());
                            in.putExtra("nmcq", nomcq.getText().toString());
                            in.putExtra("nnaq", nonaq.getText().toString());
                            // This is the only branch that passes re as "1"; the other two
                            // launches pass "0".
                            in.putExtra("re", "1");
                            context.startActivity(in);
                        }
                    }
                    else{
                        // No progress file means the test was never started, so it starts fresh.
                        Intent in = new Intent(context,
                                SampleTest.class);
                        in.putExtra("topic", testname.getText().toString());
                        in.putExtra("testid", testid.getText().toString());
                        in.putExtra("nmcq", nomcq.getText().toString());
                        in.putExtra("nnaq", nonaq.getText().toString());
                        in.putExtra("re", "0");
                        context.startActivity(in);

                    }
                }

                else if(s.equals("2")){
                    Intent in = new Intent(context,ReportStart.class);
                    in.putExtra("testname",testname.getText().toString());
                    in.putExtra("testid",testid.getText().toString());
                    SharedPreferences sh = context.getSharedPreferences(
                            "SESSION", Context.MODE_PRIVATE);
                    // The email extra follows the same user key rule, so it carries the short
                    // value when val is not "full".
                    String checker = sh.getString("val", " ");
                    String mail = "";
                    if (checker.equals("full"))
                        mail = sh.getString("email_address",
                                " ");
                    else
                        mail = sh.getString("short", " ");

                    in.putExtra("email",mail);
                    context.startActivity(in);
                }

                else {
                    // Reached for any status other than "0" or "2".
                    Toast.makeText(context,"Test Ended", Toast.LENGTH_LONG).show();
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return itemView;
    }
}
