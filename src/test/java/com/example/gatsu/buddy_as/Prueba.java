package com.example.gatsu.buddy_as;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import servidor.ServidorBuddy;

/**
 * Common ground of the tests: the stand-in server, the app's setting pointed at it, and the app's
 * tasks run in turn so that each test can wait for their answers.
 */
@RunWith(RobolectricTestRunner.class)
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
}
