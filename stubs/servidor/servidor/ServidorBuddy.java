// Stand-in for the Buddy web server and its FTP server, which can't be had here: the *.php endpoints
// the app calls (HTTP, JDK com.sun.net.httpserver), the photos at perfiles/<name>.jpg, an outbox file
// for the mails of enviar_correo.php, and FTP (Apache FtpServer) into that same photos folder.
// Its data live in memory while it runs.
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ServidorBuddy {
    // The FTP port, user and password that HiloFTP uses.
    public static final int PUERTO_FTP = 21;
    public static final String USUARIO_FTP = "FTP_USER_PLACEHOLDER";
    public static final String PASSW_FTP = "FTP_PASSWORD_PLACEHOLDER";
    private static final String SIN_FECHA = "0000-00-00 00:00:00";

    private static ServidorBuddy compartido;

    public final File perfiles;
    public final File buzon;
    private final HttpServer http;
    private final FtpServer ftp;
    private final Map<String, Usuario> usuarios = new HashMap<>();
    private final List<String[]> peticiones = new ArrayList<>(); // origen, destino, estado

    private static class Usuario {
        String passw, correo, iddevice, latitud, longitud;
        String estado = "desconectado", actividad = "", fecha = SIN_FECHA;
        final TreeSet<String> amigos = new TreeSet<>();
        final List<String> mensajes = new ArrayList<>();
    }

    public ServidorBuddy(int puertoHttp, File carpeta) throws Exception {
        perfiles = new File(carpeta, "perfiles");
        perfiles.mkdirs();
        buzon = new File(carpeta, "buzon.txt");

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puertoHttp), 0);
        http.createContext("/buddy/", this::atender);
        http.start();

        FtpServerFactory fabrica = new FtpServerFactory();
        ListenerFactory escucha = new ListenerFactory();
        escucha.setServerAddress("127.0.0.1");
        escucha.setPort(PUERTO_FTP);
        fabrica.addListener("default", escucha.createListener());
        BaseUser usuarioFtp = new BaseUser();
        usuarioFtp.setName(USUARIO_FTP);
        usuarioFtp.setPassword(PASSW_FTP);
        usuarioFtp.setHomeDirectory(perfiles.getAbsolutePath());
        usuarioFtp.setAuthorities(List.<Authority>of(new WritePermission()));
        fabrica.getUserManager().save(usuarioFtp);
        ftp = fabrica.createServer();
        ftp.start();
    }

    /** The one server of this JVM, started on a free HTTP port and a new folder. */
    public static synchronized ServidorBuddy compartido() throws Exception {
        if (compartido == null) {
            compartido = new ServidorBuddy(0, Files.createTempDirectory("buddy-servidor").toFile());
        }
        return compartido;
    }

    /** The address to give the app as its server (Constantes.HOSTING). */
    public String direccion() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/buddy/";
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File carpeta = new File(args.length > 1 ? args[1] : "target/servidor");
        ServidorBuddy servidor = new ServidorBuddy(puerto, carpeta);
        System.out.println("Servidor Buddy en " + servidor.direccion() + " (FTP en el puerto " + PUERTO_FTP
                + ", fotos en " + servidor.perfiles + ", correos en " + servidor.buzon + ")");
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath().substring("/buddy/".length());
        byte[] cuerpo;
        int codigo = 200;
        if (ruta.startsWith("perfiles/")) {
            File foto = new File(perfiles, new File(ruta).getName());
            cuerpo = foto.isFile() ? Files.readAllBytes(foto.toPath()) : new byte[0];
            codigo = foto.isFile() ? 200 : 404;
        } else {
            Map<String, String> campos = new HashMap<>();
            String formulario = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String par : formulario.split("&")) {
                int igual = par.indexOf('=');
                if (igual > 0) {
                    campos.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
                }
            }
            String respuesta;
            synchronized (this) {
                try {
                    respuesta = responder(ruta, campos);
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
            if (respuesta == null) {
                codigo = 404;
                respuesta = "";
            }
            cuerpo = (respuesta + "\n").getBytes(StandardCharsets.UTF_8);
        }
        intercambio.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    private String responder(String ruta, Map<String, String> campos) throws Exception {
        String usuario = campos.get("usuario");
        String amigo = campos.get("amigo");
        Usuario u = usuarios.get(usuario);
        switch (ruta) {
            case "registrar_usuario.php": {
                if (usuarios.containsKey(campos.get("nombre"))) {
                    return "existe";
                }
                Usuario nuevo = new Usuario();
                nuevo.passw = campos.get("passw");
                nuevo.correo = campos.get("correo");
                usuarios.put(campos.get("nombre"), nuevo);
                return "OK";
            }
            case "comprobar_usuario.php": {
                Usuario registrado = usuarios.get(campos.get("nombre"));
                if (registrado == null || !registrado.passw.equals(campos.get("passw"))) {
                    return new JSONObject().put("respuesta", "KO").put("mensaje", "Usuario o contraseña erróneos").toString();
                }
                registrado.iddevice = campos.get("iddevice");
                registrado.estado = "conectado";
                return new JSONObject().put("respuesta", "OK").put("actividad", registrado.actividad).toString();
            }
            case "peticion_amistad.php":
                if (u == null || !usuarios.containsKey(amigo)) {
                    return "KO";
                }
                peticiones.add(new String[]{usuario, amigo, "pendiente"});
                return "OK";
            case "get_peticiones.php": {
                JSONArray lista = new JSONArray();
                for (String[] p : peticiones) {
                    if (p[1].equals(usuario) && p[2].equals("pendiente")) {
                        lista.put(new JSONObject().put("tipo", "recibida").put("amigo", p[0]).put("estado", p[2]));
                    } else if (p[0].equals(usuario)) {
                        lista.put(new JSONObject().put("tipo", "enviada").put("amigo", p[1]).put("estado", p[2]));
                    }
                }
                return lista.toString();
            }
            case "recibida_peticion_amistad.php":
                for (String[] p : peticiones) {
                    if (p[0].equals(amigo) && p[1].equals(usuario) && p[2].equals("pendiente")) {
                        p[2] = campos.get("respuesta");
                        if (p[2].equals("aceptada")) {
                            hacerAmigos(usuario, amigo);
                        }
                        return "OK";
                    }
                }
                return "KO";
            case "get_amigos_estado.php": {
                if (u == null) {
                    return "KO";
                }
                JSONArray lista = new JSONArray();
                for (String nombre : u.amigos) {
                    Usuario a = usuarios.get(nombre);
                    lista.put(new JSONObject().put("nombre", nombre).put("estado", a.estado).put("actividad", a.actividad));
                }
                return lista.toString();
            }
            case "add_amigo.php":
                if (u == null || !usuarios.containsKey(amigo) || amigo.equals(usuario) || u.amigos.contains(amigo)) {
                    return "KO";
                }
                hacerAmigos(usuario, amigo);
                return "OK";
            case "quitar_amigos.php":
                if (u == null) {
                    return "KO";
                }
                for (String nombre : campos.get("amigos").split(",")) {
                    nombre = nombre.trim().replaceAll("^'|'$", "");
                    u.amigos.remove(nombre);
                    if (usuarios.containsKey(nombre)) {
                        usuarios.get(nombre).amigos.remove(usuario);
                    }
                }
                return "OK";
            case "enviar_correo.php": {
                String correo = campos.get("correo");
                if (correo == null || !correo.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return "KO";
                }
                String mail = "Para: " + correo + "\nAsunto: " + campos.get("asunto") + "\n\n" + campos.get("cuerpo") + "\n\n";
                Files.write(buzon.toPath(), mail.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return "OK";
            }
            case "mostrar_localizacion.php":
                if (u == null) {
                    return new JSONObject().put("respuesta", "KO").toString();
                }
                return new JSONObject().put("respuesta", "OK")
                        .put("latitud", u.latitud == null ? JSONObject.NULL : u.latitud)
                        .put("longitud", u.longitud == null ? JSONObject.NULL : u.longitud)
                        .put("actividad", u.actividad).put("fecha", u.fecha).toString();
            case "escribir_mensaje.php":
                if (u == null || !usuarios.containsKey(amigo)) {
                    return "KO";
                }
                usuarios.get(amigo).mensajes.add(usuario + ": " + campos.get("mensaje"));
                return "OK";
            case "mostrar_mensajes.php": {
                // Each unread message is handed out once.
                if (u == null || u.mensajes.isEmpty()) {
                    return "KO";
                }
                String mensajes = String.join("\n", u.mensajes);
                u.mensajes.clear();
                return mensajes;
            }
            case "push/notificar_cambio_estado.php": {
                Usuario origen = usuarios.get(campos.get("nombre"));
                if (origen == null) {
                    return "KO";
                }
                origen.estado = campos.get("estado");
                if (!"null".equals(campos.get("latitud")) && !"null".equals(campos.get("longitud"))) {
                    origen.latitud = campos.get("latitud");
                    origen.longitud = campos.get("longitud");
                    origen.fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                }
                return "OK";
            }
            case "push/notificar_cambio_actividad.php": {
                Usuario origen = usuarios.get(campos.get("nombre"));
                if (origen == null) {
                    return "KO";
                }
                origen.actividad = campos.get("actividad");
                return "OK";
            }
            default:
                return null;
        }
    }

    private void hacerAmigos(String uno, String otro) {
        usuarios.get(uno).amigos.add(otro);
        usuarios.get(otro).amigos.add(uno);
    }
}
