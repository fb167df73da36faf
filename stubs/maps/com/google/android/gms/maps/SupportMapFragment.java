/*
 * Stand-in for Google Maps (a renderer backed by Google Play services, which cannot run here).
 * Plain: it keeps what it is given in plain fields and draws nothing. See README.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A flat grey view stands in for the map that the real fragment draws.
        View plain = new View(getActivity());
        plain.setBackgroundColor(0xFF90A4AE);
        return plain;
    }

    public GoogleMap getMap() {
        return map;
    }
}
