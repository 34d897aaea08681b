/*
 * Shows one friend's name, activity, status and optional photo, taken from the launching intent,
 * above a satellite map. The locate button sends a web request through HiloWebShowWait, and the
 * reply arrives in responseWeb, which parses the JSON, stores coordinates, activity and date in
 * fields, adds a marker and zooms to it. Those fields are saved and restored across recreation so
 * the texts and marker can be redrawn. onNewIntent applies status or activity notices for the same
 * friend, and the static isPaused flag tells GcmIntentService whether to relaunch this screen with
 * fresh data.
 */
package com.example.gatsu.buddy_as;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.gatsu.buddy_as.serviciosweb.HiloWebShowWait;
import com.example.gatsu.buddy_as.serviciosweb.TipoOperacion;
import com.example.gatsu.buddy_as.serviciosweb.listeners.ListenerResponseWeb;
import com.example.gatsu.buddy_as.ui.Dialogs;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

public class UserMapsActivity  extends FragmentActivity implements ListenerResponseWeb {

	/**
	 * Null until the map fragment hands over a map; setUpMapIfNeeded fills it and configures it
	 * once.
	 */
	private GoogleMap mapa;

	/* hilo que muestra un dialogo de espera y cuando acaba
	 *  llama a responseWeb */
	private HiloWebShowWait hiloWebLocalizar;

	/**
	 * Start as empty strings and are then overwritten from the intent extras, the restored bundle
	 * or a web reply.
	 */
	private String amigo="",
			actividad="",
			estado="",
			fecha="";

	/**
	 * Boxed so that null means the friend has not been located yet; only responseWeb and
	 * onRestoreInstanceState assign them.
	 */
	private Double latitud=null, longitud=null;

	/* TextView que muestran nombre, estado, etc.. */
	private TextView textView_nombre,
			textView_actividad,
			textView_estado,
			textView_fecha;

