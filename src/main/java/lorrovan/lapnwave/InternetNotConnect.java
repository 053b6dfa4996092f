/*
 * Framework fragment that only inflates the no-connection layout; Login adds it over its content
 * when a login attempt finds the device offline.
 */
package lorrovan.lapnwave;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InternetNotConnect extends Fragment {
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.internet_notconnected_layout, container, false);
    return rootView;
}
}
