/*
 * Two directions of a friend request, sent or received, each returning its own name from
 * getPeticion and toString.
 */
package com.example.gatsu.buddy_as.model;

/**
 * Enumeración con los distintos tipos de peticiones.
 *
 */
public enum TipoPeticion {
	ENVIADA("ENVIADA"), RECIBIDA("RECIBIDA");
	
	private final String peticionString;
	
	private TipoPeticion(String peticionString) {
		this.peticionString = peticionString;
	}
	
	public String getPeticion() {
		return peticionString;
	}
	
	@Override
	public String toString() {
		return peticionString;
	}
}
