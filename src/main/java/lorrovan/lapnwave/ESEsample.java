/*
 * Fetches a list of sample tests for the signed-in user and shows it through Caadapter.
 * onCreateView creates the offline notice and the row list, then starts DownloadJSON. That task
 * shows a blocking progress dialog, picks the user identity from the "SESSION" preferences and
 * sends it as "email" to JSONParser.makeHttpRequest. When offline the task cancels and onCancelled
 * shows the notice; otherwise onPostExecute maps each "product" entry to a row under the static
 * keys.
 */
package lorrovan.lapnwave;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ESEsample extends Fragment {

	// Declare Variables
	ListView listview;
	JSONParser jParser = new JSONParser();;
	Caadapter adapter;
	ProgressDialog mProgressDialog;
	ArrayList<HashMap<String, String>> arraylist;
	InternetNotConnected frag;
	
	
	/**
	 * These are the keys of each row map; NMCQ and NNAQ store "no_mcq" and "no_ncq" under "mcq"
	 * and "naq".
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

	String test,coursemap1;
	HashMap<String, String> map;
	private static String url = "https://www.quizhost.example/app/appwebservices/sampleeselist.php";
	JSONArray jsonarray;
	JSONObject jsonobject;
	Boolean connectionActive = false;

	 /**
	  * Saves the position under "position" in the arguments bundle, which is restored when the
	  * fragment is re-created.
	  */
	 public static ESEsample getInstance(int position) {
		 ESEsample esEsample = new ESEsample();
	  Bundle args = new Bundle();
	  args.putInt("position", position);
	  esEsample.setArguments(args);
	  return esEsample;
	 }
	 
	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
		 	View rootView = inflater.inflate(R.layout.fragment_gate_sample, container, false);
			frag = new InternetNotConnected();
			// Both are created before execute, because onPreExecute reads frag and onPostExecute
			// adds to arraylist.
			arraylist = new ArrayList<HashMap<String, String>>();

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
		// Removes a notice still shown from an earlier cancelled load before the new load starts.
		if(frag.isVisible()){	
			getFragmentManager().beginTransaction().remove(frag).commit();
		}	
		// Create a progressdialog
		mProgressDialog = new ProgressDialog(getActivity());
		// Set progressdialog message
		mProgressDialog.setMessage("Loading...");
		mProgressDialog.setIndeterminate(false);
		// Show progressdialog
		mProgressDialog.setCancelable(false);
		// The user cannot dismiss the dialog, so onPostExecute or onCancelled must close it.
		mProgressDialog.show();
	
	}
	@Override
	protected JSONObject doInBackground(String... args) {
		JSONParser jParser = new JSONParser();
		List<NameValuePair> parms = new ArrayList<NameValuePair>();
		// Cancelling here makes AsyncTask call onCancelled rather than onPostExecute, so the null
		// result returned below is never parsed.
		if (!InternetConnection.isOnline()) {
			cancel(true);
			connectionActive = false;
		}
		if (!isCancelled()) {

		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("SESSION",
						getActivity().MODE_PRIVATE);
		String existamail;

		// The identity is email_address when "val" is "full", otherwise "short"; either falls back
		// to a single space when absent.
		String val = sharedPreferences.getString("val", " ");
			if (val.equals("full")) {
			existamail = sharedPreferences.getString("email_address", " ");
		} else {
			existamail = sharedPreferences.getString("short", " ");
		}

		parms.add(new BasicNameValuePair("email",existamail));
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
		    
		    Log.d( "jason array", ""+jsonarray);
		    // Rows are added only when "success" is "1". A missing "product" or "success" field
		    // throws and leaves the list empty.
		    if(json.getString("success").equals("1")){	
		    for (int i = 0; i < jsonarray.length(); i++) {
		    	JSONObject c = jsonarray.getJSONObject(i);	
		    	
		    	// Each entry gets its own map, because reusing one would leave every list element
		    	// pointing at the last entry's values.
		    	map = new HashMap<String, String>();
					map.put(TESTNAME, c.getString("testname"));
					map.put(TESTID, c.getString("testid"));
					map.put(DURATION, c.getString("time_duration"));
					map.put(LEVEL, c.getString("level"));
					map.put(STATUS, c.getString("status"));	
					// For example, "09:00" and "10:00" join as "09:00 to 10:00".
					map.put(DATE, c.getString("starting_time")+ " to "
							+ c.getString("ending_time"));
					map.put(NMCQ, c.getString("no_mcq"));
					map.put(NNAQ, c.getString("no_ncq"));
					map.put(TOPIC, c.getString("topic"));
					arraylist.add(map);

		    }
		    }  
     } catch (Exception e) {
         // Errors, a null response included, are only logged. The binding below still runs with
         // whatever rows were added, and the dialog closes.
         Log.e("Error", e.getMessage());
         e.printStackTrace();
     }
	    
		// Locate the listview
		listview = (ListView)getView().findViewById(R.id.list);
		// Pass the results into Caadapter
		adapter = new Caadapter(getActivity(), arraylist);
		// Binds the Adapter to the ListView
		listview.setAdapter(adapter);
		// Close the progressdialog
	
		mProgressDialog.dismiss();
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        public void onItemClick(AdapterView<?> arg0, View arg1,
	                                int position, long arg3) {

	        }
	    });
	} 
	 
		protected void onCancelled() {
		    super.onCancelled();
		    // Close the progressdialog
			mProgressDialog.dismiss();
			// connectionActive is only ever assigned false here, so each cancellation adds the
			// notice over android.R.id.content.
			if(connectionActive == false){
				getFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
			}
		}
	}
}
