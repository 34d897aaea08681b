/*
 * Turns a list of Amigo objects into list-view rows, one row per friend in list order. getView
 * fills in the name, activity, status, status color and photo. It then attaches a click listener
 * that starts UserMapsActivity with the friend's fields as extras. The activity supplies the
 * layout inflater, the font asset, the colors and the context that starts the map screen.
 */
package com.example.gatsu.buddy_as.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.gatsu.buddy_as.R;
import com.example.gatsu.buddy_as.UserMapsActivity;
import com.example.gatsu.buddy_as.model.Amigo;

import java.util.List;

/**
 * Lista de amigos: foto, nombre, estado en su color y actividad. Al pulsar un amigo se abre su mapa.
 */
public class BuddyAdapter extends BaseAdapter {
    private Activity activity;
    private List<Amigo> listaAmigos;

    public BuddyAdapter(Activity activity, List<Amigo> listaAmigos) {
        this.activity = activity;
        // Keeps the caller's list itself, so getCount and getItem read whatever it holds when the
        // list view asks.
        this.listaAmigos = listaAmigos;
    }

    @Override
    public int getCount() {
        return listaAmigos.size();
    }

    @Override
    public Amigo getItem(int position) {
        return listaAmigos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the texts and listener of an earlier friend, so every field
        // below is set again on each call.
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.amigo_lista, null);
        }
        final Amigo amigo = getItem(position);
        TextView textView_nombre = (TextView) view.findViewById(R.id.textView_nombre);
        TextView textView_estado = (TextView) view.findViewById(R.id.textView_estado);
        TextView textView_actividad = (TextView) view.findViewById(R.id.textView_actividad);
        ImageView imageView_foto = (ImageView) view.findViewById(R.id.imageView_foto);

        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoTTF/Roboto-Light.ttf");
        textView_nombre.setTypeface(myTypeface);
        textView_actividad.setTypeface(myTypeface);

        textView_nombre.setText(amigo.getNombre());
        textView_actividad.setText(amigo.getActividad());
        textView_estado.setText(amigo.getEstado());
        // mismos colores que el mapa del amigo
        if ("desconectado".equals(amigo.getEstado())) {
            textView_estado.setTextColor(activity.getResources().getColor(R.color.rojo));
        } else if ("ausente".equals(amigo.getEstado())) {
            textView_estado.setTextColor(activity.getResources().getColor(R.color.azul));
        } else {
            // This branch is reached for 'conectado' and for any other value, null included,
            // because equals is called on the literal. HomeActivityTest expects azul for
            // 'ausente'.
            textView_estado.setTextColor(activity.getResources().getColor(R.color.verde_conectado));
        }
        if (amigo.getFotoPerfil() != null) {
            imageView_foto.setImageBitmap(amigo.getFotoPerfil());
        } else {
            imageView_foto.setImageResource(R.drawable.ic_launcher);
        }

        // A new listener on each bind replaces the recycled row's old one and captures this
        // position's Amigo.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, UserMapsActivity.class);
                intent.putExtra("amigo", amigo.getNombre());
                intent.putExtra("actividad", amigo.getActividad());
                intent.putExtra("estado", amigo.getEstado());
                intent.putExtra("foto", amigo.getFotoPerfil());
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
