/*
 * Runs one user-service call off the UI thread and turns its text reply into UI feedback.
 * doInBackground reads the operation from arg[0] and the user from arg[1], keeps the other
 * per-operation arguments in fields, and calls the matching ServicioWebUsuarios method.
 * onPostExecute then uses those same fields and the reply to pick a message, close the activity or
 * start a follow-up task. Replies are compared against "OK", "KO" and a few specific texts. The
 * wait dialog opened in onPreExecute is closed at the end of onPostExecute.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.example.gatsu.buddy_as.HomeActivity;
import com.example.gatsu.buddy_as.ui.Dialogs;

public class HiloWeb extends AsyncTask<Object, Void, String> {
    private Activity actividad;
    private String usuario;
    private String amigo;
    private String correo;
    private String cuerpo;
    private String mensaje;
    private String estado;
    private String nombres_amigos_eliminar;
    private Toast toast;
    private TipoOperacion OPERACION;

    public HiloWeb(final Activity actividad){
        this.actividad = actividad;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Dialogs.showWait(actividad, this);
    }

    @Override
    protected String doInBackground(Object... arg) {
        String respuesta="";
        OPERACION = (TipoOperacion) arg[0];
        // arg[1] is the user name for every operation except email, where it carries the subject.
        usuario = (String) arg[1];

        if(OPERACION == TipoOperacion.EXISTE_USUARIO_SIN_PASSW){
            amigo = (String) arg[2];
            respuesta = ServicioWebUsuarios.existeUsuario(amigo);
        }else if(OPERACION == TipoOperacion.ADD_AMIGO){
            amigo = (String) arg[2];
            respuesta = ServicioWebUsuarios.addAmigo(usuario, amigo);
        }else if(OPERACION == TipoOperacion.QUITAR_AMIGOS){
            nombres_amigos_eliminar = (String) arg[2];
            respuesta = ServicioWebUsuarios.quitarAmigos(usuario, nombres_amigos_eliminar);
        }else if(OPERACION == TipoOperacion.REGISTRA_USUARIO){
            String passw = (String) arg[2];
            // This local shadows the correo field, so a registration leaves the field that the
            // email message reads untouched.
            String correo = (String) arg[3];
            respuesta = ServicioWebUsuarios.registraUsuario(usuario, passw, correo);
        }else if(OPERACION==TipoOperacion.ESCRIBIR_MENSAJE){
            amigo = (String) arg[2];
            mensaje = (String) arg[3];
            respuesta = ServicioWebUsuarios.escribirMensaje(usuario, amigo, mensaje);
        }
        else if(OPERACION==TipoOperacion.MARCAR_LEIDOS){
            respuesta = ServicioWebUsuarios.marcarLeidos(usuario);
        }
        else{
            //Aquí el valor de usuario en realidad es el asunto
            String asunto = usuario;
            // Every operation not matched above, ENVIAR_CORREO among them, reaches this email
            // branch: arg[2] is the recipient and arg[3] the body.
            correo = (String) arg[2];
            cuerpo = (String) arg[3];
            respuesta = ServicioWebUsuarios.enviarCorreo(asunto, correo, cuerpo);
        }

        return respuesta;
    }

    //Tramo final que se ejecuta al acabar el Thread
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        String msg="";
        try {
            // A null reply becomes empty so the equals calls below cannot throw.
            if (result==null) {result="";}
            if (OPERACION == TipoOperacion.REGISTRA_USUARIO) {
                if (result.equals("OK")) {
                    msg = "Registro de usuario " + usuario + " con éxito.\nInicie sesión con dicho usuario";
                    // A successful registration closes the registration screen; replies other than
                    // OK, KO or "existe" leave msg empty and show nothing.
                    actividad.finish();
                } else if (result.equals("KO")) {
                    msg = "Fallo de Registro: \nFallo al acceder al servidor";
                } else if (result.equals("existe")) {
                    msg = "Fallo de Registro: \nEl usuario ya existe";
                }
            } else if (OPERACION == TipoOperacion.QUITAR_AMIGOS) {
                if (result.equals("OK")) {
                    msg = "Usuarios " + nombres_amigos_eliminar + " eliminados con éxito";
                    actividad.finish();
                } else {
                    msg = "Fallo del sistema.\nNo se pudo realizar la operación de quitar amigos.";
                }
            }else if (OPERACION == TipoOperacion.EXISTE_USUARIO_SIN_PASSW) {
                // The existence check is the first half of adding a friend. On "OK" a new task
                // adds the friend with the same user and name, and its own onPostExecute reports
                // the outcome. "KO" reports the friend as missing, and any other reply is shown as
                // it is.
                if (!result.equals("OK")){
                    if (result.equals("KO")){
                        msg="El usuario no existe";
                    }else{
                        msg=result;
                    }
                }else{
                    HiloWeb hiloWeb = new HiloWeb(actividad);
                    hiloWeb.execute(TipoOperacion.ADD_AMIGO, usuario, amigo);
                }
            } else if (OPERACION == TipoOperacion.ADD_AMIGO) {
                // An empty reply shows nothing; apart from OK and the no-internet text, any reply
                // is read as the friend already being listed.
                if(!result.equals("")) {
                    if (result.equals("OK")) {
                        msg = "Tu amigo " + amigo + " ha sido añadido";
                        actividad.finish();
                    }else {
                        if(result.equals("No tienes acceso a internet.")){
                            msg = "No tienes acceso a internet. Activa Wifi o tarifa de datos.";
                        }else {
                            msg = "Tu amigo " + amigo + " ya estaba en tu lista de amigos";
                        }
                    }
                }
            }else if (OPERACION == TipoOperacion.ENVIAR_CORREO) {
                if(result.equals("OK")){
                    msg = "Correo electrónico enviado con éxito a "+ correo;
                    //Si no es la ventana principal "HOME" la cierro al enviar el correo
                    if(actividad.getClass()!= HomeActivity.class) {
                        actividad.finish();
                    }
                } else  if(result.equals("KO")){
                    msg = "Error enviando correo electrónico";
                }else {
                    msg=result;
                }
            }else if (OPERACION == TipoOperacion.ACTUALIZAR_ESTADO) {
                if (result.equals("OK") && estado.equals("desconectado")){
                    //Si el estado es "desconectado" la aplicación de debe cerrar. Por eso llamamos a finish()
                    actividad.finish();
                }
            }
            else if(OPERACION==TipoOperacion.MARCAR_LEIDOS) {
                if ( result.equals("OK")) {
                    Log.d("Buddy", "Mensajes de "+usuario+" marcados como leídos");
                }else if ( result.equals("KO")) {
                    msg = "Error actualizando los mensajes como leídos" ;
                }else{
                    msg = "Error actualizando los mensajes como leídos.\n\n";
                }
            } else { //Bloque ESCRIBIR_MENSAJE
                // Every operation not matched above is handled here as a message send, naming the
                // friend from arg[2].
                if (result.equals("OK")) {
                    msg = "Mensaje enviado correctamente a amigo  "+ amigo;
                } else if (result.equals("KO")) {
                    msg = "Error escribiendo mensaje a " + amigo ;
                } else {
                    msg = result;
                }
            }
            //Mostrar el mensaje de error o la confirmación del registro
            if(!isCancelled()){
                if(!result.equals("OK") && !msg.equals("")) {
                    Dialogs.showMessage(actividad, msg);
                }else {
                    if (OPERACION == TipoOperacion.REGISTRA_USUARIO) {
                        Toast.makeText(actividad, "Usuario " + usuario + " creado con éxito", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }catch (Exception e){
            // Any exception above is only logged, and the wait dialog is still closed below.
            Log.e("Buddy_manual", "Error entre los los hilos secundarios y el principal");
        }
        try {
            // Its own failure is ignored so onPostExecute always returns normally.
            Dialogs.closeWait();
        }catch (Exception e){

        }
    }

}
