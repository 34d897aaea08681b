/*
 * Static helpers that store and read the user name and current activity in the private preferences
 * file named after HomeActivity's simple class name, report whether any network is active, and
 * turn wifi on with a toast. The getters return an empty string when nothing has been stored.
 */
package com.example.gatsu.buddy_as;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

public class Utilidades {
 
	/**
	 * @param context Activity desde la que se está llamando
	 * @return nombre de usuario 
	 */
	public static String getUsuario(Context context){		
		// The file name is HomeActivity's simple name, so every helper here reads and writes the
		// same preferences file.
		final SharedPreferences preferencias = context.getSharedPreferences(
				HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String usuario = preferencias.getString("usuario", "");
		return usuario;
	}
	
	public static void guardarUsuario(Context context, String usuario){
		//almacenamos en el SharedPrefs el nombre de usuario
		final SharedPreferences preferencias = context.getSharedPreferences(
                HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferencias.edit();
        editor.putString("usuario", usuario);
        // commit writes synchronously and returns only after the value is stored.
        editor.commit();

		editor.putString(usuario, usuario);
	}

	public static String getActividad(Context context){		
		final SharedPreferences preferencias = context.getSharedPreferences(
				HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		String actividad = preferencias.getString("actividad", "");
		return actividad;
	}

	public static void guardarActividad(Context context, String actividad){
		//almacenamos en el SharedPrefs 
		final SharedPreferences preferencias = context.getSharedPreferences(
                HomeActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferencias.edit();
        editor.putString("actividad", actividad);
        editor.commit();
	}
  
	/** 
	 * Comprobar si hay una red activa
	 * @param context
	 */	
	public static boolean checkInternetConnection(Context context) {

		ConnectivityManager conManager = 
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);        		
		// Null when the system reports no default network; any non-null result counts as connected
		// without checking its connected state.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			return true;
		}
		else{
			return false;
		} 

	}
	
	/**
	 * Activa el wifi y muestra un aviso
	 * @param activity
	 */
	public static void activarWifi(Activity activity){     
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Requires the wifi state permission; the toast below uses the application context and the
		// activewifi string.
		wifi.setWifiEnabled(true);
	  	Toast twifi = Toast.makeText(activity.getApplicationContext(), R.string.activewifi, Toast.LENGTH_LONG) ;
	  	twifi.show();
	}
}
