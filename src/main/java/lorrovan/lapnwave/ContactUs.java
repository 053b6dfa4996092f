/*
 * Collects a name, email, phone number and comment, validates them, and posts them to a contact
 * web service on a background task. The submit button checks that all fields are filled, that the
 * email matches the platform email pattern, and that the phone is exactly ten characters, and only
 * then starts ContactTask. The task shows a blocking progress dialog and sends the four fields by
 * POST through JSONParser. A reply code of "200" clears the form. When the device is offline the
 * task cancels itself, and onCancelled shows the InternetNotConnect fragment over the screen
 * content. A later attempt removes that fragment again.
 */
package lorrovan.lapnwave;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ContactUs extends Fragment {
    EditText name,email,con,comment;
    Button sub;
    String nm,mail,contact,comments;
    /**
     * Offline notice, created once per view. onCancelled adds it over the content and onPreExecute
     * removes it while it is visible.
     */
    InternetNotConnect frag;

    JSONParser jParser = new JSONParser();
    JSONObject json;
    private static String url ="https://www.contact-host.example/appwebservices/contactus.php";

    ProgressDialog pDialog;
    public ContactUs() {
        // Required empty public constructor
    }
    /**
     * Set to false when the connectivity check fails; onCancelled shows the offline notice only
     * while it is false.
     */
    Boolean connectionActive = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        frag = new InternetNotConnect();
        comment = (EditText) view.findViewById(R.id.comment);
        name = (EditText) view.findViewById(R.id.name);
        email = (EditText) view.findViewById(R.id.email);
        con = (EditText) view.findViewById(R.id.num);
        sub = (Button) view.findViewById(R.id.submit);

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    nm = name.getText().toString();
                mail = email.getText().toString();
                contact = con.getText().toString();
                comments = comment.getText().toString();
                // The non-short-circuit | evaluates all four isEmpty checks. The checks run in
                // order, and only the first failure is reported.
                if (nm.isEmpty()|mail.isEmpty()|contact.isEmpty()|comments.isEmpty())
                    Toast.makeText(getActivity(),"All Fields are mandatory", Toast.LENGTH_LONG).show();
                else if (!(Patterns.EMAIL_ADDRESS.matcher(mail)).matches())
                    Toast.makeText(getActivity(), "Wrong Email Address", Toast.LENGTH_SHORT).show();
                else if (!(contact.length() == 10)) {
                    Toast.makeText(getActivity(),
                            "Enter correct phone number", Toast.LENGTH_SHORT).show();
                } else {
                    new ContactTask().execute();
                }
            }
        });
        return view;
    }



    class ContactTask extends AsyncTask<String, String, JSONObject> {
        String code;
        String loc;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears an offline notice left over from an earlier failed attempt before the new
            // request starts.
            if (frag.isVisible()) {
                getFragmentManager().beginTransaction().remove(frag).commit();
            }
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("We are working.. Please wait..");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog while the request runs; it
            // closes only in onPostExecute or onCancelled.
            pDialog.setCancelable(false);
            Log.d("","preexecute completed");
            pDialog.show();
            Log.d("","preexecute completed");
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            Log.d("","in doinbackground");
            // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the offline
            // path skips the reply handling.
            if (!InternetConnection.isOnline()) {
                cancel(true);
                connectionActive = false;

            }
            if (!isCancelled()) {
                try {
                    // Building Parameters
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                   params.add(new BasicNameValuePair("email",mail));
                    params.add(new BasicNameValuePair("name", nm));
                    params.add(new BasicNameValuePair("contact",contact));
                    params.add(new BasicNameValuePair("comment",comments));
                    // getting JSON Object
                    Log.d("","preexecute completed");
                    // Posts the four form values captured at submit time.
                    json = jParser.makeHttpRequest(url, "POST", params);

                    Log.d("All Products: ", json.toString());

                } catch (Exception e) {
                }
            }
            // A failed request leaves json null; onPostExecute's catch absorbs a null reply.
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            try {

                // Only "200" clears the form and thanks the user. Any other code does nothing
                // visible, and a null reply or a missing code key throws into the catch below.
                code = json.getString("code");
                if (code.equals("200")) {
                    email.setText("");
                    name.setText("");
                    con.setText("");
                    comment.setText("");
                    Toast.makeText(getActivity(),
                            "We will get back to you shortly",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            pDialog.cancel();
            // The notice is placed over android.R.id.content, the activity's root content view.
            if (!connectionActive) {
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, frag).commit();
            }
        }
    }
}
