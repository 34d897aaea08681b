// Stand-in for the Google Maps camera move (a map renderer): a target and a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    private final LatLng destino;
    private final float zoom;

    CameraUpdate(LatLng destino, float zoom) {
        this.destino = destino;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return destino + " zoom " + zoom;
    }
}
