// Stand-in for Google Maps' UiSettings (no Play services here): keeps the settings, there are no controls to draw.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean controlsZoom;
    boolean barraEines;

    public void setZoomControlsEnabled(boolean enabled) {
        controlsZoom = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        barraEines = enabled;
    }
}
