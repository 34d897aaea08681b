/*
 * Checks the login credentials off the UI thread and, on success, enters the app. doInBackground
 * takes user, password and device id by position and asks ServicioWebUsuarios whether they match,
 * skipping the call if the task is already cancelled. onPostExecute reads the reply's first two
 * characters. "OK" may save the credentials, then starts the messaging service, opens HomeActivity
 * and closes the login screen. "KO" shows an error.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.CheckBox;

import com.example.gatsu.buddy_as.Constantes;
import com.example.gatsu.buddy_as.HomeActivity;
import com.example.gatsu.buddy_as.R;
import com.example.gatsu.buddy_as.ui.Dialogs;

public class HiloWebIngreso extends AsyncTask<Object, Void, String> {
    private Activity actividad;
    private String usuario;
    private String passw;
    private String iddevice;

    public HiloWebIngreso(Activity actividad) {
        this.actividad = actividad;
    }

    @Override
    protected String doInBackground(final Object... arg) {
        usuario = (String) arg[0];
        passw = (String) arg[1];
        iddevice = (String) arg[2];
        String respuesta;
        if(!isCancelled()){
            respuesta=ServicioWebUsuarios.existeUsuario(usuario, passw, iddevice);
        }else{
            respuesta=null;
        }
        return respuesta;
    }

    @Override
    protected void onCancelled() {
    }

    //Tramo final que se ejecuta al acabar el Thread
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        try {
            if (!isCancelled()) {
                if (result != null) {
                    // Only the first two characters decide the case, so "OK" followed by extra
                    // data still logs in.
                    if (result.substring(0, 2).equals("OK")) {

                        Intent intent = new Intent(actividad, HomeActivity.class);
                        intent.putExtra("usuario", usuario);

                        //Comprobar si se ha activado el "check" para recordar credenciales (usuario/passw)
                        CheckBox check_credenciales = (CheckBox) actividad.findViewById(R.id.check_credenciales);
                        // The checkbox must be in the current activity's layout; when ticked, user
                        // and password go to the private preferences file, and commit writes them
                        // synchronously.
                        if (check_credenciales.isChecked()) {
                            SharedPreferences preferencias = actividad.getSharedPreferences(Constantes.PREFERENCIAS, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferencias.edit();
                            editor.putString("usuario", usuario);
                            editor.putString("passw", passw);
                            editor.commit();
                        }

                        // The messaging service starts with the user name before the home screen
                        // opens; finish then drops the login screen from the back stack.
                        Intent i = new Intent(actividad, ServicioMensajeria.class);
                        i.putExtra("usuario", usuario);
                        actividad.startService(i);

                        actividad.startActivity(intent);
                        actividad.finish();
                    } else if (result.substring(0, 2).equals("KO")) {
                        // A bare "KO" shows a generic message; a longer reply drops its first
                        // three characters, e.g. "KO:abc" shows "abc".
                        if (result.length() == 2) {
                            Dialogs.showMessage(actividad, "Usuario o contraseña erróneos.");
                        } else {
                            Dialogs.showMessage(actividad, result.substring(3));
                        }
                    }
                }
                Dialogs.closeWait();
            }
        }catch(Exception e){
            Log.e("Buddy_manual", "Error entre los los hilos secundarios y el principal");
            Log.e("Buddy", String.valueOf(e.getMessage()));
        }
    }

}
