/*
 * Tests of the login screen, Ingreso: it opens from the launcher with saved credentials filled in,
 * it answers bad input with dialogs, a first login registers for GCM and stores the session, and a
 * server chosen in the settings is applied when the screen comes back. Each test drives the
 * activity through Robolectric against the shared server that Prueba points the app at.
 */
package com.example.gatsu.buddy_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.preference.EditTextPreference;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class IngresoTest extends Prueba {

    @Test
    public void abreDesdeElLanzadorConLasCredencialesRecordadas() {
        // The credentials are committed before the activity is built, because setup() runs it
        // through resume and the fields are checked straight after that.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constantes.PREFERENCIAS, Context.MODE_PRIVATE)
                .edit().putString("usuario", "marta").putString("passw", "secreto").commit();
        // The launcher intent has to resolve to Ingreso, which the first assertion checks, so that
        // the test is really opening the app the way a user would.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        Ingreso ingreso = Robolectric.buildActivity(Ingreso.class, lanzador).setup().get();

        assertEquals(Ingreso.class.getName(), lanzador.getComponent().getClassName());
        assertEquals("marta", ((EditText) ingreso.findViewById(R.id.edit_usuario)).getText().toString());
        assertEquals("secreto", ((EditText) ingreso.findViewById(R.id.edit_passw)).getText().toString());
        // The remembered password stays out of the device's backups.
        assertEquals(0, ingreso.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    /**
     * Builds a new Ingreso on each call, so every attempt starts from the screen's initial state.
     * After the click, esperar idles the main looper; Prueba runs the app's tasks inline, so their
     * results and dialogs are shown before this returns.
     */
    private Ingreso entrar(String usuario, String passw, boolean recordar) {
        Ingreso ingreso = Robolectric.buildActivity(Ingreso.class).setup().get();
        ((EditText) ingreso.findViewById(R.id.edit_usuario)).setText(usuario);
        ((EditText) ingreso.findViewById(R.id.edit_passw)).setText(passw);
        ((CheckBox) ingreso.findViewById(R.id.check_credenciales)).setChecked(recordar);
        ingreso.findViewById(R.id.bt_inicio).performClick();
        esperar();
        return ingreso;
    }

    @Test
    public void iniciaSesionRegistrandoseEnGcmLaPrimeraVez() {
        Context app = RuntimeEnvironment.getApplication();
        String usuario = registrado("pablo");

        // The user was registered with "clave1", so "mala12" fails on the server rather than in
        // the form checks.
        entrar("", "", false);
        assertEquals("Rellena los campos usuario y contraseña", ultimoMensaje());
        entrar(usuario, "mala12", false);
        assertEquals("Usuario o contraseña erróneos", ultimoMensaje());

        // "Remember" is checked here, which is why the user name is then found in the app's
        // preferences.
        Ingreso ingreso = entrar(usuario, "clave1", true);
        Intent home = shadowOf(ingreso).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(ingreso.isFinishing());
        // The registration id comes from GoogleCloudMessaging.register, which gives "gcm-"
        // followed by a new UUID.
        String idRegistro = UtilidadesGCM.dameIdRegistro(app);
        assertTrue(idRegistro.startsWith("gcm-"));
        assertEquals(usuario, Utilidades.getUsuario(app));
        assertEquals(usuario, app.getSharedPreferences(Constantes.PREFERENCIAS, Context.MODE_PRIVATE).getString("usuario", ""));

        // Later logins send the stored registration id.
        ingreso = entrar(usuario, "clave1", false);
        assertEquals(HomeActivity.class.getName(), shadowOf(ingreso).getNextStartedActivity().getComponent().getClassName());
        // A second register call would give a different UUID, so the unchanged id shows that the
        // stored one was reused.
        assertEquals(idRegistro, UtilidadesGCM.dameIdRegistro(app));
    }

    @Test
    public void elServidorElegidoEnPreferenciasSeAplicaAlVolver() {
        // setup() creates the options menu, so clicking its config item can start Preferencias.
        ActivityController<Ingreso> controlador = Robolectric.buildActivity(Ingreso.class).setup();
        shadowOf(controlador.get()).clickMenuItem(R.id.config);
        Intent ajustes = shadowOf(controlador.get()).getNextStartedActivity();
        assertEquals(Preferencias.class.getName(), ajustes.getComponent().getClassName());

        // Setting the preference's text persists it under "servidor". Pausing and resuming Ingreso
        // is what copies that value into Constantes.HOSTING.
        Preferencias preferencias = Robolectric.buildActivity(Preferencias.class, ajustes).setup().get();
        ((EditTextPreference) preferencias.findPreference("servidor")).setText("http://127.0.0.1:9/otro/");
        controlador.pause().resume();
        assertEquals("http://127.0.0.1:9/otro/", Constantes.HOSTING);
    }
}
