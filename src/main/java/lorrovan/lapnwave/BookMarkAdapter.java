/*
 * Turns a list of bookmark maps, each holding a test name and id under the Bookmark.TESTNAME and
 * Bookmark.TESTID keys, into rows of the bookmark_list layout. The row count comes straight from
 * the list. Each getView call inflates a fresh row, fills two TextViews from the map at that
 * position, and makes a tap on the row open ShowBookmark with that row's name and id as extras.
 */
package lorrovan.lapnwave;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookMarkAdapter extends BaseAdapter {

    // Declare Variable
    Context context;
    LayoutInflater inflater;
    /**
     * Overwritten on every getView call, so it only ever holds the map of the row built most
     * recently.
     */
    HashMap<String, String> resultp = new HashMap<String, String>();
    ArrayList<HashMap<String, String>> data;
    ImageLoader imageLoader;
    public BookMarkAdapter(Context context,
                        ArrayList<HashMap<String, String>> arraylist) {
        this.context = context;
        data = arraylist;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflates a new row on each call, copies the name and id from the map at position into the
     * row, and attaches the row's click listener.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declare Variables
        TextView testid;
        TextView testname;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.bookmark_list, parent, false);
        // Get the position
        resultp = data.get(position);

        // Locate the TextViews in bookmark_list.xml
        testname = (TextView) itemView.findViewById(R.id.testname);
        testid = (TextView) itemView.findViewById(R.id.tid);

        // Capture position and set results to the TextViews
        testname.setText(resultp.get(Bookmark.TESTNAME));
        testid.setText(resultp.get(Bookmark.TESTID));
        // Capture ListView item click

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(context, ShowBookmark.class);
                in.putExtra("testname",testname.getText().toString());
                in.putExtra("testid", testid.getText().toString());

                context.startActivity(in);


            }
        });

        return itemView;
    }
}
