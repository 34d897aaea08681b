/*
 * Shows the user's profile photo and activity text, and lets the user replace either one. On
 * create it loads the stored photo from the user's folder on external storage, or asks
 * HiloWebServidor for it when no file exists; web results come back through responseWeb. A new
 * photo from the camera or gallery is written to a ".jpg.backup" staging file beside the stored
 * ".jpg". Saving passes the user, activity, device id and, when there is a new photo, both paths
 * to HiloFTP. Only a reported success sets isGuardar, which lets onPause rename the staging file
 * over the stored photo. The edit flags, user, activity, device id and image URI are kept across
 * recreation.
 */
package com.example.gatsu.buddy_as;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.gatsu.buddy_as.serviciosweb.HiloFTP;
import com.example.gatsu.buddy_as.serviciosweb.HiloWebServidor;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.Dialogs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PerfilActivity extends AppCompatActivity implements ListenerResponseWeb {

    /**
     * User name read from Utilidades; it names both the folder /Buddy/perfiles/<usuario>/ and the
     * photo files inside it, so every path in this class depends on it.
     */
    private String usuario = "";
    /**
     * Stored activity text; a save sends it unchanged unless the user entered edit mode.
     */
    private String actividad = "";
    /**
     * File URI of the stored photo or of the camera's staging file; the RESULTADO_FOTO branch
     * decodes and rewrites the file it points to.
     */
    private Uri imageUri;
    private Bitmap bitmapFoto = null;
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult.
     */
    public static final int SELECT_FILE = 2;
    public static final int RESULTADO_FOTO = 1;
    private HiloWebServidor hiloWebFotoPerfil;
    private HiloFTP hiloFTP;
    /**
     * Set only when the save task reports success; onPause reads it to choose between committing
     * and discarding the staging file.
     */
    private boolean isGuardar = false;
    private boolean isGuardarFotoGallery = false;
    private boolean isGuardarActividad = false;
    /**
     * Set after any accepted camera or gallery result; while false, a save sends null paths and
     * uploads no photo.
     */
    private boolean isGuardarFoto = false;
    /**
     * Device registration id, sent along with each profile save.
     */
    private String iddevice;
    //progressbar actualizando foto
    private ProgressBar progressBar_foto;

    private LinearLayout layout_botones;
    private ImageView imageView_foto_perfil;
    private EditText editText_actividad;
    private TextView textView_actividad_actual;
    private Button button_guardar_actividad;
    private Button button_cancelar;
    private ImageView imageView_edit_actividad;
    private LinearLayout layout_textView_actividad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil);

        ActionBar bar = getSupportActionBar();
        bar.setTitle("Perfil");
        bar.setDisplayShowHomeEnabled(true);

        usuario = Utilidades.getUsuario(this);

        // Stored activity text, which may be null; the check further down guards against that.
        actividad = Utilidades.getActividad(this);
        //id GCM device
        iddevice = UtilidadesGCM.dameIdRegistro(getApplicationContext());


        //casting layout
        //linear layout componentes
        layout_botones = (LinearLayout) findViewById(R.id.layout_botones);
        layout_textView_actividad = (LinearLayout) findViewById(R.id.layout_textView_actividad);

        //componentes layout
        imageView_foto_perfil = (ImageView) findViewById(R.id.imageView_foto_perfil);
        editText_actividad = (EditText) findViewById(R.id.editText_actividad);
        textView_actividad_actual = (TextView) findViewById(R.id.textView_actividad_actual);
        button_guardar_actividad = (Button) findViewById(R.id.button_guardar_actividad);
        button_cancelar = (Button) findViewById(R.id.button_cancelar);
        progressBar_foto = (ProgressBar) findViewById(R.id.progressBar_foto);
        imageView_edit_actividad = (ImageView) findViewById(R.id.imageView_edit_actividad);
        ImageView imageView_edit_foto = (ImageView) findViewById(R.id.imageView_edit_foto);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoTTF/Roboto-Light.ttf");
        editText_actividad.setTypeface(myTypeface);
        textView_actividad_actual.setTypeface(myTypeface);
        button_guardar_actividad.setTypeface(myTypeface);
        button_cancelar.setTypeface(myTypeface);



        //rellenamos actividad
        if (actividad != null) {
            textView_actividad_actual.setText(actividad);
        }


        // se pulsa sobre el editar de la foto
        imageView_edit_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });


        //se pulsa sobre el editar de la actividad
        imageView_edit_actividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the label row for an edit field prefilled with the current text and shows
                // the buttons; the flag makes a later save send the edited text.
                layout_textView_actividad.setVisibility(View.GONE);
                editText_actividad.setText(textView_actividad_actual.getText().toString());
                editText_actividad.setVisibility(View.VISIBLE);
                layout_botones.setVisibility(View.VISIBLE);
                isGuardarActividad = true;
            }
        });

        //Se pulsa sobre el boton guardar
        button_guardar_actividad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without a connection only the Wi-Fi dialog is shown and nothing is sent.
                if (!Utilidades.checkInternetConnection(PerfilActivity.this)) {
                    Dialogs.muestraDialogActivarWifi(PerfilActivity.this);
                } else {


                    // An unfinished earlier save task is cancelled, and a new task object is built
                    // for each press.
                    if (hiloFTP != null && !hiloFTP.isCancelled()) {
                        hiloFTP.cancel(true);
                    }
                    hiloFTP = new HiloFTP(PerfilActivity.this, PerfilActivity.this);


                    // Both paths point into the same user folder; for user "user1" they end in
                    // user1/user1.jpg.backup (the staging file) and user1/user1.jpg (the stored
                    // photo).
                    String rutaTemp     = Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/" + usuario + ".jpg.backup";
                    String rutaRemota   = Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/" + usuario + ".jpg";

                    String edit_actividad = editText_actividad.getText().toString();

                    if (!isGuardarFoto) { // no hay foto nueva que subir
                        rutaTemp = null;
                        rutaRemota = null;
                    }

                    // The stored text is the default, so a save that changes only the photo still
                    // sends the current activity.
                    String actividadAct = actividad;
                    if (isGuardarActividad) {
                        actividadAct = edit_actividad;
                    }
                    //comenzar a actualizar la info
                    hiloFTP.execute(TipoOperacion.PUSH_FOTO, usuario,
                            actividadAct, iddevice ,
                            rutaTemp, rutaRemota);


                }
            }
        });

        button_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving; isGuardar is still false, so the finishing checks in
                // onPause and onDestroy delete any staging file.
                finish();
            }
        });

        // Path of the stored photo; if it exists, it is shown and no request is made.
        File photo=new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/", usuario + ".jpg");

        if(photo.exists()) {
            imageUri = Uri.fromFile(photo);


            // Decoded at a power-of-two reduction chosen for a 700x500 target, so a large camera
            // file is not loaded at full size.
            Bitmap imagen=decodeSampledBitmapFromUri(imageUri,700,500);

            imageView_foto_perfil.setImageBitmap(imagen);
            progressBar_foto.setVisibility(View.GONE);
            imageView_foto_perfil.setVisibility(View.VISIBLE);

        }
        else{
            // No local photo: the spinner stays visible until the GET_MI_FOTO answer reaches
            // responseWeb.
            imageView_foto_perfil.setVisibility(View.GONE);
            progressBar_foto.setVisibility(View.VISIBLE);

            // In a newly created activity this field is still null, so the request is started in
            // the else branch.
            if (hiloWebFotoPerfil != null && !hiloWebFotoPerfil.isCancelled()) {
                hiloWebFotoPerfil.cancel(true);
            } else {
                hiloWebFotoPerfil = new HiloWebServidor(this);
                hiloWebFotoPerfil.execute(TipoOperacion.GET_MI_FOTO, usuario);
            }
        }




    }



    /**
     * Decodes in two passes, the first reading only the dimensions into options and the second
     * decoding with the sample size chosen from them. Only the URI's path is used, so it must be a
     * file URI; BitmapFactory returns null when the file cannot be decoded.
     */
    public Bitmap decodeSampledBitmapFromUri(Uri imagenUri,
                                             int reqWidth, int reqHeight) {

        // Primero decodificamos con inJustDecodeBounds=true para revisar las dimensiones
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagenUri.getPath(), options);

        // Calculamos inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decodificamos el bitmap con inSampleSize configurado
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagenUri.getPath(), options);
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request.
     * For 4000x3000 with a 700x500 request, the halves are 2000 and 1500. The factor goes to 2
     * (1000>700, 750>500), then 4 (1000/2=500... i.e. 2000/2=1000>700, 1500/2=750>500), and stops
     * at 4 because 1500/4=375 is not above 500, giving a 1000x750 bitmap.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width de la imagen
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already inside both bounds, or a failed bounds read that leaves the dimensions
        // at 0, keeps the factor at 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Para terminar encontrando el inSampleSize más grande el cual es una potencia de 2 y mantiene ambas height
            // y width más grandes de las que el tamaño requerido
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Each doubling halves both sides of the decoded bitmap.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The staged photo is committed only when the upload reported success (isGuardar). Otherwise
     * it is deleted when the screen is left, so leaving without a successful save discards it; a
     * pause that only hides the screen keeps it for the save.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // confirmar o eliminar foto modificada
        File foto_temp = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/", usuario + ".jpg.backup");
        // Success: the staging file replaces the stored photo under the stored photo's name.
        if (isGuardar) {
            if (foto_temp.exists()){
                File foto_final = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/", usuario + ".jpg");
                foto_temp.renameTo(foto_final);
            }
        } else {
            // isFinishing separates really leaving the screen from a pause, such as opening the
            // camera, that must keep the file.
            if (foto_temp.exists() && isFinishing())
                foto_temp.delete();
        }

    }



    /**
     * Removes any staged photo still left when the screen is left, for example when onPause did
     * not run the rename. A screen recreated by the system keeps it for the save.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // eliminar foto modificada
        File foto_temp = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/", usuario + ".jpg.backup");
        if (foto_temp.exists() && isFinishing())
            foto_temp.delete();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Kept so a screen recreated while the camera or gallery was open still knows the staging
        // URI and what the next save has to send.
        super.onSaveInstanceState(outState);
        outState.putString("usuario", usuario);
        outState.putString("actividad", actividad);
        outState.putBoolean("isGuardarActividad", isGuardarActividad);
        outState.putBoolean("isGuardarFoto", isGuardarFoto);
        outState.putBoolean("isGuardarFotoGallery", isGuardarFotoGallery);
        outState.putString("iddevice", iddevice);
        outState.putParcelable("imageUri", imageUri);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, so the restored values replace those that onCreate read from
        // Utilidades.
        super.onRestoreInstanceState(savedInstanceState);
        usuario = savedInstanceState.getString("usuario");
        actividad = savedInstanceState.getString("actividad");
        isGuardarActividad = savedInstanceState.getBoolean("isGuardarActividad");
        isGuardarFoto = savedInstanceState.getBoolean("isGuardarFoto");
        iddevice = savedInstanceState.getString("iddevice");
        isGuardarFotoGallery = savedInstanceState.getBoolean("isGuardarFotoGallery");
        imageUri = savedInstanceState.getParcelable("imageUri");

    }

    /**
     * Asks the camera to write its full-size image straight into the staging file, and keeps that
     * file's URI for the RESULTADO_FOTO branch.
     */
    public void tomarFoto() {
        String nombre = usuario + ".jpg.backup";
        // crear directorio nuevo
        File directorioPerfil = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/");
        // The folder must exist before the camera app writes into it.
        if (!directorioPerfil.exists()) {
            directorioPerfil.mkdirs();
        }
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photo = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario +"/", nombre);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));

        imageUri = Uri.fromFile(photo);

        startActivityForResult(captureIntent, RESULTADO_FOTO);
    }

    private void selectImage() {

        final CharSequence[] items = {"Toma una foto", "Elige de la galería",
                "Cancelar"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecciona una foto");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Choices are matched by their label text, so a changed label in items must also
                // be changed in these comparisons.
                if (items[item].equals("Toma una foto")) {
                    tomarFoto();
                } else if (items[item].equals("Elige de la galería")) {
                    // crear directorio nuevo
                    File directorioPerfil = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/");
                    if (!directorioPerfil.exists()) {
                        directorioPerfil.mkdirs();
                    }
                    // The gallery result is handled in the SELECT_FILE branch, which writes the
                    // staging file through guardarImagenLocal.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"),
                            SELECT_FILE);
                } else if (items[item].equals("Cancelar")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or picker leaves the view, the files and the flags unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case RESULTADO_FOTO:

                    // Without a staging URI there is nothing to decode, and an error dialog is
                    // shown instead.
                    if(imageUri != null){

                        layout_botones.setVisibility(View.VISIBLE);
                        // The camera file is decoded at reduced size and written back over itself
                        // as PNG, so the upload sends the smaller image. PNG is lossless, so the
                        // quality value 20 has no effect.
                        Bitmap imagen = decodeSampledBitmapFromUri(imageUri,300,500);

                        imageView_foto_perfil.setImageBitmap(imagen);
                        try {
                            FileOutputStream out = new FileOutputStream(new File(imageUri.getPath()));
                            ((BitmapDrawable)imageView_foto_perfil.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 20, out);
                            out.flush();
                            out.close();

                        } catch(Exception e) {
                            // se mantiene la foto original sin recomprimir
                        }
                    }

                    else
                        Dialogs.showMessage(this,"Ooooops\nLa imagen no ha podido ser recuperada");
                    break;

                case SELECT_FILE:
                    // Gallery result: the image is decoded at 1/8 scale from its file path and
                    // then written to the staging file by guardarImagenLocal.
                    Uri selectedImageUri = data.getData();

                    // A null path means the provider exposes no file column; the content stream is
                    // read instead.
                    String tempPath = getPath(selectedImageUri, this);

                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    // Each side is divided by 8, so a 4000x3000 picture decodes to 500x375.
                    btmapOptions.inSampleSize = 8;

                    if (tempPath != null) {
                        imageView_foto_perfil.setImageBitmap(BitmapFactory.decodeFile(tempPath, btmapOptions));
                    } else {
                        // Otro proveedor que no da la ruta del fichero: se lee su contenido
                        try {
                            InputStream entrada = getContentResolver().openInputStream(selectedImageUri);
                            imageView_foto_perfil.setImageBitmap(BitmapFactory.decodeStream(entrada, null, btmapOptions));
                            entrada.close();
                        } catch (IOException e) {
                            // se mantiene la foto que se mostraba
                        }
                    }

                    // The staging file is written from the bitmap the view now holds, so the view
                    // must be updated before this call.
                    guardarImagenLocal();
                    break;
            }
            // Reached for both request codes; from here on a save also uploads the staging file.
            isGuardarFoto = true;
            layout_botones.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, or null when the
     * provider gives no such column. Assumes the cursor has at least one row.
     */
    public String getPath(Uri uri, Activity activity) {

        // managedQuery leaves closing the cursor to the activity.
        String[] projection = { MediaStore.MediaColumns.DATA };
        Cursor cursor = activity
                .managedQuery(uri, projection, null, null, null);
        if (cursor == null || cursor.getColumnIndex(MediaStore.MediaColumns.DATA) < 0)
            return null;
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Writes the view's current bitmap as PNG at quality 100 into the staging file, creating the
     * folder and file first. Any failure shows a toast and leaves the file as it was.
     */
    private void guardarImagenLocal() {
        // crear directorio nuevo
        File directorioPerfil = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/");
        if (!directorioPerfil.exists()) {
            directorioPerfil.mkdirs();
        }
        File foto_temp = new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/", usuario + ".jpg.backup");
        if (!foto_temp.exists()) {
            try {
                foto_temp.createNewFile();
            } catch (IOException ex) {
                Toast.makeText(this, "Hubo un fallo guardando la imagen", Toast.LENGTH_LONG).show();
            }
        }
        try {
            FileOutputStream fout = new FileOutputStream(foto_temp);

            ((BitmapDrawable)imageView_foto_perfil.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();
        } catch (Exception e) {
            Toast.makeText(this, "Hubo un fallo guardando la imagen", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * params[0] is the operation. params[1] is a Bitmap for GET_FOTO and GET_MI_FOTO, and a
     * Boolean for any other operation, such as the PUSH_FOTO save.
     */
    @Override
    public void responseWeb(Object... params) {
        TipoOperacion OPERACION = (TipoOperacion) params[0];
        // A fetched bitmap is shown, written to the stored photo path, and then copied to the
        // staging file through guardarImagenLocal, which reads it back from the view.
        if (OPERACION == TipoOperacion.GET_FOTO && params[1] != null) {
            imageView_foto_perfil.setImageBitmap((Bitmap)params[1]);

            File photo=new File(Environment.getExternalStorageDirectory() + "/Buddy/perfiles/" + usuario + "/", usuario + ".jpg");

            progressBar_foto.setVisibility(View.GONE);
            imageView_foto_perfil.setVisibility(View.VISIBLE);

            FileOutputStream openStream = null;
            try {
                openStream = new FileOutputStream(photo);
                ((Bitmap)params[1]).compress(Bitmap.CompressFormat.PNG, 100, openStream);

            } catch (Exception e) {
                e.printStackTrace();
            } finally  {
                if (openStream != null) {
                    try {
                        openStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            guardarImagenLocal();

        } else if (OPERACION == TipoOperacion.GET_FOTO) {

            Dialogs.showMessage(this,"Ooooops\nHubo un fallo recuperando tu foto de perfil");
            progressBar_foto.setVisibility(View.GONE);
            imageView_foto_perfil.setVisibility(View.VISIBLE);
        }
        else if (OPERACION == TipoOperacion.GET_MI_FOTO) {
            // Unlike GET_FOTO, this bitmap is only shown and not written to disk, so the next
            // visit asks the server again.
            Bitmap b = (Bitmap) params[1];
            imageView_foto_perfil.setImageBitmap(b);
            progressBar_foto.setVisibility(View.GONE);
            imageView_foto_perfil.setVisibility(View.VISIBLE);

        } else {
            // true marks the save as done before finish, so onPause then renames the staging file
            // over the stored photo; false keeps the screen open with an error.
            boolean finaliza = (Boolean)params[1];
            if (finaliza) {
                isGuardar = true;
                finish();
            }
            else
                Dialogs.showMessage(this,"Ooooops\nHubo un fallo actualizando tu perfil");
        }
    }
}
