package com.example.gatsu.buddy_as.serviciosweb;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.example.gatsu.buddy_as.HomeActivity;
import com.example.gatsu.buddy_as.R;
import com.example.gatsu.buddy_as.UserMapsActivity;
import com.example.gatsu.buddy_as.Utilidades;
import com.example.gatsu.buddy_as.model.Amigo;
import com.example.gatsu.buddy_as.model.Peticion;
import com.example.gatsu.buddy_as.model.TipoPeticion;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Servicio que se ejecuta al recibir un evento GCM
 */


public class GcmIntentService extends IntentService {
	/**
	 * All notifications share one ID, so each new one replaces the previous.
	 */
	private static final int ID_NOTIFICACION = 1;
	private Handler handler;


	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Created in onCreate so the Handler is bound to the main thread, not the worker thread of
		// onHandleIntent.
		handler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays empty for empty extras or an unknown message type, so none of the branches below
		// match.
		String tipo = "";
		Bundle extras = intent.getExtras();
		//Recuperamos información del evento GCM recibido: ID de registro, ...
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String tipoMensaje = gcm.getMessageType(intent);
		if (!extras.isEmpty()) {
			//Procesamiento según tipo de mensaje GCM
			//error de envío
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(tipoMensaje)) {
				tipo = "Error";
				//Se han borrado mensajes en el servidor
			} else if (GoogleCloudMessaging. MESSAGE_TYPE_DELETED.equals(tipoMensaje)) {
				// MESSAGE_TYPE_DELETED means messages were deleted on the server; this tipo string
				// matches no branch below.
				tipo = "Se han borrado usuarios en el servidor";
				//Mensaje GCM normal
			}else if (GoogleCloudMessaging. MESSAGE_TYPE_MESSAGE.equals(tipoMensaje)){
				tipo = extras.getString("tipo");
			}
		}

		// Every branch that returns early releases the wake lock before it returns.
		if(tipo.equals("estado")){ /* si el evento GCM recibido es de estado, lo procesamos */

			/* nombre del amigo que notifica */
			final String nombre = extras.getString("nombre");

			/* compruebo que el amigo que notifica no es uno de los que acabo de borrar 
				que aún no se ha actualizado la base de datos*/
			boolean esAmigo = false;
			// Notices from names absent from HomeActivity.listaActualizarAmigos are dropped; a
			// null "nombre" fails every equals check.
			for(Amigo amigo : HomeActivity.listaActualizarAmigos)
				if(amigo.getNombre().equals(nombre))
					esAmigo = true;
			if(!esAmigo) {
				HomeActivity.GCMBroadcastReceiver.completeWakefulIntent(intent);
				return;
			}

			/* estado */
			final String estado = extras.getString("estado");

			/* fecha */
			final String fecha = extras.getString("fecha");

			/* si la activity HOME está pausada, actualizamos la lista de amigos */
			if(HomeActivity.isIsActivityPaused()){

				/* si el amigo está en la lista, cambiamos su estado */
				for(int i = 0; i < HomeActivity.listaActualizarAmigos.size(); i++){
					if(((HomeActivity.listaActualizarAmigos.get(i)).getNombre()).equals(nombre)){
						(HomeActivity.listaActualizarAmigos.get(i)).setEstado(estado);
					}
				}

			}else{
				/* arrancamos la activity HOME con el nuevo estado del amigo */
				Intent intentHome = new Intent(this, HomeActivity.class);
				intentHome.putExtra("tipo",tipo);
				intentHome.putExtra("nombre",nombre);
				intentHome.putExtra("estado",estado);
				// NEW_TASK is required to start an activity from a service context.
				intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentHome);
			}

			/* si la actividad UserMapsActivity (mapa)
			 * está en primer plano la recargamos  para que tenga los datos actualizados */
			if(!UserMapsActivity.isPaused){

				Intent intentMapa = new Intent(this, UserMapsActivity.class);
				intentMapa.putExtra("amigo",nombre);
				intentMapa.putExtra("estado",estado);
				intentMapa.putExtra("fecha",fecha);
				intentMapa.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentMapa);

			}
		}
		else if(tipo.equals("actividad")){ /* si el evento GCM recibido es de actividad, lo procesamos */

			/* nombre del amigo que notifica */
			final String amigo = extras.getString("amigo");

			/* compruebo que el amigo que notifica no es uno de los que acabo de borrar 
				que aún no se ha actualizado la base de datos*/
			boolean esAmigo = false;
			for(Amigo a : HomeActivity.listaActualizarAmigos)
				if(a.getNombre().equals(amigo))
					esAmigo = true;
			if(!esAmigo) {
				HomeActivity.GCMBroadcastReceiver.completeWakefulIntent(intent);
				return;
			}

			/* actividad */
			final String actividad = extras.getString("actividad");
			/* fecha */
			final String fecha = extras.getString("fecha");

			/* si la activity HOME está pausada, actualizamos la lista de amigos */
			if(HomeActivity.isIsActivityPaused()){

				/* si el amigo está en la lista, cambiamos su actividad */

				for(int i = 0; i < HomeActivity.listaActualizarAmigos.size(); i++){
					if(((HomeActivity.listaActualizarAmigos.get(i)).getNombre()).equals(amigo)){
						(HomeActivity.listaActualizarAmigos.get(i)).setActividad(actividad);
						// Records the friend's name whenever its actividad changes while HOME is
						// paused.
						HomeActivity.listaFotosActualizarEstatica.add(amigo);
					}
				}

			}else{

				/* arrancamos la activity HOME con la nueva actividad del amigo */
				Intent intentHome = new Intent(this, HomeActivity.class);
				intentHome.putExtra("tipo",tipo);
				intentHome.putExtra("amigo",amigo);
				intentHome.putExtra("actividad",actividad);
				intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentHome);

			}
			/* si la actividad UserMapsActivity (mapa)
			 * está en primer plano la recargamos  para que tenga los datos actualizados */
			if(!UserMapsActivity.isPaused){

				// The extras here carry actividad and leave estado null, so the map keeps its
				// current state colour.
				Intent intentMapa = new Intent(this, UserMapsActivity.class);
				intentMapa.putExtra("amigo",amigo);
				intentMapa.putExtra("actividad", actividad);
				intentMapa.putExtra("fecha", fecha);
				intentMapa.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentMapa);

			}
		}
		else if(tipo.equals("peticion")){ /*si el evento GCM recibido es de peticion de amistad*/

			final String usuarioDirigido = extras.getString("usuarioDirigido");
			/* el usuario al que han mandado la petición está registrado en el sistema,
			 * pero ha sido borrado. Por eso no se corresponde con el nombre que tenemos. */
			if(!usuarioDirigido.equals(Utilidades.getUsuario(this))) {
				HomeActivity.GCMBroadcastReceiver.completeWakefulIntent(intent);
				return;
			}
			/* nombre del amigo que notifica */
			final String nombre = extras.getString("nombre");

			/* si la activity HOME está pausada */
			if(HomeActivity.isIsActivityPaused()){

				/* mostramos la notificación */
				crearNotificacionPeticion(tipo, nombre);

				/* guardamos la petición en la lista de actualización de la app */
				synchronized (HomeActivity.listaActualizarPeticiones) {
					HomeActivity.listaActualizarPeticiones.
					add(new Peticion(nombre,TipoPeticion.RECIBIDA,"pendiente"));					
				}

			}else{

				/* arrancamos la activity HOME con una nueva peticion de amistad
				 * la cual actualizará el árbol de amigos / confirmaciones */
				Intent intentHome = new Intent(this, HomeActivity.class);
				intentHome.putExtra("tipo",tipo);
				intentHome.putExtra("amigo", nombre);
				intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentHome);
			}
		}
		else if(tipo.equals("respuesta_peticion_amistad")){ /* Si el evento GCM recibido
			es de respuesta a la petición de amistad*/

			final String usuarioDirigido = extras.getString("usuarioDirigido");
			/* el usuario al que han mandado la petición está registrado en el sistema,
			 * pero ha sido borrado. Por eso no se corresponde con el nombre que tenemos. */
			if(!usuarioDirigido.equals(Utilidades.getUsuario(this))) {
				HomeActivity.GCMBroadcastReceiver.completeWakefulIntent(intent);
				return;
			}

			/* amigo que envió la respuesta */
			final String nombre = extras.getString("nombre");

			/* respuesta del amigo a nuestra petición */
			final String respuesta = extras.getString("respuesta");

			/* si la activity HOME está pausada */
			if(HomeActivity.isIsActivityPaused()){

				crearNotificacionRespuestaPeticion(tipo, nombre,respuesta);

				/* guardamos la respuesta en la lista de actualización de la app */
				HomeActivity.listaActualizarPeticiones.
				add(new Peticion(nombre,TipoPeticion.RECIBIDA,respuesta));

			}else{
				
				/* arrancamos la activity HOME con la respuesta de petición de amistad
				 * la cual actualizará el árbol de amigos / confirmaciones */
				Intent intentHome = new Intent(this, HomeActivity.class);
				intentHome.putExtra("tipo",tipo);
				intentHome.putExtra("amigo", nombre);
				intentHome.putExtra("respuesta", respuesta);
				intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentHome);
			}
		}
		// Releases the wake lock taken by the broadcast receiver that started this service.
		HomeActivity.GCMBroadcastReceiver.completeWakefulIntent(intent);

	}

	/**
	 * Never called from onHandleIntent; its text mentions friend requests although it carries a
	 * state change.
	 */
	private void crearNotificacionEstado(String tipo, String nombre, String estado){

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		/*llenamos la notificación de información*/ 
		inboxStyle.setBigContentTitle("Buddy");

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentText("Has recibido nuevas peticiones de amistad")
		.setContentTitle("Notificación")
		.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notificacion));

		mBuilder.setStyle(inboxStyle);
		Intent i = new Intent(this, HomeActivity.class);
		i.putExtra("tipo",tipo);
		i.putExtra("nombre",nombre);
		i.putExtra("estado",estado);
		// Request code 0 and FLAG_UPDATE_CURRENT: a PendingIntent matching an existing one takes
		// the new extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		nm.notify(ID_NOTIFICACION, mBuilder.build());

	}
	/**
	 * @param tipo tipo de acción (petición, respuesta, desconexión, actividad,...)
	 * @param nombre
	 */
	private void crearNotificacionPeticion(String tipo, String nombre){

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		/*llenamos la notificación de información*/ 
		inboxStyle.setBigContentTitle("Petición de amistad");
		// Big-style line repeats the content text for the expanded notification.
		inboxStyle.addLine(nombre + " desea ser tu amigo");
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentText(nombre + " desea ser tu amigo")
		.setContentTitle("Petición de amistad")
		.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notificacion));

		mBuilder.setStyle(inboxStyle);
		Intent i = new Intent(this, HomeActivity.class);
		i.putExtra("tipo",tipo);
		i.putExtra("amigo",nombre);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		nm.notify(ID_NOTIFICACION, mBuilder.build());

	}

	/**
	 * @param tipo tipo de acción (petición, respuesta, desconexión, actividad,...)
	 * @param nombre nombre de usuario
	 * @param respuesta respuesta a la petición
	 */

	private void crearNotificacionRespuestaPeticion(String tipo, String nombre, String respuesta){

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		/*llenamos la notificación de información*/ 
		inboxStyle.setBigContentTitle("Han respondido a tu petición de amistad");
		inboxStyle.addLine("La peticion a " + nombre + " ha sido " + respuesta);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentText("La peticion a " + nombre + " ha sido " + respuesta)
		.setContentTitle("Han respondido a tu petición de amistad")
		.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notificacion));

		mBuilder.setStyle(inboxStyle);
		Intent i = new Intent(this, HomeActivity.class);
		i.putExtra("tipo",tipo);
		i.putExtra("amigo",nombre);
		i.putExtra("respuesta", respuesta);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				0, i, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);
		nm.notify(ID_NOTIFICACION, mBuilder.build());

	}
}
