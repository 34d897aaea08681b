/*
 * Sends push-related requests to PHP scripts under the hosting's push/ folder. Every method posts
 * a URL-encoded form body and treats any status other than HTTP 200, or any exception, as failure.
 * On a 200 reply it reads only the first line of the response. Registration calls return a
 * boolean, and notification calls return a string that is exactly "OK" on success and starts with
 * "KO" otherwise.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import android.util.Log;

import com.example.gatsu.buddy_as.Constantes;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ServicioWebPush {

    // CONSTANTES DE LA CLASE Servidor PUSH
    private static String serverUrl = Constantes.HOSTING + "push/";
    private static String HOSTING;

    //Registra el dispositivo para PUSH en el servidor de tipo PHP
    public static boolean registrarDispositivoPush(String regId, String nombre) {
        URL url;
        HttpURLConnection conexion;
        OutputStreamWriter out;
        BufferedReader in;
        String respuesta;

        // A null registration id counts as success without any network call.
        if (regId == null) {
            return true;
        }
        try {
            url = new URL(serverUrl + "registrar.php");
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);

            // Enviamos la informacion de registro de idDevice y registro del dispositivo
            out = new OutputStreamWriter(conexion.getOutputStream());
            // Example body for regId "a+b" and nombre "ana": iddevice=a%2Bb&nombre=ana. A null
            // nombre makes URLEncoder.encode throw, which the catch below turns into false.
            out.write("iddevice=");
            out.write(URLEncoder.encode(regId, "UTF-8"));
            out.write("&nombre=");
            out.write(URLEncoder.encode(nombre, "UTF-8"));

            // The writer buffers its output, so this flush is needed for the body to reach the
            // connection before getResponseCode sends the request.
            out.flush();

            // ¿Ha sido todo correcto?
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // El servidor devuelve la confirmación
                in = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                respuesta = in.readLine();
                // Only a first line of exactly "OK" counts as success. An empty body reads as null
                // here and returns false.
                if ((respuesta != null) && (respuesta.compareTo("OK") == 0)) {
                    // Registro de PUSH OK
                } else {
                    // Registro de PUSH KO
                    in.close();
                    conexion.disconnect();
                    return false;
                }
                in.close();
                conexion.disconnect();
            } else {
                // Any status other than 200 is logged with the server's status message and
                // reported as false.
                Log.e("Buddy", "Error registrando PUSH en servidor");
                Log.e("Buddy", conexion.getResponseMessage());
                return false;
            }
        } catch (Exception excepcion) {
            // No pasa nada si nos saltamos mensajes
            Log.e("Buddy Manual", "Error de conexión");
            // Connection failures and encoding errors end up here alike, and all return false.
            Log.e("Buddy", excepcion.getMessage(), excepcion);
            return false;
        }
        return true;
    }

    /**
     * Same request shape as registrarDispositivoPush, including true for a null regId, but it
     * posts to desregistrar.php and judges success by the echoed id rather than "OK".
     */
    public static boolean desRegistrarDispositivoPush(String regId, String nombre) {
        URL url;
        String respuesta;
        HttpURLConnection conexion;
        OutputStreamWriter sal;
        BufferedReader rd;

        if (regId == null) {
            return true;
        }
        try {
            url = new URL(serverUrl + "desregistrar.php");
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);

            //Enviamos el idUser y el idDevice para que lo valide el servidor
            sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("iddevice=");
            sal.write(URLEncoder.encode(regId, "UTF-8"));
            sal.write("&nombre=");
            sal.write(URLEncoder.encode(nombre, "UTF-8"));

            sal.flush();

            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //Nos devuelve el id_device enviado por el cliente
                rd = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                respuesta = rd.readLine();
                // The server is expected to echo the registration id back; a mismatch returns false.
                if ((respuesta != null) && (regId.compareTo(respuesta) == 0)) {
                    //CASO EXITO
                } else {
                    //CASO ERROR AL REGISTRAR
                    rd.close();
                    conexion.disconnect();
                    return false;
                }

                rd.close();
                conexion.disconnect();

            } else {
                Log.e("Buddy", "Error registrando PUSH en servidor");
                Log.e("Buddy", conexion.getResponseMessage());
                return false;
            }
        } catch (Exception excepcion) {
            //No pasa nada si nos saltamos mensajes
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", excepcion.getMessage(), excepcion);
            return false;
        }
        return true;
    }

    /**
     * Posts the user's new state and position. It returns "OK", or "KO" when the server answers
     * 200 with anything else. It returns "KO.Error registrando PUSH en servidor" on another status
     * and "KO.Error de conexión" on an exception.
     */
    public static String notificarCambioEstado(String idDispositivoOrigen, String nombre, String estado, Double latitud, Double longitud) {
        URL url;
        String respuesta;
        HttpURLConnection conexion;
        OutputStreamWriter sal;
        BufferedReader rd;

        // Only the device id and name are checked here; a null estado makes URLEncoder.encode
        // throw, so the call returns "KO.Error de conexión".
        if (idDispositivoOrigen == null || nombre == null) {
            return "KO";
        }

        try {
            url = new URL(serverUrl + "notificar_cambio_estado.php");
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);

            //Enviamos la información al servidor
            sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("idDispositivoOrigen=");
            sal.write(URLEncoder.encode(idDispositivoOrigen, "UTF-8"));
            sal.write("&nombre=");
            sal.write(URLEncoder.encode(nombre, "UTF-8"));
            sal.write("&estado=");
            sal.write(URLEncoder.encode(estado, "UTF-8"));
            sal.write("&latitud=");
            // String.valueOf turns a Double such as 40.4167 into "40.4167" and a null Double into
            // "null", so missing coordinates are sent as the text null.
            sal.write(URLEncoder.encode(String.valueOf(latitud), "UTF-8"));
            sal.write("&longitud=");
            sal.write(URLEncoder.encode(String.valueOf(longitud), "UTF-8"));

            sal.flush();

            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //Devuelve un "OK" si todo ha ido bien
                rd = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                respuesta = rd.readLine();
                // On this path the reply is normalised, so the caller sees only "OK" or "KO".
                if (respuesta != null && respuesta.equals("OK")) {
                    //CASO EXITO
                } else {
                    //CASO ERROR
                    respuesta = "KO";
                }
                rd.close();
                conexion.disconnect();
            } else {
                Log.e("Buddy", "Error registrando PUSH en servidor");
                Log.e("Buddy", conexion.getResponseMessage());
                // The same message is used for every status other than 200, in this notification
                // method as well.
                return "KO.Error registrando PUSH en servidor";
            }
        } catch (Exception excepcion) {
            // No pasa nada, nos saltamos el mensaje
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", excepcion.getMessage(), excepcion);
            return "KO.Error de conexión";
        }

        return respuesta;
    }

    /**
     * Same protocol as notificarCambioEstado, but it posts an activity instead of a state and
     * position, to notificar_cambio_actividad.php, with the same possible results.
     */
    public static String notificarCambioActividad(String idDispositivoOrigen, String nombre, String actividad) {
        URL url;
        String respuesta;
        HttpURLConnection conexion;
        OutputStreamWriter sal;
        BufferedReader rd;

        // A null actividad is not checked; it makes encode throw and gives "KO.Error de conexión".
        if (idDispositivoOrigen == null || nombre == null) {
            return "KO";
        }

        try {
            url = new URL(serverUrl + "notificar_cambio_actividad.php");
            conexion = (HttpURLConnection) url.openConnection();
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);

            //Enviamos la información al servidor
            sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("idDispositivoOrigen=");
            sal.write(URLEncoder.encode(idDispositivoOrigen, "UTF-8"));
            sal.write("&nombre=");
            sal.write(URLEncoder.encode(nombre, "UTF-8"));
            sal.write("&actividad=");
            sal.write(URLEncoder.encode(actividad, "UTF-8"));

            sal.flush();

            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //Devuelve un "OK" si todo ha ido bien
                rd = new BufferedReader(new InputStreamReader(conexion.getInputStream()));
                respuesta = rd.readLine();
                if (respuesta != null && respuesta.equals("OK")) {
                    //CASO EXITO
                } else {
                    //CASO ERROR
                    respuesta = "KO";
                }
                rd.close();
                conexion.disconnect();
            } else {
                Log.e("Buddy", "Error registrando PUSH en servidor");
                Log.e("Buddy", conexion.getResponseMessage());
                return "KO.Error registrando PUSH en servidor";
            }
        } catch (Exception excepcion) {
            // No pasa nada, nos saltamos el mensaje
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", excepcion.getMessage(), excepcion);
            return "KO.Error de conexión";
        }

        return respuesta;
    }
}
