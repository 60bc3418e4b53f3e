// Stand-in for Google Maps' GoogleMap (no map renderer or Play services here): it keeps the markers and
// shows them as rows; a tap on a row is a marker click, a tap on the shown info window is an info window click.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Context context;
    private final LinearLayout files;
    private final FrameLayout finestra;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener clicFinestra;
    private InfoWindowAdapter adaptador;
    private OnMarkerClickListener clicMarker;
    private Marker markerFinestra;
    LatLng objectiu;
    float zoom;

    GoogleMap(ViewGroup vista) {
        context = vista.getContext();
        LinearLayout arrel = new LinearLayout(context);
        arrel.setOrientation(LinearLayout.VERTICAL);
        finestra = new FrameLayout(context);
        finestra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markerFinestra != null && clicFinestra != null) {
                    clicFinestra.onInfoWindowClick(markerFinestra);
                }
            }
        });
        arrel.addView(finestra, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ScrollView scroll = new ScrollView(context);
        files = new LinearLayout(context);
        files.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(files, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        arrel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        vista.addView(arrel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, this::mostraFinestra);
        markers.add(marker);
        TextView fila = new TextView(context);
        LatLng posicio = marker.getPosition();
        fila.setText(marker.getTitle() + "\n" + (posicio == null ? "" : posicio.toString()));
        fila.setPadding(16, 16, 16, 16);
        fila.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicMarker == null || !clicMarker.onMarkerClick(marker)) {
                    objectiu = marker.getPosition();
                    marker.showInfoWindow();
                }
            }
        });
        files.addView(fila);
        return marker;
    }

    public void clear() {
        markers.clear();
        files.removeAllViews();
        finestra.removeAllViews();
        markerFinestra = null;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        clicFinestra = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        adaptador = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        clicMarker = listener;
    }

    /**
     * Sets the target and zoom at once, unlike Google Maps, where animateCamera moves the camera
     * over time.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        objectiu = update.objectiu;
        zoom = update.zoom;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * A view from getInfoContents is shown as it is here, whereas Google Maps puts it inside its
     * default info window frame.
     */
    private void mostraFinestra(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View v = null;
        if (adaptador != null) {
            v = adaptador.getInfoWindow(marker);
            if (v == null) {
                v = adaptador.getInfoContents(marker);
            }
        }
        if (v == null) {
            TextView titol = new TextView(context);
            titol.setText(marker.getTitle());
            v = titol;
        }
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        finestra.removeAllViews();
        finestra.addView(v);
        markerFinestra = marker;
    }
}
