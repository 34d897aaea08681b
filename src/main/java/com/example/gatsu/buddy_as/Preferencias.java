package com.example.gatsu.buddy_as;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Pantalla de ajustes con la dirección del servidor; Ingreso.seleccionarServidor la aplica.
 */
public class Preferencias extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencias);
    }
}
