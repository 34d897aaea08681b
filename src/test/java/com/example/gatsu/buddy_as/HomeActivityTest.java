/*
 * Robolectric tests of Home. They cover the friends list with its status colors, activities and
 * photos, the requests list and the tab that sends requests, accepting and rejecting received
 * requests, sending the position and an away status from location changes, and leaving through the
 * exit dialog. Each test prepares users, friendships and requests directly on the test server
 * through ServicioWebUsuarios and ServicioWebPush, opens Home with abrirHome, and then checks the
 * screen and the server's answers. Some steps change shared state, such as
 * HomeActivity.mejorLocaliz or the application's permissions and networks.
 */
package com.example.gatsu.buddy_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.gatsu.buddy_as.model.Amigo;
import com.example.gatsu.buddy_as.serviciosweb.ServicioWebPush;
import com.example.gatsu.buddy_as.serviciosweb.ServicioWebUsuarios;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

public class HomeActivityTest extends Prueba {

    @Test
    public void muestraLosAmigosConSuEstadoActividadYFoto() throws Exception {
        String ana = registrado("ana"), beto = registrado("beto"), carla = registrado("carla");
        ServicioWebUsuarios.addAmigo(ana, beto);
        ServicioWebUsuarios.addAmigo(ana, carla);
        ServicioWebPush.notificarCambioEstado("gcm-b", beto, "ausente", null, null);
        ServicioWebPush.notificarCambioActividad("gcm-c", carla, "en clase");
        // Only beto has a photo on the server, so row 0 gets a bitmap and row 1 stays null.
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(servidor.perfiles, beto + ".jpg").toPath());

        HomeActivity home = abrirHome(ana).get();

        ListView lista = home.findViewById(R.id.listView_amigos);
        assertEquals(View.VISIBLE, lista.getVisibility());
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals(beto, fila(lista, 0, R.id.textView_nombre));
        assertEquals("ausente", fila(lista, 0, R.id.textView_estado));
        TextView estado = lista.getAdapter().getView(0, null, lista).findViewById(R.id.textView_estado);
        // 'ausente' maps to azul in BuddyAdapter.
        assertEquals(home.getResources().getColor(R.color.azul), estado.getCurrentTextColor());
        assertNotNull(((Amigo) lista.getAdapter().getItem(0)).getFotoPerfil());
        assertEquals("en clase", fila(lista, 1, R.id.textView_actividad));
        // carla never sent a status, yet her row reads 'desconectado'.
        assertEquals("desconectado", fila(lista, 1, R.id.textView_estado));
        // A null photo makes BuddyAdapter show the launcher icon.
        assertNull(((Amigo) lista.getAdapter().getItem(1)).getFotoPerfil());

