package com.example.gatsu.buddy_as;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * Clase que implementa distintos métodos de uso  en GCM
 *
 */

public class UtilidadesGCM {
	//ID del proyecto
	private static String SENDER_ID="";
	//URL del servidor
	private static String SERVER_URL = "http://android.com";

	/**
	 * Método que muestra un mensaje largo en forma de Toast
	 * @param context Contexto del sistema / aplicación / actividad (this)
	 * @param mensaje Mensaje que vamos a mostrar
	 */
	public static void mostrarMensaje(Context context, String mensaje) {
		// Runs on the caller's thread, so it must be called from one with a Looper.
		Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
	}

	/**
	 * Método que recupera el ID del registro con GCM del SharedPreferences
	 * @param context Contexto del sistema / aplicación / actividad (this)
	 * @return Devuelve el ID de registro en cadena ya que es lo que almacena la preferencia
	 */
	public static String dameIdRegistro(Context context) {
		// Reads the same preferences file as Utilidades, under the key "idRegistro".
		final SharedPreferences preferencias = context.getSharedPreferences( HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String auxRegistroId = preferencias.getString("idRegistro", "");
		// Returns an empty string when the device has not yet registered.
		return (auxRegistroId);
	}

	/**
	 * Método que almacena el ID del registro con GCM de cara a poderlo recuperar cuando sea necesario
	 * @param context
	 * @param regId
	 */

	public static void guardarIdRegistro(Context context, String regId){
		//almacenamos en el SharedPrefs el ID del registro con GCM
		final SharedPreferences preferencias = context.getSharedPreferences(
				HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		// commit() writes synchronously, so the ID can be read right after it returns.
		final SharedPreferences.Editor editor = preferencias.edit();
		editor.putString("idRegistro", regId);
		editor.commit();
	}
}
