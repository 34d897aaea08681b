/*
 * Runs one server request per task off the UI thread and hands the result to a ListenerResponseWeb
 * on the UI thread. The arguments to execute start with the operation, then the user name, then
 * extras that depend on the operation. doInBackground picks the service call from the operation,
 * and onPostExecute picks the matching listener call. The operation, friend name, reply and list
 * index are kept in fields because doInBackground sets them and onPostExecute reads them.
 * Friend-list and photo requests download profile images from the hosting's perfiles folder
 * through getBitmapFromURL.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.example.gatsu.buddy_as.Constantes;
import com.example.gatsu.buddy_as.model.Amigo;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HiloWebServidor extends AsyncTask<Object, Void, Object> {

    // CONSTANTE
    public static final String rutaRelativaPerfiles = "perfiles/";

    // ATRIBUTOS
    private ListenerResponseWeb listenerResponseWeb;
    /**
     * Set at the start of doInBackground and read in onPostExecute. AsyncTask makes such writes
     * visible on the UI thread, and a task executes only once, so each instance serves a single
     * operation.
     */
    private TipoOperacion OPERACION;
    private String amigo;
    private String respuesta;
    /**
     * Only GET_FOTO assigns this, and only when a third argument is given, so every other
     * operation passes null to the listener here.
     */
    private Integer numAmigoEnLista;

    // CONSTRUCTOR
    public HiloWebServidor(ListenerResponseWeb listenerResponseWeb) {
        this.listenerResponseWeb = listenerResponseWeb;
    }

    @Override
    protected Object doInBackground(Object... arg) {
        OPERACION = (TipoOperacion) arg[0];
        String usuario = (String) arg[1];
        // Default result: a cancelled task or an operation not handled below returns "KO" without
        // contacting the server.
        Object salida = "KO";
        if (!isCancelled()) {
            if (OPERACION == TipoOperacion.MOSTRAR_AMIGOS) {
                // Recuperamos la información del servidor
                salida = ServicioWebUsuarios.getAmigosEstado(usuario);

                // Convertimos String a Array de Amigos
                ArrayList<Amigo> amigos = new ArrayList<Amigo>();
                JSONArray listaAmigosEstado;
                try {
                    // A server reply that is not a JSON array yields no list, so the listener
                    // reports "KO".
                    listaAmigosEstado = new JSONArray((String) salida);
                } catch (JSONException e) {
                    Log.e("Error --- ", "Error creando objeto Array de Amigos JSON");
                    e.printStackTrace();
                    return null;
                }

                if (listaAmigosEstado != null) {
                    // Each element must hold the string fields nombre, estado and actividad, and
                    // each one triggers a blocking image download before the next is read.
                    for (int i = 0; i < listaAmigosEstado.length(); i++) {
                        try {
                            String nombre = listaAmigosEstado.getJSONObject(i).getString("nombre");
                            String estado = listaAmigosEstado.getJSONObject(i).getString("estado");
                            String actividad = listaAmigosEstado.getJSONObject(i).getString("actividad");
                            // A missing or undecodable photo gives a null Bitmap, and the friend
                            // is still added with it.
                            Bitmap fotoPerfil = getBitmapFromURL(Constantes.HOSTING + HiloWebServidor.rutaRelativaPerfiles + nombre + ".jpg");
                            amigos.add(new Amigo(nombre, estado, actividad, fotoPerfil));
                        } catch (JSONException e) {
                            // A malformed element ends the loop early and returns the friends
                            // parsed so far. For example, a bad third element yields a two-item
                            // list, which onPostExecute reports as "OK".
                            return amigos;
                        }
                    }
                    return amigos;
                }
                return salida;
            } else if (OPERACION == TipoOperacion.NOTIFICAR_CAMBIO_ESTADO_PUSH) {
                String estado = (String) arg[2];
                Double latitud = (Double) arg[3];
                Double longitud = (Double) arg[4];
                String idDevice = (String) arg[5];
                // The reply from ServicioWebPush ("OK", "KO" or a "KO." message) falls through to
                // the final return below.
                salida = ServicioWebPush.notificarCambioEstado(idDevice, usuario, estado, latitud, longitud);
            } else if (OPERACION == TipoOperacion.MARCAR_LEIDOS) {
                return ServicioWebUsuarios.marcarLeidos(usuario);
            } else if (OPERACION == TipoOperacion.RESPUESTA_AMISTAD) {
                // amigo and respuesta are kept so onPostExecute can pass them back alongside the
                // server reply.
                amigo = (String) arg[2];
                respuesta = (String) arg[3];
                String iddevice = (String) arg[4];
                return ServicioWebUsuarios.responderAmistad(usuario, amigo, respuesta, iddevice);
            } else if (OPERACION == TipoOperacion.GET_PETICIONES) {
                salida = ServicioWebUsuarios.getPeticiones(usuario);
                return salida;
            } else if (OPERACION == TipoOperacion.GET_FOTO) {
                if (arg.length == 3) {
                    numAmigoEnLista = (Integer) arg[2];
                }
                // Stored so the listener receives the user name together with the photo.
                amigo = usuario;
                Bitmap foto = getBitmapFromURL(Constantes.HOSTING + HiloWebServidor.rutaRelativaPerfiles + usuario + ".jpg");
                return foto;

            } else if (OPERACION == TipoOperacion.GET_MI_FOTO) {
                Bitmap mifoto = getBitmapFromURL(Constantes.HOSTING + HiloWebServidor.rutaRelativaPerfiles + usuario + ".jpg");
                if (mifoto != null) {
                    // The copy goes to <external storage>/Buddy/perfiles/<usuario>/<usuario>.jpg.
                    // Failures to create the directory or file, or to write it, are ignored, so a
                    // failed save still returns the downloaded bitmap.
                    File directorioPerfil = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/");
                    if (!directorioPerfil.exists()) {
                        directorioPerfil.mkdirs();
                    }
                    File foto_temp = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/", usuario + ".jpg");
                    if (!foto_temp.exists()) {
                        try {
                            foto_temp.createNewFile();
                        } catch (IOException e) {
                            // No pasa nada
                        }
                    }
                    FileOutputStream fo;
                    try {
                        fo = new FileOutputStream(foto_temp);
                        // FileOutputStream truncates the file, so every call overwrites the stored
                        // copy with a fresh encoding of the downloaded bitmap.
                        mifoto.compress(Bitmap.CompressFormat.PNG, 100, fo);
                        fo.flush();
                        fo.close();
                    } catch (Exception e) {
                        // No pasa nada
                    }
                }
                return mifoto;
            }
        }
        return salida;
    }

    /**
     * Performs a blocking HTTP GET and decodes the body, so it must run on a background thread
     * such as doInBackground, because Android rejects network I/O on the main thread. It returns
     * null on an IOException, for example an unreachable host or a 404 raised by getInputStream.
     * It also returns null when BitmapFactory cannot decode the data.
     */
    public static Bitmap getBitmapFromURL(String src) {
        Bitmap bmp = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bmp = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bmp;
        } catch (IOException e) {
            // Nada que hacer
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Runs on the UI thread. The extra listener arguments differ by operation, so a listener
        // must read them in the order each branch passes them.
        if (!isCancelled()) {
            if (OPERACION == TipoOperacion.RESPUESTA_AMISTAD) {
                listenerResponseWeb.responseWeb(OPERACION, result, amigo, respuesta);
            } else if (OPERACION == TipoOperacion.MOSTRAR_AMIGOS) {
                List<Amigo> aux = (List<Amigo>) result;
                String resultado;
                // Null when the server's reply was not a friend list, which is reported as "KO".
                if (aux != null) {
                    resultado = "OK";
                } else {
                    resultado = "KO";
                }
                listenerResponseWeb.responseWeb(OPERACION, resultado, result);
            } else if (OPERACION == TipoOperacion.GET_FOTO) {
                listenerResponseWeb.responseWeb(OPERACION, result, numAmigoEnLista, amigo);
            } else if (OPERACION == TipoOperacion.GET_MI_FOTO) {
                listenerResponseWeb.responseWeb(OPERACION, result, numAmigoEnLista);
            } else {
                listenerResponseWeb.responseWeb(OPERACION, result);
            }
        }
    }
}
