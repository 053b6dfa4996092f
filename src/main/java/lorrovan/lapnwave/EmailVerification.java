/*
 * Screen where the user enters the emailed verification code, with buttons to submit it, ask for a
 * new code, or go back to RegistrationFinal. Submit and resend each start an AsyncTask that shows
 * a progress dialog, checks connectivity, posts the email address stored in the SESSION
 * preferences to a web service, and reads the "code" field of the JSON reply on the UI thread.
 * Both tasks share the activity's json, responsecode and pDialog fields, and the submit click must
 * set usercode before VerifiTask runs. A "200" reply to verification marks the session as
 * registered and replaces the task with MainActivity.
 */
package lorrovan.lapnwave;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EmailVerification extends ActionBarActivity {
	
	
	Button submit,resend,reregister;
	EditText code;
	// for verification code
	String usercode;
	/**
	 * Holds the most recent reply from whichever task last assigned it; both tasks write this one
	 * field.
	 */
	JSONObject json;
	/**
	 * One parser instance serves the POST requests of both tasks.
	 */
	JSONParser jParser = new JSONParser();
	private static String url ="https://www.app-host.example/service/appwebservices/emailverification.php"; 
	private static String url1 ="https://www.app-host.example/service/appwebservices/resendverificationcode.php";
	//for response code
	String responsecode;
	//for progress bar
	ProgressDialog pDialog;
	//for no ineternet alert
	InternetNotConnect frag;
	/**
	 * Assigned only false, in each task's offline branch just before that task cancels itself;
	 * onCancelled shows the no-connection fragment while it is false.
	 */
	Boolean connectionActive = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_verification);
		submit=(Button)findViewById(R.id.submit);
		resend=(Button)findViewById(R.id.resend);
		reregister=(Button)findViewById(R.id.reregister);
		code=(EditText)findViewById(R.id.code);
		// Created once and reused: each task removes it before starting and adds it over the
		// content area again when cancelled offline.
		frag=new InternetNotConnect();
		reregister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(EmailVerification.this,RegistrationFinal.class);
				// Clearing the task leaves RegistrationFinal as the only activity, so Back does
				// not return to this screen.
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
				
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				usercode=code.getText().toString();
				// An empty field never reaches the server; the value kept in usercode is read
				// later by VerifiTask on its background thread.
				if(usercode.isEmpty()){
					Toast.makeText(getApplicationContext(), "Please enter verification code first", Toast.LENGTH_LONG).show();
				}
				else{
					new VerifiTask().execute();
				}
			}
		});
		resend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Needs no input from the screen, because the address comes from the SESSION
				// preferences.
				new resendTask().execute();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_email_verification, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Asks the server to email a new code; only a "200" reply counts as success, and anything else
	 * shows the generic error toast.
	 */
	class resendTask extends AsyncTask<String, String, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/*
			 * Kill frag if exist
			 */
			if(frag.isVisible()){
				// Removes the offline notice left by an earlier cancelled attempt so it is not on
				// screen during the retry.
				getFragmentManager().beginTransaction().remove(frag).commit();
			}
			// for progress bar
			pDialog = new ProgressDialog(EmailVerification.this);
			pDialog.setMessage("Sending Code.. Please wait..");
			pDialog.setIndeterminate(false);
			// Not cancelable by the user, so it stays until onPostExecute, onCancelled or
			// onDestroy closes it.
			pDialog.setCancelable(false);
			Log.d("", "preexecute completed");
			pDialog.show();
			Log.d("", "preexecute completed");
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			Log.d("", "in doinbackground");
			if(!InternetConnection.isOnline()){
				// Cancelling here makes isCancelled() true below, so no request is sent and
				// AsyncTask calls onCancelled instead of onPostExecute.
				this.cancel(true);
				connectionActive=false;
			}
			if(!isCancelled()){
				try{
					//retrieving value from "Shared Preferences"
					SharedPreferences prefs = getApplicationContext().getSharedPreferences("SESSION",Context.MODE_PRIVATE);
					// Falls back to a single space when no address is stored, and that space is
					// then posted as the email.
					String email=prefs.getString("email_address", " ");

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email",email ));
					Log.d("", "preexecute completed");
					// Any exception in this block is swallowed; if the request returns null,
					// json.toString() throws and that is swallowed too.
					json = jParser.makeHttpRequest(url1,"POST", params);

					// check log cat for response
					Log.d("All Products: ", json.toString());
				}catch(Exception e){

				}

			}
			// A failed request leaves json null; onPostExecute then shows the error toast.
			return json;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(JSONObject json) {

			// dismiss the dialog
			pDialog.dismiss();
			// A failed request leaves no code, so an earlier reply's code is not taken for this one.
			responsecode = null;
			try {
				// Throws for a null reply or one without "code"; the catch then leaves
				// responsecode null, which falls through to the error toast.
				responsecode = json.getString("code");
			} catch (Exception e) {
				e.printStackTrace();
			}


			// The literal comes first so a null responsecode compares false instead of throwing.
			if("200".equals(responsecode)){
				Toast.makeText(getApplicationContext(), "Please check your email",
						Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(getApplicationContext(), "Something went wrong !",
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Closes the dialog opened in onPreExecute, since onPostExecute does not run for a
			// cancelled task.
			pDialog.cancel();
			if(!connectionActive){
				getFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
			}

		}


	}
	/**
	 * Posts the stored email together with the typed code; the reply code chooses between success
	 * ("200"), wrong code ("400") and any other failure.
	 */
	class VerifiTask extends AsyncTask<String, String, JSONObject> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/*
			 * Kill frag if exist
			 */
			if(frag.isVisible()){
				getFragmentManager().beginTransaction().remove(frag).commit();
			}
			// for progress bar
			pDialog = new ProgressDialog(EmailVerification.this);
			pDialog.setMessage("Verifying Code.. Please wait..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			Log.d("", "preexecute completed");
			pDialog.show();
			Log.d("", "preexecute completed");
		}

		@Override
		protected JSONObject doInBackground(String... arg0) {
			Log.d("", "in doinbackground");
			if(!InternetConnection.isOnline()){
				this.cancel(true);
				connectionActive=false;
			}
			if(!isCancelled()){
				try{
					//retrieving value from "Shared Preferences"
					SharedPreferences prefs = getApplicationContext().getSharedPreferences("SESSION",Context.MODE_PRIVATE);
					String email=prefs.getString("email_address", " ");

					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("email",email ));
					// usercode was read from the field on the UI thread before execute(), so this
					// uses the code as it was at the moment of the click.
					params.add(new BasicNameValuePair("code",usercode ));
					Log.d("", "preexecute completed");
					json = jParser.makeHttpRequest(url,"POST", params);

					// check log cat for response
					Log.d("All Products: ", json.toString());
				}catch(Exception e){

				}

			}
			return json;

		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(JSONObject json) {

			// dismiss the dialog
			pDialog.dismiss();
			// A failed request leaves no code, so an earlier reply's code is not taken for this one.
			responsecode = null;
			try {
				responsecode = json.getString("code");
			} catch (Exception e) {
				e.printStackTrace();
			}


			if("200".equals(responsecode)){
				SharedPreferences prefs = getSharedPreferences("SESSION", MODE_PRIVATE);
				// Three separate commits; val "full" is what the list adapters check to name
				// per-test preference files by email_address rather than by the short name.
				prefs.edit().putString("register","yes").commit();
				prefs.edit().putString("everify", "yes").commit();
				prefs.edit().putString("val","full").commit();
				Toast.makeText(getApplicationContext(), "SuccessFully Verified!",
						Toast.LENGTH_LONG).show();
				Intent in=new Intent(EmailVerification.this,MainActivity.class);
				// Clearing the task means Back from MainActivity cannot return to this
				// verification screen.
				in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(in);
			}
			else if("400".equals(responsecode)){
				Toast.makeText(getApplicationContext(), "Wrong Verification Code!",
						Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(getApplicationContext(), "Something went wrong !",
						Toast.LENGTH_LONG).show();
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			pDialog.cancel();
			if(!connectionActive){
				getFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
			}

		}


	}

	@Override
	protected void onDestroy() {
		// Closes a request's dialog while this screen's window still exists.
		if (pDialog != null) pDialog.dismiss();
		super.onDestroy();
	}

}
