// Stand-in for the Android host (a device): Robolectric starts the app as the launcher would,
// against the stand-in server, and prints what the Ingreso screen shows.
// Run: mvn test -Dtest=Arranque
package servidor;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.gatsu.buddy_as.Ingreso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() throws Exception {
        ServidorBuddy servidor = ServidorBuddy.compartido();
        // The app's own setting points it at this machine.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("servidor", servidor.direccion()).commit();
        Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Ingreso.class);
        Activity ingreso = Robolectric.buildActivity(Ingreso.class, lanzador).setup().get();
        System.out.println("Servidor Buddy: " + servidor.direccion());
        System.out.println("Pantalla " + ingreso.getTitle() + ":");
        imprimir(ingreso.getWindow().getDecorView());
    }

    private static void imprimir(View vista) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            System.out.println("  [" + vista.getClass().getSimpleName() + "] "
                    + texto.getText());
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
