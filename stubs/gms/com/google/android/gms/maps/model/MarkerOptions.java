// Stand-in for the Google Maps marker options (a map renderer): only the position the app sets.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng posicion;

    public MarkerOptions position(LatLng posicion) {
        this.posicion = posicion;
        return this;
    }

    public LatLng getPosition() {
        return posicion;
    }
}
