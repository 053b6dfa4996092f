/*
 * Builds one row view per test map and turns a click on its button into the next screen. Each row
 * shows the values under ESEPac's keys, and the status text picks the button label: "0" gives
 * Test, or Incomplete when a saved preferences file exists for the test; "2" gives Report; "11"
 * gives a disabled Upcoming; anything else gives a disabled Expire. A click is refused with a
 * purchase toast when the pack value is "0". Otherwise the click repeats the status and saved-file
 * checks to start SampleTest, start ReportStart, or show a toast.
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

public class ESEpackadapter extends BaseAdapter {

	// Declare Variables
	Context context;
	LayoutInflater inflater;
	ArrayList<HashMap<String, String>> data;
	ImageLoader imageLoader;
	/**
	 * Holds only the map of the row drawn most recently, because every getView call overwrites it.
	 */
	HashMap<String, String> resultp = new HashMap<String, String>();

	public ESEpackadapter(Context context,
			ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
		imageLoader = new ImageLoader(context);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns no item; getView reads rows straight from data by position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Declare Variables
		final TextView testname;
		TextView question;
		TextView duration;
		TextView date;
		TextView topic;
		final TextView testid;
		final TextView nomcq;
		final TextView nonaq;
		final TextView status;
		final TextView pack;
		Button check;

		inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, so convertView is not reused.
		View itemView = inflater.inflate(R.layout.list_row, parent, false);

		// Get the position
		resultp = data.get(position);

		// Locate the TextViews
		testname = (TextView) itemView.findViewById(R.id.testname);
		question = (TextView) itemView.findViewById(R.id.question);
		duration = (TextView) itemView.findViewById(R.id.duration);
		date = (TextView) itemView.findViewById(R.id.date);
		topic = (TextView) itemView.findViewById(R.id.topic);
		testid = (TextView) itemView.findViewById(R.id.testid);
		nomcq = (TextView) itemView.findViewById(R.id.nomcq);
		nonaq = (TextView) itemView.findViewById(R.id.nonaq);
		status = (TextView) itemView.findViewById(R.id.status);

		pack = (TextView) itemView.findViewById(R.id.pack);
		check = (Button) itemView.findViewById(R.id.check);

		// Capture position and set results to the TextViews
		testname.setText(resultp.get(ESEPac.TESTNAME));
		topic.setText(resultp.get(ESEPac.TOPIC));
		// This is the total question count; for example, "20" and "5" show 25. A missing or
		// non-numeric count throws NumberFormatException.
		int q = (Integer.parseInt(resultp.get(ESEPac.NMCQ)) + Integer
				.parseInt(resultp.get(ESEPac.NNAQ)));
		question.setText(q + "");
		duration.setText(resultp.get(ESEPac.DURATION) + " min");
		date.setText(resultp.get(ESEPac.DATE) + "");
		testid.setText(resultp.get(ESEPac.TESTID) + "");
		nomcq.setText(resultp.get(ESEPac.NMCQ) + "");
		nonaq.setText(resultp.get(ESEPac.NNAQ) + "");
		status.setText(resultp.get(ESEPac.STATUS) + "");
		// A missing value is appended as the text "null", which the click check treats as not "0".
		pack.setText(resultp.get(ESEPac.PA) + "");

		if (resultp.get(ESEPac.STATUS).equals("0")) {
			check.setText("Test");
			String chk = testid.getText().toString();

				SharedPreferences es = context.getSharedPreferences("SESSION",
						context.MODE_PRIVATE);
				// The identity is email_address when "val" is "full", otherwise "short". Joined
				// with the test id, for example "ab" and "12", it names shared_prefs/ab12.xml, the
				// file behind getSharedPreferences("ab12").
				String val = es.getString("val", " ");
				String il;
					if (val.equals("full")) {
					il = es.getString("email_address", " ");
				} else {
					il = es.getString("short", " ");
				}
				// A saved preferences file for this test means it was started
				File f = new File(
						context.getApplicationInfo().dataDir + "/shared_prefs/" + il
								+ chk + ".xml");
				if (f.exists()) {
					check.setText("Incomplete");
				}
		}
		else if (resultp.get(ESEPac.STATUS).equals("2")) {

			check.setText("Report");

		} 
		else if (resultp.get(ESEPac.STATUS).equals("11")) {
			check.setText("Upcoming");
			// A disabled button receives no clicks, so the listener below does not run for
			// Upcoming or Expire rows.
			check.setEnabled(false);
			check.setTextColor(Color.WHITE);
		}else {

			check.setText("Expire");
			check.setEnabled(false);
			check.setTextColor(Color.WHITE);

		}

		// Reads the row's final TextViews rather than resultp, which later getView calls
		// overwrite, so each button acts on its own row.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A pack value of "0" blocks every action on the row.
				if (!pack.getText().toString().equals("0")) {

					String s = status.getText().toString();
					if (s.equals("0")) {

							// The file path is rebuilt at click time from "val", the identity and
							// the test id, so a file saved after the row was drawn still counts.
							String check = testid.getText().toString();

							SharedPreferences es = context
									.getSharedPreferences("SESSION",
											context.MODE_PRIVATE);
							String val = es.getString("val", " ");
							String il;

								if (val.equals("full")) {
								il = es.getString("email_address", " ");
							} else {
								il = es.getString("short", " ");
							}
							File f = new File(
									context.getApplicationInfo().dataDir + "/shared_prefs/"
											+ il + check + ".xml");
							if (f.exists()) {
								SharedPreferences sharedPreferences = context
										.getSharedPreferences(il + check,
												context.MODE_PRIVATE);
								String over = sharedPreferences.getString(
										"over", " ");
								// A saved attempt whose "over" value is "yes" starts with re "0",
								// the same as when no file exists.
								if (over.equals("yes")) {
									Intent in = new Intent(context,
											SampleTest.class);
									in.putExtra("topic",
											testname.getText().toString());
									in.putExtra("testid", testid.getText()
											.toString());
									in.putExtra("nmcq", nomcq.getText()
											.toString());
									in.putExtra("nnaq", nonaq.getText()
											.toString());

									in.putExtra("re", "0");
									context.startActivity(in);

								}
								else {
									// Resume the unfinished attempt
									Intent in = new Intent(context,
											SampleTest.class);
									in.putExtra("topic",
											testname.getText().toString());
									in.putExtra("testid", testid.getText()
											.toString());
									in.putExtra("nmcq", nomcq.getText()
											.toString());
									in.putExtra("nnaq", nonaq.getText()
											.toString());

									in.putExtra("re", "1");
									context.startActivity(in);
								}
							} else {

								Intent in = new Intent(context,
										SampleTest.class);
								in.putExtra("topic", testname.getText()
										.toString());
								in.putExtra("testid", testid.getText()
										.toString());
								in.putExtra("nmcq", nomcq.getText().toString());
								in.putExtra("nnaq", nonaq.getText().toString());

								in.putExtra("re", "0");
								context.startActivity(in);

							}

						}
					// report
					else if (s.equals("2")) {
						// ReportStart gets the test name, the test id, and, as the email extra,
						// the same session identity chosen by "val".
						Intent in = new Intent(context, ReportStart.class);
						in.putExtra("testname", testname.getText().toString());
						in.putExtra("testid", testid.getText().toString());
						SharedPreferences sh = context.getSharedPreferences(
								"SESSION", context.MODE_PRIVATE);
						String mail;
						String val = sh.getString("val", " ");
							if (val.equals("full")) {
							mail = sh.getString("email_address", " ");
						} else {
							mail = sh.getString("short", " ");
						}
						in.putExtra("email", mail);

						context.startActivity(in);

					}
					// test ended
					else {
						Toast.makeText(context, "Test Ended",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "Please Buy Package to Access",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// The row itself has an empty click handler, so only the button acts.
		itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});

		return itemView;
	}
}
