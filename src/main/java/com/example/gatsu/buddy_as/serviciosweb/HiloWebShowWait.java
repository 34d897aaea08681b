/*
 * Runs one blocking server request while a wait dialog is shown, then closes the dialog and passes
 * the string reply to a ListenerResponseWeb. onPreExecute opens the dialog on the UI thread before
 * the request starts. doInBackground dispatches on the operation in arg[0], with the user name in
 * arg[1] and operation-specific extras after them. onPostExecute then reports back on the UI
 * thread, reading the operation and friend name kept in fields between the two steps.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import android.app.Activity;
import android.os.AsyncTask;

import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.Dialogs;

public class HiloWebShowWait extends AsyncTask<Object, Void, String> {

    // ATRIBUTOS
    private Activity activity;
    private ListenerResponseWeb listenerResponseWeb;
    private TipoOperacion OPERACION;
    private String amigo;

    // CONSTRUCTOR
    public HiloWebShowWait(Activity activity, ListenerResponseWeb listenerResponseWeb) {
        this.activity = activity;
        this.listenerResponseWeb = listenerResponseWeb;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Dialogs.showWait(activity, this);
    }

    @Override
    protected String doInBackground(Object... arg) {
        OPERACION = (TipoOperacion) arg[0];
        String usuario = (String) arg[1];

        // A cancelled task, or an operation not listed below, yields "KO" without any request.
        String salida = "KO";
        if (!isCancelled()) {
            // Operations are matched by enum identity, so TipoOperacion values that share a
            // numeric code, such as NOTIFICAR_CAMBIO_ESTADO_SALIR and PUSH_FOTO, still select
            // different branches.
            if (OPERACION == TipoOperacion.QUITAR_AMIGOS) {
                String lista = (String) arg[2];
                salida = ServicioWebUsuarios.quitarAmigos(usuario, lista);
            } else if (OPERACION == TipoOperacion.PETICION_AMISTAD) {
                // Only this branch and ADD_AMIGO set amigo, so for other operations the listener
                // receives null as the friend name.
                amigo = (String) arg[2];
                String iddevice = (String) arg[3];
                salida = ServicioWebUsuarios.pedirAmistad(usuario, amigo, iddevice);
            } else if (OPERACION == TipoOperacion.ADD_AMIGO) {
                amigo = (String) arg[2];
                salida = ServicioWebUsuarios.addAmigo(usuario, amigo);
            } else if (OPERACION == TipoOperacion.REGISTRA_USUARIO) {
                String passw = (String) arg[2];
                String correo = (String) arg[3];
                salida = ServicioWebUsuarios.registraUsuario(usuario, passw, correo);
            } else if (OPERACION == TipoOperacion.LOGIN) {
                String passw = (String) arg[2];
                String iddevice = (String) arg[3];
                salida = ServicioWebUsuarios.existeUsuario(usuario, passw, iddevice);
            } else if (OPERACION == TipoOperacion.LOCALIZAR_AMIGO) {
                salida = ServicioWebUsuarios.mostrarLocalizacion(usuario);
            } else if (OPERACION == TipoOperacion.NOTIFICAR_CAMBIO_ESTADO_PUSH) {
                String estado = (String) arg[2];
                Double latitud = (Double) arg[3];
                Double longitud = (Double) arg[4];
                String iddevice = (String) arg[5];
                salida = ServicioWebPush.notificarCambioEstado(iddevice, usuario, estado, latitud, longitud);
            }
            else if (OPERACION == TipoOperacion.NOTIFICAR_CAMBIO_ESTADO_SALIR) {
                String estado = (String) arg[2];
                Double latitud = (Double) arg[3];
                Double longitud = (Double) arg[4];
                String iddevice = (String) arg[5];
                salida = ServicioWebPush.notificarCambioEstado(iddevice, usuario, estado, latitud, longitud);
            }
        }
        return salida;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (!isCancelled()) {
            // Dejamos de mostrar el wait
            if (OPERACION != TipoOperacion.LOCALIZAR_AMIGO) {
                Dialogs.closeWait();
                listenerResponseWeb.responseWeb(OPERACION, result, amigo);
            } else {
                listenerResponseWeb.responseWeb(OPERACION, result);
            }
        }
    }
}
