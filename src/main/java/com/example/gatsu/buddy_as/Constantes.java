/*
 * Holds app-wide values: result codes, the server base URL, the preference file name, the log tag,
 * location update thresholds, connection states and user-facing messages.
 */
package com.example.gatsu.buddy_as;

/**
 * Clase donde se almacenan todas las constantes del sistema
 */
public class Constantes {

    public static int RESULTADO_ADD_AMIGOS = 1;
    public static int RESULTADO_DELETE_AMIGOS = 2;
    /**
     * Not final: Ingreso overwrites it on resume with the "servidor" preference, keeping this
     * value as the default.
     */
    public static String HOSTING = "http://buddy-server.example/buddy/";
    public static String PREFERENCIAS = "credenciales";
    public static final String TAG = "Buddy";
    /**
     * The product is 1*2*60*1000 = 120000 ms, the same two minutes as DOS_MINUTOS.
     */
    public static final long TIEMPO_MIN = 1 * 2 * 60 * 1000;
    public static final long DOS_MINUTOS = 2 * 60 * 1000;
    public static final long DISTANCIA_MIN = 5; // 5 metros entre actualizaciones de localizaciones
    public static int DESCONECTADO = 0;
    public static int CONECTADO = 1;
    public static final String MSJ_OPERACION = "Realizando operación.\nEspere por favor";
    public static final String MSJ_ERROR_HILOS = "Error entre los los hilos secundarios y el principal";
    public static final String MSJ_FALLO_SISTEMA = "Fallo del sistema.\n";
    public static final String MSJ_LISTA_FALLO = "Error recuperando lista de amigos";
    public static final String MSJ_LISTA_NO_USER = "Tu lista de amigos está vacía";
    /**
     * The leading space lets a username be prepended, as InvitarAmigos does: "ana" gives "ana te
     * ha mandado…".
     */
    public static final String MSJ_CORREO = " te ha mandado una invitación para que instales Buddy en la plataforma Android. Descárgalo de Google Play.\n";
    public static final String MSJ_CARGANDO_LISTA = "Cargando lista de amigos ...";
}
