/*
 * Fills a list with friendship requests, reusing or inflating peticion_lista rows and binding a
 * name line and a status line for each Peticion. Received requests get a yellow status and a click
 * that opens an acceptance dialog through Dialogs, passing the row and the friend's name. Sent
 * requests are coloured by their estado string. The hosting activity must implement
 * ListenerConfirmationDialog, because the click handler casts it to that type.
 */
package com.example.gatsu.buddy_as.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.gatsu.buddy_as.R;
import com.example.gatsu.buddy_as.model.Peticion;
import com.example.gatsu.buddy_as.model.TipoPeticion;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerConfirmationDialog;

import java.util.List;

public class PeticionesAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * The list is kept by reference, not copied, so getCount and getItem always read its current
     * contents.
     */
    private List<Peticion> listaPeticiones;

    public PeticionesAdapter(Activity activity, List<Peticion> listaPeticiones) {
        this.activity = activity;
        this.listaPeticiones = listaPeticiones;
    }

    @Override
    public int getCount() {
        return listaPeticiones.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public Peticion getItem(int position) {
        return listaPeticiones.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.peticion_lista, null);
        }
        final Peticion peticion = getItem(position);
        final String amigo = peticion.getNombre();
        TipoPeticion tipoPeticion = peticion.getPeticion();
        String estado = peticion.getEstado();
        TextView textView_nombre=(TextView)view.findViewById(R.id.textView_nombre);
        TextView textView_estado=(TextView)view.findViewById(R.id.textView_estado);

        // The typeface is loaded from assets on every getView call, including calls that reuse a
        // row.
        Typeface myTypeface=Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoTTF/Roboto-Light.ttf");
        textView_nombre.setTypeface(myTypeface);
        textView_estado.setTypeface(myTypeface);

        // The final copy lets the anonymous listener read this row's tag when it is clicked.
        final View copia_peticion=view;
        if(tipoPeticion==TipoPeticion.RECIBIDA){
            textView_estado.setText(TipoPeticion.RECIBIDA.toString().toLowerCase());
            textView_estado.setTextColor(activity.getResources().getColor(R.color.amarillo));
            ((ProgressBar)view.findViewById(R.id.progressBar_peticion)).setVisibility(View.GONE);
            textView_estado.setVisibility(View.VISIBLE);
            textView_nombre.setText(amigo+" quiere ser tu amigo");
            // The tag gates the click: any value other than "respondiendo", such as this "parada",
            // lets the dialog open.
            view.setTag("parada");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the activity does not implement ListenerConfirmationDialog, this cast
                    // throws ClassCastException on click.
                    if(!copia_peticion.getTag().equals("respondiendo"))
                        Dialogs.showConfirmacionAmistad((ListenerConfirmationDialog)activity, "¿Quiéres aceptar la petición de amistad de "+amigo+"?",
                                copia_peticion, amigo);
                }
            });
        }else{
            // A sent request can't be answered: a reused row loses the click and the progress bar
            // of the received request it showed before.
            view.setOnClickListener(null);
            ((ProgressBar)view.findViewById(R.id.progressBar_peticion)).setVisibility(View.GONE);
            textView_estado.setVisibility(View.VISIBLE);
            // When estado is null, no text is set here, so the row keeps whatever a reused view
            // held.
            if(estado!=null){
                if(estado.equals("pendiente")){
                    // A pending sent request shows the ENVIADA label in blue rather than the raw
                    // estado text.
                    textView_estado.setText(TipoPeticion.ENVIADA.toString().toLowerCase());
                    textView_estado.setTextColor(activity.getResources().getColor(R.color.azul));
                    textView_nombre.setText("Esperando respuesta de "+amigo);
                }else{
                    if(estado.equals("rechazada")){
                        textView_estado.setText("rechazada");
                        textView_nombre.setText("Petición enviada a "+amigo);
                        textView_estado.setTextColor(activity.getResources().getColor(R.color.rojo));
                    }else{
                        textView_estado.setText("aceptada");
                        textView_estado.setTextColor(activity.getResources().getColor(R.color.verde_conectado));
                        textView_nombre.setText("Petición enviada a "+amigo);
                    }
                }
            }
        }
        return view;
    }
}