	/**
	 * Static, so it is shared by every instance; it starts true and reads as paused until the
	 * first onResume.
	 */
	public static boolean isPaused=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_map);
		// Runs before the extras are read; if the fragment has no map yet, mapa stays null.
		setUpMapIfNeeded();

		/*
		 boton para localizar al amigo
		 */
		Button button_localizar=(Button)findViewById(R.id.button_localizar);
		button_localizar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				localizarAmigo();
			}
		});

		// Expects the keys amigo, actividad and estado, and optionally foto, in the launching
		// intent.
		Bundle extras = getIntent().getExtras();
		amigo = extras.getString("amigo");
		actividad = extras.getString("actividad");
		estado = extras.getString("estado");

		/* cargamos la imagen */
		Bitmap foto = extras.getParcelable("foto");

		textView_nombre=(TextView)findViewById(R.id.textView_nombre);
		textView_actividad=(TextView)findViewById(R.id.textView_actividad);
		textView_estado=(TextView)findViewById(R.id.textView_estado);


		Button button_conectate = (Button) findViewById(R.id.button_conectate);
		ImageButton imageButton_icono = (ImageButton) findViewById(R.id.imageButton_icono);
		textView_fecha =(TextView)findViewById(R.id.textView_fecha);

		/* propiedad para el tipo de letra de todos los TextView */
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/RobotoTTF/Roboto-Light.ttf");
		textView_nombre.setTypeface(myTypeface);
		textView_actividad.setTypeface(myTypeface);
		textView_estado.setTypeface(myTypeface);
		button_localizar.setTypeface(myTypeface);
		button_conectate.setTypeface(myTypeface);

		// Without a photo the icon defined in the layout stays.
		if(foto != null){
			imageButton_icono.setImageBitmap(foto);
		}

		textView_nombre.setText(amigo);
		textView_actividad.setText(actividad);

		// Red for desconectado, blue for ausente; any other status keeps the layout's text color.
		if(estado.equals("desconectado"))
			textView_estado.setTextColor(getResources().getColor(R.color.rojo));
		else if(estado.equals("ausente"))
			textView_estado.setTextColor(getResources().getColor(R.color.azul));
		textView_estado.setText(estado);
	}

	/**
	 * A null result leaves mapa null so a later call, such as the one in onRestoreInstanceState,
	 * tries again.
	 */
	private void setUpMapIfNeeded() {
		if (mapa == null) {
			mapa = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

			if (mapa != null) {
				setUpMap();
			}
		}
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("amigo",amigo);
		outState.putString("actividad", actividad);
		outState.putString("estado", estado);
		// Coordinates are written only once both are known, since putDouble cannot store a null
		// Double.
		if(latitud != null && longitud != null){
			outState.putDouble("latitud", latitud);
			outState.putDouble("longitud", longitud);
		}
		outState.putString("fecha", fecha);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		amigo = savedInstanceState.getString("amigo");
		actividad = savedInstanceState.getString("actividad");
		estado = savedInstanceState.getString("estado");
		// getDouble returns 0.0 for a missing key, so an unlocated friend comes back as 0,0; the
		// check below treats zero as not located and draws no marker.
		latitud = savedInstanceState.getDouble("latitud");
		longitud = savedInstanceState.getDouble("longitud");
		fecha = savedInstanceState.getString("fecha");
		setUpMapIfNeeded();
		if(latitud != null && longitud != null && latitud != 0 && longitud != 0){

			// Redraws the marker with the activity as its title and jumps the camera to zoom 15
			// without animation.
			mapa.addMarker(new MarkerOptions().position(
					new LatLng(latitud, longitud))).setTitle(actividad);

			mapa.moveCamera(CameraUpdateFactory.
					newLatLngZoom(new LatLng(latitud, longitud), 15));
			textView_fecha.setText(fecha);
		}
		textView_nombre.setText(amigo);
		textView_actividad.setText(actividad);
		textView_estado.setText(estado);
		textView_fecha.setText(fecha);
	}


	/* al llamar a esta Activity desde una notificación, puede que ya esté
	 * abierta con otro amigo en el mapa. Por eso actualizamos sus campos */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Bundle b = intent.getExtras();
		// These locals shadow the fields of the same name, so the fields are written through this
		// below.
		String auxAmigo = b.getString("amigo");
		String estado = b.getString("estado");
		String actividad = b.getString("actividad");
		String fecha = b.getString("fecha");

		// Notices about any other friend change nothing on this screen.
		if(auxAmigo.equals(amigo)){
			/* cada aviso trae solo el estado o solo la actividad */
			if(actividad!=null)
				textView_actividad.setText(actividad);
			// Unlike onCreate, any status other than desconectado or ausente is painted green
			// here.
			if(estado!=null){
				textView_estado.setText(estado);
				if(estado.equals("desconectado"))
					textView_estado.setTextColor(getResources().getColor(R.color.rojo));
				else if(estado.equals("ausente"))
					textView_estado.setTextColor(getResources().getColor(R.color.azul));
				else
					textView_estado.setTextColor(getResources().getColor(R.color.verde_conectado));
			}
		}
		// "0000-00-00 00:00:00" marks the absence of a date and is never shown or kept. Like the
		// fields above, these are taken only from a notice about the friend on screen.
		if(auxAmigo.equals(amigo) && fecha!=null && !fecha.equals("0000-00-00 00:00:00")){
			textView_fecha.setText(fecha);
			this.fecha = fecha;
		}
		if(auxAmigo.equals(amigo) && actividad!=null)
			this.actividad = actividad;

		if(auxAmigo.equals(amigo) && estado!=null)
			this.estado = estado;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read by GcmIntentService to decide whether to restart this screen with new data.
		isPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	private void setUpMap() {
		mapa.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

		/* sin botones de zoom y con la brújula visible */
		mapa.getUiSettings().setZoomControlsEnabled(false);
		mapa.getUiSettings().setCompassEnabled(true);


	}

	/**
	 * Offline, only the wifi dialog is shown; online, the thread is built with this activity as
	 * its listener and its answer comes back through responseWeb.
	 */
	public void localizarAmigo(){
		/* si no hay conexion a internet, mostramos el diálogo para activar el wifi */
		if(!Utilidades.checkInternetConnection(this))
			Dialogs.muestraDialogActivarWifi(this);
		else{
			hiloWebLocalizar = new HiloWebShowWait(this, this);
			hiloWebLocalizar.execute(TipoOperacion.LOCALIZAR_AMIGO, amigo);
		}
	}

	@Override
	public void responseWeb(Object... arg) {
		// The second argument is the reply body as JSON text.
		String result = (String)arg[1];

		JSONObject respuestaLocalizacion;
		try{
			// The reply needs respuesta equal to OK plus latitud, longitud, actividad and fecha;
			// getString throws on a missing key, which lands in the catch below.
			respuestaLocalizacion = new JSONObject(result);
			if(respuestaLocalizacion.getString("respuesta").equals("OK") && 
					respuestaLocalizacion.getString("latitud") != null &&
					respuestaLocalizacion.getString("longitud") != null){

				// Parses text such as "40.4168" to 40.4168; non-numeric text throws and is caught
				// below.
				latitud = Double.valueOf(respuestaLocalizacion.getString("latitud"));
				longitud = Double.valueOf(respuestaLocalizacion.getString("longitud"));
				actividad = respuestaLocalizacion.getString("actividad");
				String fechaLocalizacion = respuestaLocalizacion.getString("fecha");
				// When the reply carries the sentinel date, the earlier date and its text stay as
				// they were.
				if(!fechaLocalizacion.equals("0000-00-00 00:00:00")){
					fecha = fechaLocalizacion;
					textView_fecha.setText(fecha);
				}
				if(latitud != null && longitud != null){
					// Earlier markers are not removed here; each successful locate adds one more.
					mapa.addMarker(new MarkerOptions().position(
							new LatLng(latitud, longitud))).setTitle(actividad);
					mapa.animateCamera(CameraUpdateFactory.
							newLatLngZoom(new LatLng(latitud, longitud), 15));
				}
				else
					Dialogs.showMessage(this, "No se pudo localizar a " + amigo);
			}
			else
				Dialogs.showMessage(this, "No se pudo localizar a " + amigo);
		}catch(Exception e){
			Log.e("Error", "Error creando JSONObject de localización de amigo");
			Dialogs.showMessage(this, "No se pudo localizar a " + amigo);
		}
		// Runs on every path, including failures, so the wait dialog is always closed.
		Dialogs.closeWait();
	}	
}
