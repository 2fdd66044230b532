/*
 * Wraps a valet back end's HTTP API. Each public int method checks connectivity and opens a
 * connection through UIUtileria.conectaS against the real root URL. It then sends a query string
 * or a JSON body and returns the HTTP status, or 0 when there is no network or anything throws.
 * Read methods hand the response stream to JsonParser and keep the parsed list in a field, which
 * the matching getDatos getter returns afterwards, so a fetch must run before its getter.
 * postPayment differs by returning a DMPaymentResponse that carries both a status and a
 * user-facing error message.
 */
package evmetix.verifica.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.util.List;

import evmetix.verifica.Diccionario.DMPaymentResponse;
import evmetix.verifica.Diccionario.DicCupon;
import evmetix.verifica.Diccionario.DicDriveMeeCostos;
import evmetix.verifica.Diccionario.DicDriveMeeTarifas;
import evmetix.verifica.Diccionario.DicEvaluaciones;
import evmetix.verifica.Diccionario.DicLead;
import evmetix.verifica.Diccionario.DicSolicitudes;
import evmetix.verifica.UI.R;

import org.json.JSONObject;

public class ServerDriveMe {
	private Context context;
	private Resources res;
	private SharedPreferences spToken;
	
	private String deviceToken;
	private String raizWebNowPruebas;
	private String raizWebNowReal;
	
	/**
	 * These lists hold the result of the last parse and are shared across calls; each stays null
	 * until its fetch has stored a parse, since nothing else assigns them.
	 */
	private List<DicSolicitudes> solicitudes;
	private List<DicEvaluaciones> evaluaciones;
	private List<DicLead> leads;
	private List<DicCupon> cupones;
	
	private List<DicDriveMeeCostos> costos;
	private List<DicDriveMeeTarifas> tarifas;
	
	/**
	 * Reads the stored device token and both root URLs once. A token saved to preferences after
	 * construction is not seen by this instance, and an absent token becomes the empty string in
	 * every URL and body that uses it.
	 */
	public ServerDriveMe(Context contextT){
		context = contextT;
        res = context.getResources();
		
        spToken = PreferenceManager.getDefaultSharedPreferences(context);
        deviceToken = spToken.getString("deviceToken", "");
        raizWebNowPruebas = res.getString(R.string.webRaizPruebas);
        raizWebNowReal = res.getString(R.string.webRaizReal);
	}
	
	/**
	 * Looks up a coupon code for the valet type. Unlike the other readers, it parses the body on
	 * both success and error, so cupones is replaced even when the server rejects the code.
	 */
	public int infoCupon(String codigoCupon){
		// Each method blocks on network I/O on the calling thread; on Android's main thread the
		// platform throws, which these methods report as 0.
		if(!UIUtileria.getConexionDisponible(context))
			return 0;
		else{
            int responseCode;
			HttpURLConnection connection = null;
			try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/cupones/" + codigoCupon + "/?deviceToken=" + deviceToken + "&tipo=valet", "GET");
				JsonParser jsonP = new JsonParser();	
				
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream in = new BufferedInputStream(connection.getInputStream());
					cupones = jsonP.leerFlujoCupon(in);
					responseCode = connection.getResponseCode();
				}else{
					// HttpURLConnection may give no error stream, and an error body that cannot be
					// read or parsed throws; the catch then yields 0 instead of the HTTP status.
					InputStream in = new BufferedInputStream(connection.getErrorStream());
					
					cupones = jsonP.leerFlujoCupon(in);
					responseCode = connection.getResponseCode();
				}
			}catch(Exception io){
				// A connection that could not be opened (null) also ends here, as status 0.
				responseCode = 0;
			}finally{
                // connection is still null if conectaS failed before returning one.
                if (connection != null) connection.disconnect();
            }
			
