// Stand-in for the Google Maps fragment (a map renderer): its view is a text that shows the map's state.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap mapa;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView vista = new TextView(inflater.getContext());
        mapa = new GoogleMap(vista);
        return vista;
    }

    public GoogleMap getMap() {
        return mapa;
    }
}
