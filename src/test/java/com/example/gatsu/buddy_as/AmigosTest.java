/*
 * Robolectric tests of the three friend screens opened from Home's menu: adding a friend by name,
 * removing checked friends after a confirmation, and inviting someone by email. Each test
 * registers users on the test server, opens Home through abrirHome and clicks the menu item
 * through desdeElMenu. It then builds the screen from the intent Home started and checks server
 * state, messages and which screen comes next.
 */
package com.example.gatsu.buddy_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.example.gatsu.buddy_as.serviciosweb.ServicioWebUsuarios;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

public class AmigosTest extends Prueba {

    /** The screen that Home's menu item opens. */
    private static Intent desdeElMenu(HomeActivity home, int item, Class<?> pantalla) {
        shadowOf(home).clickMenuItem(item);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Checking the class here makes a wrongly wired menu item fail before the screen is built.
        assertEquals(pantalla.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void anadeUnAmigoDirectamente() {
        String ana = registrado("ana"), beto = registrado("beto");
        AddAmigos pantalla = Robolectric.buildActivity(AddAmigos.class,
                desdeElMenu(abrirHome(ana).get(), R.id.action_add_amigos, AddAmigos.class)).setup().get();
        EditText nombre = pantalla.findViewById(R.id.edit_anadir_amigo);

        nombre.setText(ana);
        // The refusal message is already there without esperar, so it is decided on the screen
        // itself.
        pantalla.findViewById(R.id.bt_anadir_amigo).performClick();
        assertEquals("No puedes añadirte a tu lista de amigos.", ultimoMensaje());
        nombre.setText("nadie");
        pantalla.findViewById(R.id.bt_anadir_amigo).performClick();
        esperar();
        // An unknown name ends in the failure message once the request completes.
        assertEquals("Fallo añadiendo al usuario", ultimoMensaje());

        nombre.setText(beto);
        pantalla.findViewById(R.id.bt_anadir_amigo).performClick();
        esperar();
        assertTrue(pantalla.isFinishing());
        assertTrue(ServicioWebUsuarios.getAmigosEstado(ana).contains("\"nombre\":\"" + beto + "\""));
        // Success finishes this screen, adds beto to ana's friends and starts Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quitaLosAmigosMarcadosTrasConfirmar() {
        String ana = registrado("ana"), beto = registrado("beto"), carla = registrado("carla");
        ServicioWebUsuarios.addAmigo(ana, beto);
        ServicioWebUsuarios.addAmigo(ana, carla);
        DeleteAmigos pantalla = Robolectric.buildActivity(DeleteAmigos.class,
                desdeElMenu(abrirHome(ana).get(), R.id.action_delete_amigos, DeleteAmigos.class)).setup().get();
        ListView lista = pantalla.findViewById(android.R.id.list);
        assertEquals(2, lista.getCount());

        // Row 0 is beto, as the checks that follow show.
        lista.setItemChecked(0, true);
        pantalla.findViewById(R.id.bt_delete).performClick();
        assertEquals("¿Deseas eliminar al usuario?", ultimoMensaje());
        // No leaves the friends untouched. The row stays checked, so the next click asks again
        // about the same friend.
        pulsar(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ServicioWebUsuarios.getAmigosEstado(ana).contains(beto));

        pantalla.findViewById(R.id.bt_delete).performClick();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Amigos eliminados", ShadowToast.getTextOfLatestToast());
        assertFalse(ServicioWebUsuarios.getAmigosEstado(ana).contains(beto));
        // Removal works both ways: each user disappears from the other's list.
        assertFalse(ServicioWebUsuarios.getAmigosEstado(beto).contains(ana));

        // Home is rebuilt from the intent DeleteAmigos started, and it now lists only carla.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(pantalla).getNextStartedActivity()).setup().get();
        esperar();
        ListView amigos = home.findViewById(R.id.listView_amigos);
        assertEquals(1, amigos.getAdapter().getCount());
        assertEquals(carla, fila(amigos, 0, R.id.textView_nombre));
    }

    @Test
    public void invitaPorCorreo() throws Exception {
        String ana = registrado("ana");
        InvitarAmigos pantalla = Robolectric.buildActivity(InvitarAmigos.class,
                desdeElMenu(abrirHome(ana).get(), R.id.action_invitar_amigos, InvitarAmigos.class)).setup().get();
        EditText correo = pantalla.findViewById(R.id.edit_invitar_amigo);

        // An address like 'pepe' ends in the send error rather than a finished screen.
        correo.setText("pepe");
        pantalla.findViewById(R.id.bt_invitar_amigo).performClick();
        esperar();
        assertEquals("Error enviando correo electrónico", ultimoMensaje());
        // A server without the page: its error is shown too.
        Constantes.HOSTING = servidor.direccion() + "sin_correo/";
        // HOSTING is a static field. With it pointed at a folder that lacks the page, the click
        // yields the page-missing message. It is set back afterwards so the next send reaches the
        // real page.
        pantalla.findViewById(R.id.bt_invitar_amigo).performClick();
        esperar();
        assertEquals("La página solicitada no está accesible.", ultimoMensaje());
        Constantes.HOSTING = servidor.direccion();

        correo.setText("pepe@correo.example");
        pantalla.findViewById(R.id.bt_invitar_amigo).performClick();
        esperar();
        assertTrue(pantalla.isFinishing());
        // The mailbox file is read as UTF-8 because the subject contains 'Invitación'.
        String buzon = new String(Files.readAllBytes(servidor.buzon.toPath()), "UTF-8");
        assertTrue(buzon.contains("Para: pepe@correo.example\nAsunto: Invitación de " + ana + " a aplicación Buddy"));
        assertTrue(buzon.contains(ana + Constantes.MSJ_CORREO));
    }
}