			// Example: a 404 reply with a parseable body returns 404 and leaves its parse in
			// cupones, while no network returns 0 without touching cupones.
			return responseCode;
		}
	}
	
	/**
	 * Returns the list from the last infoCupon call that reached parsing, including error replies;
	 * null before any such call.
	 */
	public List<DicCupon> getDatosCupon(){
		return cupones;
	}
		
	/**
	 * Creates a valet request from contact and vehicle data and returns its status. The parsed
	 * body, from either the success or the error stream, is left for getDatosLeads.
	 */
	public int generarLead(String nombre, String email, String telefono, String placa, String marca,
                           String submarca, String modelo, String holograma, String coche_registrado,
                           String vehiculo_server_id, String codigoCupon){
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode;
            HttpURLConnection connection = null;
            JSONObject jsonObj;

            try{
                // The lead is posted to the collection URL; here the device token travels in the
                // JSON body, not in the query string.
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet/", "POST");

                // Request properties must be set before getOutputStream connects, or
                // HttpURLConnection refuses them with an exception that would end as 0.
                connection.setRequestProperty("Content-Type", "application/json");

                jsonObj = new JSONObject();

                jsonObj.put("deviceToken", deviceToken);
                jsonObj.put("nombre", nombre);
                jsonObj.put("email", email);
                jsonObj.put("telefono", telefono);
                jsonObj.put("placa", placa);
                jsonObj.put("marca", marca);
                jsonObj.put("submarca", submarca);
                jsonObj.put("modelo", modelo);
                jsonObj.put("ultimo_holograma", holograma);
                jsonObj.put("coche_registrado", coche_registrado);
                // force_payment is sent as the JSON boolean true on every lead; no argument
                // controls it.
                jsonObj.put("force_payment", true);

                // Empty strings omit the optional keys entirely; a null argument throws on equals
                // and the method returns 0.
                if (!vehiculo_server_id.equals("")){
                    jsonObj.put("vehiculo_id", vehiculo_server_id);
                }

                if (!codigoCupon.equals("")){
                    jsonObj.put("cupon", codigoCupon);
                }

                // The body is written as UTF-8 and the streams closed before getResponseCode,
                // which completes the request and waits for the reply.
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObj.toString());
                writer.flush();
                writer.close();
                os.close();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    JsonParser jsonP = new JsonParser();
                    leads = jsonP.leerFlujoLead(in);

                    responseCode = connection.getResponseCode();
                }else{
                    InputStream in = new BufferedInputStream(connection.getErrorStream());
                    JsonParser jsonP = new JsonParser();
                    leads = jsonP.leerFlujoLead(in);

                    responseCode = connection.getResponseCode();
                }
            }catch(Exception io) {
                // Only this method logs the failure before collapsing it to 0.
                Log.d("Server", "Error: " + io.getLocalizedMessage());
                responseCode = 0;
            }finally{
                if (connection != null) connection.disconnect();
            }

            return responseCode;
        }
	}
    
	/**
	 * Returns null if generarLead has never parsed a body.
	 */
	public List<DicLead> getDatosLeads(){
		return leads;
	}
    
    /*
     * Solicitudes
     */
    
    public int getSolicitudes(String serverIDCoche){
        // Lists valet requests for this device, filtered to one vehicle when an ID is given. An
        // empty ID drops the filter, while null is not treated as empty and is appended as the
        // text null.
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode;
            HttpURLConnection connection = null;
            InputStream in;
            
            try{
                if ("".equals(serverIDCoche)){
                    connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet?deviceToken=" + deviceToken, "GET");
                } else {
                    connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet?deviceToken=" + deviceToken + "&vehiculo=" + serverIDCoche, "GET");
                }
                JsonParser jsonP = new JsonParser();
                
                // On a non-200 status the error stream is wrapped but never read, so solicitudes
                // keeps its previous contents.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    in = new BufferedInputStream(connection.getInputStream());
                    
                    solicitudes = jsonP.leerFlujoSolicitudes(in);
                    
                    responseCode = connection.getResponseCode();
                } else {
                    in = new BufferedInputStream(connection.getErrorStream());
                    responseCode = connection.getResponseCode();
                }
            } catch(Exception io){
                responseCode = 0;
            } finally{
                if (connection != null) connection.disconnect();
            }
            
            return responseCode;
        }
    }
    
    /**
     * Fetches one request by ID into the same solicitudes field that getSolicitudes fills.
     * getDatosSolicitudes therefore returns whichever of the two last parsed a 200 reply.
     */
    public int getSolicitudEspecificia(String solicitud_id){
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode;
            HttpURLConnection connection = null;
            InputStream in;
            
            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet/" + solicitud_id + "?deviceToken=" + deviceToken, "GET");
                JsonParser jsonP = new JsonParser();
                
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    in = new BufferedInputStream(connection.getInputStream());
                    
                    solicitudes = jsonP.leerFlujoSolicitudEspecifica(in);
                    
                    responseCode = connection.getResponseCode();
                } else {
                    // The body of a failed reply is ignored; only the status is passed on.
                    responseCode = connection.getResponseCode();
                }
            } catch(Exception io){
                responseCode = 0;
            } finally{
                if (connection != null) connection.disconnect();
            }
            
            return responseCode;
        }
    }
    
    /**
     * Shared by both request fetches; null until one of them has parsed a 200 reply.
     */
    public List<DicSolicitudes> getDatosSolicitudes(){
        return solicitudes;
    }
    
    /*
     * Direcciones
     */
    
    public int enviarDirreccion(String solicitudID, String calle, String numExt, String numInt, String colonia, String municipio,
                                String estado, String codPost, String tipo, String referencias,
                                String latitud, String longitud){
        // Saves an address with coordinates for a request. Every value, latitude and longitude
        // included, is sent as a JSON string, and only the status is returned.
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode;
            HttpURLConnection connection = null;
            JSONObject jsonObj;
            
            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet/" + solicitudID + "/save_direccion/", "POST");
                
                connection.setRequestProperty("Content-Type", "application/json");
                
                jsonObj = new JSONObject();
                
                jsonObj.put("deviceToken", deviceToken);
                jsonObj.put("calle", calle);
                jsonObj.put("numero_exterior", numExt);
                jsonObj.put("numero_interior", numInt);
                jsonObj.put("colonia", colonia);
                jsonObj.put("municipio", municipio);
                jsonObj.put("estado", estado);
                jsonObj.put("codigo_postal", codPost);
                jsonObj.put("tipo", tipo);
                jsonObj.put("referencias", referencias);
                jsonObj.put("latitud", latitud);
                jsonObj.put("longitud", longitud);
                
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObj.toString());
                writer.flush();
                writer.close();
                os.close();
                
                JsonParser jsonP = new JsonParser();
                responseCode = 0;
                
                // Both branches return the same status, and the reply body is not read.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    responseCode = connection.getResponseCode();
                } else {
                    responseCode = connection.getResponseCode();
                }
            }catch(Exception io) {
                responseCode = 0;
            }finally{
                if (connection != null) connection.disconnect();
            }
            
            return responseCode;
        }
    }
    
    /**
     * Makes the same save_direccion call as the overload above, but the body has no latitud or
     * longitud keys.
     */
    public int enviarDirreccion(String solicitudID, String calle, String numExt, String numInt, String colonia, String municipio,
                                String estado, String codPost, String tipo, String referencias){
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode;
            HttpURLConnection connection = null;
            JSONObject jsonObj;
            
            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet/" + solicitudID + "/save_direccion/", "POST");
                
                connection.setRequestProperty("Content-Type", "application/json");
                
                jsonObj = new JSONObject();
                
                jsonObj.put("deviceToken", deviceToken);
                jsonObj.put("calle", calle);
                jsonObj.put("numero_exterior", numExt);
                jsonObj.put("numero_interior", numInt);
                jsonObj.put("colonia", colonia);
                jsonObj.put("municipio", municipio);
                jsonObj.put("estado", estado);
                jsonObj.put("codigo_postal", codPost);
                jsonObj.put("tipo", tipo);
                jsonObj.put("referencias", referencias);
                
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObj.toString());
                writer.flush();
                writer.close();
                os.close();
                
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    responseCode = connection.getResponseCode();
                } else {
                    responseCode = connection.getResponseCode();
                }
            }catch(Exception io) {
                responseCode = 0;
            }finally{
                if (connection != null) connection.disconnect();
            }
            
            return responseCode;
        }
    }
    
    /*
     * Pago
     */
    
    public DMPaymentResponse postPayment(String solicitudID, String conektaToken, String titular){
        // Starts as an empty response that is returned as is when there is no network, so callers
        // then get neither a status nor an error set by this method.
        DMPaymentResponse jsonPayResult = new DMPaymentResponse();
        if(UIUtileria.getConexionDisponible(context)){
            HttpURLConnection connection = null;
            JSONObject jsonObj;
            
            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet/" + solicitudID + "/make_payment_cm/", "POST"); //Conexion a DriveMee RaizReal
                // 30000 ms gives the payment call a 30-second limit for establishing the
                // connection; it does not bound the wait for the reply.
                connection.setConnectTimeout(30000);
                connection.setRequestProperty("Content-Type", "application/json");
                
                jsonObj = new JSONObject();
                
                jsonObj.put("deviceToken", deviceToken);
                // The card token and the cardholder name travel together with the device token in
                // one JSON body.
                jsonObj.put("token", conektaToken);
                jsonObj.put("titular", titular);
                
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObj.toString());
                writer.flush();
                writer.close();
                os.close();

                JsonParser jsonP = new JsonParser();
                
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    jsonPayResult = jsonP.leerFlujoJsonPago(in);
                    jsonPayResult.responseCode = connection.getResponseCode();

                    // Three known decline codes get a Spanish message for the user; any other code
                    // keeps whatever error text the parser set. Example: code insufficient_funds
                    // on a 200 reply yields status 200 with the funds message, so callers must
                    // check error as well as the status.
                    if (jsonPayResult.code != null){
                        if (jsonPayResult.code.equals("card_declined"))
                            jsonPayResult.error = "La tarjeta ha sido declinada por el banco emisor";
                        else if (jsonPayResult.code.equals("insufficient_funds"))
                            jsonPayResult.error = "La tarjeta no cuenta con fondos suficientes para realizar el cargo";
                        else if (jsonPayResult.code.equals("processing_error"))
                            jsonPayResult.error = "Error al procesar el cargo. Vuelva a intentar";
                    }
                } else {
                    // For any non-200 status, such as 402, the body is not parsed; the real status
                    // is kept with a generic retry message.
                    jsonPayResult.responseCode = connection.getResponseCode();
                    jsonPayResult.error = "Error desconocido, vuelva a intentar";
                }
            }catch(Exception io) {
                // Any exception, including a failed connection or an unparseable body, is reported
                // as 501 with the generic message, not as 0 like the int methods.
                jsonPayResult.responseCode = 501;
                jsonPayResult.error = "Error desconocido, vuelva a intentar";
            }finally{
                // A null connection is not disconnected, so the 501 result above is returned.
                if (connection != null) connection.disconnect();
            }
        }
        
        return jsonPayResult;
    }
    
    /*
     * Documentos
     */
    
    public int enviarDocumentos(String solicitudID, String enterado, String adeudos,
                                String certificado, String tarjeta, String seguro){
        // Posts five document-related values for a request; the strings are sent as given and only
        // the status comes back.
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode;
            HttpURLConnection connection = null;
            JSONObject jsonObj;
            
            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet/" + solicitudID + "/save_documentos/", "POST");
                
                connection.setRequestProperty("Content-Type", "application/json");
                
                jsonObj = new JSONObject();
                
                jsonObj.put("deviceToken", deviceToken);
                jsonObj.put("enterado", enterado);
                jsonObj.put("adeudos", adeudos);
                jsonObj.put("certificado", certificado);
                jsonObj.put("tarjeta", tarjeta);
                jsonObj.put("seguro", seguro);
                
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObj.toString());
                writer.flush();
                writer.close();
                os.close();
                
                responseCode = 0;
                
                // Success and failure are treated alike: the status is returned and no body is
                // read.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    responseCode = connection.getResponseCode();
                } else {
                    responseCode = connection.getResponseCode();
                }
            }catch(Exception io) {
                responseCode = 0;
            }finally{
                if (connection != null) connection.disconnect();
            }
            
            return responseCode;
        }
    }
    
    /*
     * Evaluaciones
     */
    
    public int getEvaluacionesPendientes(){
        // Fetches the evaluations still pending for this device, scoped by the device token in the
        // query. A non-200 reply leaves the previously stored list in place.
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode = 0;
            HttpURLConnection connection = null;
            InputStream in;
            
            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/evaluaciones/?deviceToken=" + deviceToken, "GET");
                JsonParser jsonP = new JsonParser();
                
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    in = new BufferedInputStream(connection.getInputStream());
                    
                    evaluaciones = jsonP.leerFlujoEvaluaciones(in);
                    
                    responseCode = connection.getResponseCode();
                } else {
                    responseCode = connection.getResponseCode();
                }
            }catch(Exception io){
                responseCode = 0;
            }finally{
                if (connection != null) connection.disconnect();
            }
            
            return responseCode;
        }
    }
    
    /**
     * Null until getEvaluacionesPendientes has parsed a 200 reply.
     */
    public List<DicEvaluaciones> getDatosEvaluaciones(){
        return evaluaciones;
    }
    
    /**
     * Records a rating, comments and the no_quiso_calificar flag for a request, all as strings,
     * and returns the status.
     */
    public int enviarEvaluacion(String solicitudID, String calificacion, String comentarios, String no_quiso_calificar){
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode = 0;
            HttpURLConnection connection = null;
            JSONObject jsonObj;
            
            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/valet/" + solicitudID + "/log_calificacion/", "POST");
                
                connection.setRequestProperty("Content-Type", "application/json");
                
                jsonObj = new JSONObject();
                
                jsonObj.put("deviceToken", deviceToken);
                jsonObj.put("calificacion", calificacion);
                jsonObj.put("comentarios", comentarios);
                jsonObj.put("no_quiso_calificar", no_quiso_calificar);
                
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(jsonObj.toString());
                writer.flush();
                writer.close();
                os.close();
                
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    responseCode = connection.getResponseCode();
                } else {
                    responseCode = connection.getResponseCode();
                }
            }catch(Exception io) {
                responseCode = 0;
            }finally{
                if (connection != null) connection.disconnect();
            }
            
            return responseCode;
        }
    }
    
    /*
     * Diccionario de costos
     */
    
    public int descargarCostos(){
        // Downloads the cost list; unlike the per-device calls, its URL carries no device token.
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode = 0;
            HttpURLConnection connection = null;
            InputStream in;
            
            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/costos/", "GET");
                JsonParser jsonP = new JsonParser();
                
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    in = new BufferedInputStream(connection.getInputStream());
                    
                    // Replaced only on a 200 reply, so a failed download keeps the earlier list.
                    costos = jsonP.leerFlujoCostos(in);
                    
                    responseCode = connection.getResponseCode();
                } else {
                    responseCode = connection.getResponseCode();
                }
            }catch(Exception io){
                responseCode = 0;
            }finally{
                if (connection != null) connection.disconnect();
            }
            
            return responseCode;
        }
    }
    
    /**
     * Null until descargarCostos has parsed a 200 reply.
     */
    public List<DicDriveMeeCostos> getDatosCostos(){
        return costos;
    }

    /*
     * Tarifas DRIVEME
     */

    public int descargarTarifas(){
        // Follows the same pattern as descargarCostos for the rate list, also without a device
        // token.
        if(!UIUtileria.getConexionDisponible(context))
            return 0;
        else{
            int responseCode = 0;
            HttpURLConnection connection = null;
            InputStream in;

            try{
                connection = UIUtileria.conectaS(context, raizWebNowReal + "drivemee/api/tarifas/", "GET");
                JsonParser jsonP = new JsonParser();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    in = new BufferedInputStream(connection.getInputStream());

                    tarifas = jsonP.leerFlujoTarifas(in);

                    responseCode = connection.getResponseCode();
                } else {
                    responseCode = connection.getResponseCode();
                }
            }catch(Exception io){
                responseCode = 0;
            }finally{
                if (connection != null) connection.disconnect();
            }

            return responseCode;
        }
    }

    /**
     * Null until descargarTarifas has parsed a 200 reply.
     */
    public List<DicDriveMeeTarifas> getDatosTarifas(){
        return tarifas;
    }
}
