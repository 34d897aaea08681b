/*
 * Holds one friend as a mutable value: the name is fixed when it is built, while status, activity
 * and profile bitmap can be replaced through setters. BuddyAdapter reads all four fields to fill a
 * list row and copies them into the intent that opens that friend's map.
 */
package com.example.gatsu.buddy_as.model;

import android.graphics.Bitmap;

/**
 * Amigo de la lista del usuario: nombre, estado (conectado / ausente / desconectado), actividad y foto de perfil.
 */
public class Amigo {
    private String nombre;
    private String estado;
    private String actividad;
    /**
     * May be null; BuddyAdapter then shows the launcher icon in its place.
     */
    private Bitmap fotoPerfil;

    public Amigo(String nombre, String estado, String actividad, Bitmap fotoPerfil) {
        this.nombre = nombre;
        this.estado = estado;
        this.actividad = actividad;
        this.fotoPerfil = fotoPerfil;
    }

    public String getNombre() {
        return nombre;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getActividad() {
        return actividad;
    }

    public void setActividad(String actividad) {
        this.actividad = actividad;
    }

    public Bitmap getFotoPerfil() {
        return fotoPerfil;
    }

    public void setFotoPerfil(Bitmap fotoPerfil) {
        this.fotoPerfil = fotoPerfil;
    }
}
