/*
 * Collects the last registration step's fields, checks them when the register button is pressed,
 * and sends them as one multipart POST. The POST also carries up to two pictures and the values
 * passed in the launching Intent. onCreate reads the passed values and a stored regId, and the
 * click handler starts UploadFileToServer once every check passes. Its uploadFile runs off the UI
 * thread and reports byte progress back to progressBar and txtPercentage. The server's text reply
 * goes to showAlert, and only the reply "Verify your Email!" saves the user into the "SESSION"
 * preferences and opens EmailVerification. When InternetConnection.isOnline() is false, the task
 * cancels itself and an InternetNotConnect fragment is laid over the screen.
 */
package lorrovan.lapnwave;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Registration_second extends AppCompatActivity {
    /**
     * Values from the launching Intent; propath and signpath hold picture paths, and uploadFile's
     * branches treat the literal "path" as no file for that slot.
     */
    String course,stream,college,location,propath,signpath;
    /**
     * Byte length of the whole multipart body, set in uploadFile before the request runs so the
     * progress callback has something to divide by.
     */
    long totalSize = 0;
    /**
     * name through con are copied from the inputs on each register click and read again by
     * uploadFile and showAlert; regId comes from preferences and resmessage holds the reply last
     * shown.
     */
    String name,email,pass,cpass,con,regId,resmessage;
    EditText ename,eemail,epass,econfirmpass,econtact;
    ProgressBar progressBar;
    TextView txtPercentage;
    Button register;
    /**
     * Overlay added to android.R.id.content when an upload is cancelled while offline, and removed
     * again when the next upload starts.
     */
    InternetNotConnect frag;
    /**
     * Set to false right before a cancel; onCancelled adds frag only while it is false.
     */
    Boolean connectionActive=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_second);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("SESSION", Context.MODE_PRIVATE);
        // A missing regId falls back to a single space, which is still sent as the gcmId part.
        regId=prefs.getString("regId"," ");
        Intent in=getIntent();
        frag=new InternetNotConnect();
        // uploadFile calls equals on propath and signpath and wraps course, stream, college and
        // location in StringBody, so the previous screen is expected to set all six extras.
        course=in.getStringExtra("course");
        stream=in.getStringExtra("stream");
        college=in.getStringExtra("college");
        location=in.getStringExtra("location");
        propath=in.getStringExtra("profilepic");
        signpath=in.getStringExtra("signpic");
        ename=(EditText)findViewById(R.id.name);
        eemail=(EditText)findViewById(R.id.email);
        epass=(EditText)findViewById(R.id.password);
        econfirmpass=(EditText)findViewById(R.id.confirmpassword);
        econtact=(EditText)findViewById(R.id.contact);
        txtPercentage = (TextView)findViewById(R.id.per);
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        register=(Button)findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Inputs are read fresh on every click, so an edit made after a failed check is
               // picked up by the next press.
               name=ename.getText().toString();
                email=eemail.getText().toString();
                pass=epass.getText().toString();
                cpass=econfirmpass.getText().toString();
                con=econtact.getText().toString();
                // Checks run in a fixed order and only the first failure is reported; for example,
                // an empty contact with a bad email shows only the mandatory-fields message.
                if( name.isEmpty() | email.isEmpty() | pass.isEmpty() | cpass.isEmpty() | con.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "All fields are mandatory", Toast.LENGTH_LONG).show();
                }
                else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    Toast.makeText(getApplicationContext(), "Wrong Email Address", Toast.LENGTH_SHORT).show();
                }
                else if(pass.length()<6){
                    Toast.makeText(getApplicationContext(), "Password is too short", Toast.LENGTH_SHORT).show();
                }
                else if(!pass.equals(cpass)){
                    Toast.makeText(getApplicationContext(), "Password do not match", Toast.LENGTH_SHORT).show();
                }
                else{
                    // These checks repeat the earlier branches, so they always pass when this else
                    // branch is reached.
                    if(Patterns.EMAIL_ADDRESS.matcher(email).matches() & pass.length() >= 6 & pass.equals(cpass)){
                        txtPercentage.setVisibility(View.VISIBLE);
                        // A new task is built per click because an AsyncTask instance can be
                        // executed only once.
                        new UploadFileToServer().execute();
                    }

                }

            }
        });

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_registration_second, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Shows the upload result in a dialog that can be left only through OK; the message is kept in
     * resmessage because the click listener compares it after this method has returned.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        resmessage=message;
        builder.setMessage(message).setTitle("Response").setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Only this exact reply counts as success: the entered email, name
                                // and contact are stored with register "yes" and everify "no",
                                // then EmailVerification starts in a cleared task so Back cannot
                                // return to the registration screens.
                                if(resmessage.equals("Verify your Email!")){
                                    SharedPreferences prefs = Registration_second.this.getSharedPreferences("SESSION",Context.MODE_PRIVATE);
                                    // Each put is committed on its own, so the five writes reach
                                    // storage one after another on the UI thread before the next
                                    // screen opens.
                                    prefs.edit().putString("email_address", email).commit();
                                    prefs.edit().putString("name", name).commit();
                                    prefs.edit().putString("phone", con).commit();
                                    prefs.edit().putString("register","yes").commit();
                                    prefs.edit().putString("everify","no").commit();
                                    Intent in = new Intent(Registration_second.this, EmailVerification.class);
                                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(in);

                                }
                                else if(resmessage.equals("This email is already registered!")){

                                }
                            }
                        })

        ;
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Runs the upload off the UI thread; progress is published as whole percents, and either the
     * result string or a cancel decides what the user sees next.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {
        ProgressDialog mProgressDialog ;

        @Override
        protected void onPreExecute() {
            // setting progress bar to zero
            progressBar.setProgress(0);
            super.onPreExecute();
            // On a retry after an offline cancel, this removes the overlay that the earlier task's
            // onCancelled added.
            if(frag.isVisible()) {
                getFragmentManager().beginTransaction().remove(frag).commit();
            }
            mProgressDialog = new ProgressDialog(Registration_second.this);
        }

        /**
         * Runs on the UI thread for each publishProgress value; the bar becomes visible only once
         * the first value arrives.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Making progress bar visible
            progressBar.setVisibility(View.VISIBLE);
            // updating progress bar value
            progressBar.setProgress(progress[0]);
            // updating percentage value
            txtPercentage.setText(progress[0] + "%");

        }

        @Override
        protected String doInBackground(Void... params) {
            // The returned string becomes onPostExecute's argument, unless the task was cancelled,
            // in which case AsyncTask calls onCancelled instead.
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            // Stays null only when the task cancels itself; every other path sets the reply body,
            // an HTTP error text or the exception's text.
            String responseString = null;
            if(!InternetConnection.isOnline()){
                // cancel(true) only marks the task; the isCancelled check below is what skips the
                // request.
                cancel(true);
                connectionActive=false;
            }
            if(!isCancelled()){
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("https://www.studio-one.example/portal/appwebservices/registeruser.php");

                try {
                    AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                            new AndroidMultiPartEntity.ProgressListener() {

                                @Override
                                public void transferred(long num) {
                                    // Bytes sent so far over totalSize: for example, 256000 of
                                    // 1024000 bytes gives 0.25, times 100 gives 25.
                                    publishProgress((int) ((num / (float) totalSize) * 100));
                                }
                            });

                    File sourceFile1,sourceFile2;
                    // With both paths real, each file goes in its own part and both flags say yes;
                    // with only the profile path real, the profile file fills both parts and pic2
                    // says no; with the profile path equal to "path", no picture parts or flags
                    // are added at all.
                    if(!propath.equals("path") && !signpath.equals("path")) {
                        sourceFile1 = new File(propath);
                        sourceFile2 = new File(signpath);
                        entity.addPart("profile_pic", new FileBody(sourceFile1));
                        entity.addPart("sign_pic", new FileBody(sourceFile2));
                        entity.addPart("pic1",new StringBody("yes"));
                        entity.addPart("pic2",new StringBody("yes"));
                    }
                    else if(!propath.equals("path") && signpath.equals("path")){
                        sourceFile1 = new File(propath);
                        sourceFile2 = new File(propath);
                        entity.addPart("pic1",new StringBody("yes"));
                        entity.addPart("pic2",new StringBody("no"));
                        entity.addPart("profile_pic",new FileBody(sourceFile1));
                        entity.addPart("sign_pic",new FileBody(sourceFile2));
                    }
                    entity.addPart("name", new StringBody(name));
                    entity.addPart("email", new StringBody(email));
                    entity.addPart("password", new StringBody(pass));
                    entity.addPart("contact", new StringBody(con));
                    entity.addPart("course", new StringBody(course));
                    entity.addPart("stream", new StringBody(stream));
                    entity.addPart("college", new StringBody(college));
                    entity.addPart("location", new StringBody(location));
                    entity.addPart("gcmId", new StringBody(regId));
                    entity.addPart("mode",new StringBody("full"));
                    // Measured after every part is added and before execute, so the progress
                    // callback divides by the final body size.
                    totalSize = entity.getContentLength();
                    httppost.setEntity(entity);

                    // Making server call
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity r_entity = response.getEntity();

                    int statusCode = response.getStatusLine().getStatusCode();
                    // Only status 200 returns the body; any other code becomes a readable message
                    // that showAlert displays as is.
                    if (statusCode == 200) {
                        // Server response
                        responseString = EntityUtils.toString(r_entity);
                    } else {
                        responseString = "Error occurred! Http Status Code: "
                                + statusCode;
                    }

                } catch (ClientProtocolException e) {
                    // Network failures become their exception text rather than being rethrown, so
                    // the user still gets a dialog.
                    responseString = e.toString();
                } catch (IOException e) {
                    responseString = e.toString();
                }

            }
            return responseString;

        }

        @Override
        protected void onPostExecute(String result) {
            // Every upload that finishes without a cancel ends in a dialog, whatever the text.
            showAlert(result);
            super.onPostExecute(result);
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // In this class cancel is called only by the offline check, which sets
            // connectionActive to false first, so the overlay is added on top of the content view.
            if(!connectionActive){
              getFragmentManager().beginTransaction().add(android.R.id.content,frag).commit();
            }
        }

    }
}
