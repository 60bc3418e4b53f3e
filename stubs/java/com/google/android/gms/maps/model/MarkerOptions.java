// Stand-in for Google Maps' MarkerOptions (no Play services here): position and title of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng posicio;
    private String titol;

    public MarkerOptions position(LatLng latLng) {
        posicio = latLng;
        return this;
    }

    public MarkerOptions title(String title) {
        titol = title;
        return this;
    }

    public LatLng getPosition() {
        return posicio;
    }

    public String getTitle() {
        return titol;
    }
}
