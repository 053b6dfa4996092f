/*
 * Shows the signed-in user's bookmarked tests as a list. The current user's email is read from the
 * SESSION preferences and used to name a per-user bookmark preferences file. That file holds two
 * parallel semicolon-separated strings: test ids under bid and test names under bname. They are
 * split and paired by index into maps keyed by TESTNAME and TESTID, and the maps are handed to
 * BookMarkAdapter. When the file is absent or has no ids, only a "No Bookmark Available" toast is
 * shown and the list stays unset.
 */
package lorrovan.lapnwave;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Bookmark extends Fragment {
    public Bookmark() {
        // Required empty public constructor
    }
    SharedPreferences bcheck;
    ListView listview;
    HashMap<String, String> map;
    ArrayList<HashMap<String, String>> arraylist;
    BookMarkAdapter adapter;
    /**
     * Map keys shared with BookMarkAdapter, which reads each row's name and id back under these
     * same keys.
     */
    static String  TESTNAME = "testname";
    static String  TESTID = "testid";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bookmark, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bookmark store is a preferences file named after the session email plus "bck", so
        // the XML file's existence on disk is checked before the store is opened.
        SharedPreferences es = getActivity().getSharedPreferences("SESSION",Context.MODE_PRIVATE);
        String il = es.getString("email_address", " ");
        File f = new File(getActivity().getApplicationInfo().dataDir + "/shared_prefs/"+il+"bck.xml");
        arraylist = new ArrayList<HashMap<String, String>>();
        if(f.exists()){
            bcheck = getActivity().getSharedPreferences(il+"bck", Context.MODE_PRIVATE);
            // A single space is the default, so c equal to " " means no bid entry has been saved.
            String c = bcheck.getString("bid", " ");
            String d = bcheck.getString("bname"," ");
            if (c.equals(" ")){
                Toast.makeText(getActivity(),"No Bookmark Available", Toast.LENGTH_LONG).show();
            }
            else{
                String[] arr;
                String[] brr;
                // Ids and names are matched by index, so the loop runs over the id count and
                // expects at least as many names; for bid "12;34" and bname "Alg;Geo" it builds
                // two maps, (Alg, 12) and (Geo, 34).
                arr = c.split(";");
                brr = d.split(";");
                for (int i = 0; i < arr.length; i++) {
                    map = new HashMap<String, String>();
                    map.put(TESTNAME, brr[i]);
                    map.put(TESTID, arr[i]);
                    arraylist.add(map);
                }
                // getView() here returns the layout inflated in onCreateView, which holds the
                // list.
                listview = (ListView)getView().findViewById(R.id.list);
                adapter = new BookMarkAdapter(getActivity(), arraylist);
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                    }
                });
            }
        }
        else{
            Toast.makeText(getActivity(),"No Bookmark Available", Toast.LENGTH_LONG).show();
        }

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
