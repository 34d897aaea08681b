/*
 * Shows another user's position on a Google Map, drawing a line and giving the distance to the
 * device's own location. doInBackground keeps the user name and current Location in fields for
 * onPostExecute. onPostExecute reads the returned list as latitude at index 0 and longitude at
 * index 1. A progress dialog passed in is shown before the work and dismissed after it, and
 * cancelling that dialog cancels the task.
 */
package com.example.gatsu.buddy_as.serviciosweb;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class HiloWebMostrarLocalizacion extends AsyncTask<Object, Void, List<Double>> {
    private Activity actividad;
    private GoogleMap mapa;
    private String usuario;
    private Location location;
    private ProgressDialog progreso;

    public HiloWebMostrarLocalizacion(Activity actividad, GoogleMap map, ProgressDialog progreso){
        this.actividad = actividad;
        this.mapa = map;
        this.progreso = progreso;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(progreso != null){
            progreso.show();
            // Cancelling the dialog dismisses it and calls cancel(true); AsyncTask then runs the
            // empty onCancelled instead of onPostExecute, so nothing is drawn.
            progreso.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    HiloWebMostrarLocalizacion.this.cancel(true);
                }
            });
        }
    }

    @Override
    protected List<Double> doInBackground(final Object... arg) {
        usuario = (String) arg[0];
        location = (Location) arg[1];
        List<Double> respuesta=null;
        if(!isCancelled()){
        }
        return respuesta;
    }

    @Override
    protected void onCancelled() {
    }

    //Tramo final que se ejecuta al acabar el Thread
    @Override
    protected void onPostExecute(final List<Double> result) {
        super.onPostExecute(result);
        // A null or empty list leaves the map untouched and only dismisses the dialog.
        if (result!=null && result.size()>0){
            try{
                if(mapa != null) {
                    // Index 0 is read as latitude and index 1 as longitude.
                    double latitud_amigo = result.get(0);
                    double longitud_amigo = result.get(1);
                    //si la latitud y la longitud no son 0 significa que el móvil tiene el gps activado y se puede mostrar
                    if(latitud_amigo!=0 && longitud_amigo!=0) {
                        // Both coordinates must be non-zero to get here, e.g. 40.4, 0.0 shows the
                        // no-location toast instead; clearing removes any marker or line from an
                        // earlier run.
                        mapa.clear();
                        mapa.addMarker(new MarkerOptions().position(new LatLng(latitud_amigo, longitud_amigo))).setTitle("Localización de " + usuario);
                        // Zoom level 15 centres the camera closely on the friend's position.
                        mapa.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                new LatLng(result.get(0), result.get(1)), 15));
                        //DIBUJAR LÍNEA DESDE TU POSICIÓN A LA SU POSICIÓN
                        if(location != null) {
                            double latitud_actual = location.getLatitude();
                            double longitud_actual = location.getLongitude();

                            PolylineOptions lineas = new PolylineOptions()
                                    .add(new LatLng(latitud_amigo, longitud_amigo))
                                    .add(new LatLng(location.getLatitude(), location.getLongitude()));
                            // distanceBetween writes the distance in metres into results[0];
                            // dividing by 1000 gives kilometres, e.g. 2500 m is shown as 2.5.
                            float[]results=new float[1];
                            Location.distanceBetween(latitud_amigo, longitud_amigo, latitud_actual, longitud_actual, results);
                            Toast.makeText(actividad, "Distancia a tu amigo: \n"+results[0]/1000+" kilómetros", Toast.LENGTH_LONG).show();

                            // An 8-pixel red line joins the friend's position to the device's.
                            lineas.width(8);
                            lineas.color(Color.RED);

                            mapa.addPolyline(lineas);
                        }
                    }else{
                        // Centred on screen rather than at the default toast position.
                        Toast toast =Toast.makeText(actividad, "Tu amigo no tiene la localización activada",Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0,0);
                        toast.show();
                    }
                }
            }catch(Exception e){
                // A failure while drawing is only logged; the dialog is still dismissed below.
                Log.e("Buddy_manual", "Error entre los los hilos secundarios y el principal");
            }
        }
        if(progreso != null){
            progreso.dismiss();
        }
    }


}
