/*
 * Fetches an ESE package listing for the stored email, turns each returned test into a string map
 * for an ESEpackadapter list, and gates two buttons on the package level in the reply.
 * DownloadJSON runs on every view creation, and its result sets pack, which the button handlers
 * read. On a non-success reply the buttons are hidden, and offline the task cancels and overlays
 * an InternetNotConnected fragment.
 */
package lorrovan.lapnwave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ESEPac extends Fragment {

	// Keys of each list item map
	static String TESTNAME = "testname";
	static String TESTID = "testid";
	static String DURATION = "duration";
	static String LEVEL = "level";
	static String NMCQ = "mcq";
	static String NNAQ = "naq";
	static String STATUS = "status";
	static String DATE = "date";
	static String TOPIC = "topic";
	/**
	 * Holds the package level copied into every row, so the adapter can read it per row.
	 */
	static String PA = "pac";
	
	private static String url = "https://www.testportal.example/portal/appwebservices/esegatefile.php";
	// Declare Variables
	ListView listview;
	JSONParser jParser = new JSONParser();
	Button pre,sub;
	JSONArray jsonarray;
	JSONObject jsonobject;
	ESEpackadapter adapter;
	/**
	 * Recreated with each view, so a rebuilt screen starts from an empty list before the reply's
	 * rows are appended.
	 */
	ArrayList<HashMap<String, String>> arraylist;
	ProgressDialog mProgressDialog;
	HashMap<String, String> map;
	InternetNotConnected frag;
	Boolean connectionActive = false;
	/**
	 * pack is read from the reply's "pack" key in onPostExecute and tested by both button
	 * handlers.
	 */
	String pack,coursemap1;
	/**
	 * Builds a fragment whose arguments bundle carries the given position under "position".
	 */
	public static ESEPac getInstance(int position) {
		ESEPac esEsample = new ESEPac();
		Bundle args = new Bundle();
		args.putInt("position", position);
		esEsample.setArguments(args);
		return esEsample;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Get the view from fragment_esesample.xml
		View rootView = inflater.inflate(R.layout.fragment_esesample,
				container, false);

		arraylist= new ArrayList<HashMap<String, String>>(); 
		frag = new InternetNotConnected();
		pre = (Button) rootView.findViewById(R.id.pre);
		sub= (Button) rootView.findViewById(R.id.sub);
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Level "0" asks the user to buy and level "1" to upgrade; any other level opens
				// LoadPackage with pack set to "esepre".
				if(pack.equals("0")){
					 Toast.makeText(getActivity(),"Please Buy Package to access", Toast.LENGTH_LONG).show();
				}else if(pack.equals("1")){
					Toast.makeText(getActivity(),"Please Upgrade Package to access", Toast.LENGTH_LONG).show();
				}else{
				Intent in=new Intent(getActivity(),LoadPackage.class);
				in.putExtra("pack", "esepre");
				startActivity(in);
				}
			}
		});
		sub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only level "0" is refused here, so level "1" may open the "esesub" package.
				if(pack.equals("0")){
					 Toast.makeText(getActivity(),"Please Buy Package to access", Toast.LENGTH_LONG).show();
				}else{
				Intent in=new Intent(getActivity(),LoadPackage.class);
				in.putExtra("pack", "esesub");
				startActivity(in);
				}
			}
		});
		
		// Execute DownloadJSON AsyncTask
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
		/**
		 * The local field keeps the reply for onPostExecute, apart from the fragment's jsonobject.
		 */
		JSONObject jsonobject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (frag.isVisible()) {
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
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			List<NameValuePair> parms = new ArrayList<NameValuePair>();

			// Cancelling skips the request, and the framework calls onCancelled instead of
			// onPostExecute.
			if (InternetConnection.isOnline() == false) {
				cancel(true);
				connectionActive = false;
			}
			if (!isCancelled()) {
				SharedPreferences es=getActivity().getSharedPreferences("SESSION", Activity.MODE_PRIVATE);
				String mail= es.getString("email_address"," ");
				parms.add(new BasicNameValuePair("email", mail));
				// Sends the stored email (a single space if none) as a GET parameter.
				jsonobject = jParser.makeHttpRequest(url, "GET",
						parms);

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
				Log.d("jason array",""+jsonarray);
				pack= json.getString("pack");
				if(json.getString("success").equals("1")){
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject c = jsonarray.getJSONObject(i);
					map = new HashMap<String, String>();
					map.put("testname", c.getString("testname"));
					map.put("testid", c.getString("testid"));
					map.put("duration", c.getString("time_duration"));
					map.put("level", c.getString("level"));
					map.put("status", c.getString("status"));
					// Start and end become one string, for example "10:00" and "12:00" give "10:00
					// to 12:00".
					map.put("date", c.getString("starting_time")+" to "+c.getString("ending_time"));
					map.put("mcq", c.getString("no_mcq"));
					map.put("naq", c.getString("no_ncq"));
					map.put("topic", c.getString("topic"));
					map.put("pac", pack);
					arraylist.add(map);
					
				}

				}else {
				// A non-success reply hides both buttons, and the list is bound with no rows.
				pre.setVisibility(Button.GONE);
				sub.setVisibility(Button.GONE);
				}
				} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			// Locate the listview
			listview = (ListView) getView().findViewById(R.id.list);
			// Pass the results into ESEpackadapter
			adapter = new ESEpackadapter(getActivity(), arraylist);
			// Binds the Adapter to the ListView
			listview.setAdapter(adapter);
			// Close the progressdialog
			mProgressDialog.dismiss();

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					
				}
				
			});
		}
		 /**
		  * Shows the offline notice while connectionActive is false, after closing the dialog.
		  */
		 @Override
         protected void onCancelled() {
         	super.onCancelled();
			mProgressDialog.dismiss();
   		 			if (!connectionActive) {
   		 				getFragmentManager()
   		 					.beginTransaction()
   		 					.add(android.R.id.content, frag)
   		 					.commit();
         			}
         	
         }
	}
}
