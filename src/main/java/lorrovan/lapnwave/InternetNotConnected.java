/*
 * Support-library twin of InternetNotConnect that inflates the same no-connection layout without
 * attaching it, because the fragment manager adds the returned view.
 */
package lorrovan.lapnwave;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InternetNotConnected extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.internet_notconnected_layout, container, false);
        return rootView;
    }
}
