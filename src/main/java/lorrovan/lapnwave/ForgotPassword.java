/*
 * Screen where a user asks for a password reset by email. The submit handler copies the typed
 * address into temail and starts ForgotPasswordTask. The task shows a blocking progress dialog and
 * posts the address to the reset service on a background thread. It then maps the response's code
 * field to a toast: "200" for sent, "400" for an unknown address, and anything else as a general
 * failure. When the device is offline the task cancels itself and onCancelled shows the
 * InternetNotConnect fragment over the content; the next attempt's onPreExecute removes it again.
 */
package lorrovan.lapnwave;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

public class ForgotPassword extends AppCompatActivity {

    EditText email;
    JSONParser jParser=new JSONParser();
    JSONObject json;
    /**
     * Reset service endpoint; the address goes in the POST body under the key "email".
     */
    private static String url="https://www.examportal.example/portal/appwebservices/forgetpassword.php";
    Button login;
    Button submit;
    /**
     * Read by onCancelled: while false, a cancelled task shows the no-connection fragment;
     * doInBackground sets it false when the device is offline.
     */
    Boolean connectionActive=false;
    InternetNotConnect frag;
    ProgressDialog pDialog;
    String code;
    /**
     * Written on the main thread in the submit handler before the task starts, then read by
     * doInBackground, so each run posts the address typed at click time.
     */
    String temail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        frag=new InternetNotConnect();
        email=(EditText)findViewById(R.id.email);
        login=(Button)findViewById(R.id.login);
        submit=(Button)findViewById(R.id.submit);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(ForgotPassword.this,Login.class);
                // Clearing the task leaves Login as the only screen, so Back from Login does not
                // return here.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                temail=email.getText().toString();

                // Only emptiness is checked here: any other text, even spaces, is sent, and the
                // server's code decides the outcome.
                if (temail.isEmpty()){

                    Toast.makeText(getApplicationContext(), "Enter Email First", Toast.LENGTH_LONG).show();
                    return;
                }
                else{
                    new ForgotPasswordTask().execute();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_forgot_password, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled; it performs no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class ForgotPasswordTask extends AsyncTask<String,String ,JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes a no-connection notice left by an earlier cancelled attempt before this one
            // runs.
            if (frag.isVisible()){
                getFragmentManager().beginTransaction().remove(frag).commit();
            }

            pDialog=new ProgressDialog(ForgotPassword.this);
            pDialog.setMessage("Fetching Password.. Please wait..");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss it while the request runs; onPostExecute
            // or onCancelled closes it.
            pDialog.setCancelable(false);


            Log.d("","preexecute completed");
            pDialog.show();
            Log.d("","preexecute completed");

        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            Log.d("","in doinbackground");
            // Offline: cancel(true) makes onCancelled run on the main thread instead of
            // onPostExecute, and the isCancelled check below skips the request.
            if (!InternetConnection.isOnline()) {
                cancel(true);
                connectionActive=false;
            }


            if (!isCancelled()) {



                try {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("email", temail));
                    Log.d("","preexecute completed");
                    json = jParser.makeHttpRequest(url, "POST", params);
                    Log.d("All Products: ", json.toString());

                }
                catch (Exception e){}
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {


            pDialog.dismiss();
            // A failed request leaves no code, so an earlier attempt's code is not reused.
            code = null;
            try {
                code = json.getString("code");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Calling equals on the literal avoids a NullPointerException when code stays null
            // (for example a null json, whose getString throws and is caught above), which then
            // falls to the general-failure toast; {"code":"400"} gives "Wrong Email Id !".
            if ("200".equals(code)) {
                Toast.makeText(getApplicationContext(), "Please check you email!", Toast.LENGTH_LONG).show();
            } else if ("400".equals(code)) {
                Toast.makeText(getApplicationContext(), "Wrong Email Id !", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Something went wrong !", Toast.LENGTH_LONG).show();
            }


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // pDialog is set here, because onPreExecute creates it before the background step that
            // can cancel the task.
            pDialog.cancel();

            if (!connectionActive){
                // android.R.id.content is the activity's root content view, so the notice covers
                // the whole screen.
                getFragmentManager().beginTransaction().add(android.R.id.content,frag).commit();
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
