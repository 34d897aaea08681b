/*
 * Robolectric tests of the settings, profile and friend-map screens, run against the test server
 * held by Prueba. Settings opens the about dialog and the profile. The profile shows and downloads
 * the stored photo, stages a new one from the camera or the gallery, and uploads it together with
 * the activity. A friend row opens a map that locates that friend. Photos are picked through
 * elegirFoto and answered with receiveResult, while EscanerDeMedios is registered under the
 * media-store authority so that camera and gallery lookups resolve to real files.
 */
package com.example.gatsu.buddy_as;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.gatsu.buddy_as.serviciosweb.HiloFTP;
import com.example.gatsu.buddy_as.serviciosweb.ServicioWebPush;
import com.example.gatsu.buddy_as.serviciosweb.ServicioWebUsuarios;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

public class AjustesPerfilMapaTest extends Prueba {
    /**
     * A known PNG that is copied to the server as a profile photo, compared byte for byte after
     * download, and returned by EscanerDeMedios for every media query.
     */
    private static final File FOTO = new File("src/main/res/drawable/ic_launcher.png");

    @Test
    public void ajustesAbreElPerfilYMuestraAcercaDe() {
        HomeActivity home = abrirHome(registrado("ana")).get();
        // The menu item action_compose is the one that opens settings.
        shadowOf(home).clickMenuItem(R.id.action_compose);
        Intent ajustes = shadowOf(home).getNextStartedActivity();
        assertEquals(AjustesActivity.class.getName(), ajustes.getComponent().getClassName());

        // Building the screen from the started intent gives it the same extras that Home passed.
        AjustesActivity pantalla = Robolectric.buildActivity(AjustesActivity.class, ajustes).setup().get();
        pantalla.findViewById(R.id.layout_acerca_de).performClick();
        Dialog acercaDe = ShadowDialog.getLatestDialog();
        assertTrue(acercaDe.isShowing());
        assertTrue(muestra(acercaDe.getWindow().getDecorView(), "Buddy 1.0"));

        pantalla.findViewById(R.id.layout_boton_perfil).performClick();
        assertEquals(PerfilActivity.class.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }

    /** The pencil on the photo, then an option of its list; what the option starts. */
    private static Intent elegirFoto(PerfilActivity perfil, int opcion) {
        perfil.findViewById(R.id.imageView_edit_foto).performClick();
        ListView opciones = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        opciones.performItemClick(opciones.getChildAt(opcion), opcion, opcion);
        // Reads the started-for-result intent so the caller can answer it with receiveResult.
        // Option 0 gives the camera and option 1 the gallery chooser.
        return shadowOf(perfil).getNextStartedActivityForResult().intent;
    }

    @Test
    public void elPerfilMuestraLaFotoYGuardaActividadYFotoNuevaPorFtp() throws Exception {
        String ana = registrado("ana");
        // The photo is on the server before the screen opens, so setup itself brings it down into
        // carpeta, as the checks below confirm.
        Files.copy(FOTO.toPath(), new File(servidor.perfiles, ana + ".jpg").toPath());
        sesion(ana);
        // Stored locally before setup so the screen shows it at once.
        Utilidades.guardarActividad(RuntimeEnvironment.getApplication(), "usando Buddy");
        ActivityController<PerfilActivity> controlador = Robolectric.buildActivity(PerfilActivity.class).setup();
        PerfilActivity perfil = controlador.get();
        File carpeta = new File(Environment.getExternalStorageDirectory(), "Buddy/perfiles/" + ana);

        assertEquals("usando Buddy", ((TextView) perfil.findViewById(R.id.textView_actividad_actual)).getText().toString());
        assertNotNull(((ImageView) perfil.findViewById(R.id.imageView_foto_perfil)).getDrawable());
        assertTrue(new File(carpeta, ana + ".jpg").exists());
        // The FTP server hands the photo back too.
        Object[] bajada = new Object[1];
        // respuesta[1] is the flag the test expects to be true. The download goes to bajada.jpg so
        // the copy made by setup is left untouched.
        new HiloFTP(perfil, respuesta -> bajada[0] = respuesta[1]).execute(TipoOperacion.GET_FOTO, ana, null, null,
                new File(carpeta, "bajada.jpg").getPath(), null);
        esperar();
        assertEquals(true, bajada[0]);
        // Byte-for-byte equality shows the transfer did not alter the file.
        assertTrue(Arrays.equals(Files.readAllBytes(FOTO.toPath()), Files.readAllBytes(new File(carpeta, "bajada.jpg").toPath())));

        // The pencil fills the edit field with the current activity before it is changed.
        perfil.findViewById(R.id.imageView_edit_actividad).performClick();
        EditText actividad = perfil.findViewById(R.id.editText_actividad);
        assertEquals("usando Buddy", actividad.getText().toString());
        actividad.setText("de viaje");

        // The device's media scanner answers with the file's own address; the camera writes its
        // picture there and answers OK.
        Robolectric.buildContentProvider(EscanerDeMedios.class).create(MediaStore.AUTHORITY);
        Intent camara = elegirFoto(perfil, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
        // EXTRA_OUTPUT holds a file Uri, so getPath gives the file the camera is expected to
        // write.
        File tomada = new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The screen is recreated while the camera is in front; then the camera answers.
        controlador.recreate();
        // recreate builds a new PerfilActivity, so the reference is refreshed. The checks after
        // the result show that the staged path survived as carpeta/ana.jpg.backup.
        perfil = controlador.get();
        try (FileOutputStream foto = new FileOutputStream(tomada)) {
            // A 30x20 image; its width of 30 identifies this picture when the preview and the
            // server copy are checked.
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, foto);
        }
        shadowOf(perfil).receiveResult(camara, Activity.RESULT_OK, new Intent());
        assertEquals(new File(carpeta, ana + ".jpg.backup"), tomada);
        assertEquals(30, ((BitmapDrawable) ((ImageView) perfil.findViewById(R.id.imageView_foto_perfil)).getDrawable()).getBitmap().getWidth());
        // The user looks at another app before saving.
        controlador.pause().resume();

        // Saving after the pause and resume must still upload the staged photo and the typed
        // activity.
        perfil.findViewById(R.id.button_guardar_actividad).performClick();
        esperar();
        assertTrue(perfil.isFinishing());
        controlador.pause();
        // After the upload the server copy is 30 wide, the new activity is stored both on the
        // server and locally, the .backup file is gone and the local jpg remains.
        assertEquals(30, BitmapFactory.decodeFile(new File(servidor.perfiles, ana + ".jpg").getPath()).getWidth());
        assertTrue(ServicioWebUsuarios.mostrarLocalizacion(ana).contains("\"actividad\":\"de viaje\""));
        assertEquals("de viaje", Utilidades.getActividad(perfil));
        assertFalse(tomada.exists());
        assertTrue(new File(carpeta, ana + ".jpg").exists());
    }

    @Test
    public void laFotoElegidaEnLaGaleriaQuedaPreparadaParaSubir() throws Exception {
        String ana = registrado("ana");
        sesion(ana);
        PerfilActivity perfil = Robolectric.buildActivity(PerfilActivity.class).setup().get();
        // The gallery answers with a picture of the device's media store.
        Robolectric.buildContentProvider(EscanerDeMedios.class).create(MediaStore.AUTHORITY);

        Intent galeria = elegirFoto(perfil, 1);
        assertEquals(Intent.ACTION_CHOOSER, galeria.getAction());
        shadowOf(perfil).receiveResult(galeria, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        File preparada = new File(Environment.getExternalStorageDirectory(), "Buddy/perfiles/" + ana + "/" + ana + ".jpg.backup");
        assertTrue(preparada.length() > 0);
        // A staged photo makes layout_botones visible.
        assertEquals(View.VISIBLE, perfil.findViewById(R.id.layout_botones).getVisibility());

        // A picture from a provider other than the media store is read from its content.
        preparada.delete();
        // Because the staged file was deleted first, this second pick must write it anew.
        Uri documento = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        // A downloads-document Uri is not in the media store, so its bytes come from the
        // registered input stream instead.
        shadowOf(perfil.getContentResolver()).registerInputStream(documento, new FileInputStream(FOTO));
        shadowOf(perfil).receiveResult(elegirFoto(perfil, 1), Activity.RESULT_OK, new Intent().setData(documento));
        assertTrue(preparada.length() > 0);

        // Without the staged photo the upload fails, and the screen says so.
        preparada.delete();
        // With nothing staged, saving shows the error message and the screen stays open.
        perfil.findViewById(R.id.button_guardar_actividad).performClick();
        esperar();
        assertEquals("Ooooops\nHubo un fallo actualizando tu perfil", ultimoMensaje());
        assertFalse(perfil.isFinishing());
    }

    @Test
    public void unAmigoPulsadoSeLocalizaEnElMapa() {
        // beto gets an activity and a position, while carla never reports one, so locating her
        // fails.
        String ana = registrado("ana"), beto = registrado("beto"), carla = registrado("carla");
        ServicioWebUsuarios.addAmigo(ana, beto);
        ServicioWebUsuarios.addAmigo(ana, carla);
        ServicioWebPush.notificarCambioActividad("gcm-b", beto, "en el parque");
        ServicioWebPush.notificarCambioEstado("gcm-b", beto, "conectado", 40.4168, -3.7038);
        HomeActivity home = abrirHome(ana).get();
        ListView amigos = home.findViewById(R.id.listView_amigos);

        // A fresh row from getView carries BuddyAdapter's click listener, which starts
        // UserMapsActivity with the friend's name, status and activity as extras. Row 0 is beto.
        amigos.getAdapter().getView(0, null, amigos).performClick();
        UserMapsActivity mapa = Robolectric.buildActivity(UserMapsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(beto, ((TextView) mapa.findViewById(R.id.textView_nombre)).getText().toString());
        assertEquals("conectado", ((TextView) mapa.findViewById(R.id.textView_estado)).getText().toString());
        assertEquals("en el parque", ((TextView) mapa.findViewById(R.id.textView_actividad)).getText().toString());

        mapa.findViewById(R.id.button_localizar).performClick();
        esperar();
        // The marker is titled with the friend's activity, and the camera moves to the same point
        // at zoom 15.
        View vistaMapa = mapa.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        assertTrue(muestra(vistaMapa, "Marcador (40.4168, -3.7038) en el parque"));
        assertTrue(muestra(vistaMapa, "Cámara (40.4168, -3.7038) zoom 15.0"));
        // The date text must begin with a yyyy-MM-dd date followed by a space.
        assertTrue(((TextView) mapa.findViewById(R.id.textView_fecha)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));

        amigos.getAdapter().getView(1, null, amigos).performClick();
        UserMapsActivity nuncaLocalizada = Robolectric.buildActivity(UserMapsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        nuncaLocalizada.findViewById(R.id.button_localizar).performClick();
        esperar();
        // A friend with no stored position produces an error message that names her.
        assertEquals("No se pudo localizar a " + carla, ultimoMensaje());
    }

    /**
     * Only call and query return data; the other methods report that nothing was found or changed.
     */
    public static class EscanerDeMedios extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle respuesta = new Bundle();
            respuesta.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return respuesta;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String orden) {
            // The Uri, projection and selection are ignored, so every query returns one row whose
            // DATA column is FOTO's absolute path.
            MatrixCursor imagen = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            imagen.addRow(new Object[]{FOTO.getAbsolutePath()});
            return imagen;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
