// Stand-in for Google Maps' MapView (no map renderer or Play services here): a FrameLayout holding the
// stand-in GoogleMap's marker rows and info window.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap mapa;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (mapa == null) {
            mapa = new GoogleMap(this);
        }
    }

    public void onResume() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        onCreate(null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }
}
