/*
 * Binds each row of a test list to list_row, filling name, topic, date, duration, total question
 * count and the hidden id, question-count and status fields from maps keyed by ESEsample
 * constants. The status picks the row button's label and whether it is enabled, and the button's
 * click handler reads the same row's views to start SampleTest or ReportStart. A test counts as
 * incomplete when a SharedPreferences file named by a user prefix plus the test id exists. That
 * prefix is the SESSION email_address when val is "full" and the short name otherwise, matching
 * what EmailVerification stores on success.
 */
package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EseAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	
	/**
	 * Reassigned to the current row's map on every getView call, so it only reflects the row bound
	 * last.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();
	ArrayList<HashMap<String, String>> data;
	ImageLoader imageLoader; 

	public EseAdapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		// The list is held by reference, so changes made to it through the caller show up on the
		// next getView.
		data = arraylist;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows carry no item objects or ids; each action is handled by the row's own button
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declare Variables
		
		TextView testname,question, duration,date,topic,testid,nomcq,nonaq,status;
		Button check;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View itemView = inflater.inflate(R.layout.list_row, parent, false);

		resultp = data.get(position);
		// Locate the views in list_row.xml
		
		testname = (TextView) itemView.findViewById(R.id.testname);
		question=(TextView)itemView.findViewById(R.id.question);
		duration=(TextView)itemView.findViewById(R.id.duration);
		date=(TextView)itemView.findViewById(R.id.date);
		topic=(TextView)itemView.findViewById(R.id.topic);
		testid=(TextView)itemView.findViewById(R.id.testid);
		nomcq=(TextView)itemView.findViewById(R.id.nomcq);
		nonaq=(TextView)itemView.findViewById(R.id.nonaq);
		status=(TextView)itemView.findViewById(R.id.status);
		check=(Button)itemView.findViewById(R.id.check);
		testname.setText(resultp.get(ESEsample.TESTNAME));
		topic.setText(resultp.get(ESEsample.TOPIC));
		// Both counts must be numeric strings, since Integer.parseInt throws on null or
		// non-digits; for example NMCQ "20" and NNAQ "5" show 25.
		int q=Integer.parseInt(resultp.get(ESEsample.NMCQ))+Integer.parseInt(resultp.get(ESEsample.NNAQ));
		question.setText(""+q);
		duration.setText(resultp.get(ESEsample.DURATION)+" min");
		date.setText(""+resultp.get(ESEsample.DATE));
		testid.setText(""+resultp.get(ESEsample.TESTID));
		nomcq.setText(""+resultp.get(ESEsample.NMCQ));
		nonaq.setText(""+resultp.get(ESEsample.NNAQ));
		status.setText(""+resultp.get(ESEsample.STATUS));
		/*
		 * Status 0 is an open test, 11 an upcoming test,
		 * 2 a test with a report; any other status has expired
		 */
		if(resultp.get(ESEsample.STATUS).equals("0")){
			
			check.setText("Test");
			/*
			 * Check if test incomplete
			 * testin is the test id being checked
			 * ilx is the prefix of the test's shared preference file name
			 */
			String testin=testid.getText().toString();
			SharedPreferences es=context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
			String v=es.getString("val", " ");
			String ilx;
			if(v.equals("full")){
				ilx=es.getString("email_address", " ");
			}
			else{
				ilx=es.getString("short", " ");
			}
			// Android keeps a preferences file named N as shared_prefs/N.xml, so prefix "ab" and
			// test id "42" check ab42.xml, the file behind getSharedPreferences("ab42").
			File f=new File(context.getApplicationInfo().dataDir + "/shared_prefs/"+ilx+testin+".xml");
			if(f.exists()){
				check.setText("Incomplete");
			}
		}
		else if(resultp.get(ESEsample.STATUS).equals("2")){
			check.setText("Report");
		}
		else if(resultp.get(ESEsample.STATUS).equals("11")){
			check.setText("Upcoming");
			// A disabled button receives no clicks, so upcoming and expired rows never reach the
			// launch branches of the handler below.
			check.setEnabled(false);
			check.setTextColor(Color.WHITE);
		}
		else{
			check.setText("Expire");
			check.setEnabled(false);
			check.setTextColor(Color.WHITE);		}
		

		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads this row's own TextViews rather than resultp, which later getView calls
				// overwrite.
				String s=status.getText().toString();
				if(s.equals("0")){
					String testin=testid.getText().toString();
					SharedPreferences es=context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
					String val=es.getString("val", " ");
					String il;
					if(val.equals("full")){
						il=es.getString("email_address", " ");
					}
					else{
						il=es.getString("short", " ");
					}
					/*
					 * for incomplete test
					 * if the "over" flag is already set
					 * open the test with intent value 0
					 * else open it with intent value 1
					 * il is email id or shortname
					 */
					File f=new File(context.getApplicationInfo().dataDir + "/shared_prefs/"+il+testin+".xml");
					if(f.exists()){
						// Opens the same file checked above; a missing "over" key reads as a
						// single space, which is not "yes" and so sends re "1".
						SharedPreferences sh=context.getSharedPreferences(il+testin, Context.MODE_PRIVATE);
						String itu=sh.getString("over", " ");
						if(itu.equals("yes")){
							Intent in=new Intent(context,SampleTest.class);
							in.putExtra("topic", testname.getText().toString());
							in.putExtra("testid",testid.getText().toString());
							in.putExtra("nmcq", nomcq.getText().toString());
							in.putExtra("nnaq", nonaq.getText().toString());
							in.putExtra("re", "0");
							context.startActivity(in);
						}
						else{
							Intent in=new Intent(context,SampleTest.class);
							in.putExtra("topic", testname.getText().toString());
							in.putExtra("testid",testid.getText().toString());
							in.putExtra("nmcq", nomcq.getText().toString());
							in.putExtra("nnaq", nonaq.getText().toString());
							in.putExtra("re", "1");
							context.startActivity(in);
						}
					}
					/*
					 * If the test's preference file doesnt exist
					 * open the test with intent value 0
					 */
					else{
						Intent in=new Intent(context,SampleTest.class);
						in.putExtra("topic", testname.getText().toString());
						in.putExtra("testid",testid.getText().toString());
						in.putExtra("nmcq", nomcq.getText().toString());
						in.putExtra("nnaq", nonaq.getText().toString());
						in.putExtra("re", "0");
						context.startActivity(in);
					}
					
				}
				else if(s.equals("2")){
					
					Intent in=new Intent(context,ReportStart.class);
					in.putExtra("testname", testname.getText().toString());
					in.putExtra("testid", testid.getText().toString());
					SharedPreferences sh=context.getSharedPreferences("SESSION", Context.MODE_PRIVATE);
					String r=sh.getString("val", " ");
					String s_r;
					if(r.equals("full")){
						s_r=sh.getString("email_address", " ");
					}
					else{
						s_r=sh.getString("short", " ");
					}
					// The "email" extra holds the short name instead when val is not "full".
					in.putExtra("email", s_r);
					context.startActivity(in);
				}
				else{
					Toast.makeText(context, "Test Ended", Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		// ListView item clicks do nothing
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		return itemView;
	}
}
