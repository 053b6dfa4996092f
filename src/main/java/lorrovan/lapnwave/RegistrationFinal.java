package lorrovan.lapnwave;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * First registration screen: course, stream, college and location, and two optional pictures
 * picked from the gallery. Next hands them all to Registration_second.
 */
public class RegistrationFinal extends AppCompatActivity {
    static final int PICK_PROFILE = 1;
    static final int PICK_SIGN = 2;
    EditText ecourse,estream,ecollege,elocation;
    Button profilepic,signpic,next;
    // "path" means no picture was picked, as Registration_second reads it.
    String propath="path",signpath="path";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_final);
        ecourse=(EditText)findViewById(R.id.course);
        estream=(EditText)findViewById(R.id.stream);
        ecollege=(EditText)findViewById(R.id.college);
        elocation=(EditText)findViewById(R.id.location);
        profilepic=(Button)findViewById(R.id.profilepic);
        signpic=(Button)findViewById(R.id.signpic);
        next=(Button)findViewById(R.id.next);
        profilepic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(PICK_PROFILE);
            }
        });
        signpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pick(PICK_SIGN);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String course=ecourse.getText().toString();
                String stream=estream.getText().toString();
                String college=ecollege.getText().toString();
                String location=elocation.getText().toString();
                if(course.isEmpty() | stream.isEmpty() | college.isEmpty() | location.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "All fields are mandatory", Toast.LENGTH_LONG).show();
                }
                else{
                    Intent in=new Intent(RegistrationFinal.this,Registration_second.class);
                    in.putExtra("course",course);
                    in.putExtra("stream",stream);
                    in.putExtra("college",college);
                    in.putExtra("location",location);
                    in.putExtra("profilepic",propath);
                    in.putExtra("signpic",signpath);
                    startActivity(in);
                }
            }
        });
    }

    void pick(int request) {
        Intent in=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(in, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        String path=filePath(data.getData());
        if (requestCode == PICK_PROFILE) {
            propath=path;
            profilepic.setText("Profile Picture Chosen");
        } else if (requestCode == PICK_SIGN) {
            signpath=path;
            signpic.setText("Signature Chosen");
        }
    }

    /** The file behind a picked image: the gallery's DATA column, or the path of a file URI. */
    String filePath(Uri uri) {
        String[] projection={MediaStore.Images.Media.DATA};
        Cursor cursor=getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return uri.getPath();
        try {
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            cursor.close();
        }
    }
}
