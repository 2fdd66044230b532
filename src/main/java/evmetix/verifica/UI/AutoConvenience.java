/*
 * Keeps a car's local ORMLite record, its insurance record and the remote server in step, and
 * turns the car's dates into due dates and Spanish status texts. The UI passes an AutoPlaceholder
 * in, and the create, update and delete methods write the local database on the calling thread. An
 * AsyncTask then pushes the change through ActualizadorAuto_BD_SERVER and fires the
 * AutoTaskInterface callback from its background thread. createPlaceholderFromAutoID maps a stored
 * car back into a placeholder. The date helpers feed each other: fixFechas rebuilds Date fields
 * from stored day, month and year numbers, and fechaVencimientoMasProximo,
 * detalleVencimientoMasProximo and tituloVencimientoMasProximo make the same earliest-expiry
 * choice between verification, insurance and circulation card.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Seguro;
import evmetix.verifica.Diccionario.Clients.Verificacion;
import evmetix.verifica.Diccionario.ConsHolograma;
import evmetix.verifica.Util.ActualizadorAuto_BD_SERVER;
import evmetix.verifica.Util.UIUtileria;

/**
 * Holds only static methods and no fields. Each call fetches the database helper from
 * OpenHelperManager again, so the methods share no state apart from the database itself.
 */
public class AutoConvenience {
	
	
	// Interfaz que debe implentar la clase que requiere de operaciones con autos
	public interface AutoTaskInterface {
		
		/**
		 * Called after create or update has finished all its server calls, from doInBackground on
		 * a worker thread. When updateAutoWithPlaceholder finds no local car, it is instead called
		 * straight away on the caller's thread.
		 */
		public void autoUpdateCallback();
		/**
		 * Called from doInBackground in both delete branches, after the server delete call
		 * returns; its result is not inspected.
		 */
		public void autoDeletedCallback();
	}
	
