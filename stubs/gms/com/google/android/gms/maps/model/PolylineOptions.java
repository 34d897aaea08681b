// Stand-in for the Google Maps line options (a map renderer): its points, width and colour.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> puntos = new ArrayList<>();
    private float ancho;
    private int color;

    public PolylineOptions add(LatLng punto) {
        puntos.add(punto);
        return this;
    }

    public PolylineOptions width(float ancho) {
        this.ancho = ancho;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }
}
