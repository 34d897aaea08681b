package com.example.gatsu.buddy_as.serviciosweb;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.example.gatsu.buddy_as.Constantes;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase con métodos staticos, para cada servicio web relacionado con valores de usuario.
 */
public class ServicioWebUsuarios {

    private static int TIMEOUT = 10000;


    /**
     * Método que ejecuta el servicio web existeUsuario
     * @param nombre = nombre de usuario, no nulo
     * @param passw = passw, no nulo
     * @param iddevice = identificador de dispositivo, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String existeUsuario(String nombre, String passw, String iddevice) {
        String respuesta = "KO", passS;

        byte[] passB;

        // Datos no válidos
        if (nombre == null || passw == null)
            return "KO";

        passB = passw.getBytes();

        //Se genera el pass en SHA-1. Solo vale para encriptacion, no para desencriptacion
        try {
            MessageDigest messageD = MessageDigest.getInstance("SHA-1");
            messageD.update(passB);
            byte[] bytes = messageD.digest();
            StringBuilder passSb = new StringBuilder();
            for(byte b: bytes) {
                passSb.append(String.format("%02x",b));
            }
            passS = passSb.toString();


        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return "KO";
        }

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "comprobar_usuario.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("nombre=");
            sal.write(URLEncoder.encode(nombre, "UTF-8"));
            sal.write("&passw=");
            sal.write(URLEncoder.encode(passS, "UTF-8"));
            sal.write("&iddevice=");
            sal.write(URLEncoder.encode(iddevice, "UTF-8"));
            sal.flush();

            //Se configura la conexion para que tenga Timeout
            conexion.setReadTimeout(TIMEOUT);

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                if (linea != null) {
                    respuesta = linea;
                    reader.close();
                    conexion.disconnect();
                } else {
                    respuesta = "KO";
                    reader.close();
                    conexion.disconnect();
                }

            } else {
                Log.e("Buddy", "Error en servicio Web comprobarUsuario");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "KO";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "KO. Error de conexión";
        }


        return respuesta;
    }

    /**
     * Método que ejecuta el servicio web existeUsuario verificando solo el nombre del usuario
     * @param nombre = nombre de usuario, no nulo
     * @return resuesta del servicio web
     */
    public static String existeUsuario(String nombre) {
        String respuesta;

        // Datos no válidos
        if (nombre == null)
            return "KO";

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "comprobar_usuario_sin_passw.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("nombre=");
            sal.write(URLEncoder.encode(nombre, "UTF-8"));
            sal.flush();


            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                if (linea != null && linea.compareTo("OK") == 0) {
                    respuesta = "OK";
                    reader.close();
                    conexion.disconnect();
                } else {
                    respuesta = "KO";
                    reader.close();
                    conexion.disconnect();
                }

            } else {
                Log.e("Buddy", "Error en servicio Web exite_usuario");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "Error de conexión.";
        }