	/**
	 * Rebuilds the Date fields of every stored car from its numeric day, month and year fields and
	 * writes each row back. It runs on the calling thread and sends nothing to the server.
	 */
	public static void makeMigrations(Activity activity) {
		
		// The helper taken from OpenHelperManager is not released in this method.
		RuntimeExceptionDao<Auto, Integer> auto_dao = OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getAutoRuntimeDao();
		List<Auto> auto_list = auto_dao.queryForAll(); 
		
		for(Auto auto : auto_list) {
			// fixFechas must run before update so that the rebuilt dates are what gets stored.
			fixFechas(auto);
			auto_dao.update(auto);
		}
	}
	
	
	/**
	 * Deletes the local car together with its insurance, infracciones and tenencias, then asks the
	 * server to delete it in the background. When the car is not found locally, only the server
	 * delete runs, using the placeholder's server id.
	 */
	public static void eliminarAutoWithPlaceholder(AutoPlaceholder autoPlaceholder, final Activity activity, final AutoTaskInterface callback) {
		
		// Primero eliminar el auto
		
		RuntimeExceptionDao<Auto, Integer> auto_dao = OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getAutoRuntimeDao();
		// Stays null when the lookup throws or no row has that id, and a null here selects the
		// server-only branch below.
		Auto auto = null;
		
		
		
		// Revisar si el auto existe
		
		try {
			// A car is matched by its id, as the placeholder's plate may already be an edited one.
			auto = auto_dao.queryForId(autoPlaceholder.getIdAuto());
			
		} catch (Exception e) {
			Log.d("dbError", e.getMessage());
		}
		
		
		// Si no se encontró el auto localmente, solo eliminarlo en el server con el id del placeholder
		
		if(auto != null) {
			
			// Primero hay que eliminar subobjetos
			
			if(auto.getSeguro() != null) {
				
				// Child records are removed before the car row, so no insurance, infraccion or
				// tenencia row is left behind for a car that no longer exists.
				OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getSeguroRuntimeDao().delete(auto.getSeguro());
			}
			
			// Elminar infracciones y tenencias
			
			OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getInfraccionRuntimeDao().delete(auto.getInfracciones());
			// Both calls delete whole collections taken from the car before the car row itself is
			// deleted.
			OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getTenenciaRuntimeDao().delete(auto.getTenencias());
			
			// Guardar Server ID
			
			final String server_id = auto.getServer_id();
			
			// Eliminar el auto
			
			auto_dao.delete(auto);
			
			// Aviamos que se ha eliminado
			
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					
					// Runs off the main thread. server_id was read before the local delete, since
					// the Auto row is gone by the time this task runs.
					ActualizadorAuto_BD_SERVER serverUpdater = new ActualizadorAuto_BD_SERVER(activity);
					serverUpdater.elimnarAutoDelServer(server_id);
					
					callback.autoDeletedCallback();
	
					return null;
				}
				
			}.execute();
			
			
		} else {
			
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					
					ActualizadorAuto_BD_SERVER serverUpdater = new ActualizadorAuto_BD_SERVER(activity);
					// The server id comes from the placeholder because no local row exists to read
					// it from.
					serverUpdater.elimnarAutoDelServer(autoPlaceholder.getServer_id());
					
					callback.autoDeletedCallback();
	
					return null;
				}
				
			}.execute();
			
		}

	}
	
	
	/**
	 * Builds a new Auto from the placeholder, fills in its dates, and optionally creates a linked
	 * Seguro. It inserts the car, computes its nearest expiry, then in the background posts the
	 * car, stores the server id it gets back, uploads verification and insurance data, and fires
	 * autoUpdateCallback.
	 */
	public static void createAutoWithPlaceholder(AutoPlaceholder autoPlaceholder, final Activity activity, final AutoTaskInterface callback) {
		
		RuntimeExceptionDao<Auto, Integer> auto_dao = OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getAutoRuntimeDao();
		
		// The literal zeros and trues are fixed defaults for a new car; only the arguments read
		// from the placeholder vary.
		final Auto auto = new Auto(autoPlaceholder.getAlias(),
								   autoPlaceholder.getPlaca(),
								   autoPlaceholder.getModelo(),
								   autoPlaceholder.getHolograma(),
								   "",
								   autoPlaceholder.getExentoHoyNoCircula(),
								   0,
								   0,
								   0,
								   0,
								   0,
								   autoPlaceholder.getTarjetaPermanente(), // Permanente
								   0,
								   0,
								   0,
								   true,
								   true,
								   true,
								   true,
								   true,
								   autoPlaceholder.getModifico_prox_verif()); // Modifico Prox Verif
		
		auto.setRuta_Foto(autoPlaceholder.getPathCropperImagen());
		auto.setUltimaVerificacion(autoPlaceholder.getFechaUltimaVerificacion());
		auto.setVigenciaVerificacion(autoPlaceholder.getFechaProximaVerificacion());
		// The verification start is derived from the next-verification date, not read from the
		// placeholder. A vigencia of 31 May gives a start of 1 April.
		auto.setInicioVerificacion(fechaInicioVerificacion(autoPlaceholder.getFechaProximaVerificacion()));
		
		auto.setMarca(autoPlaceholder.getMarca());
		auto.setSubmarca(autoPlaceholder.getSubmarca());
		
		// Guardar en la base de datos local
		
		auto.setPermanente(autoPlaceholder.getTarjetaPermanente());
		
		// A card date is kept only when it is non-null and after the epoch; a Date with time 0 is
		// treated as no card.
		if(autoPlaceholder.getFechaVigenciaTarjeta() != null) {
			if(autoPlaceholder.getFechaVigenciaTarjeta().getTime() > 0) {
				auto.setVigenciaTarjeta(autoPlaceholder.getFechaVigenciaTarjeta());
			}
		}
		
		// Seguro
		
		if(autoPlaceholder.getAseguradora() != null && autoPlaceholder.getPoliza() != null && autoPlaceholder.getPolizaTitular() != null && autoPlaceholder.getFechaVigenciaSeguro() != null) {
			
			// Insurance is created only when aseguradora and poliza are non-empty, the titular is
			// present and the expiry date is after the epoch. Otherwise the car is saved without a
			// Seguro.
			if(!autoPlaceholder.getAseguradora().equals("") && !autoPlaceholder.getPoliza().equals("") && autoPlaceholder.getPolizaTitular() != null && autoPlaceholder.getFechaVigenciaSeguro().getTime() > 0) {
				
				RuntimeExceptionDao<Seguro, Integer> seguro_dao = OpenHelperManager.getHelper(activity , DatabaseHelper.class).getSeguroRuntimeDao();
				
				// The expiry is stored as "dd/MM/yyyy" text in the default locale, and every
				// reader in this class parses it back with the same pattern.
				String fechaVigenciaSeguroString = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(autoPlaceholder.getFechaVigenciaSeguro());
				
				Seguro seguro = new Seguro(false,
										   0,
										   0,
										   autoPlaceholder.getPoliza(),
										   false,
										   autoPlaceholder.getPolizaTitular(),
										   fechaVigenciaSeguroString,
										   autoPlaceholder.getAseguradora());
				
				// The insurance row is inserted before the car is saved, so the car's reference
				// points to a stored record.
				seguro_dao.create(seguro);
				auto.setSeguro(seguro);
				
				seguro_dao.update(seguro);
				
			}
			
		}
		
		
		
		// Crear nuevo auto
		
		auto_dao.create(auto);
		
		// Reads the verification, card and insurance values set above, so it must follow them. The
		// extra update stores the computed value.
		auto.setVencimientoProximo(fechaVencimientoMasProximo(auto));
		auto_dao.update(auto);
		
		
		// Guardar en el server
		
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				
				ActualizadorAuto_BD_SERVER serverUpdater = new ActualizadorAuto_BD_SERVER(activity);
				// postAutoAlServer returns the server id, and it is written to the local row so
				// later update and delete calls can address the server copy.
				String server_id = serverUpdater.postAutoAlServer(auto);
				
				auto.setServer_id(server_id);
				auto_dao.update(auto);
				
				// Guardar Verificaciones del Auto
				
				serverUpdater.subirVerificarAlServer(auto);
				
				// Insurance is posted only if one was created above.
				if(auto.getSeguro() != null) {
					serverUpdater.postSeguroAlServer(auto);
				}
				
				// Fires only after every server call in this task has returned.
				callback.autoUpdateCallback();
				
				
				return null;
			}
			
		}.execute();

	}
	
	
	/**
	 * Looks the car up by id, copies the editable placeholder fields onto it, creates or edits its
	 * Seguro, handles a plate change, recomputes the nearest expiry and saves locally. It then
	 * pushes the update to the server in the background.
	 */
	public static void updateAutoWithPlaceholder(AutoPlaceholder autoPlaceholder, final Activity activity, final AutoTaskInterface callback) {
		
		// Revisar si el auto existe
		
		RuntimeExceptionDao<Auto, Integer> auto_dao = OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getAutoRuntimeDao();
		// Remains null if the query throws or the id is unknown, which leads to the else branch
		// that only fires the callback.
		Auto auto = null;
		
		
		try {
			
			auto = auto_dao.queryForId(autoPlaceholder.getIdAuto());
			
		} catch (Exception e) {
			Log.d("dbError", e.getMessage());
		}
		
		
		if(auto != null) {
			
			// Actualizar los campos modificables
			
			auto.setAlias(autoPlaceholder.getAlias());				// Alias
			auto.setModelo(autoPlaceholder.getModelo());				// Modelo
			auto.setHolograma(autoPlaceholder.getHolograma());			// Holograma
			auto.setRuta_Foto(autoPlaceholder.getPathCropperImagen());  // Path de la imagen
			
			auto.setUltimaVerificacion(autoPlaceholder.getFechaUltimaVerificacion()); 					// Fecha de ultima de verificación
			auto.setVigenciaVerificacion(autoPlaceholder.getFechaProximaVerificacion()); 					// Fecha de vigencia de verificación
			// Recomputed from the new next-verification date, exactly as in
			// createAutoWithPlaceholder.
			auto.setInicioVerificacion(fechaInicioVerificacion(autoPlaceholder.getFechaProximaVerificacion())); 							// Inicio de verificación
			
			auto.setExento_Hoy_No_Circula(autoPlaceholder.getExentoHoyNoCircula());	   // Exento hoy no circula
			
			
			auto.setMarca(autoPlaceholder.getMarca());							// Marca
			auto.setSubmarca(autoPlaceholder.getSubmarca());						// Submarca
			
			auto.setModifico_Prox_Verif(autoPlaceholder.getModifico_prox_verif());
			
			// Guardar en la base de datos local
			
			auto.setPermanente(autoPlaceholder.getTarjetaPermanente());
			
			if(autoPlaceholder.getFechaVigenciaTarjeta() != null) {
				if(autoPlaceholder.getFechaVigenciaTarjeta().getTime() > 0) {
					auto.setVigenciaTarjeta(autoPlaceholder.getFechaVigenciaTarjeta());
				}
			}	
			
			// Seguro
			
			if(autoPlaceholder.getAseguradora() != null && autoPlaceholder.getPoliza() != null && autoPlaceholder.getPolizaTitular() != null && autoPlaceholder.getFechaVigenciaSeguro() != null) {
				// When the insurance fields are incomplete, an existing Seguro is left as it was;
				// it is neither cleared nor deleted.
				if(!autoPlaceholder.getAseguradora().equals("") && !autoPlaceholder.getPoliza().equals("") && autoPlaceholder.getPolizaTitular() != null && autoPlaceholder.getFechaVigenciaSeguro().getTime() > 0) {
					
					RuntimeExceptionDao<Seguro, Integer> seguro_dao = OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getSeguroRuntimeDao();
					
					String poliza = autoPlaceholder.getPoliza();
					String titular = autoPlaceholder.getPolizaTitular();
					String aseguradora = autoPlaceholder.getAseguradora();
					
					String fechaVigenciaSeguroString = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(autoPlaceholder.getFechaVigenciaSeguro());
					
					// A car without insurance gets a new Seguro row; otherwise the existing row is
					// edited in place and keeps its id.
					if(auto.getSeguro() == null) {
						Seguro seguro = new Seguro(false,
												   0,
												   0,
												   poliza,
												   false,
												   titular,
												   fechaVigenciaSeguroString,
												   aseguradora);
						
						seguro_dao.create(seguro);
						auto.setSeguro(seguro);
						
						seguro_dao.update(seguro);
						
					} else {
						
						Seguro seguro = auto.getSeguro();
						
						seguro.setAseguradora(aseguradora);
						seguro.setPoliza(poliza);
						seguro.setTitular(titular);
						seguro.setVigencia(fechaVigenciaSeguroString);
						

						seguro_dao.update(seguro);
					}
				}
			}
			
			// Revisar si cambia la placa del auto para mandar cambios al server
			
			if(!autoPlaceholder.getPlaca().equals(auto.getPlaca())) {
				
				// Eliminar infracciones y tenencias
				
				OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getInfraccionRuntimeDao().delete(auto.getInfracciones());
				// Reached only when the plate changed. The old plate's infracciones and tenencias
				// are deleted before the new plate is set. The comparison calls equals on the
				// placeholder's plate, so that plate must not be null.
				OpenHelperManager.getHelper(activity ,DatabaseHelper.class).getTenenciaRuntimeDao().delete(auto.getTenencias());
				
				auto.setPlaca(autoPlaceholder.getPlaca());
				
			}
			
			// Runs after all date, card and insurance changes, because it reads each of them.
			auto.setVencimientoProximo(fechaVencimientoMasProximo(auto));
			
			auto_dao.update(auto);
			
			// A final copy is needed because the anonymous AsyncTask cannot capture auto, which is
			// reassigned above.
			final Auto updateAuto = auto;
			
			new AsyncTask<Void, Void, Void>() {
				
				@Override
				protected Void doInBackground(Void... params) {
					
					ActualizadorAuto_BD_SERVER serverUpdater = new ActualizadorAuto_BD_SERVER(activity);
					
					// Update el auto
					
					serverUpdater.updateVehiculo(updateAuto);
					
					// Guardar Verificaciones del Auto
					
					serverUpdater.subirVerificarAlServer(updateAuto);
					
					
					if(updateAuto.getSeguro() != null) {
						serverUpdater.postSeguroAlServer(updateAuto);
					}
					
					// Aviamos que se ha actualizado
					
					callback.autoUpdateCallback();
					
					return null;
				}
				
			}.execute();
			
		} else {
			
			// No local car: nothing is written locally or sent to the server, and the callback
			// runs on the calling thread.
			callback.autoUpdateCallback();
			
		}
	}
	
	
	/**
	 * Does the reverse of create and update, copying a stored car and its insurance into a new
	 * placeholder. The id must exist, because queryForId returns null otherwise and the first
	 * getter call would then throw.
	 */
	public static AutoPlaceholder createPlaceholderFromAutoID(int autoID, Context context) {
		
		RuntimeExceptionDao<Auto, Integer> auto_dao = OpenHelperManager.getHelper(context ,DatabaseHelper.class).getAutoRuntimeDao();
		Auto auto = auto_dao.queryForId(autoID);
		
		
		// Creamos el placeholder
		
		AutoPlaceholder autoPlaceholder = new AutoPlaceholder();
		autoPlaceholder.setIdAuto(autoID);
		autoPlaceholder.setAlias(auto.getAlias());
		autoPlaceholder.setPlaca(auto.getPlaca());
		autoPlaceholder.setHolograma(auto.getHolograma());
		autoPlaceholder.setModelo(auto.getModelo());
		autoPlaceholder.setExentoHoyNoCircula(auto.getExento_Hoy_No_Circula());
		autoPlaceholder.setPathCropperImagen(auto.getRuta_Foto());
		autoPlaceholder.setMarca(auto.getMarca());
		autoPlaceholder.setSubmarca(auto.getSubmarca());
		
		autoPlaceholder.setFechaProximaVerificacion(auto.getVigencia_verificacion());
		autoPlaceholder.setFechaUltimaVerificacion(auto.getUltima_verificacion());
		
		autoPlaceholder.setFechaVigenciaTarjeta(auto.getVigencia_tarjeta());
		autoPlaceholder.setTarjetaPermanente(auto.getPermanente());
		
		autoPlaceholder.setModifico_prox_verif(auto.getModifico_Prox_Verif());
		// Copying the server id lets eliminarAutoWithPlaceholder still delete the server copy
		// later, even if the local row is gone.
		autoPlaceholder.setServer_id(auto.getServer_id());
		
		Seguro seguro = auto.getSeguro();
		
		if(seguro != null) {
			autoPlaceholder.setAseguradora(seguro.getAseguradora());
			autoPlaceholder.setPoliza(seguro.getPoliza());
			autoPlaceholder.setPolizaTitular(seguro.getTitular());
			
			// An empty or null expiry text is skipped. A text that fails to parse is logged, and
			// the placeholder's insurance date stays unset.
			if(seguro.getVigencia() != null && !seguro.getVigencia().equals("")) {
				
				try {
					autoPlaceholder.setFechaVigenciaSeguro(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(seguro.getVigencia()));
				} catch (ParseException e) {
					Log.d("ParseEx", e.getMessage());
				}
			}
		}
		
		return autoPlaceholder;
		
	}
	
	public static int hologramaParaDB(Verificacion verificacion) {
		
		// The codes 0 to 4 must stay paired with hologramaParaServer. A result not in this list
		// returns -1.
		int holograma = -1;
		
		// Matching uses equals, so case and spacing must match exactly; "Doble Cero" gives -1.
		if(verificacion.resultado.equals("DOBLE CERO")) {
			holograma = ConsHolograma.DOBLE_CERO;
		} else if(verificacion.resultado.equals("CERO")) {
			holograma = ConsHolograma.CERO;
		} else if(verificacion.resultado.equals("DOS")) {
			holograma = ConsHolograma.DOS;
		} else if(verificacion.resultado.equals("EXENTO")) {
			holograma = ConsHolograma.EXENTO;
		} else if(verificacion.resultado.equals("UNO")) {
			holograma = ConsHolograma.UNO;
		}
		
		return holograma;
	}
	
	/**
	 * Maps a stored holograma code to the text the server expects, the reverse of hologramaParaDB.
	 */
	public static String hologramaParaServer(Auto auto) {
		
		String hologramaServer = "";
		
		// Any code not listed, including the -1 that hologramaParaDB returns, is sent as "CERO".
		switch (auto.getHolograma()) {
		case ConsHolograma.DOBLE_CERO:
			hologramaServer = "DOBLE CERO";
			break;
		case ConsHolograma.CERO:
			hologramaServer = "CERO";
			break;
		case ConsHolograma.DOS:
			hologramaServer = "DOS";
			break;
		case ConsHolograma.EXENTO:
			hologramaServer = "EXENTO";
			break;
		case ConsHolograma.UNO:
			hologramaServer = "UNO";
			break;			
		default:
			hologramaServer = "CERO";
			break;
		}
		
		return hologramaServer;
	}
	
	/**
	 * Returns the earliest of three expiries. The first is the verification start while its window
	 * has not opened, or the verification deadline once the start has passed. The others are the
	 * insurance expiry and the card expiry. A missing insurance, or a card that is permanent or
	 * has no date, is replaced by a year-2500 date so it cannot win. Example: start 1 March,
	 * insurance 15 February, no card gives 15 February.
	 */
	public static Date fechaVencimientoMasProximo(Auto auto){
		
		
		Date fechaVencimientoMasProximo = new Date();
		
		Date fechaInicio = null;
		Date fechaTarjeta = null;
		Date fechaSeguro = null;
		
		// Obtener fechas
		
		Date now = new Date();
		
		if(now.after(auto.getInicio_verificacion())) {
			fechaInicio = auto.getVigencia_verificacion();
		} else {
			fechaInicio = auto.getInicio_verificacion();
		}

	    
	    Calendar whenever = Calendar.getInstance();
	    whenever.set(Calendar.YEAR, 2500);
	    
	    // This default text is parsed only when the car has no insurance.
	    String fechaSeguroString = "12/31/2999";
	    
	    SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

	    if(auto.getSeguro() != null) {
	    	fechaSeguroString = auto.getSeguro().getVigencia();
	    }
	    try {
			fechaSeguro = formater.parse(fechaSeguroString);
		} catch (ParseException e1) {
			Log.d("ParseEx", e1.getMessage());
		}
	    // An expiry text that does not parse counts as no insurance, as in detalleVencimientoMasProximo.
	    if(fechaSeguro == null) {
	    	fechaSeguro = whenever.getTime();
	    }
	    
	    // The card date counts only when it is present, after the epoch and the car is not marked
	    // permanent; otherwise the year-2500 date is used.
	    if(auto.getVigencia_tarjeta() != null && auto.getVigencia_tarjeta().getTime() > 0 && !auto.getPermanente()) {
	    	fechaTarjeta = auto.getVigencia_tarjeta();
	    } else {
	    	fechaTarjeta = whenever.getTime();
	    }
	    
	    // Each of the first two branches needs a strictly earlier date than both others; every
	    // remaining case returns the card date.
	    if(fechaInicio.before(fechaTarjeta) && fechaInicio.before(fechaSeguro)) {
	    	fechaVencimientoMasProximo =  fechaInicio;
	    } else if (fechaSeguro.before(fechaInicio) && fechaSeguro.before(fechaTarjeta)) {
	    	fechaVencimientoMasProximo =  fechaSeguro;
	    } else {
	    	fechaVencimientoMasProximo = fechaTarjeta;
	    }
	    
	    return fechaVencimientoMasProximo;
	    
	}
	
	
	
	/**
	 * Order matters: the verification deadline is set before the start derived from it, and
	 * fechaVencimientoMasProximo runs last because it reads all the other dates.
	 */
	public static void fixFechas(Auto auto) {
		
		auto.setUltimaVerificacion(fechaUltimaVerificacion(auto));
		
		// Verificación
		
		Date vigenciaverificacion = fechaVigenciaVerificacion(auto);
		auto.setVigenciaVerificacion(vigenciaverificacion);
		auto.setInicioVerificacion(fechaInicioVerificacion(vigenciaverificacion));
		auto.setVigenciaTarjeta(fechaVigenciaTarjeta(auto));
		auto.setVencimientoProximo(fechaVencimientoMasProximo(auto));
		
	}
	
	
	/**
	 * GregorianCalendar counts months from 0, so the stored month is used as is: 2 means March.
	 * Out-of-range values roll over leniently, so day 0 becomes the last day of the previous
	 * month.
	 */
	private static Date fechaUltimaVerificacion(Auto auto) {
		
		int mesUltimaVerificacion = auto.getUlt_Verif_Mes();
		
		int anioUltimaVerificacion = auto.getUlt_Verif_Anio();
	    
		int diaUltimaVerificacion = auto.getUlt_Verif_Dia();
		
	    GregorianCalendar gCal = new GregorianCalendar(anioUltimaVerificacion,mesUltimaVerificacion,diaUltimaVerificacion,0,0,0);
	    
	    return gCal.getTime();
	    
	}
	
	/**
	 * Builds the card date the same way as fechaUltimaVerificacion, with the stored month taken as
	 * 0-based.
	 */
	private static Date fechaVigenciaTarjeta(Auto auto) {
		
		int mesVigenciaTarjeta = auto.getVigencia_Mes();
		
		int anioVigenciaTarjeta = auto.getVigencia_Anio();
	    
		int diaVigenciaTarjeta = auto.getVigencia_Dia();
	
	    GregorianCalendar gCal = new GregorianCalendar(anioVigenciaTarjeta,mesVigenciaTarjeta,diaVigenciaTarjeta,0,0,0);
	    
	    return gCal.getTime();
	    
	}
	
	
	/**
	 * Steps back one month and then to its first day, keeping the time of day. Example: 31 May
	 * becomes 30 April, then 1 April.
	 */
	public static Date fechaInicioVerificacion(Date vigenciaVerificacion) {
		
		Calendar calendar = Calendar.getInstance();
	    
	    calendar.setTime(vigenciaVerificacion);
	    calendar.add(Calendar.MONTH, -1);
	    calendar.set(Calendar.DATE, 1);
	      
	    return calendar.getTime();
	}

	
	
	// Cálculo de fecha de vigencia de verificación
	
	private static Date fechaVigenciaVerificacion(Auto auto) {
		
		// Se toma el primer día del mes siguiente al de próxima verificación y se lleva al último día de ese mes.
		
		int mesProximaVerificacion = auto.getProx_Verif_Mes() + 1;
		
		int anioProximaVerificacion = auto.getProx_Verif_Anio();
	    
		int diaProximaVerificacion = 1;
	
		// Example: Prox_Verif_Mes 4 becomes month index 5 (June), so 1 June, plus one month is 1
		// July, minus one day is 30 June. A stored 11 becomes 12, which the lenient calendar rolls
		// into January of the next year.
		GregorianCalendar gCal = new GregorianCalendar(anioProximaVerificacion,mesProximaVerificacion,diaProximaVerificacion,0,0,0);
	    
	    gCal.add(Calendar.MONTH, 1);
	    gCal.add(Calendar.DAY_OF_MONTH, -1);
	    
	    return gCal.getTime();
	    
	}
	
	
	/**
	 * True when the car is marked permanent, or when its card date is present and after the epoch.
	 */
	public static boolean tieneTarjetaCirculacion(Auto auto) {
		
		if(auto.getVigencia_tarjeta() != null) {
			if(auto.getVigencia_tarjeta().getTime() > 0 || auto.getPermanente()) {
				return true;
			} else {
				return false;
			}
			
		} else {
			
			return auto.getPermanente();
		}
	}
	
	
	/**
	 * True when there is no card at all, or when a non-permanent card has expired or expires
	 * within the next 30 days.
	 */
	public static boolean shouldShowTarjetaCirculacion(Auto auto) {
		
		if(!tieneTarjetaCirculacion(auto)) {
			return true;
		} else {
			
			if(auto.getPermanente()) {
				return false;
			} else {
				
				Date vigenciaTarjetaCirc = auto.getVigencia_tarjeta(); // Tarjeta circulación
				
				Date now = new Date();
				
				// Only reached for a non-permanent car that has a card, so vigenciaTarjetaCirc
				// here is non-null and after the epoch.
				if(now.after(vigenciaTarjetaCirc)) {
					return true;
				} else {
					
					Calendar fechaIntermedia = Calendar.getInstance();
					// A card expiring before this moment, 30 days from now, is already due for
					// showing.
					fechaIntermedia.add(Calendar.DAY_OF_MONTH, 30);
					
					Date fechaChecar = fechaIntermedia.getTime();
					
					if(fechaChecar.after(vigenciaTarjetaCirc)) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
	}
	
	
	/**
	 * Expects the car to have a card date; check tieneTarjetaCirculacion first, as Date.after
	 * throws on null.
	 */
	public static boolean isTarjetaCirculacionVencida(Auto auto) {
		
		Date vigenciaTarjetaCirc = auto.getVigencia_tarjeta(); // Tarjeta circulación
		
		Date now = new Date();
		
		return now.after(vigenciaTarjetaCirc);
		
	}
	
	
	/**
	 * Returns "Exento" for a permanent card, "Vencida" once the card date has passed, and
	 * otherwise the days remaining.
	 */
	public static String textoRestanteTarjetaCirculacion(Auto auto) {
		
		if(auto.getPermanente()) {
			return "Exento";
		} else {
			
			Date vigenciaTarjetaCirc = auto.getVigencia_tarjeta(); // Tarjeta circulación
			
			Date now = new Date();
			
			if(now.after(vigenciaTarjetaCirc)) {
				return "Vencida";
			} else {
				
				// Integer division drops the partial day and the +1 counts it as a whole one. With
				// 36 hours left, 1 + 1 gives "Vence en 2 días"; with 10 hours left, 0 + 1 gives
				// "Vence mañana".
				long diferenciaEnDias = (vigenciaTarjetaCirc.getTime() - now.getTime()) / (24 * 60 * 60 * 1000) + 1;
				
				if(diferenciaEnDias > 1) {
					return "Vence en " + diferenciaEnDias + " d\u00edas";
				} else {
					return "Vence ma\u00f1ana";
				}
			}
		}
	}
	
	
	/**
	 * A car without insurance is never reported as expired.
	 */
	public static boolean isSeguroVencido(Auto auto) {
		
		if(auto.getSeguro() != null) {
			
			Date now = new Date();
			
			SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		    Date vigenciaSeguro = null;
			try {
				vigenciaSeguro = formater.parse(auto.getSeguro().getVigencia());
			} catch (ParseException e) {
				Log.d("ParseEx", e.getMessage());
			}
			
			// An expiry text that does not parse is not taken as expired.
			return vigenciaSeguro != null && now.after(vigenciaSeguro);
		} else {
			return false;
		}
		
	}
	
	
	/**
	 * Shows the insurance expiry as a Spanish month name followed by the year, passed through
	 * UIUtileria.capitalizar. It returns an empty string when there is no insurance.
	 */
	public static String textoVigenciaSeguro(Auto auto) {
		
		if(auto.getSeguro() != null) {

			String vigenciaSeguroString = auto.getSeguro().getVigencia();
		
			SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		    Date vigenciaSeguro = null;
			try {
				vigenciaSeguro = formater.parse(vigenciaSeguroString);
			} catch (ParseException e) {
				Log.d("ParseEx", e.getMessage());
			}
			// An expiry text that does not parse shows no date, as when there is no insurance.
			if(vigenciaSeguro == null) {
				return "";
			}
			
			// The Spanish locale is fixed here so month names do not follow the device language,
			// unlike the default-locale parse above.
			SimpleDateFormat formaterVigenciaSeguro = new SimpleDateFormat("MMMM yyyy", new Locale("es", "ES"));
			return UIUtileria.capitalizar(formaterVigenciaSeguro.format(vigenciaSeguro));
			
		} else {
			return "";
		}
	}
	
	
	/**
	 * Works like textoRestanteTarjetaCirculacion, using the parsed insurance expiry and the same
	 * +1 day rounding.
	 */
	public static String textoRestanteSeguro(Auto auto) {
		
		if(auto.getSeguro() != null) {
			
			Date now = new Date();
			
			String vigenciaSeguroString = auto.getSeguro().getVigencia();
			
			SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		    Date vigenciaSeguro = null;
			try {
				vigenciaSeguro = formater.parse(vigenciaSeguroString);
			} catch (ParseException e) {
				Log.d("ParseEx", e.getMessage());
			} 
			// An unparsable expiry returns "", the same as having no insurance.
			if(vigenciaSeguro == null) {
				return "";
			}
			
			if(now.after(vigenciaSeguro)) {
				return "Vencido";
			} else {
				
				long diferenciaEnDias = (vigenciaSeguro.getTime() - now.getTime()) / (24 * 60 * 60 * 1000) + 1;
				
				if(diferenciaEnDias > 1) {
					return "Vence en " + diferenciaEnDias + " d\u00edas";
				} else {
					return "Vence ma\u00f1ana";
				}
			}
		} else {
			return "";
		}
		
	}
	
	
	/**
	 * Returns the remaining-time text for whichever expiry fechaVencimientoMasProximo would
	 * choose. Once the verification window has opened, verification is reported without looking at
	 * the other dates. This method, tituloVencimientoMasProximo and fechaVencimientoMasProximo
	 * must keep the same comparison so the title, the detail and the stored date agree.
	 */
	public static String detalleVencimientoMasProximo(Auto auto) {
		
		Date fechaInicio = null;
		Date fechaTarjeta = null;
		Date fechaSeguro = null;
		
		// Obtener fechas
		
		Date now = new Date();
		
		if(now.after(auto.getInicio_verificacion())) {
			
			return textoRestanteVerificacion(auto);
			
		} else {
			
			fechaInicio = auto.getInicio_verificacion();
		    
		    Calendar whenever = Calendar.getInstance();
		    whenever.set(Calendar.YEAR, 2500);
		    // This far-future value is replaced by the parsed expiry, and restored below if
		    // parsing fails.
		    fechaSeguro = whenever.getTime();
		    
		    String fechaSeguroString = "12/31/2999";
		    
		    SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

		    if(auto.getSeguro() != null) {
		    	fechaSeguroString = auto.getSeguro().getVigencia();
		    }
		    try {
				fechaSeguro = formater.parse(fechaSeguroString);
			} catch (ParseException e1) {
				Log.d("ParseEx", e1.getMessage());
			}
		    
		    if(auto.getVigencia_tarjeta() != null && auto.getVigencia_tarjeta().getTime() > 0 && !auto.getPermanente()) {
		    	fechaTarjeta = auto.getVigencia_tarjeta();
		    } else {
		    	fechaTarjeta = whenever.getTime();
		    }
			
			if(fechaSeguro == null) {
				fechaSeguro = whenever.getTime();
			}
			

		    // Same tie rule as fechaVencimientoMasProximo: the card text is returned whenever
		    // neither verification nor insurance is strictly earliest.
		    if(fechaInicio.before(fechaTarjeta) && fechaInicio.before(fechaSeguro)) {
		    	return textoRestanteVerificacion(auto);
		    } else if (fechaSeguro.before(fechaInicio) && fechaSeguro.before(fechaTarjeta)) {
		    	return textoRestanteSeguro(auto);
		    } else {
		    	return textoRestanteTarjetaCirculacion(auto);
		    }
		    
		}

	}
	
	/**
	 * Returns the label matching detalleVencimientoMasProximo's choice, so the title and the
	 * detail line always name the same expiry.
	 */
	public static String tituloVencimientoMasProximo(Auto auto) {
		
		Date fechaInicio = null;
		Date fechaTarjeta = null;
		Date fechaSeguro = null;
		
		// Obtener fechas
		
		Date now = new Date();
		
		if(now.after(auto.getInicio_verificacion())) {
			
			return "Verificaci\u00f3n";
			
		} else {
			
			fechaInicio = auto.getInicio_verificacion();
		    
		    Calendar whenever = Calendar.getInstance();
		    whenever.set(Calendar.YEAR, 2500);
		    fechaSeguro = whenever.getTime();
		    
		    String fechaSeguroString = "12/31/2999";
		    
		    SimpleDateFormat formater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

		    if(auto.getSeguro() != null) {
		    	fechaSeguroString = auto.getSeguro().getVigencia();
		    }
		    try {
				fechaSeguro = formater.parse(fechaSeguroString);
			} catch (ParseException e1) {
				Log.d("ParseEx", e1.getMessage());
			}
		    
		    if(auto.getVigencia_tarjeta() != null && auto.getVigencia_tarjeta().getTime() > 0 && !auto.getPermanente()) {
		    	fechaTarjeta = auto.getVigencia_tarjeta();
		    } else {
		    	fechaTarjeta = whenever.getTime();
		    }
			
			if(fechaSeguro == null) {
				fechaSeguro = whenever.getTime();
			}
			

		    if(fechaInicio.before(fechaTarjeta) && fechaInicio.before(fechaSeguro)) {
		    	return "Verificaci\u00f3n";
		    } else if (fechaSeguro.before(fechaInicio) && fechaSeguro.before(fechaTarjeta)) {
		    	return "Seguro";
		    } else {
		    	return "T. de Circulaci\u00f3n";
		    }
		    
		}

	}
	
	
	/**
	 * Hidden for exempt cars. For other cars it shows from seven days before the verification
	 * start, with no upper limit, so it stays visible after the deadline.
	 */
	public static boolean shouldShowVerificacion(Auto auto) {
		
		if(auto.getHolograma() == ConsHolograma.EXENTO) {
			
			// Es exento, no se muestra
			
			return false;
			
		}
		
		// Se muestra a partir de siete días antes del inicio de la verificación
		
		Date now = new Date();
		
		Calendar fechaMostrar = Calendar.getInstance();
		
		fechaMostrar.setTime(auto.getInicio_verificacion());
		
		// Example: a start of 1 April moves the showing point to 25 March.
		fechaMostrar.add(Calendar.DATE, -7);
		
		return now.after(fechaMostrar.getTime());
		
	}
	
	
	/**
	 * Compares only against the deadline; the exempt status is not checked here.
	 */
	public static boolean verificacionVencida(Auto auto) {

		Date vigenciaVerificacion = auto.getVigencia_verificacion();
	
		Date now = new Date();
		
		return now.after(vigenciaVerificacion);
		
	}
	
	
	/**
	 * For exempt cars this returns "". Otherwise it joins the start month name and the deadline's
	 * month and year, in Spanish and each capitalized, with "- " between them, for example the
	 * April name followed by the May name and the year.
	 */
	public static String textoPeriodoVerificacion(Auto auto) {
		
		if(auto.getHolograma() == ConsHolograma.EXENTO) {

			return "";
			
		} else {
			
			Date inicioVerificacion = auto.getInicio_verificacion();
			Date vigenciaVerificacion = auto.getVigencia_verificacion();
			
			SimpleDateFormat formaterInicioVerificacion = new SimpleDateFormat("MMMM", new Locale("es", "ES"));
			SimpleDateFormat formaterVigenciaVerificacion = new SimpleDateFormat("MMMM yyyy", new Locale("es", "ES"));
			
			String esteMesInicio = UIUtileria.capitalizar(formaterInicioVerificacion.format(inicioVerificacion));
			String esteMesVigencia = UIUtileria.capitalizar(formaterVigenciaVerificacion.format(vigenciaVerificacion));
			
			return esteMesInicio + "- " + esteMesVigencia;
			
		}

	}
	
	
	/**
	 * Has three phases: before the window opens it counts days to the start, after the deadline it
	 * returns "Vencida", and in between it counts days to the deadline. All counts use the +1 day
	 * rounding.
	 */
	public static String textoRestanteVerificacion(Auto auto) {

		if(auto.getHolograma() == ConsHolograma.EXENTO) {
			
			return "Exento";
			
		} else {
			
			Date inicioVerificacion = auto.getInicio_verificacion();
			Date vigenciaVerificacion = auto.getVigencia_verificacion();
			
			Date now = new Date();
			
			if(now.before(inicioVerificacion)) {
				
				long diferenciaEnDias = (inicioVerificacion.getTime() - now.getTime()) / (24 * 60 * 60 * 1000) + 1;
				
				if(diferenciaEnDias > 1) {
					return "Inicia en " + diferenciaEnDias + " d\u00edas";
				} else {
					return "Inicia ma\u00f1ana";
				}
				
			} else if(now.after(vigenciaVerificacion)) {
				return "Vencida";
				
			} else {
				
				long diferenciaEnDias = (vigenciaVerificacion.getTime() - now.getTime()) / (24 * 60 * 60 * 1000) + 1;
				
				if(diferenciaEnDias > 1) {
					return "Quedan " + diferenciaEnDias + " d\u00edas";
				} else {
					// With one day or less left the singular form is used, which gives "Queda 1
					// día".
					return "Queda " + diferenciaEnDias + " d\u00eda";
				}
				
			}
			
		}
		
	}
	
	
}
