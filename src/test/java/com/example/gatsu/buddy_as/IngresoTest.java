package com.example.gatsu.buddy_as;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IngresoTest extends Prueba {

    @Test
    public void abreDesdeElLanzadorConLasCredencialesRecordadas() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Constantes.PREFERENCIAS, Context.MODE_PRIVATE)
                .edit().putString("usuario", "marta").putString("passw", "secreto").commit();
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());

        Ingreso ingreso = Robolectric.buildActivity(Ingreso.class, lanzador).setup().get();

        assertEquals(Ingreso.class.getName(), lanzador.getComponent().getClassName());
        assertEquals("marta", ((EditText) ingreso.findViewById(R.id.edit_usuario)).getText().toString());
        assertEquals("secreto", ((EditText) ingreso.findViewById(R.id.edit_passw)).getText().toString());
    }
}
