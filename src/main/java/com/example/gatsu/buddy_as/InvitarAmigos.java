/*
 * Sends an invitation email when the button is pressed. The subject and body are built from the
 * username passed in by the launching intent, and the recipient is the address typed in the text
 * field. All three go to a HiloWeb task with the ENVIAR_CORREO operation.
 */
package com.example.gatsu.buddy_as;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.gatsu.buddy_as.serviciosweb.HiloWeb;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;

public class InvitarAmigos extends Activity {

    private EditText edit_invitar_amigo;
    private String usuario;
    private String correo="";
    private String cuerpo;
    /**
     * Created with the activity but replaced on every send.
     */
    private HiloWeb hiloWeb = new HiloWeb(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invitar_layout);

        edit_invitar_amigo =(EditText) findViewById(R.id.edit_invitar_amigo);
        Button bt_invitar_amigo = (Button) findViewById(R.id.bt_invitar_amigo);
        bt_invitar_amigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarCorreo();
            }
        });

        // The launching intent must carry a "usuario" extra, read once here and reused for each
        // email.
        usuario = getIntent().getExtras().getString("usuario");
    }

    public void enviarCorreo(){
        String asunto = "Invitación de "+ usuario +" a aplicación Buddy ";
        correo = edit_invitar_amigo.getText().toString();
        cuerpo = usuario + Constantes.MSJ_CORREO;

        // Each send gets a new HiloWeb instance instead of reusing the previous one.
        hiloWeb = new HiloWeb(this);
        hiloWeb.execute(TipoOperacion.ENVIAR_CORREO,asunto,correo,cuerpo);
    }
}