        return respuesta;
    }


    /**
     * Método que ejecuta el servicio web registrarUsuario
     * @param nombre = nombre de usuario, no nulo
     * @param passw = passw, no nulo
     * @param correo = correo, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String registraUsuario(String nombre, String passw, String correo) {
        String respuesta = "KO", passS;

        byte[] passB;

        // Datos no válidos
        if (nombre == null || passw == null)
            return "KO";

        passB = passw.getBytes();

        //Se genera el pass en SHA-1. Solo vale para encriptacion, no para desencriptacion
        try {
            MessageDigest messageD = MessageDigest.getInstance("SHA-1");
            messageD.update(passB);
            byte[] bytes = messageD.digest();
            StringBuilder passSb = new StringBuilder();
            for(byte b: bytes) {
                passSb.append(String.format("%02x",b));
            }
            passS = passSb.toString();


        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return "KO";
        }

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "registrar_usuario.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("nombre=");
            sal.write(URLEncoder.encode(nombre, "UTF-8"));
            sal.write("&passw=");
            sal.write(URLEncoder.encode(passS, "UTF-8"));
            sal.write("&correo=");
            sal.write(URLEncoder.encode(correo, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                // Si no es OK se devuelve la linea recibida del servicio
                if (linea != null && linea.equals("OK") )
                    respuesta = "OK";
                else
                    respuesta = linea;

                reader.close();
                conexion.disconnect();

            } else {
                Log.e("Buddy", "Error en servicio Web comprobarUsuario");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "Error de conexión.";
        }


        return respuesta;
    }


    /**
     * Método que ejecuta el servicio web addAmigo
     * @param usuario = nombre de usuario, no nulo
     * @param amigo = amigo a añadir, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String addAmigo(String usuario, String amigo) {
        String respuesta;

        // Datos no válidos
        if (usuario == null || amigo == null)
            return "KO";


        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "add_amigo.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.write("&amigo=");
            sal.write(URLEncoder.encode(amigo, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                if (linea != null && linea.equals("OK") ) {
                    respuesta = "OK";
                    reader.close();
                    conexion.disconnect();

                } else {
                    respuesta = "KO";
                    reader.close();
                    conexion.disconnect();
                }

            } else {
                Log.e("Buddy", "Error en servicio Web comprobarUsuario");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "Error de conexión.";
        }


        return respuesta;
    }

    /**
     * Método que ejecuta el servicio web responderAmistad
     * @param usuario = nombre de usuario, no nulo
     * @param amigo = amigo a añadir, no nulo
     * @param respuesta = si o no, según quien responda
     * @param iddevice = dispositivo desde el que responde : DTI, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String responderAmistad(String usuario, String amigo, String respuesta, String iddevice) {
        String resp;

        // Datos no válidos
        if (usuario == null || amigo == null)
            return "KO";


        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "recibida_peticion_amistad.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.write("&amigo=");
            sal.write(URLEncoder.encode(amigo, "UTF-8"));
            sal.write("&respuesta=");
            sal.write(URLEncoder.encode(respuesta, "UTF-8"));
            sal.write("&idDispositivoOrigen=");
            sal.write(URLEncoder.encode(iddevice, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                if (linea != null && linea.equals("OK") ) {
                    resp = "OK";
                    reader.close();
                    conexion.disconnect();

                } else {
                    resp = "KO";
                    reader.close();
                    conexion.disconnect();
                }

            } else {
                Log.e("Buddy", "Error en servicio Web comprobarUsuario");
                Log.e("Buddy", conexion.getResponseMessage());

                resp = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            resp = "Error de conexión.";
        }


        return resp;
    }


    /**
     * Método que ejecuta el servicio web pedirAmistad
     * @param usuario = nombre de usuario, no nulo
     * @param amigo = amigo a añadir, no nulo
     * @param iddevice = identificador de dispositivo, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String pedirAmistad(String usuario, String amigo, String iddevice) {
        String respuesta;

        // Datos no válidos
        if (usuario == null || amigo == null)
            return "KO";


        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "peticion_amistad.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.write("&amigo=");
            sal.write(URLEncoder.encode(amigo, "UTF-8"));
            sal.write("&idDispositivoOrigen=");
            sal.write(URLEncoder.encode(iddevice, "UTF-8"));


            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                if (linea != null && linea.equals("OK") ) {
                    respuesta = "OK";
                    reader.close();
                    conexion.disconnect();

                } else {
                    respuesta = "KO";
                    reader.close();
                    conexion.disconnect();
                }

            } else {
                Log.e("Buddy", "Error en servicio Web comprobarUsuario");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "Error de conexión.";
        }


        return respuesta;
    }


    /**
     * Método que ejecuta el servicio web getPeticiones
     * @param usuario = usuario a verificar peticiones, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String getPeticiones(String usuario) {
        String linea, respuesta;

        // Datos no válidos
        if (usuario == null)
            return "KO";

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "get_peticiones.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                linea = reader.readLine();

                if (linea != null) {
                    respuesta = linea;
                    reader.close();
                    conexion.disconnect();
                } else {
                    reader.close();
                    conexion.disconnect();
                    respuesta = "KO";
                }

            } else {
                Log.e("Buddy", "Error en servicio Web comprobarUsuario");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "Error de conexión.";
        }


        return respuesta;
    }


    /**
     * Método que ejecuta el servicio web mostrarAmigos
     * @param usuario = usuario del que se muestran los amigos, no nulo
     *
     * @return resuesta del servicio web
     */
    public static List<String> mostrarAmigos(String usuario) {
        List<String> lista_amigos;
        String linea;

        // Datos no válidos
        if (usuario == null)
            return null;

        lista_amigos = new ArrayList<>();

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "mostrar_amigos.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                linea = reader.readLine();

                if (linea != null) {
                    if (linea.equals("KO")) {

                        reader.close();
                        conexion.disconnect();
                    }else{
                        while (linea!= null && !linea.equals("")){
                            lista_amigos.add(linea);
                            if (reader != null)
                                linea = reader.readLine();
                        }
                        reader.close();
                        conexion.disconnect();
                    }
                } else {
                    reader.close();
                    conexion.disconnect();
                    lista_amigos=null;
                }

            } else {
                Log.e("Buddy_manual", "Error, respuesta incorrecta mostrando amigos");
                Log.e("Buddy", conexion.getResponseMessage());

                lista_amigos=null;
            }

        } catch (Exception e) {
            Log.e("Buddy_manual", "Error conectando con servicio para mostrar amigos");
            Log.e("Buddy", e.getMessage(), e);

            lista_amigos=null;
        }


        return lista_amigos;
    }


    /**
     * Método que ejecuta el servicio web amigos_estado
     * @param usuario = usuario del que se consulta el estado de los amigos, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String getAmigosEstado(String usuario) {
        String linea, respuesta = "";

        // Datos no válidos
        if (usuario == null)
            return null;


        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "get_amigos_estado.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                linea = reader.readLine();

                if (linea != null) {
                    if (linea.equals("KO")) {

                        reader.close();
                        conexion.disconnect();
                    } else {
                        if (linea != null && !linea.equals("")) {
                            respuesta = linea;
                        }
                        reader.close();
                        conexion.disconnect();
                    }
                } else {
                    reader.close();
                    conexion.disconnect();
                    respuesta = "KO";
                }

            } else {
                Log.e("Buddy_manual", "Error, respuesta incorrecta mostrando amigos");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "KO";
            }

        } catch (Exception e) {
            Log.e("Buddy_manual", "Error conectando con servicio para mostrar amigos");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "KO";
        }


        return respuesta;
    }


    /**
     * Método que ejecuta el servicio web mostrarAmigosEstado
     * @param usuario = usuario a verificar, no nulo
     * @param estado, no nulo
     *
     * @return resuesta del servicio web
     */
    public static List<String> mostrarAmigos(String usuario, String estado) {
        List<String> lista_amigos = new ArrayList<>();
        String linea, amigos;

        // Datos no válidos
        if (usuario == null)
            return null;

        lista_amigos = mostrarAmigos(usuario);

        if (lista_amigos == null)
            return null;


        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "mostrar_amigos_estado.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("estado=");
            sal.write(URLEncoder.encode(estado, "UTF-8"));
            amigos = lista_amigos.toString();
            sal.write("&amigos=");
            sal.write(URLEncoder.encode(amigos.substring(1, amigos.length() - 1).replace(" ", ""), "UTF-8"));
            sal.flush();

            lista_amigos = new ArrayList<>();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                linea = reader.readLine();

                if (linea != null) {
                    if (linea.equals("KO")) {

                        reader.close();
                        conexion.disconnect();
                    }else{
                        while (linea!= null && !linea.equals("")){
                            lista_amigos.add(linea);
                            if (reader != null)
                                linea = reader.readLine();
                        }
                        reader.close();
                        conexion.disconnect();
                    }
                } else {
                    reader.close();
                    conexion.disconnect();
                    lista_amigos=null;
                }

            } else {
                Log.e("Buddy_manual", "Error, respuesta incorrecta mostrando amigos");
                Log.e("Buddy", conexion.getResponseMessage());

                lista_amigos=null;
            }

        } catch (Exception e) {
            Log.e("Buddy_manual", "Error conectando con servicio para mostrar amigos");
            Log.e("Buddy", e.getMessage(), e);

            lista_amigos=null;
        }


        return lista_amigos;
    }

    /**
     * Método que ejecuta el servicio web quitarAmigos
     * @param usuario = nombre de usuario, no nulo
     * @param nombre_amigos = amigos a quitar, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String quitarAmigos(String usuario, String nombre_amigos) {
        String respuesta;

        // Datos no válidos
        if (usuario == null)
            return "KO";


        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "quitar_amigos.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.write("&amigos=");
            sal.write(URLEncoder.encode(nombre_amigos, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                if (linea != null && linea.equals("OK") ) {
                    respuesta = "OK";
                    reader.close();
                    conexion.disconnect();

                } else {
                    respuesta = "KO";
                    reader.close();
                    conexion.disconnect();
                }

            } else {
                Log.e("Buddy", "Error en servicio Web comprobarUsuario");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "Error de conexión.";
        }


        return respuesta;
    }

    /**
     * Método que ejecuta el servicio web enviarCorreo
     * @param asunto = asunto de correo, no nulo
     * @param correo = correo, no nulo
     * @param cuerpo = cuerpo del mail, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String enviarCorreo(String asunto, String correo, String cuerpo) {
        String respuesta;

        // Datos no válidos
        if (correo == null || cuerpo == null)
            return "KO";


        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "enviar_correo.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("asunto=");
            sal.write(URLEncoder.encode(asunto, "UTF-8"));
            sal.write("&correo=");
            sal.write(URLEncoder.encode(correo, "UTF-8"));
            sal.write("&cuerpo=");
            sal.write(URLEncoder.encode(cuerpo, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                if (linea != null && linea.equals("OK") ) {
                    respuesta = "OK";
                    reader.close();
                    conexion.disconnect();

                } else {
                    respuesta = "KO";
                    reader.close();
                    conexion.disconnect();
                }

            } else {
                Log.e("Buddy", "Error en servicio Web enviar_correo");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "Error de conexión.";
        }


        return respuesta;
    }


    /**
     * Método que ejecuta el servicio web mostrarLocalizacion
     * @param usuario = usuario a verificar ultima localizacion, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String mostrarLocalizacion(String usuario) {

        // Datos no válidos
        if (usuario == null)
            return "['respuesta': 'KO']";

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "mostrar_localizacion.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String resp = reader.readLine();
                if (resp != null) {
                    reader.close();
                    conexion.disconnect();
                    return resp;
                }

                reader.close();
                conexion.disconnect();

            } else {
                Log.e("Buddy_manual", "Error, respuesta incorrecta mostrando amigos");
                Log.e("Buddy", conexion.getResponseMessage());

            }

        } catch (Exception e) {
            Log.e("Buddy_manual", "Error conectando con servicio para mostrar amigos");
            Log.e("Buddy", e.getMessage(), e);

        }


        return "['respuesta': 'KO']";
    }


    /**
     * Método que ejecuta el servicio web mostrarMensajes
     * @param usuario = usuario de mensajes
     *
     * @return resuesta del servicio web
     */
    public static List<String> mostrarMensajes(String usuario) {
        List<String> lista_mensajes;
        String linea;

        // Datos no válidos
        if (usuario == null)
            return null;

        lista_mensajes = new ArrayList<>();

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "mostrar_mensajes.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                linea = reader.readLine();

                if (linea != null) {
                    if (linea.equals("KO")) {

                        reader.close();
                        conexion.disconnect();
                    }else{
                        while (linea!= null && !linea.equals("")){
                            lista_mensajes.add(linea);
                            linea = reader.readLine();
                        }
                    }
                }

                reader.close();
                conexion.disconnect();

            } else {
                Log.e("Buddy_manual", "Error, respuesta incorrecta mostrando amigos");
                Log.e("Buddy", conexion.getResponseMessage());

            }


        } catch (Exception e) {
            Log.e("Buddy_manual", "Error conectando con servicio para mostrar amigos");
            Log.e("Buddy", e.getMessage(), e);

        }


        return lista_mensajes;
    }


    /**
     * Método que ejecuta el servicio web escribirMensajes
     * @param usuario = usuario que escribe
     * @param amigo = a quien se escribe
     * @param mensaje = mensaje, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String escribirMensaje(String usuario, String amigo, String mensaje) {
        // Datos no válidos
        if (usuario == null)
            return "KO";

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "escribir_mensaje.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.write("&amigo=");
            sal.write(URLEncoder.encode(amigo, "UTF-8"));
            sal.write("&mensaje=");
            sal.write(URLEncoder.encode(mensaje, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String resp = reader.readLine();

                if (resp != null && resp.equals("OK")) {
                    reader.close();
                    conexion.disconnect();
                    return "OK";
                }
                reader.close();
                conexion.disconnect();

            } else {
                Log.e("Buddy_manual", "Error, respuesta incorrecta escribiendo mensajes");
                Log.e("Buddy", conexion.getResponseMessage());
            }

        } catch (Exception e) {
            Log.e("Buddy_manual", "Error conectando con servicio para escribir mensajes");
            Log.e("Buddy", e.getMessage(), e);

            return "Error de conexión.";

        }


        return "KO";
    }


    /**
     * Método que ejecuta el servicio web marcarLeidos
     * @param usuario = usuario a marcar, no nulo
     *
     * @return resuesta del servicio web
     */
    public static String marcarLeidos(String usuario) {
        // Datos no válidos
        if (usuario == null)
            return "KO";

        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "marcar_leidos.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());
            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String resp = reader.readLine();

                if (resp != null && resp.equals("OK")) {
                    reader.close();
                    conexion.disconnect();
                    return "OK";
                }
                reader.close();
                conexion.disconnect();

            } else {
                Log.e("Buddy_manual", "Error, respuesta incorrecta escribiendo mensajes");
                Log.e("Buddy", conexion.getResponseMessage());
            }

        } catch (Exception e) {
            Log.e("Buddy_manual", "Error conectando con servicio para escribir mensajes");
            Log.e("Buddy", e.getMessage(), e);

            return "Error de conexión.";

        }


        return "KO";
    }


    /**
     * Método que ejecuta el servicio web pushFoto
     * @param usuario = usuario de foto, no nulo
     * @param actividad = actividad, no nulo
     * @param foto = bitmap de foto, no nulo
     *
     * @return respuesta del servicio web
     */
    public static String pushFoto(String usuario, String actividad, Bitmap foto) {
        String respuesta;

        // Datos no válidos
        if (usuario == null || foto == null)
            return "KO";


        //Se crea la conexion
        try {
            URL url = new URL(Constantes.HOSTING + "subir_foto.php");
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();

            //Se indica el metodo y se genera el cuerpo
            conexion.setRequestMethod("POST");
            conexion.setDoOutput(true);
            OutputStreamWriter sal = new OutputStreamWriter(conexion.getOutputStream());

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            foto.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            sal.write("usuario=");
            sal.write(URLEncoder.encode(usuario, "UTF-8"));
            sal.write("&actividad=");
            sal.write(URLEncoder.encode(actividad, "UTF-8"));
            sal.write("&foto=");
            sal.write(URLEncoder.encode(Base64.encodeToString(byteArray, Base64.DEFAULT), "UTF-8"));
            sal.flush();

            //Se comprueba la respuesta
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader =
                        new BufferedReader(new InputStreamReader(conexion.getInputStream()));

                String linea = reader.readLine();

                if (linea != null && linea.equals("OK") ) {
                    respuesta = "OK";
                    reader.close();
                    conexion.disconnect();

                } else {
                    respuesta = "KO";
                    reader.close();
                    conexion.disconnect();
                }

            } else {
                Log.e("Buddy", "Error en servicio Web comprobarUsuario");
                Log.e("Buddy", conexion.getResponseMessage());

                respuesta = "La página solicitada no está accesible.";
            }

        } catch (Exception e) {
            Log.e("Buddy Manual", "Error de conexión");
            Log.e("Buddy", e.getMessage(), e);

            respuesta = "Error de conexión.";
        }


        return respuesta;
    }
}
