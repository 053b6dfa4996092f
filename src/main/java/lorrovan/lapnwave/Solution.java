package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Solutions of a finished test, read from the progress SampleTest saved on the phone (preferences
 * named user key + test id): each question with the user's answer and the right one. Its button
 * adds the test to the bookmarks that Bookmark lists.
 */
public class Solution extends AppCompatActivity {
    String testid,testname,email;
    Button bookmark;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent in=getIntent();
        testid=in.getStringExtra("testid");
        testname=in.getStringExtra("testname");
        email=userKey(in);
        ((TextView)findViewById(R.id.testname)).setText(testname);
        bookmark=(Button)findViewById(R.id.bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookmark();
            }
        });
        ArrayList<String> rows=solutions(getSharedPreferences(email+testid, Context.MODE_PRIVATE));
        if(rows.isEmpty()){
            Toast.makeText(getApplicationContext(), "No Solution Available", Toast.LENGTH_LONG).show();
        }
        ((ListView)findViewById(R.id.list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** The key the test's progress is saved under: the "email" extra (email or short name). */
    String userKey(Intent in) {
        return in.getStringExtra("email");
    }

    ArrayList<String> solutions(SharedPreferences sh) {
        ArrayList<String> rows=new ArrayList<String>();
        int total=Integer.parseInt(sh.getString("total", "0"));
        for(int i=0;i<total;i++){
            String text="Q"+(i+1)+". "+sh.getString("question["+i+"]", " ");
            String right;
            if(sh.getString("questiontype["+i+"]", " ").equals("mcq")){
                text=text+"\n(A) "+sh.getString("option_a["+i+"]", " ")+"\n(B) "+sh.getString("option_b["+i+"]", " ")
                        +"\n(C) "+sh.getString("option_c["+i+"]", " ")+"\n(D) "+sh.getString("option_d["+i+"]", " ");
                right=sh.getString("answer["+i+"]", " ");
            }
            else{
                right=sh.getString("answer["+i+"]", " ")+" to "+sh.getString("answer_two["+i+"]", " ");
            }
            String user=sh.getString("useranswer["+i+"]", "NA");
            text=text+"\nYour answer: "+(user.equals("NA") ? "Not attempted" : user)+"\nCorrect answer: "+right;
            rows.add(text);
        }
        return rows;
    }

    /** Adds this test once to the ';'-joined id and name lists kept for the signed-in email. */
    void addBookmark() {
        String il=getSharedPreferences("SESSION", Context.MODE_PRIVATE).getString("email_address", " ");
        SharedPreferences bck=getSharedPreferences(il+"bck", Context.MODE_PRIVATE);
        String ids=bck.getString("bid", " ");
        String names=bck.getString("bname", " ");
        if(ids.equals(" ")){
            ids=testid;
            names=testname;
        }
        else if(!Arrays.asList(ids.split(";")).contains(testid)){
            ids=ids+";"+testid;
            names=names+";"+testname;
        }
        bck.edit().putString("bid", ids).putString("bname", names).commit();
        Toast.makeText(getApplicationContext(), "Test Bookmarked", Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_solution, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
