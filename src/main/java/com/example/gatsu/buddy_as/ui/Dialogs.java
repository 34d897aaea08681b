/*
 * Static helpers that build and show alert dialogs for messages, confirmations, Wi-Fi activation
 * and leaving Home, plus one progress dialog for background tasks. The progress dialog is the only
 * shared state. showWait stores it in a static field, and closeWait dismisses and clears it, so
 * the end of each waited task is expected to call closeWait. Confirmation dialogs pass the user's
 * choice back through ListenerConfirmationDialog, either through the activity itself or through a
 * listener passed in.
 */
package com.example.gatsu.buddy_as.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;

import com.example.gatsu.buddy_as.Constantes;
import com.example.gatsu.buddy_as.HomeActivity;
import com.example.gatsu.buddy_as.Utilidades;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerConfirmationDialog;

/**
 * Cuadros de diálogo comunes de la aplicación: mensajes, espera, confirmaciones y salida.
 */
public class Dialogs {

    // Diálogo de espera en curso; solo se muestra uno a la vez
    private static ProgressDialog dialogoEspera;

    /**
     * The Aceptar button has no listener, so it only dismisses the dialog.
     */
    public static void showMessage(Activity activity, String mensaje) {
        new AlertDialog.Builder(activity)
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    // Muestra el diálogo de espera; si el usuario lo cancela se cancela la tarea
    public static void showWait(Activity activity, final AsyncTask tarea) {
        // Any earlier wait dialog is dismissed first, so the static field never drops a dialog
        // that is still showing.
        closeWait();
        dialogoEspera = new ProgressDialog(activity);
        dialogoEspera.setMessage(Constantes.MSJ_OPERACION);
        dialogoEspera.setCancelable(true);
        dialogoEspera.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Pressing back cancels the dialog, and cancel(true) also asks for the task's
                // thread to be interrupted if the task is running.
                tarea.cancel(true);
            }
        });
        dialogoEspera.show();
    }

    public static void closeWait() {
        if (dialogoEspera != null) {
            dialogoEspera.dismiss();
            // Clearing the field makes a second closeWait call a no-op.
            dialogoEspera = null;
        }
    }

    public static void muestraDialogActivarWifi(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("No hay conexión a internet.\n¿Quieres activar la wifi?")
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utilidades.activarWifi(activity);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    // La actividad debe implementar ListenerConfirmationDialog: sí llama a onConfirm, no a onCancel
    public static void showConfirmationMessage(Activity activity, String mensaje, final Object datos) {
        // The cast runs before the dialog is built, so an activity that does not implement the
        // interface throws ClassCastException at once rather than on a click.
        final ListenerConfirmationDialog listener = (ListenerConfirmationDialog) activity;
        new AlertDialog.Builder(activity)
                .setMessage(mensaje)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(datos);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(datos);
                    }
                })
                .show();
    }

    // Aceptar o rechazar una petición recibida: el listener recibe la fila y el amigo
    public static void showConfirmacionAmistad(final ListenerConfirmationDialog listener, String mensaje,
                                               final View fila, final String amigo) {
        // Takes its context from the row, so no Activity argument is needed. The row is handed
        // back so the listener can update that same row.
        new AlertDialog.Builder(fila.getContext())
                .setMessage(mensaje)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(fila, amigo);
                    }
                })
                .setNegativeButton("Rechazar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel(fila, amigo);
                    }
                })
                .show();
    }

    public static void showExit(final HomeActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("¿Quieres salir de Buddy?")
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only Sí calls onExit; No has no listener and just closes the dialog.
                        activity.onExit();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