        HomeActivity solo = abrirHome(registrado("solo")).get();
        // A user with no friends gets the empty-list message instead.
        assertEquals("Lista de amigos vacía", ((TextView) solo.findViewById(R.id.textView_mensaje_amigos)).getText().toString());
    }

    @Test
    public void muestraLasPeticionesRecibidasYEnviadas() {
        String ana = registrado("ana"), beto = registrado("beto"), carla = registrado("carla");
        // beto asks ana and ana asks carla, which gives ana one received and one sent request.
        ServicioWebUsuarios.pedirAmistad(beto, ana, "gcm-b");
        ServicioWebUsuarios.pedirAmistad(ana, carla, "gcm-a");

        ListView peticiones = abrirHome(ana).get().findViewById(R.id.listView_peticiones);

        assertEquals(2, peticiones.getAdapter().getCount());
        // Received rows read '<name> quiere ser tu amigo' and sent rows read 'Esperando respuesta
        // de <name>', with the request type in the status field.
        assertEquals(beto + " quiere ser tu amigo", fila(peticiones, 0, R.id.textView_nombre));
        assertEquals("recibida", fila(peticiones, 0, R.id.textView_estado));
        assertEquals("Esperando respuesta de " + carla, fila(peticiones, 1, R.id.textView_nombre));
        assertEquals("enviada", fila(peticiones, 1, R.id.textView_estado));

        // The row of the received request, reused for the sent one, can't be answered.
        View reusada = peticiones.getAdapter().getView(0, null, peticiones);
        peticiones.getAdapter().getView(1, reusada, peticiones);
        assertFalse(reusada.hasOnClickListeners());
    }

    @Test
    public void enviaUnaPeticionDeAmistadDesdeLaPestanaAgregar() {
        String ana = registrado("ana"), beto = registrado("beto");
        HomeActivity home = abrirHome(ana).get();
        EditText nombre = home.findViewById(R.id.edit_anadir_amigo);
        View enviar = home.findViewById(R.id.bt_anadir_amigo);

        // The checks run in this order: empty field, own name, unknown user, then a real one. The
        // first two answer without esperar.
        enviar.performClick();
        assertEquals("Rellena el campo usuario", ultimoMensaje());
        nombre.setText(ana);
        enviar.performClick();
        assertEquals("No puedes añadirte a tu lista de amigos.", ultimoMensaje());
        nombre.setText("nadie");
        enviar.performClick();
        esperar();
        assertEquals("Fallo enviando petición de amistad", ultimoMensaje());

        nombre.setText(beto);
        enviar.performClick();
        esperar();
        assertEquals("Petición de amistad enviada con éxito", ultimoMensaje());
        assertTrue(ServicioWebUsuarios.getPeticiones(beto).contains("{\"tipo\":\"recibida\",\"amigo\":\"" + ana + "\""));
        ListView peticiones = home.findViewById(R.id.listView_peticiones);
        // The server now holds a received request for beto from ana, and ana's list shows the sent
        // one without reopening Home.
        assertEquals("Esperando respuesta de " + beto, fila(peticiones, 0, R.id.textView_nombre));
    }

    @Test
    public void aceptaYRechazaLasPeticionesRecibidas() {
        String ana = registrado("ana"), beto = registrado("beto"), carla = registrado("carla");
        ServicioWebUsuarios.pedirAmistad(beto, ana, "gcm-b");
        ServicioWebUsuarios.pedirAmistad(carla, ana, "gcm-c");
        HomeActivity home = abrirHome(ana).get();
        ListView peticiones = home.findViewById(R.id.listView_peticiones);

        // Clicking a fresh row for request 0 opens the accept/reject dialog, and the positive
        // button accepts.
        peticiones.getAdapter().getView(0, null, peticiones).performClick();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals(beto + " es tu nuevo amigo", ultimoMensaje());
        assertTrue(ServicioWebUsuarios.getAmigosEstado(ana).contains(beto));
        ListView amigos = home.findViewById(R.id.listView_amigos);
        // Accepting adds beto to the friends list on screen as well as on the server.
        assertEquals(beto, fila(amigos, 0, R.id.textView_nombre));

        assertEquals(1, peticiones.getAdapter().getCount());
        peticiones.getAdapter().getView(0, null, peticiones).performClick();
        pulsar(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Rechazaste a " + carla, ultimoMensaje());
        // Rejecting marks carla's request 'rechazada' on the server and removes it from the list.
        assertTrue(ServicioWebUsuarios.getPeticiones(carla).contains("\"estado\":\"rechazada\""));
        assertEquals(0, peticiones.getAdapter().getCount());

        // A request already answered elsewhere: the server refuses, and the row on screen can be
        // answered again.
        String dani = registrado("dani");
        ServicioWebUsuarios.pedirAmistad(dani, ana, "gcm-d");
        // The list is loaded while dani's request is still pending, and the request is then
        // answered on the server without the screen knowing.
        home.mostrarPeticiones();
        ServicioWebUsuarios.responderAmistad(ana, dani, "rechazada", "gcm-a");
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        esperar();
        // The row taken is the one shown on screen, so its tag and progress bar can be checked
        // after the failure.
        View enPantalla = peticiones.getChildAt(0);
        enPantalla.performClick();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Oppps, hubo un fallo mandando la respuesta", ultimoMensaje());
        // After the failure the row is tagged 'parada' and its progress bar is hidden, which
        // leaves it ready to be answered again.
        assertEquals("parada", enPantalla.getTag());
        assertEquals(View.GONE, enPantalla.findViewById(R.id.progressBar_peticion).getVisibility());
    }

    /**
     * Location permission is granted on the application before Home opens, so Home can register
     * for updates.
     */
    @Test
    public void enviaLaPosicionYAusenteSinProveedores() {
        String ana = registrado("ana"), beto = registrado("beto");
        ServicioWebUsuarios.addAmigo(ana, beto);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // mejorLocaliz is static and outlives any single screen, so it is cleared before this Home
        // opens.
        HomeActivity.mejorLocaliz = null;
        abrirHome(ana);
        LocationManager localizacion = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);

        Location fijo = new Location(LocationManager.GPS_PROVIDER);
        fijo.setLatitude(40.4168);
        fijo.setLongitude(-3.7038);
        fijo.setAccuracy(10);
        fijo.setTime(System.currentTimeMillis());
        // A GPS fix with 10 m accuracy at the current time; the server then shows latitud 40.4168
        // for ana.
        shadowOf(localizacion).simulateLocation(fijo);
        esperar();
        assertTrue(ServicioWebUsuarios.mostrarLocalizacion(ana).contains("\"latitud\":\"40.4168\""));

        shadowOf(localizacion).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both the network and GPS providers off, friends see ana as 'ausente'.
        shadowOf(localizacion).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        esperar();
        assertTrue(ServicioWebUsuarios.getAmigosEstado(beto).contains("\"estado\":\"ausente\""));
    }

    @Test
    public void alSalirConfirmadoEnviaDesconectadoYTermina() {
        String ana = registrado("ana"), beto = registrado("beto");
        ServicioWebUsuarios.addAmigo(ana, beto);
        HomeActivity home = abrirHome(ana).get();
        // Opening Home already reports ana as 'conectado' to her friends.
        assertTrue(ServicioWebUsuarios.getAmigosEstado(beto).contains("\"estado\":\"conectado\""));
        // Robolectric's networks carry no type name; a device's say what they are.
        ConnectivityManager red = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : red.getAllNetworkInfo()) {
            // TYPE_WIFI networks get 'WIFI' and every other network gets 'MOBILE'.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }

        home.onBackPressed();
        assertEquals("¿Quieres salir de Buddy?", ultimoMensaje());
        pulsar(AlertDialog.BUTTON_POSITIVE);

        assertTrue(home.isFinishing());
        // Confirming the exit finishes Home and reports 'desconectado'.
        assertTrue(ServicioWebUsuarios.getAmigosEstado(beto).contains("\"estado\":\"desconectado\""));
        // Without a connected network, leaving also stops the location updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager localizacion = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        HomeActivity sinRed = abrirHome(registrado("sinred")).get();
        for (NetworkInfo info : red.getAllNetworkInfo()) {
            // Every network is marked disconnected only after sinRed opens, so only the exit path
            // sees no connection.
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // sinRed registered itself for location updates while opening.
        assertTrue(shadowOf(localizacion).getLocationUpdateListeners().contains(sinRed));
        sinRed.onBackPressed();
        pulsar(AlertDialog.BUTTON_POSITIVE);
        assertTrue(sinRed.isFinishing());
        assertFalse(shadowOf(localizacion).getLocationUpdateListeners().contains(sinRed));
    }
}
