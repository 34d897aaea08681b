/*
 * Shows the settings screen: it titles the support action bar "Ajustes" and wires two tappable
 * rows. One row opens PerfilActivity and the other pops up a dialog built from the acerca_de
 * layout.
 */
package com.example.gatsu.buddy_as;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

public class AjustesActivity extends AppCompatActivity {

    private String usuario="";
    private String actividad="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajustes);

        ActionBar bar = getSupportActionBar();
        bar.setTitle("Ajustes");
        bar.setDisplayShowHomeEnabled(true);

        // The rows are LinearLayouts, so the click listener on the whole layout makes its full
        // area tappable.
        LinearLayout layout_boton_perfil = (LinearLayout)findViewById(R.id.layout_boton_perfil);
        layout_boton_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AjustesActivity.this, PerfilActivity.class));
            }
        });


        LinearLayout layout_acerca_de = (LinearLayout)findViewById(R.id.layout_acerca_de);
        layout_acerca_de.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogo1 = new AlertDialog.Builder(AjustesActivity.this);
                // The dialog's content is only the inflated about layout, with no buttons, so
                // closing it relies on the cancelable flag below.
                dialogo1.setView(R.layout.acerca_de);
                // Cancelable lets the back key dismiss the dialog.
                dialogo1.setCancelable(true);

                dialogo1.show();

            }
        });
    }
}
