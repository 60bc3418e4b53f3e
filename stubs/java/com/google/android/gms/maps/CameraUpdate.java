// Stand-in for Google Maps' CameraUpdate (no Play services here): the camera target and zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng objectiu;
    final float zoom;

    CameraUpdate(LatLng objectiu, float zoom) {
        this.objectiu = objectiu;
        this.zoom = zoom;
    }
}
