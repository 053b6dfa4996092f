/*
 * Loads a student's dashboard from one of two web services and fills the fragment with a name and
 * branch header, test counts and one schedule row per test. Building the view starts a
 * getDashboard task at once, and the two buttons start getDashboard or geteseDashboard again. Each
 * task posts the stored email, then replaces the schedule rows on the UI thread and calls
 * showSummary. Both tasks write the same fragment fields (json, pDialog, the user and test
 * strings), so the fields show whichever reply was handled last. When the device is offline, a
 * task cancels itself and an InternetNotConnect fragment is laid over the screen.
 */
package lorrovan.lapnwave;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Dashboard extends Fragment {
	public static String TAG="Bring";
private static String url = "https://www.testportal.example/portal/appwebservices/dashboard.php";
private static String url1="https://www.testportal.example/portal/appwebservices/dashboardese.php";
	ImageView profile_pic;
	/**
	 * The tv_test_* fields are reassigned for every inflated schedule row, so after a load they
	 * point into the last row added.
	 */
	TextView tv_name,tv_branch,tv_total,tv_remaining,tv_complete,tv_incomplete,tv_test_name,tv_test_duration,tv_test_start,tv_test_end,tv_test_marks,tv_test_start_time,tv_end_time;
	Button gate,ese;
	String success, username, userPackage, stream, course;
	String total_ques, complete_ques;
	String test_id, test_name, test_level, test_start_date, test_end_date,
	test_duration, test_examname, test_subject;
	String code;
	String over;
	

LinearLayout layout;
String[] tid;

	/**
	 * Added over android.R.id.content by onCancelled when offline, and removed by the next task's
	 * onPreExecute if it is still visible.
	 */
	InternetNotConnect frag;
	ProgressDialog pDialog;
	/**
	 * Written by whichever task's doInBackground last got a reply, then returned from it; a
	 * request that throws leaves the earlier value in place.
	 */
	JSONObject json;
	JSONParser jParser = new JSONParser();
	/**
	 * Set to false when the offline check cancels a task; onCancelled adds the offline notice only
	 * while it is false.
	 */
	Boolean connectionActive = false;
	View viewLayout;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_dashboard, container,
				false);
		tv_name = (TextView) view.findViewById(R.id.name);
		tv_branch = (TextView) view.findViewById(R.id.branch);
		tv_total = (TextView) view.findViewById(R.id.total_tests);
		tv_remaining = (TextView) view.findViewById(R.id.remaining_tests);
		tv_complete = (TextView) view.findViewById(R.id.complete_tests);
		tv_incomplete = (TextView) view.findViewById(R.id.incomplete_tests);
		
		profile_pic = (ImageView) view.findViewById(R.id.pic);
		layout = (LinearLayout) view.findViewById(R.id.schedule_layout);
		gate = (Button) view.findViewById(R.id.gate);
		ese = (Button) view.findViewById(R.id.ese);

		frag = new InternetNotConnect();
		// Loads from url once when the view is built, before any button is pressed.
		new getDashboard().execute();
		gate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An AsyncTask instance can execute only once, so each press builds a new task,
				// and its incomplete_test count starts again at zero.
				new getDashboard().execute();
				// The pressed button is shown red and the other grey; the ese handler swaps them.
				gate.setBackgroundColor(Color.parseColor("#CC0000"));
				ese.setBackgroundColor(Color.parseColor("#999999"));
				
			}
		});
		ese.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gate.setBackgroundColor(Color.parseColor("#999999"));
				ese.setBackgroundColor(Color.parseColor("#CC0000"));
				new geteseDashboard().execute();
			}
		});

		return view;

	}

	/**
	 * Appends a centred placeholder line under the rows already in the schedule layout.
	 */
	public void addTextView() {
		TextView tv = new TextView(getActivity());
		tv.setText("No tests available");
		
		tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		tv.setPadding(5,5, 5, 5);

		layout.addView(tv);

	}

	/**
	 * Shows the user and the test counts of a dashboard reply. Both tasks call it after their test
	 * loop, so a reply with no tests still shows them.
	 */
	void showSummary(int incomplete_test) {
		// Needs total_ques and complete_ques to hold integers; for example "10", "4" and 2
		// unfinished give 10 - 4 - 2 = 4 remaining. A non-numeric value throws
		// NumberFormatException, which the calling onPostExecute catches, so no count is updated.
		int remaining_test =Integer.parseInt(total_ques)- Integer.parseInt(complete_ques)- incomplete_test;
		tv_name.setText(username);
		tv_branch.setText(course+"-"+stream);
		tv_total.setText(total_ques);
		tv_complete.setText(complete_ques);
		tv_incomplete.setText(""+incomplete_test);
		tv_remaining.setText(""+remaining_test);
	}


	/**
	 * Fetches the dashboard from url and rebuilds the schedule when the reply's success is "1".
	 */
	class getDashboard extends AsyncTask<String, String, JSONObject> {
		/**
		 * Counts listed tests whose per-test preferences mark them unfinished; it is per task
		 * instance, so counts never carry over between loads.
		 */
		int incomplete_test = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Takes down the offline notice left by an earlier cancelled load before trying again.
			if (frag.isVisible()) {
				getFragmentManager().beginTransaction().remove(frag).commit();
			}

			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("We are working.. Please wait..");
			pDialog.setIndeterminate(false);
			// Cannot be dismissed by the user; onPostExecute dismisses it, and onCancelled cancels
			// it when the task is cancelled.
			pDialog.setCancelable(false);
			Log.d("", "preexecute completed");

			pDialog.show();
			Log.d("", "preexecute completed");

		}

		@Override
		protected JSONObject doInBackground(String... arg0) {

			Log.d("", "in doinbackground");
			// cancel(true) makes isCancelled() true, so the request below is skipped, and the
			// framework then calls onCancelled instead of onPostExecute.
			if (InternetConnection.isOnline() == false) {
				cancel(true);
				connectionActive = false;
			}
			if (!isCancelled()) {
				try {
					SharedPreferences sh=getActivity().getSharedPreferences("SESSION", Activity.MODE_PRIVATE);
					// A single space is sent as the email when the session holds none.
					String email_id= sh.getString("email_address", " ");
					
					// Building Parameters
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email", email_id));
					Log.d("", "preexecute completed");
					// getting JSON string from URL
					json = jParser
							.makeHttpRequest(
									url, "POST",params);

					// Check your log cat for JSON reponse
					Log.d("All Products: ", json.toString());
				} catch (Exception e) {

				}
			}

			// Returns the shared field, which the framework passes to onPostExecute.
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Dismiss the progress dialog after getting all products
			pDialog.dismiss();

			// A null reply makes json.getString throw, and a missing key throws JSONException; the
			// catch below stops the update, so views from the previous load stay.
			try {

				// Checking for SUCCESS TAG
				success = json.getString("success");
				

				// Only a success of "1" clears and rebuilds the schedule; any other value leaves
				// the screen as it was.
				if (success.equals("1")) {
					layout.removeAllViews();

					// products found
					username = json.getString("u_name");
					userPackage = json.getString("package");
					stream = json.getString("stream");
					course = json.getString("course");
					total_ques = json.getString("total");
					complete_ques = json.getString("CompleteTests");
					JSONArray jsonarray = json.getJSONArray("product");
					// Each element of the product array becomes one schedule row; an empty array
					// leaves the layout empty, but showSummary still runs.
					for (int i = 0; i < jsonarray.length(); i++) {
						JSONObject c = jsonarray.getJSONObject(i);
						// Storing each json item in variable
						test_id = c.getString("testid");
						test_name = c.getString("TestName");
						test_level = c.getString("level");
						test_start_date = c.getString("starting_time");
						test_end_date = c.getString("ending_time");
						test_duration = c.getString("time_duration");
						test_examname = c.getString("ExamName");
						test_subject = c.getString("Subject");
					
						SharedPreferences es=getActivity().getSharedPreferences("SESSION", Activity.MODE_PRIVATE);
						String r= es.getString("val", " ");
						String il="";
						// The preference-name prefix is the stored email when the session's val is
						// "full", and the stored short value otherwise.
						if(r.equals("full")){
						il= es.getString("email_address"," ");}
						else{
						 il= es.getString("short"," ");}
						
						// Per-test preferences tell whether a started test is unfinished
						SharedPreferences shPref = getActivity().getSharedPreferences(
			    		        il+test_id, Activity.MODE_PRIVATE);
						over=shPref.getString("over"," ");
						// Only an exact "no" counts; a test with no stored over value reads " "
						// and is not counted.
						if(over.equals("no")){
							incomplete_test=incomplete_test + 1;
						}
						
					
					
					// Inflated with a null parent, so the row gets its layout params here before
					// it is added.
					viewLayout = LayoutInflater.from(getActivity()).inflate(
							R.layout.scheduletest, null);
					viewLayout.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					
					tv_test_name = (TextView) viewLayout.findViewById(R.id.test_name);
					Log.d ("-----------id",""+tv_test_name);
					tv_test_duration = (TextView) viewLayout.findViewById(R.id.duration);
					tv_test_start = (TextView) viewLayout.findViewById(R.id.test_date_from);
					tv_test_end = (TextView) viewLayout.findViewById(R.id.test_date_to);
					tv_test_marks = (TextView) viewLayout.findViewById(R.id.marks);
					tv_test_start_time = (TextView) viewLayout.findViewById(R.id.start_time);
					tv_end_time = (TextView) viewLayout.findViewById(R.id.end_time);
					tv_test_name
					.setText(test_name);
					tv_test_start.setText(test_start_date);
					tv_test_end.setText(test_end_date);
					tv_test_duration.setText(test_duration+"(min)");
					// A test without TotalMarks throws here, after the earlier rows were added, so
					// the summary below is skipped.
					tv_test_marks.setText(c.getString("TotalMarks"));
					layout.addView(viewLayout);
					 Log.d("","added");
				} 
				// Runs after the loop, so it receives the full unfinished count for this reply.
				showSummary(incomplete_test);

				}
			}catch (Exception e) {
					e.printStackTrace();
				}
			}
         /**
          * Reached instead of onPostExecute after the offline cancel; the dialog opened in
          * onPreExecute is closed here.
          */
         @Override
         protected void onCancelled() {
         	super.onCancelled();
         	pDialog.cancel();
   		 			if (!connectionActive) {
   		 				getFragmentManager()
   		 					.beginTransaction()
   		 					.add(android.R.id.content, frag)
   		 					.commit();
         			}
         	
         }
		}
         /**
          * Works like getDashboard but posts to url1, and on a success other than "1" it clears
          * the schedule rows.
          */
         class geteseDashboard extends AsyncTask<String, String, JSONObject> {
     		/**
     		 * Restarts at zero for each new task, as in getDashboard.
     		 */
     		int incomplete_test = 0;

     		@Override
     		protected void onPreExecute() {
     			super.onPreExecute();

     			if (frag.isVisible()) {
     				getFragmentManager().beginTransaction().remove(frag).commit();
     			}

     			pDialog = new ProgressDialog(getActivity());
     			pDialog.setMessage("We are working.. Please wait..");
     			pDialog.setIndeterminate(false);
     			pDialog.setCancelable(false);
     			Log.d("", "preexecute completed");

     			pDialog.show();
     			Log.d("", "preexecute completed");

     		}

     		@Override
     		protected JSONObject doInBackground(String... arg0) {

     			Log.d("", "in doinbackground");
     			// Same offline handling as getDashboard: the request is skipped and onCancelled
     			// shows the notice.
     			if (InternetConnection.isOnline() == false) {
     				cancel(true);
     				connectionActive = false;
     			}
     			if (!isCancelled()) {
     				try {
     					SharedPreferences sh=getActivity().getSharedPreferences("SESSION", Activity.MODE_PRIVATE);
    					String email_id= sh.getString("email_address", " ");
    					
    					// Building Parameters
    					List<NameValuePair> params = new ArrayList<NameValuePair>();
    					params.add(new BasicNameValuePair("email", email_id));
     					Log.d("", "preexecute completed");
     					// getting JSON string from URL
     					json = jParser
     							.makeHttpRequest(
     									url1, "POST",params);

     					// Check your log cat for JSON reponse
     					Log.d("All Products: ", json.toString());
     				} catch (Exception e) {

     				}
     			}

     			return json;

     		}

     		@Override
     		protected void onPostExecute(JSONObject json) {
     			// Dismiss the progress dialog after getting all products
     			pDialog.dismiss();

     			try {

     				// Checking for SUCCESS TAG
     				success = json.getString("success");

     				// Clears the old rows before adding rows from this reply, so results from a
     				// getDashboard load never mix with these.
     				if (success.equals("1")) {
     					layout.removeAllViews();

     					// products found
     					username = json.getString("u_name");
     					userPackage = json.getString("package");
     					stream = json.getString("stream");
     					course = json.getString("course");
     					total_ques = json.getString("total");
     					complete_ques = json.getString("CompleteTests");
     					JSONArray jsonarray = json.getJSONArray("product");
     					for (int i = 0; i < jsonarray.length(); i++) {
     						JSONObject c = jsonarray.getJSONObject(i);
     						// Storing each json item in variable
     						test_id = c.getString("testid");
     						test_name = c.getString("TestName");
     						test_level = c.getString("level");
     						test_start_date = c.getString("starting_time");
     						test_end_date = c.getString("ending_time");
     						test_duration = c.getString("time_duration");
     						test_examname = c.getString("ExamName");
     						test_subject = c.getString("Subject");

     				
     						// Same prefix rule as getDashboard: the email when val is "full", the
     						// short value otherwise.
     						SharedPreferences es=getActivity().getSharedPreferences("SESSION", Activity.MODE_PRIVATE);
     						String r= es.getString("val", " ");
     						String il="";
     						if(r.equals("full")){
     						il= es.getString("email_address"," ");}
     						else{
     						 il= es.getString("short"," ");}
     						
     						// Per-test preferences tell whether a started test is unfinished
     						SharedPreferences shPref = getActivity().getSharedPreferences(
     			    		        il+test_id, Activity.MODE_PRIVATE);
     						// A stored "no" marks a started but unfinished test; other values and
     						// a missing key are not counted.
     						over=shPref.getString("over"," ");
     						if(over.equals("no")){
     							incomplete_test=incomplete_test + 1;
     						}
     						

     					
     						
     						viewLayout = LayoutInflater.from(getActivity()).inflate(
     								R.layout.scheduletest, null);
     						viewLayout.setLayoutParams(new LayoutParams(
     								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
     						
     						tv_test_name = (TextView) viewLayout.findViewById(R.id.test_name);
     						Log.d ("-----------id",""+tv_test_name);
     						tv_test_duration = (TextView) viewLayout.findViewById(R.id.duration);
     						tv_test_start = (TextView) viewLayout.findViewById(R.id.test_date_from);
     						tv_test_end = (TextView) viewLayout.findViewById(R.id.test_date_to);
     						tv_test_marks = (TextView) viewLayout.findViewById(R.id.marks);
     						tv_test_start_time = (TextView) viewLayout.findViewById(R.id.start_time);
     						tv_end_time = (TextView) viewLayout.findViewById(R.id.end_time);
     						tv_test_name
     						.setText(test_name);
     						tv_test_start.setText(test_start_date);
     						tv_test_end.setText(test_end_date);
     						tv_test_duration.setText(test_duration+"(min)");
     						// A missing TotalMarks throws and ends the update, keeping the rows
     						// already added.
     						tv_test_marks.setText(c.getString("TotalMarks"));
     						layout.addView(viewLayout);
     						 Log.d("","added");
     					} 
     					// Called once, after every row has been added.
     					showSummary(incomplete_test);

     					}else {
     					 // Any success value other than "1" empties the schedule but leaves the
     					 // summary views as they were.
     					 layout.removeAllViews();
     				}

     			}catch (Exception e) {
     					e.printStackTrace();
     				}
     			}
              /**
               * Closes the dialog and lays the offline notice over the content when the cancel
               * came from the offline check.
               */
              @Override
              protected void onCancelled() {
              	super.onCancelled();
              	pDialog.cancel();
        		 			if (!connectionActive) {
        		 				getFragmentManager()
        		 					.beginTransaction()
        		 					.add(android.R.id.content, frag)
        		 					.commit();
              			}
              	
              }
     		}
}
