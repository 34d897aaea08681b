package com.example.gatsu.buddy_as;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.example.gatsu.buddy_as.model.Amigo;
import com.example.gatsu.buddy_as.model.Peticion;
import com.example.gatsu.buddy_as.model.TipoPeticion;
import com.example.gatsu.buddy_as.serviciosweb.GcmIntentService;
import com.example.gatsu.buddy_as.serviciosweb.HiloWebServidor;
import com.example.gatsu.buddy_as.serviciosweb.HiloWebShowWait;
import com.example.gatsu.buddy_as.serviciosweb.ServicioMensajeria;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerConfirmationDialog;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerExit;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.BuddyAdapter;
import com.example.gatsu.buddy_as.ui.Dialogs;
import com.example.gatsu.buddy_as.ui.PeticionesAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeActivity extends AppCompatActivity implements ListenerResponseWeb, ListenerExit, LocationListener,
        TabHost.OnTabChangeListener, ListenerConfirmationDialog {

    private static boolean isExit = true;  // determina si se ha pulsado la salida de la aplicacion
    public static boolean isActivityPaused = false;                 // indica si la actividad está en pausa

    private static final int ID_NOTIFICACION = 1;           // Id de la notificacion de mensajes
    private NotificationManager nm;

    private String usuario;
    private String actividad = "usando Buddy";
    private String idRegistro;
    private BuddyAdapter adaptadorBuddy;                    // adaptador de la lista de amigos.
    private PeticionesAdapter adaptadorPeticiones;          // adaptador de la lista de peticiones
    private BroadcastReceiver broadcastReceiver;
    GCMBroadcastReceiver gcmBroadcastReceiver;
    private TabHost tabHost;                                // tabHost de los diferentes tabs(peticiones, lista amigos y peticion de amistad)
    private TextView textView_pendientes;                   // TextView de las peticiones pendientes.
    private TextView textView_mensaje_peticiones;           // TextView mostrar un mensaje en la lista de peticiones si esta vacia.
    private List<Amigo> listaAmigos = new ArrayList<>();    // lista de amigos del usuario.
    private List<String> listaFotosActualizar = new ArrayList<>(); // lista para actualizar las fotos del perfil
    private List<Peticion> lista_peticiones;                // Lista de peticiones de amistad.
    private ListView listView_peticiones;                   // lista de peticiones de amistad.
    public static List<Amigo> listaActualizarAmigos = new ArrayList<Amigo>();    // lista para poder actualizar los datos de los amigos.
    public static List<Peticion> listaActualizarPeticiones = new ArrayList<Peticion>();        // lista para poder actualizar los datos de lsa peticiones de amistad.
    public static List<String> listaFotosActualizarEstatica = new ArrayList<String>();
    private static List<HiloWebServidor> listaHilosUsuarios = new ArrayList<HiloWebServidor>();
    private HiloWebServidor hiloWebGetPeticiones,      // hilo para mostrar las peticiones de amistad
            hiloWebMostrarAmigos,                      // hilo para mostrar los amigos de la lista del usuario
            hiloWebActualizar,                         // hilo para actualizar el estado del usuario en todos sus amigos
            hiloWebRespuestaPeticion;                  // hilo para respuesta de la peticion de amistad
    private HiloWebShowWait hiloWebAddAmigo;           // hilo para añadir a un amigo a la lista del usuario
    private EditText edit_anadir_amigo;                // edit text de la pestaña Agregar Amigo
    public ListView listView_amigos;                   // ListView donde se muestra la lista de amigos
    private boolean desconecta = false;

    // Listener que registra cuando el usuario se conecta y actualiza un cambio en su Ubicacion
    private LocationManager manejador;
    public static Location mejorLocaliz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // ---------------------------Cambia estilo Action Bar-----------------------------------------------------------
        ActionBar bar = getSupportActionBar();
        bar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.azul_header)));
        bar.setIcon(R.drawable.ic_launcher);
        bar.setLogo(R.drawable.ic_launcher);
        bar.setDisplayShowHomeEnabled(true);

        // -------------------------------------------CAST-------------------------------------------------------------
        edit_anadir_amigo = (EditText) findViewById(R.id.edit_anadir_amigo);
        Button bt_anadir_amigo = (Button) findViewById(R.id.bt_anadir_amigo);
        listView_amigos = (ListView) findViewById(R.id.listView_amigos);
        listView_peticiones = (ListView) findViewById(R.id.listView_peticiones);

        TextView textView_amistad = (TextView) findViewById(R.id.textView_amistad);
        TextView textView_amigos = (TextView) findViewById(R.id.textView_amigos);
        textView_pendientes = (TextView) findViewById(R.id.textView_pendientes);

        TextView text_anadir_amigo = (TextView) findViewById(R.id.text_anadir_amigo);
        TextView textView_mensaje_amigos = (TextView) findViewById(R.id.textView_mensaje_amigos);
        textView_mensaje_peticiones = (TextView) findViewById(R.id.textView_mensaje_peticiones);

        // -----------------------------------------------Cambiar fuente de los textViews Layout Principal--------------
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoTTF/Roboto-Light.ttf");

        textView_amistad.setTypeface(myTypeface);
        textView_amigos.setTypeface(myTypeface);
        textView_pendientes.setTypeface(myTypeface);
        text_anadir_amigo.setTypeface(myTypeface);
        textView_mensaje_amigos.setTypeface(myTypeface);
        bt_anadir_amigo.setTypeface(myTypeface);
        textView_mensaje_peticiones.setTypeface(myTypeface);

        // -----------------------------------------------Infla la lista de peticiones de amistad------------------------
        lista_peticiones = new ArrayList<Peticion>();
        adaptadorPeticiones = new PeticionesAdapter(this, lista_peticiones);
        listView_peticiones.setAdapter(adaptadorPeticiones);

        // -----------------------------------------------Infla la listView de Amigos------------------------------------
        listaAmigos = new ArrayList<Amigo>();
        adaptadorBuddy = new BuddyAdapter(this, listaAmigos);

        listView_amigos.setAdapter(adaptadorBuddy);

        // ----------------------------------------------- Guarda las listas en la variable estática------------
        listaActualizarPeticiones = lista_peticiones;
        listaActualizarAmigos = listaAmigos;
        listaFotosActualizarEstatica = listaFotosActualizar;

        //----------------------------------------------Accion al pulsar el boton de añadir amigo --------------------
        bt_anadir_amigo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addAmigo();
            }
        });

        // -----------------------------------------------Obtenemos el Servicio de NOTIFICACIONES------------------------
        nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // -----------------------------------------------Obtenemos el Servicio de LOCALIZACION------------------------
        manejador = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {

            String permission = "android.permission.ACCESS_FINE_LOCATION";
            // The same permission check is repeated in onExit so that removeUpdates is only called
            // where requestLocationUpdates could have been.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);

            // The listener is registered only if the manifest requests ACCESS_FINE_LOCATION, and
            // any failure during the check is only logged.
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        // prefijado 2 min, 5 m
                        manejador.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constantes.TIEMPO_MIN, Constantes.DISTANCIA_MIN,
                                this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // -----------------------------------------------Obtenemos valores de los PREFERENCES------------------------
        usuario = Utilidades.getUsuario(HomeActivity.this);
        actividad = Utilidades.getActividad(HomeActivity.this);
        idRegistro = UtilidadesGCM.dameIdRegistro(getApplicationContext());

        // -----------------------------------------------Tabs (Pestañas)------------------------------------------------

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        getSupportActionBar().setElevation(0);      // quitar la sombra de la action Bar

        TabWidget tabWidget = tabHost.getTabWidget();
        FrameLayout tabContent = tabHost.getTabContentView();

        TextView[] originalTextViews = new TextView[tabWidget.getTabCount()];

        int index;

        // The tabs declared in the layout are copied and rebuilt with TabSpecs, keeping their text
        // and background, so each tab shows the content child with the same index.
        for (index = 0; index < tabWidget.getTabCount(); ++index) {
            originalTextViews[index] = (TextView) tabWidget.getChildTabViewAt(index);
        }
        tabWidget.removeAllViews();

        // All content views are hidden first, and the TabHost shows only the one that belongs to
        // the current tab.
        for (index = 0; index < tabContent.getChildCount(); ++index) {
            tabContent.getChildAt(index).setVisibility(View.GONE);
        }
        for (index = 0; index < originalTextViews.length; ++index) {
            final TextView tabWidgetTextView = originalTextViews[index];
            tabWidgetTextView.setTypeface(myTypeface);

            final View tabContentView = tabContent.getChildAt(index);
            // Each tab's tag becomes its spec id, which onTabChanged later parses as a number.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec((String) tabWidgetTextView.getTag());
            tabSpec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return tabContentView;
                }
            });
            if (tabWidgetTextView.getBackground() == null) {
                tabSpec.setIndicator(tabWidgetTextView.getText());
            } else {
                tabSpec.setIndicator(tabWidgetTextView.getText(), tabWidgetTextView.getBackground());
            }
            tabHost.addTab(tabSpec);
        }

        TabWidget widget = tabHost.getTabWidget();
        View tab = widget.getChildAt(0);

        TextView tituloAmistad = (TextView) tab.findViewById(android.R.id.title);
        if (tituloAmistad != null) {
            tab.setBackgroundResource(R.drawable.selector_tab_amistad);
        }

        tab = widget.getChildAt(1);
        TextView tituloAmigos = (TextView) tab.findViewById(android.R.id.title);
        if (tituloAmigos != null) {
            tab.setBackgroundResource(R.drawable.selector_tab_amigos);
        }

        tab = widget.getChildAt(2);
        TextView tituloPeticiones = (TextView) tab.findViewById(android.R.id.title);
        if (tituloPeticiones != null) {
            tab.setBackgroundResource(R.drawable.selector_tab_peticiones);
        }

        // The friend list tab, at index 1, opens first, so its title starts white and the other
        // two start dimmed.
        tabHost.setCurrentTab(1);
        tabHost.setOnTabChangedListener(this);

        TextView textView_tabAmistad = (TextView) (tabHost.getTabWidget().getChildAt(0)).findViewById(android.R.id.title);
        TextView textView_tabAmigo = (TextView) (tabHost.getTabWidget().getChildAt(1)).findViewById(android.R.id.title);
        TextView textView_tabPendientes = (TextView) (tabHost.getTabWidget().getChildAt(2)).findViewById(android.R.id.title);

        textView_tabAmistad.setTextColor(Color.parseColor("#33FFFFFF"));
        textView_tabAmigo.setTextColor(Color.parseColor("#FFFFFF"));
        textView_tabPendientes.setTextColor(Color.parseColor("#33FFFFFF"));

        textView_tabAmistad.setTypeface(Typeface.MONOSPACE);
        textView_tabAmigo.setTypeface(Typeface.MONOSPACE);
        textView_tabPendientes.setTypeface(Typeface.MONOSPACE);

        // -----------------------------------------------Recupera la lista de peticiones--------------------------------
        mostrarPeticiones();

        // -----------------------------------------------Recupera la lista de amigos------------------------------------
        mostrarAmigos();

        // -----------------------------------------------Notificaciones de mensajes nuevos------------------------------
        broadcastReceiver = new ReceptorMensajes();
        IntentFilter filtro = new IntentFilter(ReceptorMensajes.ACTION_RESP);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(broadcastReceiver, filtro);
        Intent intentMensajes = new Intent(this, ServicioMensajeria.class);
        intentMensajes.putExtra("usuario", usuario);
        startService(intentMensajes);

        // Messages are only let through once the activity has been created.
        isExit = false; // marca que no se ha salido de la aplicación
    } // end onCreate

    //------------------------------------------Muestra la lista de peticiones de amistad del usuario.--------------------------------------------------------
    public void mostrarPeticiones() {
        hiloWebGetPeticiones = new HiloWebServidor(this);
        hiloWebGetPeticiones.execute(TipoOperacion.GET_PETICIONES, usuario);
    }

    //---------------------------------------------Muestra la lista de amigos del usuario.--------------------------------------------------------
    public void mostrarAmigos() {
        /*
        * Oculta el ListView de amigos y muestra una cadena de carga.
        * Lanza una tarea asíncrona para recuperar los amigos del usuario de la BBDD
        * con el <code> ListenerResponseWeb </code> para recuperar la lista.
        */
        listView_amigos.setVisibility(View.GONE);
        TextView textView_mensaje_amigos = (TextView) HomeActivity.this.findViewById(R.id.textView_mensaje_amigos);
        textView_mensaje_amigos.setText("Cargando Lista de amigos");
        textView_mensaje_amigos.setVisibility(View.VISIBLE);
        hiloWebMostrarAmigos = new HiloWebServidor(HomeActivity.this);
        hiloWebMostrarAmigos.execute(TipoOperacion.MOSTRAR_AMIGOS, usuario);
    }

    //---------------------------------------------Funcion para anadir un amigo a la lista de amigos------------------------------
    public void addAmigo() {
        /*
        * Coge el valor del edit text para añadirlo al la lista de amigos
        * Esta no puede estar vacía, o si el amigo es el mismo que el usuario y lanza un hilo para
        * hacer la petición de amistad al amigo.
        */
        String amigo = edit_anadir_amigo.getText().toString();
        // An empty name or the user's own name is rejected before any request is sent.
        if (amigo.compareTo("") == 0) {
            Dialogs.showMessage(HomeActivity.this, "Rellena el campo usuario");
        } else if (amigo.compareTo(usuario) == 0) {
            Dialogs.showMessage(HomeActivity.this, "No puedes añadirte a tu lista de amigos.");
        } else {
            hiloWebAddAmigo = new HiloWebShowWait(HomeActivity.this, this);
            hiloWebAddAmigo.execute(TipoOperacion.PETICION_AMISTAD, usuario, amigo,idRegistro);
        }
    }

    //---------------------------------------------Funciones Interfaz Ralizado---------------------------------------------
    @Override
    public void responseWeb(Object... params) {
        /*
        * Motores que responde a las demandas de conexion a la red.
        */
        TipoOperacion OPERACION = (TipoOperacion) params[0]; // le pasamos el tipo de operacion

        if (OPERACION == TipoOperacion.MOSTRAR_AMIGOS) {
             /*
             * En el caso de que sea para mostrar los amigos entra. Compruebo que la respuesta recibida es OK
             * una vez que compruebo esto recibo la lista con los amigos
             * - En el caso de estar vacia muestro un mensaje por pantalla
             * - En el caso de que tenga amigos
             */
            String result = (String) params[1];

            // Any result other than "OK", including null, is shown as an error and leaves the
            // current list untouched.
            if ((result != null) && (result.equals("OK"))) {
                // On success params[2] must hold the friend list; a null list is shown as a
                // loading error and an empty one as an empty-list message.
                listaAmigos = (List<Amigo>) params[2];
                if (listaAmigos == null) {
                    listView_amigos.setVisibility(View.GONE);
                    TextView textView_mensaje_amigos = (TextView) HomeActivity.this.findViewById(R.id.textView_mensaje_amigos);
                    textView_mensaje_amigos.setText("Error recuperando la lista de amigos");
                    textView_mensaje_amigos.setVisibility(View.VISIBLE);
                } else {
                    if (listaAmigos.size() == 0) {
                        listView_amigos.setVisibility(View.GONE);
                        TextView textView_mensaje_amigos = (TextView) HomeActivity.this.findViewById(R.id.textView_mensaje_amigos);
                        textView_mensaje_amigos.setText("Lista de amigos vacía");
                        textView_mensaje_amigos.setVisibility(View.VISIBLE);
                    } else {
                        // The lock is taken on the list object held before the assignment, so it
                        // does not guard the new list against another thread.
                        synchronized (listaActualizarAmigos) {
                            listaActualizarAmigos = listaAmigos;
                        }

                        // One task slot is added per friend, so a friend's list position also
                        // indexes listaHilosUsuarios. These slots are appended on every successful
                        // load and never cleared, so the indexes match only the first block of
                        // slots.
                        for (int i = 0; i < listaAmigos.size(); i++)
                            listaHilosUsuarios.add(new HiloWebServidor(this));


                        // Infla la listView de Amigos
                        adaptadorBuddy = new BuddyAdapter(this, listaAmigos);
                        listView_amigos.setAdapter(adaptadorBuddy);
                        final TextView mensaje_error_amigos = ((TextView) HomeActivity.this.findViewById(R.id.textView_mensaje_amigos));
                        mensaje_error_amigos.setVisibility(View.GONE);
                        listView_amigos.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                listView_amigos.setVisibility(View.GONE);
                TextView textView_mensaje_amigos = (TextView) HomeActivity.this.findViewById(R.id.textView_mensaje_amigos);
                textView_mensaje_amigos.setText("Error recuperando la lista de amigos");
                textView_mensaje_amigos.setVisibility(View.VISIBLE);
            }
        } else if (OPERACION == TipoOperacion.NOTIFICAR_CAMBIO_ESTADO_PUSH) {
            String resultado = (String) params[1];
        } else if (OPERACION == TipoOperacion.NOTIFICAR_CAMBIO_ESTADO_SALIR) {
            String resultado = (String) params[1];
            isExit = true; // marca la salida de la aplicación
            finish();               // cierra la aplicación
        } else if (OPERACION == TipoOperacion.PETICION_AMISTAD) {
            String resultado = (String) params[1];
            // The result is compared without a null check, so the web task must always pass a
            // string here.
            if (resultado.equals("OK")) {
                String amigo = (String) params[2];
                Dialogs.showMessage(HomeActivity.this, "Petición de amistad enviada con éxito");

                // añade a la lista de peticiones de amistad
                Peticion peticion = new Peticion(amigo, TipoPeticion.ENVIADA, "pendiente");
                lista_peticiones.add(peticion);
                synchronized (listaActualizarPeticiones) {
                    listaActualizarPeticiones = lista_peticiones;
                }


                // Infla la lista de peticiones de amistad
                textView_mensaje_peticiones.setVisibility(View.GONE);
                listView_peticiones.setVisibility(View.VISIBLE);
                adaptadorPeticiones.notifyDataSetChanged();
            } else {
                Dialogs.showMessage(HomeActivity.this, "Fallo enviando petición de amistad");
            }
        } else if (OPERACION == TipoOperacion.RESPUESTA_AMISTAD) {
            String result = (String) params[1],
                    amigo = (String) params[2],
                    respuesta = (String) params[3];
            if (result.equals("OK")) {
                // Only the first request whose name matches the friend is removed.
                for (int i = 0; i < lista_peticiones.size(); i++) {
                    if (lista_peticiones.get(i).getNombre().equals(amigo)) {
                        lista_peticiones.remove(i);
                        synchronized (listaActualizarPeticiones) {
                            listaActualizarPeticiones = lista_peticiones;
                        }
                        break;
                    }
                }
                adaptadorPeticiones.notifyDataSetChanged();

                // compruebo si acepta la petición o no
                if (respuesta.equals("aceptada")) {
                    mostrarAmigos();
                    Dialogs.showMessage(HomeActivity.this, amigo + " es tu nuevo amigo");
                } else {
                    Dialogs.showMessage(HomeActivity.this, "Rechazaste a " + amigo);
                }
            } else {
                // volver a pintar el layout para oculta le progressBar y reactivo el botón
                View peticion;
                View progressBar_peticion;
                View textView_estado;
                for (int i = 0; i < lista_peticiones.size(); i++)
                    if (lista_peticiones.get(i).getNombre().equals(amigo)) {
                        // The row on screen, if any, is bound again by the adapter, so the tag and
                        // visibility changes apply to the row the user sees.
                        peticion = listView_peticiones.getAdapter().getView(i,
                                listView_peticiones.getChildAt(i - listView_peticiones.getFirstVisiblePosition()), listView_peticiones);
                        peticion.setTag("parada");
                        progressBar_peticion = peticion.findViewById(R.id.progressBar_peticion);
                        textView_estado = peticion.findViewById(R.id.textView_estado);

                        progressBar_peticion.setVisibility(View.GONE);
                        textView_estado.setVisibility(View.VISIBLE);
                        break;
                    }
                Dialogs.showMessage(HomeActivity.this, "Oppps, hubo un fallo mandando la respuesta");
            }
        } else if (OPERACION == TipoOperacion.GET_PETICIONES) {
            // array devuelto por el servidor en formato JSON
            JSONArray listaPeticionesJSON;

            String result = (String) params[1];

            try {
                // The server answer must be a JSON array of objects with "tipo", "amigo" and
                // "estado". A null or malformed answer is only logged and the list stays as it
                // was.
                listaPeticionesJSON = new JSONArray(result);
                if (listaPeticionesJSON != null) {
                    if (listaPeticionesJSON.length() == 0) {
                        listView_peticiones.setVisibility(View.GONE);
                        textView_mensaje_peticiones.setText("No tienes peticiones de amistad");
                        textView_mensaje_peticiones.setVisibility(View.VISIBLE);
                    } else {
                        textView_mensaje_peticiones.setVisibility(View.GONE);

                        // variables necesarias para recuperar los objetos Peticion
                        String tipo, amigo, estado;
                        TipoPeticion tipoPeticion;

                        // Genera las peticiones que recupero de la BBDD
                        for (int i = 0; i < listaPeticionesJSON.length(); i++) {
                            try {
                                tipo = listaPeticionesJSON.getJSONObject(i).getString("tipo");
                                amigo = listaPeticionesJSON.getJSONObject(i).getString("amigo");
                                estado = listaPeticionesJSON.getJSONObject(i).getString("estado");
                                // "tipo" is upper-cased to match a TipoPeticion constant; an
                                // unknown value throws IllegalArgumentException, which is not a
                                // JSONException and so stops the loop through the outer catch,
                                // keeping the requests already added.
                                tipoPeticion = TipoPeticion.valueOf(tipo.toUpperCase());
                                // Requests are appended, so calling mostrarPeticiones again
                                // without clearing the list adds duplicates.
                                lista_peticiones.add(new Peticion(amigo, tipoPeticion, estado));

                                // actualizar la lista de peticiones
                                synchronized (listaActualizarPeticiones) {
                                    listaActualizarPeticiones = lista_peticiones;
                                }
                                adaptadorPeticiones.notifyDataSetChanged();
                            } catch (JSONException e) {
                                Log.e("Error --- ", "Error creando objeto Array de Petición JSON");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Error JSON: ", "convirtiendo las peticiones");
                Log.e("Error ---: ", String.valueOf(e.getMessage()));
            }
        } else if (OPERACION == TipoOperacion.GET_FOTO) {
            Bitmap foto = null;
            // A null photo is ignored and the friend keeps its current picture.
            if (params[1] != null) {
                foto = (Bitmap) params[1];

                // The index is the friend's position at the time the photo was requested; the
                // photo is kept only if that position still holds the same friend.
                int numAmigoEnLista = (Integer) params[2];
                if (numAmigoEnLista < listaAmigos.size() && listaAmigos.get(numAmigoEnLista).getNombre().equals(params[3]))
                    listaAmigos.get(numAmigoEnLista).setFotoPerfil(foto);
                adaptadorBuddy.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onExit() {
        // antes de salir de la aplicacion actualiza a todos los usuarios a que su estado pasa a ser offline
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
        // Networks are matched by type name; any other type of connection counts as offline.
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }

        // Without a connected Wi-Fi or mobile network the activity stops its location updates and
        // is finished right away, but the disconnect notice is still sent below.
        if (!haveConnectedWifi && !haveConnectedMobile) {
            manejador.removeUpdates(this);
            finish();
        } else {

            nm.cancel(ID_NOTIFICACION);

            try {
                String permission = "android.permission.ACCESS_FINE_LOCATION";
                PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);

                if (info.requestedPermissions != null) {
                    for (String p : info.requestedPermissions) {
                        if (p.equals(permission)) {
                            manejador.removeUpdates(this);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // enviar notificacion de salida de usuario
        HiloWebShowWait hiloWeb = new HiloWebShowWait(HomeActivity.this, this);
        // The two nulls stand for the latitude and longitude that are not sent on exit.
        hiloWeb.execute(TipoOperacion.NOTIFICAR_CAMBIO_ESTADO_SALIR, usuario, "desconectado", null, null,idRegistro);
        // This flag keeps onDestroy from sending a second disconnect notice.
        desconecta = true;
    }

    //---------------------------------------------Lanza actividades para añadir y eliminar amigos------------------------------------
    public void lanzarAddAmigos() {
        Intent intent = new Intent(HomeActivity.this, AddAmigos.class);
        intent.putExtra("usuario", usuario);
        startActivityForResult(intent, Constantes.RESULTADO_ADD_AMIGOS);
    }

    public void lanzarDeleteAmigos() {
        Intent intent = new Intent(HomeActivity.this, DeleteAmigos.class);
        intent.putExtra("usuario", usuario);

        // paso la lista de amigos al activity

        List<String> listaAmigosNombre = new ArrayList<String>();
        for (Amigo amigo : listaAmigos) {
            listaAmigosNombre.add(amigo.getNombre());
        }

        intent.putStringArrayListExtra("listaAmigos", (ArrayList<String>) listaAmigosNombre);
        startActivityForResult(intent, Constantes.RESULTADO_DELETE_AMIGOS);
    }

    //---------------------------------------------Lanza la actividad invitar amigos------------------------------------
    public void lanzarInvitarAmigos() {
        Intent intent = new Intent(HomeActivity.this, InvitarAmigos.class);
        intent.putExtra("usuario", usuario);
        startActivity(intent);
    }

    //----------------------------------- Funciones LocationListener-------------------------------------------------
    /*
    * Actualiza el estado del usuario con la localización del proveedor que esté activo.
    * En el caso de no haber ninguno activo, el estado del usuario pasa a ausente.
    */
    private void activarProveedores() {

        // GPS is tried first and the network provider second. With neither enabled the user is
        // reported as "ausente" with no coordinates.
        if (manejador.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // The GPS reading is used only when fine location is granted; otherwise nothing is
            // sent, not even the network fallback.
            if (checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                actualizaMejorLocaliz(manejador.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                actualizarEstado(mejorLocaliz, "conectado");
            }
        } else if (manejador.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            actualizaMejorLocaliz(manejador.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            actualizarEstado(mejorLocaliz, "conectado");
        } else {
            // codigo para cuando se desactivan ambos proovedores
            // actualizar estado del usuario a ausente

            if (hiloWebActualizar != null)
                hiloWebActualizar.cancel(true);
            hiloWebActualizar = new HiloWebServidor(HomeActivity.this);
            hiloWebActualizar.execute(TipoOperacion.NOTIFICAR_CAMBIO_ESTADO_PUSH, usuario, "ausente", null, null,idRegistro);
        }
    }

    @Override
    public void onProviderDisabled(String proveedor) {
        activarProveedores();
    }

    @Override
    public void onProviderEnabled(String proveedor) {
        activarProveedores();
    }

    @Override
    public void onStatusChanged(String proveedor, int estado, Bundle extras) {
        activarProveedores();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only a fix that replaces the stored one is sent, so small or worse readings inside the
        // two-minute window cause no network call.
        if (actualizaMejorLocaliz(location)) {
            actualizarEstado(location, "conectado");
        }
    }

    //---------------------------------------------función actualizarEstado -------------------------------------------------
    public void actualizarEstado(Location mejorLocaliz, String estado) {
        // enviar mis coordenadas a la BBDD del servidor
        if (hiloWebActualizar != null)
            hiloWebActualizar.cancel(true);
        hiloWebActualizar = new HiloWebServidor(HomeActivity.this);

        // With no known location nothing is executed, but the previous update has already been
        // cancelled and replaced by an idle task.
        if (mejorLocaliz != null) {
            hiloWebActualizar.execute(TipoOperacion.NOTIFICAR_CAMBIO_ESTADO_PUSH, usuario, estado,
                    mejorLocaliz.getLatitude(), mejorLocaliz.getLongitude(),idRegistro);
        }
    }

    //Actualiza una posicion con respecto a la realizada anteriormente.
    // Se queda con aquella posición que sea mas precisa o más reciente.
    private boolean actualizaMejorLocaliz(Location localiz) {
        // A fix replaces the stored one when there is none yet, when its accuracy radius is under
        // twice the stored radius, or when it is more than two minutes newer. Example: with a
        // stored radius of 10 m, a new fix of 19 m is taken and one of 20 m is not, unless it is
        // over 120000 ms newer. It returns true only when the stored fix changed.
        if (localiz != null && (mejorLocaliz == null
                || localiz.getAccuracy() < 2 * mejorLocaliz.getAccuracy()
                || localiz.getTime() - mejorLocaliz.getTime() > Constantes.DOS_MINUTOS)) {
            Log.d("Buddy", "Nueva mejor localizacin");
            mejorLocaliz = localiz;
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
    }

    //---------------------------------------------Funciones del Estado de la Actividad -------------------------------------
    @Override
    protected synchronized void onResume() {
        // Resuming redraws both lists, because the shared static lists may have been changed while
        // the activity was paused.
        super.onResume();

        isActivityPaused = false;   // desactiva que la actividad está en pausa

        adaptadorBuddy.notifyDataSetChanged();
        adaptadorPeticiones.notifyDataSetChanged();

        // The request list is shown here when it holds requests.
        if (adaptadorPeticiones.getCount() > 0) {
            textView_mensaje_peticiones.setVisibility(View.GONE);
            listView_peticiones.setVisibility(View.VISIBLE);
        }


        HiloWebServidor servidor;

        int numFotosAct;

        // The pending photo names are taken and the shared list is swapped for a new one while
        // locked, so names added from another thread after this point go into the new list and are
        // handled on the next resume.
        synchronized (listaFotosActualizarEstatica) {
            numFotosAct = listaFotosActualizarEstatica.size();
            listaFotosActualizar = listaFotosActualizarEstatica;
            listaFotosActualizarEstatica = new ArrayList<String>();
        }

        if (numFotosAct > 0) {
            // Each pending name is matched against every friend. A friend listed twice in the
            // pending names triggers two requests.
            for (int i = 0; i < listaAmigos.size(); i++) {
                for (int j = 0; j < listaFotosActualizar.size(); j++) {
                    if (listaAmigos.get(i).getNombre().equals(listaFotosActualizar.get(j))) {
                        // cancelar hilo webServidor i
                        if (!listaHilosUsuarios.get(i).isCancelled())
                            listaHilosUsuarios.get(i).cancel(true);
                        servidor = new HiloWebServidor(HomeActivity.this);
                        listaHilosUsuarios.set(i, servidor);
                        servidor.execute(TipoOperacion.GET_FOTO, listaAmigos.get(i).getNombre(), i);
                    }
                }
            }

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The static lists are pointed at the current lists on pause, so code outside the activity
        // works on the same objects the adapters display. The photo names already handled stay out
        // of the pending ones, which are taken on the next resume.
        listaActualizarAmigos = listaAmigos;
        listaActualizarPeticiones = lista_peticiones;
        listaFotosActualizar = listaFotosActualizarEstatica;

        // Other components read this flag through isIsActivityPaused to tell whether the activity
        // is in front.
        isActivityPaused = true;    // activar que la actividad está en pausa
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("usuario", usuario);
        outState.putString("actividad", actividad);
        outState.putString("iddevice", idRegistro);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        usuario = savedInstanceState.getString("usuario");
        actividad = savedInstanceState.getString("actividad");
        // The user, activity text and registration id come back from the saved state because the
        // web calls need them.
        idRegistro = savedInstanceState.getString("iddevice");
    }

    // ------------------------------getter-------------------------------------------------
    public static boolean isIsActivityPaused() {
        return isActivityPaused;
    }

    //Permite salir de la aplicación después de haberse pulsado el botón atrás.
    @Override
    public void onBackPressed() {
        // Back does not close the activity directly; an exit dialog is shown and leaving goes
        // through onExit.
        Dialogs.showExit(HomeActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        // The disconnect is sent only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (isFinishing()) {                // comprobar que la aplicación muere completamente
            // Once set, GCMBroadcastReceiver stops passing messages to the service.
            isExit = true;
            if (!desconecta) {                     // comprueba que no se haya notificado ya la desconexión
                desconecta = true;
                onExit();
            }
        }
    }

    //---------------------------------------------Funciones de la BARRA DE OPCIONES-------------------------------------
    //Función para añadir la barra del menú
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Infla el menu; adds items a la barra de Action si está presente
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Controla los click en la barra de opciones
        boolean devuelto;

        if (item.getItemId() == R.id.action_compose) {
            Intent intencion = new Intent(HomeActivity.this, AjustesActivity.class);
            startActivity(intencion);
            devuelto = true;
        } else if (item.getItemId() == R.id.action_add_amigos) {
            lanzarAddAmigos();
            devuelto = true;
        } else if (item.getItemId() == R.id.action_delete_amigos) {
            lanzarDeleteAmigos();
            devuelto = true;
        } else if (item.getItemId() == R.id.action_invitar_amigos) {
            lanzarInvitarAmigos();
            devuelto = true;
        } else devuelto = super.onOptionsItemSelected(item);
        return devuelto;
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {
            String tipo, nombre;

            tipo = extras.getString("tipo");

            if (tipo != null) {
                // The "tipo" extra chooses how the push message is applied; unknown or missing
                // types only clear the notification.
                switch (tipo) {
                    case "estado":
                        nombre = extras.getString("nombre"); // nombre del Amigo al que cambia de estado.
                        String estado = extras.getString("estado"); // estado original
                        Amigo amigo;

                        for (int i = 0; i < listaAmigos.size(); i++) {
                            amigo = listaAmigos.get(i);
                            // Every friend with the matching name gets the new state, not just the
                            // first.
                            if (amigo.getNombre().equals(nombre)) {
                                amigo.setEstado(estado);
                            }
                        }
                        adaptadorBuddy.notifyDataSetChanged();
                        break;
                    case "actividad":
                        nombre = extras.getString("amigo");
                        String actividad = extras.getString("actividad");
                        for (int i = 0; i < listaAmigos.size(); i++) {
                            Amigo amigoActual = listaAmigos.get(i);
                            if (amigoActual.getNombre().equals(nombre)) {
                                amigoActual.setActividad(actividad);
                                break;
                            }
                        }
                        adaptadorBuddy.notifyDataSetChanged();
                        HiloWebServidor servidor;

                        // A change of activity also reloads that friend's photo, using the
                        // friend's index into the task slots.
                        for (int i = 0; i < listaAmigos.size(); i++) {
                            if (listaAmigos.get(i).getNombre().equals(nombre)) {
                                // cancelar hilo webServidor i
                                if (!listaHilosUsuarios.get(i).isCancelled())
                                    listaHilosUsuarios.get(i).cancel(true);
                                servidor = new HiloWebServidor(HomeActivity.this);
                                listaHilosUsuarios.set(i, servidor);
                                servidor.execute(TipoOperacion.GET_FOTO, listaAmigos.get(i).getNombre(), i);
                            }
                        }
                        break;
                    case "peticion":
                        String amigo2 = extras.getString("amigo");
                        // A received request is added without a state, and no duplicate check is
                        // made.
                        Peticion peticionNueva = new Peticion(amigo2, TipoPeticion.RECIBIDA);
                        lista_peticiones.add(peticionNueva);
                        adaptadorPeticiones.notifyDataSetChanged();
                        textView_mensaje_peticiones.setVisibility(View.GONE);
                        listView_peticiones.setVisibility(View.VISIBLE);
                        break;
                    case "respuesta_peticion_amistad":
                        String amigo3 = extras.getString("amigo");
                        String respuesta = extras.getString("respuesta");

                        for (int i = 0; i < lista_peticiones.size(); i++) {
                            if (lista_peticiones.get(i).getNombre().equals(amigo3)) {
                                lista_peticiones.get(i).setEstado(respuesta);
                                break;
                            }
                        }
                        // The friend list is reloaded for any reply, accepted or not.
                        mostrarAmigos();
                        adaptadorPeticiones.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }

        // Opening the activity from a notification always clears the message notification.
        nm.cancel(ID_NOTIFICACION);
    }

    //----------------------------------------------Recieber GMC----------------------------------------------
    public static class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Explicitly specify that GcmIntentService will handle the intent.
            ComponentName comp = new ComponentName(context.getPackageName(),
                    GcmIntentService.class.getName());
            // Messages are passed to GcmIntentService only while the app has not been exited;
            // otherwise the broadcast is dropped and its result code is left unchanged.
            if (!isExit) {
                // Start the service, keeping the device awake while it is launching.
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            }
        }
    }

    @Override
    public void onConfirm(Object... params) {
        responderAmistad("aceptada", params);
    }

    @Override
    public void onCancel(Object... params) {
        responderAmistad("rechazada", params);
    }

    /*
    * Muestra una barra de progresos un manda una petición asíncrona al servidor mediante web services
    * para responder a dicha peteción.
     */
    private void responderAmistad(String respuesta, Object... params) {
        // params must hold the row view first and the friend name second.
        View peticion = (View) params[0];
        String amigo = (String) params[1];

        // The row tag marks that an answer is in progress; it is set back to "parada" if the
        // server reports a failure.
        peticion.setTag("respondiendo");
        ProgressBar progressBar_peticion = (ProgressBar) peticion.findViewById(R.id.progressBar_peticion);
        TextView textView_estado = (TextView) peticion.findViewById(R.id.textView_estado);
        textView_estado.setVisibility(View.GONE);
        progressBar_peticion.setVisibility(View.VISIBLE);

        // Only one answer is sent at a time; a newer answer cancels the one still running.
        if (hiloWebRespuestaPeticion != null)
            if (!hiloWebRespuestaPeticion.isCancelled())
                hiloWebRespuestaPeticion.cancel(true);

        hiloWebRespuestaPeticion = new HiloWebServidor(HomeActivity.this);
        hiloWebRespuestaPeticion.execute(TipoOperacion.RESPUESTA_AMISTAD, usuario, amigo, respuesta,idRegistro);
    }

    @Override
    public void onTabChanged(String tabId) {
        // Tab tags must be numeric strings that match their position, or parseInt throws when the
        // tab changes.
        int numTab = Integer.parseInt(tabId);
        int numTabs = tabHost.getTabWidget().getTabCount();
        TextView textView;
        for (int i = 0; i < numTabs; i++) {
            textView = ((TextView) (tabHost.getTabWidget().getChildAt(i)).findViewById(android.R.id.title));

            // The chosen tab is shown in white and the rest in white at about 20% opacity.
            if (i == numTab) {
                textView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                textView.setTextColor(Color.parseColor("#33FFFFFF"));
            }
        }
    }

    public class ReceptorMensajes extends BroadcastReceiver {
        /*
        * Clase inner que permite crear un BroadcastReceiver para poder mostrar una notificación en
        * la barra de notificaciones.
        */
        public static final String ACTION_RESP =
                "org.example.intentservice.intent.action.RESPUESTA_MENSAJE";

        @Override
        public void onReceive(Context context, Intent intent) {

            // The intent must carry a "mensajes" list; a missing list fails on the loop below.
            List<String> mensajes = intent.getStringArrayListExtra("mensajes");

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            inboxStyle.setBigContentTitle("Nuevos Mensajes Buddy");

            for (String mensaje : mensajes) {
                inboxStyle.addLine(mensaje);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(HomeActivity.this)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText(mensajes.toString())
                    .setContentTitle("Nuevos Mensajes Buddy")
                    .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notificacion));

            mBuilder.setStyle(inboxStyle);
            // Creates an explicit intent for an Activity in your app
            Intent i = new Intent(HomeActivity.this, HomeActivity.class);

            // The messages go into the notification's intent so that tapping it delivers them to
            // this activity.
            i.putStringArrayListExtra("mensajes", (ArrayList<String>) mensajes);

            // The PendingIntent to launch our activity if the user selects this notification
            PendingIntent pIntent = PendingIntent.getActivity(HomeActivity.this, 0,
                    i, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pIntent);
            // A fixed id makes each new notification replace the previous one instead of stacking.
            nm.notify(ID_NOTIFICACION, mBuilder.build());
        }
    }

}
