/*
 * Fragment listing the user's test reports. Every view creation starts DownloadJSON, which shows a
 * blocking dialog and sends the session email to the report service in the background. When the
 * response's test flag is "1", each product entry becomes a row map that GateReportAdapter reads
 * through the static key constants. The adapter's row buttons carry each test's actions. Offline,
 * the task cancels itself and onCancelled shows the InternetNotConnected fragment over the
 * content.
 */
package lorrovan.lapnwave;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GateReport extends Fragment {


    /**
     * Row map keys read by GateReportAdapter; each value matches a key put in onPostExecute, so
     * the two sides must change together.
     */
    static String TESTNAME = "testname";
    static String TESTID = "testid";
    static String DURATION = "duration";
    static String LEVEL = "level";
    static String NMCQ = "mcq";
    static String NNAQ = "naq";
    static String STATUS = "status";
    static String DATE = "date";
    static String TOPIC = "topic";
    JSONParser jParser = new JSONParser();
    JSONArray jsonarray = null;
    ArrayList<HashMap<String, String>> arraylist;
    HashMap<String, String> map;
    ListView listview;
    GateReportAdapter adapter;
    InternetNotConnected frag;
    JSONObject jsonobject;
    ProgressDialog mProgressDialog;
    private static String url = "https://www.examportal.example/portal/appwebservices/fetchmyreport.php";
    Boolean connectionActive = false;
    String test;
    String coursemap1;

    /**
     * Keeps position in the arguments bundle, which survives the framework rebuilding the fragment
     * through the empty constructor.
     */
    public static GateReport getInstance(int position) {
        GateReport gateSample = new GateReport();
        Bundle args = new Bundle();
        args.putInt("position", position);
        gateSample.setArguments(args);

        return gateSample;
    }

    public GateReport() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        View rootView = inflater.inflate(R.layout.fragment_gate_sample,
                container, false);

        // Reset per view creation so a reload replaces rather than extends the rows.
        arraylist = new ArrayList<HashMap<String, String>>();
        frag=new InternetNotConnected();

        new DownloadJSON().execute();

        return rootView;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    // DownloadJSON AsyncTask
    private class DownloadJSON extends AsyncTask<String, String, JSONObject> {
        JSONObject jsonobject;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (frag.isVisible()){
                getFragmentManager().beginTransaction().remove(frag).commit();
            }
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(getActivity());
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(false);

            // Show progressdialog
            mProgressDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            JSONParser jParser = new JSONParser();
            List<NameValuePair> parms=new ArrayList<NameValuePair>();
            // Offline: cancel(true) sends completion to onCancelled instead of onPostExecute, and
            // the isCancelled check skips the request.
            if (!InternetConnection.isOnline()) {
                cancel(true);
                connectionActive=false;
            }


            if (!isCancelled()) {
                // Email from the SESSION preferences; a single space is sent when none is stored.
                String mail=getActivity().getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("email_address", " ");
                parms.add(new BasicNameValuePair("email",mail));
                jsonobject = jParser.makeHttpRequest(url, "GET", parms);
            }
            return jsonobject;


        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // After a rotation the screen's view is gone, and with it the list to fill.
            if (getView() == null) return;

            try {
                // Locate the array name in JSON
                jsonarray = json.getJSONArray("product");

                Log.d("jason array", "" + jsonarray);


                // The success flag here is the response's test field; any other value, for example
                // "0", shows the no-report toast and leaves the list empty.
                if (json.getString("test").equals("1")) {
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject c = jsonarray.getJSONObject(i);
                        map = new HashMap<String, String>();
                        map.put("testname", c.getString("testname"));
                        map.put("testid", c.getString("testid"));
                        map.put("duration", c.getString("time_duration"));
                        map.put("level", c.getString("level"));
                        map.put("status", c.getString("status"));
                        // Joins the two times into one display string: starting_time "A" and
                        // ending_time "B" give "A to B".
                        map.put("date", c.getString("starting_time") + " to " +c.getString("ending_time"));
                        map.put("mcq", c.getString("no_mcq"));
                        map.put("naq", c.getString("no_ncq"));
                        map.put("topic", c.getString("topic"));
                        arraylist.add(map);

                    }
                } else {
                    Toast.makeText(getActivity(), "No Report Available", Toast.LENGTH_LONG).show();

                }


            } catch (Exception e) {
                // A null json or any missing key lands here; rows added before the failure are
                // kept and still bound below.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            // Locate the listview in the fragment layout
            listview = (ListView) getView().findViewById(R.id.list);
            // Pass the results into GateReportAdapter
            adapter = new GateReportAdapter(getActivity(), arraylist);
            // Binds the Adapter to the ListView
            listview.setAdapter(adapter);
            // Close the progressdialog
            mProgressDialog.dismiss();



            // Empty handler; the adapter gives each row its own click listener, so actions come
            // from each row's check button.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                }
            });

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mProgressDialog.dismiss();

            if (!connectionActive){
                // Adds the notice over the activity's root content view; the next run's
                // onPreExecute removes it.
                getFragmentManager().beginTransaction().add(android.R.id.content,frag).commit();
            }
        }
    }
}
