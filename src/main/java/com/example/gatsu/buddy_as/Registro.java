/*
 * Registers a new user. It collects a name, a password typed twice and an email, checks them
 * locally in a fixed order, and only then sends REGISTRA_USUARIO through HiloWebShowWait when a
 * connection exists. The server answer comes back to responseWeb, which closes the screen on "OK"
 * and otherwise shows the matching error dialog.
 */
package com.example.gatsu.buddy_as;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.gatsu.buddy_as.serviciosweb.HiloWebShowWait;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.Dialogs;

public class Registro extends Activity implements ListenerResponseWeb {
    private EditText edit_usuario;
    private EditText edit_passw;
    private EditText edit_passw2;
    private EditText edit_correo;
    /**
     * Web task that runs the registration request and reports back through responseWeb.
     */
    private HiloWebShowWait hiloWeb;
    private String nombre = "";
    private String passw = "";
    private String passw2 = "";
    private String correo = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_layout);
        edit_usuario = (EditText) findViewById(R.id.edit_reg_usuario);
        edit_passw   = (EditText) findViewById(R.id.edit_reg_passw);
        edit_passw2   = (EditText) findViewById(R.id.edit_reg_passw2);
        edit_correo   = (EditText) findViewById(R.id.edit_correo);

        Button bt_registro = (Button )findViewById(R.id.bt_reg_registro) ;

        TextView textView_titulo = (TextView) findViewById(R.id.textView_titulo);
        TextView text_reg_usuario = (TextView) findViewById(R.id.text_reg_usuario);
        TextView text_reg_passw = (TextView) findViewById(R.id.text_reg_passw);
        TextView text_reg_passw2 = (TextView) findViewById(R.id.text_reg_passw2);

        TextView text_correo = (TextView) findViewById(R.id.text_correo);



        // One font loaded from the app's assets is applied to every label and to the button.
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoTTF/Roboto-Light.ttf");
        textView_titulo.setTypeface(myTypeface);
        text_reg_usuario.setTypeface(myTypeface);
        text_reg_passw.setTypeface(myTypeface);
        text_reg_passw2.setTypeface(myTypeface);
        text_correo.setTypeface(myTypeface);
        bt_registro.setTypeface(myTypeface);



        bt_registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comprobarNombres();
            }
        });

    }

    /**
     * The rules are checked in order and only the first failure is shown: name under 5 characters,
     * password under 5, empty email, then passwords that differ. For example, name "abcd" gives
     * the name message even if the passwords also differ.
     */
    public void comprobarNombres() {
        nombre = edit_usuario.getText().toString();
        passw = edit_passw.getText().toString();
        passw2 = edit_passw2.getText().toString();
        correo   = edit_correo.getText().toString();
        if (nombre.length() < 5) {

            Dialogs.showMessage(this,"Fallo de Registro: \nEl nombre de usuario debe tener una longitud de al menos 5 símbolos");

        } else if (passw.length() < 5)
            Dialogs.showMessage(this,"Fallo de Registro: \nLa contraseña de usuario debe tener una longitud de al menos 5 símbolos");
        else if(correo.equals(""))
            Dialogs.showMessage(this,"Fallo de Registro: \nDebes de introducir un correo electrónico.");
        else if (passw.compareTo(passw2) != 0)
            Dialogs.showMessage(this,"Fallo de Registro: \nLas contraseñas no son iguales");
        else if (passw.compareTo("") != 0 && passw2.compareTo("") != 0) { // envío
            // Without a connection only the Wi-Fi dialog is shown and no request is made.
            if (!Utilidades.checkInternetConnection(this)) {
                Dialogs.muestraDialogActivarWifi(this);
            } else {
                hiloWeb = new HiloWebShowWait(this, this);
                // Arguments after the operation are sent in the order name, password, email.
                hiloWeb.execute(TipoOperacion.REGISTRA_USUARIO, nombre, passw, correo);
            }

        } else
            Dialogs.showMessage(this,"Fallo de Registro: \nIntroduce las 2 contraseñas");

    }

    @Override
    public void responseWeb(Object... params) {

        TipoOperacion operacion = (TipoOperacion)params[0];
        // The answer is expected as a String in params[1]; a null answer falls through to the
        // connection error.
        String result = (String)params[1];
        if (result != null && result.equals("OK")) {

            Toast.makeText(this,"El usuario se ha creado con éxito", Toast.LENGTH_LONG).show();
            finish();

        } else if("existe".equals(result)) {
            Dialogs.showMessage(this,"El usuario existe");
        } else {
            Dialogs.showMessage(this,"Error conectando al servidor");
        }
    }
}
