/*
 * Sign-in screen. Once both fields are filled, a background task posts the GCM registration id,
 * email and password to the login web service and branches on the returned code. On code 200 it
 * saves the user's details in the "SESSION" preferences, which the Lapnwave splash screen reads on
 * the next launch, and opens MainActivity as a fresh task. If the device is offline, the task
 * cancels itself and shows the InternetNotConnect fragment, which the next attempt removes. The
 * other buttons open registration, password recovery or the free demo.
 */
package lorrovan.lapnwave;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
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

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    Button register,login,freedemo,forgot_password;
    EditText username,password;
    /**
     * Shared between the click handler and LoginTask: email and pass are captured on the UI thread
     * before the task starts, and code holds the reply code of the latest attempt.
     */
    String email,pass,regId,code,shortres;
    private static String url = "https://www.exam-portal.example/app/appwebservices/login.php";
    /**
     * One fragment instance is reused: an offline attempt adds it, and the next attempt removes it
     * if it is visible.
     */
    InternetNotConnect frag;
    JSONParser jParser = new JSONParser();
    ProgressDialog pDialog;
    /**
     * Read by onCancelled to decide whether to show the offline fragment; doInBackground sets it
     * to false when no connection is found.
     */
    Boolean connectionActive = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        register=(Button)findViewById(R.id.register);
        login=(Button)findViewById(R.id.login_button);
        freedemo=(Button)findViewById(R.id.freemock);
        username=(EditText)findViewById(R.id.email_login);
        password=(EditText)findViewById(R.id.password_login);
        forgot_password=(Button)findViewById(R.id.forgot_password);
        GCMRegistrar.checkDevice(this);
        frag=new InternetNotConnect();
        GCMRegistrar.checkManifest(this);
        // Unregistered in onDestroy, so the receiver lives as long as the activity.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(CommonUtilities.DISPLAY_MESSAGE_ACTION));
        // An empty id means this device has not registered yet. register() completes
        // asynchronously, so nothing is saved here and the login task falls back to its
        // placeholder default.
        regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
        } else {
            SharedPreferences prefs=getSharedPreferences("SESSION", Context.MODE_PRIVATE);
            // commit() writes synchronously, so the id is stored before any login task reads it.
            prefs.edit().putString("regId", regId).commit();

        }
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this,RegistrationFinal.class));

            }
        });
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(Login.this,ForgotPassword.class);
                startActivity(in);

            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email=username.getText().toString();
                pass=password.getText().toString();
                // The non-short-circuit | evaluates both checks; if either field is empty, the
                // toast shows and no request is sent.
                if(email.isEmpty()|pass.isEmpty())
                    Toast.makeText(getApplicationContext(),"All Fields are mandatory",
                            Toast.LENGTH_LONG).show();
                else
                    new LoginTask().execute();



            }
        });
        freedemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
                // The default is returned when "short" was never stored; in that case the user is
                // sent to shortregister instead of the demo.
                shortres=sharedPreferences.getString("short", " ");
                if(shortres.equals(" ")){
                    Intent in=new Intent(Login.this,shortregister.class);
                    startActivity(in);
                }
                else{
                    Intent in=new Intent(Login.this,FreeDemo.class);
                    // NEW_TASK combined with CLEAR_TASK empties the back stack, so Back from the
                    // demo does not return to this screen.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);

                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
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
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registered in onCreate for DISPLAY_MESSAGE_ACTION broadcasts. It only acquires and then
     * releases the wake lock and updates no views.
     */
    private final BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Briefly wake the device when a message arrives
                    WakeLocker.acquire(getApplicationContext());
                    WakeLocker.release();
                }
            };

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; without it the receiver registration would
        // outlive the activity.
        unregisterReceiver(mHandleMessageReceiver);
        // Closes a login's dialog while this screen's window still exists.
        if (pDialog != null) pDialog.dismiss();
        super.onDestroy();
    }

    class LoginTask extends AsyncTask<String, String, JSONObject> {

        JSONObject json;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Login.this);
            pDialog.setMessage("Checking Details.. Please wait..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);

            // Removes the offline fragment left by an earlier cancelled attempt before the new
            // request starts.
            if(frag.isVisible())
                getFragmentManager().beginTransaction().remove(frag).commit();
            Log.d("","preexecute completed");
            pDialog.show();

            Log.d("","preexecute completed");

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            Log.d("","in doinbackground");
            // After cancel(true), the framework calls onCancelled instead of onPostExecute when
            // this method returns, and the isCancelled check below skips the request.
            if (!InternetConnection.isOnline()) {
                this.cancel(true);
                connectionActive = false;
            }
            if (!this.isCancelled()) {

                try {

                    // Reads the id stored by onCreate. If registration has not finished yet, the
                    // placeholder default is sent as regid.
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
                   String reg = prefs.getString("regId", " ");

                    // Building Parameters
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("regid", reg));
                    params.add(new BasicNameValuePair("email", email));
                    params.add(new BasicNameValuePair("password", pass));
                    Log.d("","preexecute completed");
                    // getting JSON string from URL
                    json = jParser.makeHttpRequest(url, "POST", params);

                    // Check your log cat for JSON reponse
                    Log.d("All Products: ", json.toString());
                }catch(Exception e){}
            }
            return json;
        }


        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed first, so no branch below, success or error, leaves the dialog on screen.
            pDialog.dismiss();
            String name="",ph="";
            // A null response throws below and is caught, so code stays null and the generic
            // error shows, not a code from a previous attempt.
            code = null;
          try {
                code = json.getString("code");
                // name and phone are read only on success. If either key is missing, the exception
                // skips the rest, but code is already "200", so login still succeeds with empty
                // strings.
                if (code.equals("200")) {
                    name = json.getString("name");
                    ph = json.getString("phone");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Putting the constant first tolerates a null code. Codes 400 and 600 get fixed
            // messages; any other value, or no code at all, shows the generic message.
            if ("200".equals(code)) {


                SharedPreferences prefs = getApplicationContext().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
                // Each value is committed separately. Lapnwave branches on "register" and
                // "everify", and setting both here sends the next launch straight to MainActivity.
                prefs.edit().putString("email_address", email).commit();
                prefs.edit().putString("register", "yes").commit();
                prefs.edit().putString("everify", "yes").commit();
                prefs.edit().putString("name", name).commit();
                prefs.edit().putString("phone", ph).commit();
                prefs.edit().putString("val", "full").commit();
                Toast.makeText(getApplicationContext(), "SuccessFully Login !",
                        Toast.LENGTH_LONG).show();
                Intent in=new Intent(Login.this, MainActivity.class);
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);



            } else if ("400".equals(code))
                Toast.makeText(getApplicationContext(), "Wrong Username or Password !",
                        Toast.LENGTH_LONG).show();
            else if ("600".equals(code))
                Toast.makeText(getApplicationContext(), "Email Id not registered!",
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), "Something went wrong !",
                        Toast.LENGTH_LONG).show();


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Runs on the UI thread after cancel(true). The dialog from onPreExecute is closed
            // here because onPostExecute will not run.
            pDialog.cancel();
            // Adds the fragment over the whole activity content; it stays there until the next
            // attempt's onPreExecute removes it.
            if(!connectionActive)
                getFragmentManager().beginTransaction().add(android.R.id.content,frag).commit();

        }
    }
}
