package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Quick sign-up for the free demo: keeps the name and email in the session and opens the demo.
 */
public class shortregister extends AppCompatActivity {
    EditText ename,eemail;
    Button submit;
    String name,email;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortregister);
        ename=(EditText)findViewById(R.id.name);
        eemail=(EditText)findViewById(R.id.email);
        submit=(Button)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                name=ename.getText().toString();
                email=eemail.getText().toString();
                if(name.isEmpty() | email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "All fields are mandatory", Toast.LENGTH_LONG).show();
                }
                else if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
                    Toast.makeText(getApplicationContext(), "Wrong Email Address", Toast.LENGTH_SHORT).show();
                }
                else{
                    SharedPreferences prefs=getSharedPreferences("SESSION", Context.MODE_PRIVATE);
                    prefs.edit().putString("short", email).commit();
                    prefs.edit().putString("name", name).commit();
                    Intent in=new Intent(shortregister.this,FreeDemo.class);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(in);
                }
            }
        });
    }
}
