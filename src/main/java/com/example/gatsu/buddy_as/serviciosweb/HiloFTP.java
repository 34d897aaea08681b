/*
 * Runs one FTP transfer for a profile photo off the UI thread. It either uploads a local file and
 * then reports the user's activity to the web service, or downloads the photo named after the user
 * into a local path. Callers pass six arguments in a fixed order: operation, user, activity,
 * device id, local path and remote-name path. onPreExecute shows a wait dialog, doInBackground
 * always returns a Boolean, and onPostExecute closes the dialog and hands the operation and that
 * Boolean to the listener.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.example.gatsu.buddy_as.Utilidades;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.Dialogs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Hilo para enviar o descargar fotos via FTP
 */
public class HiloFTP extends AsyncTask<Object, Void, Object> {
    private ListenerResponseWeb listenerResponseWeb;
    private String servidorFTP = "ftp.servidor.example";
    private String usuarioFTP = "FTP_USER_PLACEHOLDER";
    private String passwdFTP = "FTP_PASSWORD_PLACEHOLDER";
    private Activity activity;
    /**
     * Set from arg[0] in doInBackground and read back in onPostExecute, so the listener learns
     * which operation finished; each instance therefore serves a single run.
     */
    private TipoOperacion OPERACION;
    private String rutaLocalFichero;
    /**
     * Only its last path segment is used, as the remote file name on upload; e.g.
     * "/sdcard/x/ana.jpg" is stored as "ana.jpg" in the server's working directory.
     */
    private String rutaLocalFicheroRemoto;
    private static final String rutaRelativaPerfiles = "/perfiles/";


    public HiloFTP(final Activity activity, ListenerResponseWeb listenerResponseWeb) {
        this.activity = activity;
        this.listenerResponseWeb = listenerResponseWeb;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Dialogs.showWait(activity, this);
    }

    @Override
    protected Object doInBackground(Object... arg) {
        FTPClient ftpClient = new FTPClient();
        boolean result = true;
        Object retorno;
        // Arguments are read by position and cast without checks, so a shorter array or a wrong
        // type throws before any connection is made.
        OPERACION = (TipoOperacion) arg[0];
        String usuario = (String) arg[1];
        String actividad = (String) arg[2];
        String iddevice = (String) arg[3];
        rutaLocalFichero = (String) arg[4];
        rutaLocalFicheroRemoto = (String) arg[5];

        // Any operation other than PUSH_FOTO takes the download branch below.
        if (OPERACION==TipoOperacion.PUSH_FOTO) {
            // With no local file the FTP step is skipped and result stays true, so only the
            // activity update below can make the task fail.
            if (rutaLocalFichero != null) {
                try {
                    ftpClient.connect(servidorFTP, 21);
                    ftpClient.login(usuarioFTP, passwdFTP);
                    ftpClient.sendCommand("QUOTE SITE NAMEFMT 1");


                    // After connection attempt, you should check the reply code to verify
                    // success.
                    ftpClient.changeWorkingDirectory(".");
                    // The code read here belongs to the last command sent, changeWorkingDirectory;
                    // a non-2xx code disconnects at once and returns false, bypassing the activity
                    // update.
                    int reply = ftpClient.getReplyCode();

                    if (!FTPReply.isPositiveCompletion(reply)) {
                        ftpClient.disconnect();
                        return false;
                    } else {
                        String response = ftpClient.getReplyString();
                        // The upload runs only when the reply text contains 250, the FTP code for
                        // a completed file action such as this directory change.
                        if (response.contains("250")) {

                            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                            BufferedInputStream buffIn = new BufferedInputStream(new FileInputStream(rutaLocalFichero));
                            // Passive mode has the client open the data connection, so it is set
                            // before storeFile opens one.
                            ftpClient.enterLocalPassiveMode();

                            File myFile = new File(rutaLocalFicheroRemoto);
                            String Picture_File_name = myFile.getName();
                            // storeFile's boolean becomes the result; a transfer the server
                            // refuses gives false.
                            result = ftpClient.storeFile(Picture_File_name, buffIn);
                            buffIn.close();

                            ftpClient.logout();
                            ftpClient.disconnect();
                        }
                    }
                } catch (SocketException ex) {
                    // Any socket, host-lookup or I/O failure marks the task failed; a connection
                    // left open is closed by the check after both branches.
                    Log.e("FTP Socket Fail: ", ex.getStackTrace().toString());
                    result = false;
                } catch (UnknownHostException uhex) {
                    Log.e("FTP UnknowHost Fail: ", uhex.getStackTrace().toString());
                    result = false;
                } catch (IOException ioex) {
                    Log.e("FTP IOException Fail: ", ioex.getStackTrace().toString());
                    result = false;
                }
            }

            // The activity update runs even after a failed upload; any reply other than "OK" also
            // makes result false, and only "OK" saves the activity locally.
            if (actividad!=null){
                String resultUpdateActividad = ServicioWebPush.notificarCambioActividad(iddevice, usuario, actividad);
                //Guardar la última actividad del usuario
                if(resultUpdateActividad.equals("OK")){
                    Utilidades.guardarActividad(activity, actividad);
                }else{
                    result=false;
                }
            }
            retorno = result;
        }else { //SI LA OPERACION ES DE DESCARGA DE UNA FOTO DEL SERVIDOR
                // The local file is opened, creating or truncating it, before connecting; mkdir
                // creates only the immediate parent directory if it is missing.
                File photo = new File(rutaLocalFichero);
                File parentDir = photo.getParentFile();
                if(!parentDir.exists()) {
                    parentDir.mkdir();
                }
                OutputStream bufferSalida = null;

                try {
                    bufferSalida = new BufferedOutputStream(new FileOutputStream(photo));
                    ftpClient.connect(servidorFTP, 21);
                    ftpClient.login(usuarioFTP, passwdFTP);
                    ftpClient.enterLocalPassiveMode();
                    ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                    // The remote file is named after the user, e.g. user "ana" fetches "ana.jpg",
                    // and retrieveFile's boolean becomes the result.
                    retorno = ftpClient.retrieveFile(usuario+".jpg", bufferSalida);
                } catch (Exception e) {
                    e.printStackTrace();
                    retorno = false;
                } finally {
                    // Closed on every path so the bytes written so far are flushed to disk.
                    if (bufferSalida != null) {
                        try {
                            bufferSalida.close();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            }
                            }
                    }
        }

        // Una conexión que quedó abierta por un fallo o una respuesta inesperada se cierra aquí
        if (ftpClient.isConnected()) {
            try {
                ftpClient.disconnect();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        return retorno;
    }

    //Tramo final que se ejecuta al acabar el Thread
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        Dialogs.closeWait();

        // Runs on the UI thread, so the listener may touch views directly.
        listenerResponseWeb.responseWeb(OPERACION, result);
    }


}
