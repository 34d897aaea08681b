/*
 * Keeps IntentService's single worker thread busy with one start intent that polls in a loop.
 * onDestroy runs on the main thread and raises the flag the loop checks, which is what ends the
 * loop.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls the server for messages every 10 seconds and broadcasts any found, until the service is
 * destroyed.
 */
public class ServicioMensajeria extends IntentService {

    /**
     * Volatile because onDestroy writes it on the main thread while the worker reads it. The loop
     * checks it only between polls, so stopping can take up to 10 seconds plus one request.
     */
    private volatile boolean detenido = false;

    public ServicioMensajeria() {
        super("Servicio de mensajería");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The starting intent must carry a "usuario" string extra.
        String usuario = intent.getExtras().getString("usuario");
        while (intent != null && !detenido) {
            List<String> mensajes = ServicioWebUsuarios.mostrarMensajes(usuario);

            // Si hay mensajes los devolvemos
            if (mensajes.size() > 0) {
                Intent i = new Intent();
                i.setAction("org.example.intentservice.intent.action.RESPUESTA_MENSAJE");
                i.addCategory(Intent.CATEGORY_DEFAULT);

                // The cast requires mostrarMensajes to return an ArrayList.
                i.putStringArrayListExtra("mensajes", (ArrayList<String>) mensajes);
                sendBroadcast(i);
            }

            // Dormimos 10 segundos
            SystemClock.sleep(10000);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        detenido = true;

        stopSelf();
    }
}
