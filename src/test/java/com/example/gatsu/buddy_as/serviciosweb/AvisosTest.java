/*
 * Tests of GCM notices and messages reaching the user. A broadcast goes to the app's receiver,
 * which starts GcmIntentService, and the test then runs that service by hand. Notices change
 * Home's lists, or post notifications while Home is paused, and they are forwarded to an open map
 * screen. A second test starts ServicioMensajeria on its own thread and waits until its polling
 * posts a notification. Started activities and services are read back from the application's
 * shadow, so each step clears or drains them first.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.example.gatsu.buddy_as.HomeActivity;
import com.example.gatsu.buddy_as.Prueba;
import com.example.gatsu.buddy_as.R;
import com.example.gatsu.buddy_as.UserMapsActivity;
import com.example.gatsu.buddy_as.model.Amigo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

public class AvisosTest extends Prueba {
    private final Application app = RuntimeEnvironment.getApplication();

    /** GCM delivers a notice; the receiver hands it to GcmIntentService, which the host then runs. */
    private void entregarAvisoGcm(Intent aviso) {
        // Earlier services are cleared so that the next started service is the one this broadcast
        // caused.
        shadowOf(app).clearStartedServices();
        // The GCM receive action lets the broadcast reach the app's receiver; the notice's fields
        // travel as extras.
        app.sendBroadcast(aviso.setAction("com.google.android.c2dm.intent.RECEIVE"));
        esperar();
        // Robolectric records services that are started but does not run them, so the service is
        // built here and onHandleIntent is called directly on the test thread.
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, servicio).create().get().onHandleIntent(servicio);
    }

    /** The screens the service started, each singleTop and on top, get their intents. */
    private void repartir(ActivityController<HomeActivity> home, ActivityController<UserMapsActivity> mapa) {
        // Drains every activity the service started. newIntent stands for singleTop delivery to a
        // screen that is already open; any intent not meant for Home goes to the map.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            if (intent.getComponent().getClassName().equals(HomeActivity.class.getName())) {
                home.newIntent(intent);
            } else {
                mapa.newIntent(intent);
            }
        }
    }

    private List<Notification> notificaciones() {
        // The shadow NotificationManager lists the notifications that have been posted; a replaced
        // notice keeps a single entry.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void losAvisosGcmLleganAHomeOANotificacionesSiEstaEnPausa() throws Exception {
        // Only beto is ana's friend, so row 0 of Home's friend list is beto; carla and dani take
        // part only as senders of requests.
        String ana = registrado("ana"), beto = registrado("beto"), carla = registrado("carla"), dani = registrado("dani");
        ServicioWebUsuarios.addAmigo(ana, beto);
        // Beto's profile photo is put in the server's profile folder before Home loads his row.
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(servidor.perfiles, beto + ".jpg").toPath());
        ActivityController<HomeActivity> home = abrirHome(ana);
        // Clearing the activities that abrirHome started means the next started activity comes
        // from the notice.
        shadowOf(app).clearNextStartedActivities();

        entregarAvisoGcm(new Intent().putExtra("tipo", "estado").putExtra("nombre", beto).putExtra("estado", "ausente"));
        Intent alHome = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), alHome.getComponent().getClassName());
        home.newIntent(alHome);
        ListView amigos = home.get().findViewById(R.id.listView_amigos);
        assertEquals("ausente", fila(amigos, 0, R.id.textView_estado));

        // With Home paused, the next notices become notifications instead of being delivered to
        // Home.
        home.pause();
        entregarAvisoGcm(new Intent().putExtra("tipo", "peticion").putExtra("usuarioDirigido", ana).putExtra("nombre", carla));
        assertEquals(carla + " desea ser tu amigo", notificaciones().get(0).extras.getString(Notification.EXTRA_TEXT));
        // A second request replaces the notice; tapping it opens the newer one.
        entregarAvisoGcm(new Intent().putExtra("tipo", "peticion").putExtra("usuarioDirigido", ana).putExtra("nombre", dani));
        assertEquals(dani, shadowOf(notificaciones().get(0).contentIntent).getSavedIntent().getStringExtra("amigo"));
        // A new activity of a friend brings the friend's photo on resume, and only then.
        entregarAvisoGcm(new Intent().putExtra("tipo", "actividad").putExtra("amigo", beto).putExtra("actividad", "en casa"));
        // Resuming Home reloads its lists, so the request that was only notified now appears as a
        // row.
        home.resume();
        esperar();
        ListView peticiones = home.get().findViewById(R.id.listView_peticiones);
        assertEquals(carla + " quiere ser tu amigo", fila(peticiones, 0, R.id.textView_nombre));
        // A smaller 30-by-20 image is written next; if a plain resume fetched the photo again,
        // this width would change.
        assertEquals(48, ((Amigo) amigos.getAdapter().getItem(0)).getFotoPerfil().getWidth());
        try (FileOutputStream foto = new FileOutputStream(new File(servidor.perfiles, beto + ".jpg"))) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, foto);
        }
        home.pause().resume();
        esperar();
        assertEquals(48, ((Amigo) amigos.getAdapter().getItem(0)).getFotoPerfil().getWidth());
    }

    @Test
    public void unAvisoDeActividadLlegaAHomeYAlMapaAbierto() {
        // Beto is added first and is expected in row 0, so clicking that row opens the map for
        // beto.
        String ana = registrado("ana"), beto = registrado("beto"), carla = registrado("carla");
        ServicioWebUsuarios.addAmigo(ana, beto);
        ServicioWebUsuarios.addAmigo(ana, carla);
        ActivityController<HomeActivity> home = abrirHome(ana);
        ListView amigos = home.get().findViewById(R.id.listView_amigos);
        amigos.getAdapter().getView(0, null, amigos).performClick();
        // The map is built from the intent that the row click started.
        ActivityController<UserMapsActivity> mapa = Robolectric.buildActivity(UserMapsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();

        entregarAvisoGcm(new Intent().putExtra("tipo", "actividad").putExtra("amigo", beto)
                .putExtra("actividad", "comiendo").putExtra("fecha", "2026-12-18 12:00:00"));
        repartir(home, mapa);
        // A notice about another friend leaves the map's friend as it was.
        entregarAvisoGcm(new Intent().putExtra("tipo", "actividad").putExtra("amigo", carla)
                .putExtra("actividad", "durmiendo").putExtra("fecha", "2026-12-18 13:00:00"));
        repartir(home, mapa);
        mapa.pause();

        // Carla's later notice went to her own row, so row 0 still shows beto's activity.
        assertEquals("comiendo", fila(amigos, 0, R.id.textView_actividad));
        assertEquals("comiendo", ((TextView) mapa.get().findViewById(R.id.textView_actividad)).getText().toString());
        assertEquals("2026-12-18 12:00:00", ((TextView) mapa.get().findViewById(R.id.textView_fecha)).getText().toString());
    }

    @Test
    public void unMensajeGuardadoEnElServidorAcabaEnNotificacion() throws Exception {
        String ana = registrado("ana"), beto = registrado("beto");
        // The message is on the server before Home opens, so the first poll can find it.
        ServicioWebUsuarios.escribirMensaje(beto, ana, "hola");
        // Clearing lets the next started service be the one Home starts.
        shadowOf(app).clearStartedServices();
        abrirHome(ana);

        // The host runs the service Home started; it polls until it is stopped.
        final Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(ServicioMensajeria.class.getName(), servicio.getComponent().getClassName());
        final ServicioMensajeria mensajeria = Robolectric.buildIntentService(ServicioMensajeria.class, servicio).create().get();
        // onHandleIntent keeps polling until the service is destroyed, so it runs on its own
        // daemon thread. The test thread stays free to idle the looper, and a hang cannot keep the
        // JVM alive.
        Thread hilo = new Thread(() -> mensajeria.onHandleIntent(servicio));
        hilo.setDaemon(true);
        hilo.start();
        // The loop waits at most 200 rounds of 25 ms, about 5 seconds, and idles the main looper
        // each round so that work posted to it can run.
        for (int i = 0; i < 200 && notificaciones().isEmpty(); i++) {
            Thread.sleep(25);
            esperar();
        }
        assertTrue(notificaciones().get(0).extras.getString(Notification.EXTRA_TEXT).contains(beto + ": hola"));
        // Stopping the service ends its polling.
        mensajeria.onDestroy();
        // The join is bounded at 5000 ms, so a service that does not stop fails the assertion
        // below instead of hanging the test.
        hilo.join(5000);
        assertFalse(hilo.isAlive());
    }
}
