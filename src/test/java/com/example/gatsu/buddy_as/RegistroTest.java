/*
 * Tests of the sign-up screen, Registro: a valid form creates the user, shows a toast and closes
 * the screen, while a name already taken gets an error dialog. Each form check shows its own
 * message, and with no network the screen offers to turn Wi-Fi on. Cancelling the progress dialog
 * stops the registration from being stored. Every attempt fills a new Registro and waits for its
 * task through Prueba's helpers.
 */
package com.example.gatsu.buddy_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.example.gatsu.buddy_as.serviciosweb.ServicioWebUsuarios;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class RegistroTest extends Prueba {

    /**
     * Builds a new Registro on each call, so a dialog from an earlier attempt does not carry over;
     * esperar lets the inline task and its result run before this returns.
     */
    private Registro rellenar(String usuario, String passw, String passw2, String correo) {
        Registro registro = Robolectric.buildActivity(Registro.class).setup().get();
        ((EditText) registro.findViewById(R.id.edit_reg_usuario)).setText(usuario);
        ((EditText) registro.findViewById(R.id.edit_reg_passw)).setText(passw);
        ((EditText) registro.findViewById(R.id.edit_reg_passw2)).setText(passw2);
        ((EditText) registro.findViewById(R.id.edit_correo)).setText(correo);
        registro.findViewById(R.id.bt_reg_registro).performClick();
        esperar();
        return registro;
    }

    @Test
    public void registraAlUsuarioYRechazaUnNombreYaTomado() {
        // Every test shares one server, so nombre gives a name that no earlier test could have
        // taken.
        String usuario = nombre("lucia");
        Registro registro = rellenar(usuario, "clave1", "clave1", "lucia@correo.example");

        assertEquals("El usuario se ha creado con éxito", ShadowToast.getTextOfLatestToast());
        assertTrue(registro.isFinishing());
        // Logging in with the new credentials shows the server stored the user; the reply is
        // checked for "OK" in quotes.
        assertTrue(ServicioWebUsuarios.existeUsuario(usuario, "clave1", "gcm-1").contains("\"OK\""));

        rellenar(usuario, "otra12", "otra12", "otra@correo.example");
        assertEquals("El usuario existe", ultimoMensaje());
    }

    @Test
    public void cadaComprobacionDelFormularioMuestraSuMensaje() {
        // Each case breaks one rule only: "ana" has 3 characters, "1234" has 4, the email is
        // empty, and the two passwords differ.
        rellenar("ana", "clave1", "clave1", "a@correo.example");
        assertTrue(ultimoMensaje().contains("El nombre de usuario debe tener una longitud de al menos 5"));
        rellenar("anabel", "1234", "1234", "a@correo.example");
        assertTrue(ultimoMensaje().contains("La contraseña de usuario debe tener una longitud de al menos 5"));
        rellenar("anabel", "clave1", "clave1", "");
        assertTrue(ultimoMensaje().contains("Debes de introducir un correo electrónico."));
        rellenar("anabel", "clave1", "clave2", "a@correo.example");
        assertTrue(ultimoMensaje().contains("Las contraseñas no son iguales"));

        ConnectivityManager red = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // With Wi-Fi off and no active network, the screen sees no connection. A fresh name keeps
        // this attempt from failing on a name already taken.
        wifi.setWifiEnabled(false);
        shadowOf(red).setActiveNetworkInfo(null);
        rellenar(nombre("anabel"), "clave1", "clave1", "a@correo.example");
        assertTrue(ultimoMensaje().contains("¿Quieres activar la wifi?"));
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void cancelarLaEsperaCancelaElRegistro() {
        // Queuing the task's work instead of running it inline keeps the progress dialog on
        // screen. Prueba's @Before puts the inline executor back for the next test.
        List<Runnable> pendientes = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(pendientes::add);
        String usuario = nombre("lucia");
        Registro registro = rellenar(usuario, "clave1", "clave1", "lucia@correo.example");
        ProgressDialog espera = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(espera.isShowing());

        espera.cancel();
        esperar();
        // The queued work runs only after the cancel, so the checks below show that the task still
        // acts as cancelled even when its work gets to run.
        pendientes.forEach(Runnable::run);
        esperar();
        assertFalse(registro.isFinishing());
        // The cancelled registration never reached the server: the name is still free.
        assertEquals("OK", ServicioWebUsuarios.registraUsuario(usuario, "clave1", "x@correo.example"));
    }
}
