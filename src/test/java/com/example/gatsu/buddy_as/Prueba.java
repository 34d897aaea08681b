package com.example.gatsu.buddy_as;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.example.gatsu.buddy_as.serviciosweb.ServicioWebUsuarios;

import servidor.ServidorBuddy;

/**
 * Common ground of the tests: the stand-in server, the app's setting pointed at it, and the app's
 * tasks run in turn so that each test can wait for their answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostReal.class, TabHostReal.TabSpecReal.class})
public abstract class Prueba {
    private static int numero;
    protected ServidorBuddy servidor;

    @Before
    public void prepararServidor() throws Exception {
        servidor = ServidorBuddy.compartido();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("servidor", servidor.direccion()).commit();
        Constantes.HOSTING = servidor.direccion();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A user name not used before in this run. */
    protected static String nombre(String base) {
        return base + (++numero);
    }

    protected static void esperar() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the last dialog shown, its buttons pressed by the caller. */
    protected static String ultimoMensaje() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        return dialogo == null ? null : ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** A user registered on the server, as Registro does. */
    protected static String registrado(String base) {
        String usuario = nombre(base);
        ServicioWebUsuarios.registraUsuario(usuario, "clave1", usuario + "@correo.example");
        return usuario;
    }

    /** What a login leaves in the app's preferences for the screens after it. */
    protected static void sesion(String usuario) {
        Utilidades.guardarUsuario(RuntimeEnvironment.getApplication(), usuario);
        UtilidadesGCM.guardarIdRegistro(RuntimeEnvironment.getApplication(), "gcm-" + usuario);
        ServicioWebUsuarios.existeUsuario(usuario, "clave1", "gcm-" + usuario);
    }

    /** Home as the login opens it, for a user whose session is stored. */
    protected static ActivityController<HomeActivity> abrirHome(String usuario) {
        sesion(usuario);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("usuario", usuario)).setup();
        esperar();
        return home;
    }

    /** The row of a list as its adapter draws it. */
    protected static String fila(ListView lista, int posicion, int idTexto) {
        return ((TextView) lista.getAdapter().getView(posicion, null, lista).findViewById(idTexto)).getText().toString();
    }

    protected static void pulsar(int boton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(boton).performClick();
        esperar();
    }

    /** Whether a text view under raiz shows a text containing texto. */
    protected static boolean muestra(View raiz, String texto) {
        if (raiz instanceof TextView && ((TextView) raiz).getText().toString().contains(texto)) {
            return true;
        }
        if (raiz instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                if (muestra(((ViewGroup) raiz).getChildAt(i), texto)) {
                    return true;
                }
            }
        }
        return false;
    }
}
