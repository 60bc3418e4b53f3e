// Stand-in for Google Maps' SupportMapFragment (no map renderer or Play services here): its view is a
// stand-in MapView; onMapReady is delivered once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private MapView vista;
    private final List<OnMapReadyCallback> pendents = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vista = new MapView(inflater.getContext());
        vista.onCreate(savedInstanceState);
        for (OnMapReadyCallback callback : pendents) {
            vista.getMapAsync(callback);
        }
        pendents.clear();
        return vista;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (vista == null) {
            pendents.add(callback);
        } else {
            vista.getMapAsync(callback);
        }
    }
}
