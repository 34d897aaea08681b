package com.example.gatsu.buddy_as.model;

/**
 * Petición de amistad, enviada o recibida, con el amigo y su estado (pendiente, aceptada, rechazada).
 */
public class Peticion {
    private String nombre;
    private TipoPeticion peticion;
    private String estado;

    public Peticion(String nombre, TipoPeticion peticion, String estado) {
        this.nombre = nombre;
        this.peticion = peticion;
        this.estado = estado;
    }

    public Peticion(String nombre, TipoPeticion peticion) {
        this(nombre, peticion, null);
    }

    public String getNombre() {
        return nombre;
    }

    public TipoPeticion getPeticion() {
        return peticion;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
