package com.example.gatsu.buddy_as;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.gatsu.buddy_as.serviciosweb.HiloWebShowWait;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.Dialogs;

public class AddAmigos extends Activity implements ListenerResponseWeb {

    private EditText edit_anadir_amigo;
    private String amigo;
    private String usuario;
    private HiloWebShowWait hiloWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_layout);

        edit_anadir_amigo = (EditText) findViewById(R.id.edit_anadir_amigo);
        Button bt_anadir_amigo = (Button) findViewById(R.id.bt_anadir_amigo);
        bt_anadir_amigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAmigo();
            }
        });

        usuario = getIntent().getExtras().getString("usuario");
    }


    public void addAmigo() {
        amigo = edit_anadir_amigo.getText().toString();
        if (amigo.compareTo("") == 0) {
            Dialogs.showMessage(this, "Rellena el campo usuario");

        } else {
            if(amigo.compareTo(usuario) == 0){
                Dialogs.showMessage(this, "No puedes añadirte a tu lista de amigos.");

            }else { // Todo correcto, se añade el usuario.
                // Se llama a un hilo para realizar la operación de añadir el usuario
                hiloWeb = new HiloWebShowWait(this, this);
                hiloWeb.execute(TipoOperacion.ADD_AMIGO, usuario, amigo);
            }
        }
    }

    // Método a implementar del listener recogiendo la información del servicio web
    // Devuelve el resultado de la petición hecha al servidor web
    @Override
    public void responseWeb(Object... arg) {

        // El primer parámetro que se recibe es siempre el tipo de operación
        TipoOperacion operacion = (TipoOperacion) arg[0];

        String result = (String) arg[1];

        // Si se todo ha ido bien se va a la pantalla de HOME y se actualiza el mapa (agregando el nuevo amigo e actualizando localización amigo)
        if (result.equals("OK")) {
            // Se indica a HOME que se actualize la posición del amigo que se acaba de agregar
            // Se lanza de nuevo la actividad HOME
            Intent intentHome = new Intent(this, HomeActivity.class);
            intentHome.putExtra("isAddAmigo",true);
            startActivity(intentHome);
            finish();

        } else {
            Dialogs.showMessage(this, "Fallo añadiendo al usuario");

        }
    }
}
