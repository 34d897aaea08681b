// Stand-in for the Google Maps map (a map renderer): it keeps its type, markers and camera and
// writes them as text into the fragment's view instead of drawing tiles.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_SATELLITE = 2;

    private final TextView vista;
    private final UiSettings ajustes = new UiSettings();
    private final List<Marker> marcadores = new ArrayList<>();
    private int lineas;
    private int tipo;
    private CameraUpdate camara;

    GoogleMap(TextView vista) {
        this.vista = vista;
        dibujar();
    }

    public void setMapType(int tipo) {
        this.tipo = tipo;
        dibujar();
    }

    public UiSettings getUiSettings() {
        return ajustes;
    }

    public Marker addMarker(MarkerOptions opciones) {
        Marker marcador = new Marker(this, opciones.getPosition());
        marcadores.add(marcador);
        dibujar();
        return marcador;
    }

    public Polyline addPolyline(PolylineOptions opciones) {
        lineas++;
        dibujar();
        return new Polyline();
    }

    public void moveCamera(CameraUpdate update) {
        camara = update;
        dibujar();
    }

    /**
     * The real GoogleMap moves the camera gradually when animating; this stub jumps there at once
     * through moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void clear() {
        marcadores.clear();
        lineas = 0;
        dibujar();
    }

    public void dibujar() {
        StringBuilder texto = new StringBuilder(tipo == MAP_TYPE_SATELLITE ? "Mapa (satélite)" : "Mapa");
        for (Marker marcador : marcadores) {
            texto.append("\nMarcador ").append(marcador.getPosition()).append(' ').append(marcador.getTitle());
        }
        if (lineas > 0) {
            texto.append("\nLíneas: ").append(lineas);
        }
        if (camara != null) {
            texto.append("\nCámara ").append(camara);
        }
        vista.setText(texto);
    }
}
