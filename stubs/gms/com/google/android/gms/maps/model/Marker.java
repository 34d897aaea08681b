// Stand-in for a Google Maps marker (a map renderer): a position and a title, redrawn on its map.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final GoogleMap mapa;
    private final LatLng posicion;
    private String titulo = "";

    public Marker(GoogleMap mapa, LatLng posicion) {
        this.mapa = mapa;
        this.posicion = posicion;
    }

    public LatLng getPosition() {
        return posicion;
    }

    public String getTitle() {
        return titulo;
    }

    public void setTitle(String titulo) {
        this.titulo = titulo;
        mapa.dibujar();
    }
}
