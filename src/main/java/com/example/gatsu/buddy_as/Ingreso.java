package com.example.gatsu.buddy_as;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.gatsu.buddy_as.serviciosweb.HiloWebShowWait;
import com.example.gatsu.buddy_as.serviciosweb.ServicioWebPush;
import com.example.gatsu.buddy_as.serviciosweb.ServicioWebUsuarios;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.Dialogs;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

// Activity para la pantalla de ingreso
// Una vez realizada se llama al servicio web para ver si el usuario con el que se quiere acceder existe
// o tiene la contraseña correcta.
// En el caso de que sea correcto se va a la actividad principal.
public class Ingreso extends Activity implements ListenerResponseWeb{

    private EditText edit_usuario;
    private EditText edit_passw;
    private String usuario;
    private String passw;
    private HiloWebShowWait hiloWeb;
    private boolean estaHiloEjecutando;
    private SharedPreferences preferencias;
    private int PLAY_SERVICES_RESOLUTION_REQUEST = 0;
    private GoogleCloudMessaging gcm;
    private String idRegistro;
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; // Project Id de CGM


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ingreso_layout);

        // Se recogen los componentes visuales
        edit_usuario = (EditText) findViewById(R.id.edit_usuario);
        edit_passw = (EditText) findViewById(R.id.edit_passw);
        Button bt_inicio = (Button) findViewById(R.id.bt_inicio);
        Button bt_registro = (Button) findViewById(R.id.bt_registro);
        TextView text_usuario = (TextView) findViewById(R.id.text_usuario);
        TextView text_passw = (TextView) findViewById(R.id.text_passw);
        TextView check_credenciales = (TextView) findViewById(R.id.check_credenciales);


        //Se pone el tipo de fuente a los componentes visuales
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoTTF/Roboto-Light.ttf");
        edit_usuario.setTypeface(myTypeface);
        edit_passw.setTypeface(myTypeface);
        bt_inicio.setTypeface(myTypeface);
        bt_registro.setTypeface(myTypeface);
        text_usuario.setTypeface(myTypeface);
        text_passw.setTypeface(myTypeface);
        check_credenciales.setTypeface(myTypeface);

        // Evento al clickar el botón de inicio de sesión
        bt_inicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprobarCredenciales();
            }
        });

        // Evento al clickar el botón de registro
        bt_registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lanzarRegistro();
            }
        });


        preferencias = getSharedPreferences(Constantes.PREFERENCIAS, Context.MODE_PRIVATE);
        usuario = preferencias.getString("usuario", "");
        passw = preferencias.getString("passw", "");

        // Se comprueba si hay credenciales guardadas para rellenar los campos de los datos con esa información
        if (!usuario.equals("") && !passw.equals("")) {
            edit_usuario.setText(usuario);
            edit_passw.setText(passw);
        }

        // Se recupera si había un hilo en ejecución
        if (savedInstanceState != null) {
            estaHiloEjecutando = savedInstanceState.getBoolean("estahilo");
        }

    }

    // Se comprueba que el campo del nombre de usuario y de la contraseña esté rellena.
    // Se recoge idRegistro de GCM y se comprueba en la base de datos si el usuario con su contraseña son correctos
    // Si son correcto se pasa a la actividad principal.
    // Si no se informa al usuario
    public void comprobarCredenciales() {

        boolean isServiciosGooglePlay = false;
        // Se comprueba si está instalado las herramientas de GCM
        isServiciosGooglePlay = comprobarGooglePlayServices();
        if (isServiciosGooglePlay == true) {

            // Se comprueba la existencia de una conexión a internet
            if (!Utilidades.checkInternetConnection(this)) {
                Dialogs.muestraDialogActivarWifi(this);

            } else {
                usuario = edit_usuario.getText().toString();
                passw = edit_passw.getText().toString();

                // Se comprueba si el usuario y la contraseña están rellenos
                if (usuario.compareTo("") == 0 || passw.compareTo("") == 0) {
                    Dialogs.showMessage(this, "Rellena los campos usuario y contraseña");

                } else { // Todo correcto. Se pide una clave de registro GCM y se comprueba en el servidor web
                    registrarUsuarioGCM();

                }
            }

        } else {
            Dialogs.showMessage(this, "No se ha encontrado un Google Play Services válido.");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        seleccionarServidor();

    }


    // Nos cambiamos a otra actividad para poder registrar un nuevo usuario
    public void lanzarRegistro() {

        startActivity(new Intent(this, Registro.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.action_bar_config, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Se comprueba el elemento pulsado de la barra de acciones
        int elementoPulsado = item.getItemId();
        switch (elementoPulsado) {
            case R.id.config:
                lanzarPreferencias();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    // Método que lanza la activity de preferencias.
    public void lanzarPreferencias() {

        startActivity(new Intent(this, Preferencias.class));
    }

    // Aplica la dirección del servidor elegida en Preferencias
    private void seleccionarServidor() {
        Constantes.HOSTING = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("servidor", Constantes.HOSTING);
    }

    // Función que comprueba la existencia de los servicios de Google Play
    // También comprueba que si está habilitado el servicio
    private boolean comprobarGooglePlayServices() {

        boolean isRegistrado = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i("Google Play Services", "Dispositivo no soportado.");
                finish();
            }

        } else {
                isRegistrado = true;

        }
        return isRegistrado;

    }

    // Método que se conecta a GCM para pedir una clave de registro
    public void registrarUsuarioGCM() {
        // Se recoge el identificador de registro almacenado en las preferencias
        idRegistro = UtilidadesGCM.dameIdRegistro(this);

        // Si no existe identificador se pide con registrarGCM()
        if (idRegistro.equals("")) {
            registrarGCM tareaRegistroGCM = new registrarGCM();
            tareaRegistroGCM.execute(new String[]{null, null, null});
        } else {
            hiloWeb = new HiloWebShowWait(this, this);
            hiloWeb.execute(TipoOperacion.LOGIN, usuario, passw, idRegistro);
        }
    }

    // Método que se conecta a GCM para borrar una clave de registro
    public void desregistrarUsuarioGCM() {
        desRegistrarGCM tarea = new desRegistrarGCM();
        tarea.execute(new String[]{null, null, null});
    }


    // Método a implementar del listener recogiendo la información del servicio web
    // Devuelve el resultado de la petición hecha al servidor web
    @Override
    public void responseWeb(Object... arg) {
        String result = (String) arg[1];

        // Comprobación de que el servidor no devuelva información nula, Síntoma de un fallo en el servicio ó no conexión a esta.
        if (result.length() > 2) {
            try {
                JSONObject respuestaJSON = new JSONObject(result);

                if (respuestaJSON.getString("respuesta").equals("KO")) {
                    String mensaje = respuestaJSON.getString("mensaje");
                    Dialogs.showMessage(this, mensaje);

                } else {
                    String actividad = respuestaJSON.getString("actividad");

                    // Se lanza la pantalla principal
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("usuario", usuario);

                    // Se comprueba si el usuario a marcado la casilla para guardar las credenciales
                    CheckBox check_credenciales = (CheckBox) findViewById(R.id.check_credenciales);
                    if (check_credenciales.isChecked()) {
                        SharedPreferences preferencias = getSharedPreferences(Constantes.PREFERENCIAS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencias.edit();
                        editor.putString("usuario", usuario);
                        editor.putString("passw", passw);
                        editor.commit();
                    }

                    Utilidades.guardarUsuario(this, usuario);
                    Utilidades.guardarActividad(this, actividad);
                    startActivity(intent);
                    finish();
                }

            } catch (JSONException e) {
                Dialogs.showMessage(this, "Ooooops\nSe ha producido un fallo");
            }

        } else {
            Dialogs.showMessage(this, "Ooooops\nSe ha producido un fallo");
        }

    }

    // Clase interna para el desregistro asíncrono en GCM
    // Se des-registra el usuario para que GCM ya no mande notificaciones Push
    private class desRegistrarGCM extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String msg;
            Boolean registrado = false;

            try {

                if (UtilidadesGCM.dameIdRegistro(getApplicationContext()).equals("")) {
                    msg = "El dispositivo no está registrado";

                } else {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    gcm.unregister();
                    registrado = ServicioWebPush.desRegistrarDispositivoPush(idRegistro, usuario);
                    if (registrado) {
                        UtilidadesGCM.guardarIdRegistro(getApplicationContext(), "");
                        msg = "Dispositivo desregistrado ";
                    } else {
                        msg = "Error al desregistrar el dispositivo en el servidor web.";
                    }
                }

            } catch (IOException ex) {
                msg = "Error al desregistrar:" + ex.getMessage();
            }

            return msg;
        }


        @Override
        protected void onPostExecute(String message) {
            UtilidadesGCM.mostrarMensaje(getApplicationContext(), message);
        }

    }

    // Clase interna para el registro asíncrono en GCM
    private class registrarGCM extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Se muestra un dialogo de "Cargando" mientras se realiza la operación
            Dialogs.showWait(Ingreso.this, this);

        }

        @Override
        protected String doInBackground(String... params) {

            String registroWeb = "";

            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                }
                idRegistro = gcm.register(SENDER_ID);

                if (!isCancelled()) {
                    registroWeb = ServicioWebUsuarios.existeUsuario(usuario, passw, idRegistro);
                }

            } catch (IOException ex) {
                registroWeb = "Error registro CGM:" + ex.getMessage();
            }

            return registroWeb;
        }

        @Override
        protected void onPostExecute(String result) {
            Dialogs.closeWait();

            try {
                JSONObject respuestaJSON = new JSONObject(result);

                if (respuestaJSON.getString("respuesta").equals("KO")) {
                    String mensaje = respuestaJSON.getString("mensaje");
                    Dialogs.showMessage(Ingreso.this, mensaje);

                } else {
                    String actividad = respuestaJSON.getString("actividad");

                    // Se lanza la pantalla principal
                    Intent intent = new Intent(Ingreso.this, HomeActivity.class);
                    intent.putExtra("usuario", usuario);

                    // Se comprueba si el usuario a marcado la casilla para guardar las credenciales
                    CheckBox check_credenciales = (CheckBox) findViewById(R.id.check_credenciales);
                    if (check_credenciales.isChecked()) {
                        SharedPreferences preferencias = getSharedPreferences(Constantes.PREFERENCIAS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferencias.edit();
                        editor.putString("usuario", usuario);
                        editor.putString("passw", passw);
                        editor.commit();
                    }

                    Utilidades.guardarUsuario(Ingreso.this, usuario);
                    Utilidades.guardarActividad(Ingreso.this, actividad);
                    UtilidadesGCM.guardarIdRegistro(Ingreso.this, idRegistro);
                    startActivity(intent);
                    finish();
                }

            } catch (JSONException e) {
                Dialogs.showMessage(Ingreso.this, "Ooooops\nSe ha producido un fallo");
            }
        }
    }
}
