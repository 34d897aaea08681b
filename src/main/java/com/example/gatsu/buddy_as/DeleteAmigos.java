package com.example.gatsu.buddy_as;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.example.gatsu.buddy_as.serviciosweb.HiloWebShowWait;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerConfirmationDialog;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.Dialogs;

import java.util.ArrayList;
import java.util.List;

public class DeleteAmigos extends ListActivity implements ListenerConfirmationDialog, ListenerResponseWeb {

    private String usuario;
    private List<String> listaNombreAmigos;
    private List<String> listaAmigosEliminados;
    private ListView listView;
    private HiloWebShowWait hiloWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.delete_layout);

        // Se recoge la lista de amigos y se muestra
        Bundle extras = getIntent().getExtras();
        listaNombreAmigos = extras.getStringArrayList("listaAmigos");

        Button bt_delete = (Button) findViewById(R.id.bt_delete);
        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preguntarDeleteAmigos();
            }
        });

        usuario = extras.getString("usuario");

        listView = (ListView) findViewById(android.R.id.list);
        ArrayAdapter<String> adaptador = null;
        if (listaNombreAmigos != null) {

            if (listaNombreAmigos.size() > 0) {

                adaptador = new ArrayAdapter<>(this, android.R.layout.select_dialog_multichoice, listaNombreAmigos);
                bt_delete.setEnabled(true);

            } else {
                listaNombreAmigos.add("No hay amigos en tu lista");
                adaptador = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listaNombreAmigos);
            }

            listView.setAdapter(adaptador);

        } else { // No se pudo recuperar la lista de amigos
            listaNombreAmigos = new ArrayList<>();
            listaNombreAmigos.add("Fallo al cargar la lista de amigos");
            listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listaNombreAmigos));

        }
    }

    @Override
    public void onConfirm(Object... arg) {
        deleteAmigos();
    }

    @Override
    public void onCancel(Object... arg) {

    }

    public void preguntarDeleteAmigos() {
        Dialogs.showConfirmationMessage(this, "¿Deseas eliminar al usuario?", null);
    }

    public void deleteAmigos() {
        String nombres_amigos_eliminar = "";

        if (listView.getCount() > 0) {
            listaAmigosEliminados = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();

            for (int i = 0; i < checked.size(); i++) {
                // Item position in adapter
                int pos = checked.keyAt(i);
                if (checked.valueAt(i)) {
                    nombres_amigos_eliminar += "'" + listView.getAdapter().getItem(pos) + "',";
                    listaAmigosEliminados.add((String) listView.getAdapter().getItem(pos));
                }
            }

            // Quitamos la última coma
            if (!nombres_amigos_eliminar.equals("")) {
                nombres_amigos_eliminar = nombres_amigos_eliminar.substring(0, nombres_amigos_eliminar.length() - 1);

                // Se llama a un hilo para realizar la operación de eliminar amigos
                hiloWeb = new HiloWebShowWait(this, this);
                hiloWeb.execute(TipoOperacion.QUITAR_AMIGOS, usuario, nombres_amigos_eliminar);

            }
        }
    }

    // Método a implementar del listener recogiendo la información del servicio web
    // Devuelve el resultado de la petición hecha al servidor web.
    @Override
    public void responseWeb(Object... arg) {

        // El primer parámetro que se recibe es siempre el tipo de operación
        TipoOperacion operacion = (TipoOperacion) arg[0];

        String result = (String) arg[1];

        // Si se todo ha ido bien se va al home y se actualiza el mapa
        if (result.equals("OK")) {
            Toast.makeText(this, "Amigos eliminados", Toast.LENGTH_LONG).show();
            // Se indica a HOME que se actulize la posición del amigo que se acaba de eliminar
            // Se lanza de nuevo la actividad HOME
            Intent intentHome = new Intent(this, HomeActivity.class);
            intentHome.putStringArrayListExtra("listaAmigosEliminados", (ArrayList<String>) listaAmigosEliminados);
            startActivity(intentHome);
            finish();

        } else {
            Dialogs.showMessage(this, "No se pudo eliminar a tus amigos");
        }
    }
}
