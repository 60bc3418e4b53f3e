// Stand-in for Google Maps' Marker (no Play services here): a marker kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng posicio;
    private final String titol;
    private final Consumer<Marker> mostraFinestra;
    private Object tag;

    public Marker(MarkerOptions opcions, Consumer<Marker> mostraFinestra) {
        posicio = opcions.getPosition();
        titol = opcions.getTitle();
        this.mostraFinestra = mostraFinestra;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return titol;
    }

    public LatLng getPosition() {
        return posicio;
    }

    public void showInfoWindow() {
        mostraFinestra.accept(this);
    }
}
