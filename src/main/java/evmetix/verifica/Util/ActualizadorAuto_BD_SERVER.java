/*
 * Synchronises local ORMLite vehicle records with a remote REST service, keyed by a device token
 * kept in default SharedPreferences. callActualizador first makes sure a token exists, retrying up
 * to four times. It then posts every local Auto, pulls the server's vehicles into local Auto,
 * Seguro, Infraccion and Tenencia rows, and uploads the alert settings. The post methods send a
 * URL-encoded key=value body over connections from UIUtileria.conectaS, read only the response
 * code, and swallow exceptions. All URLs are built from raizWebNowReal plus the cached deviceToken
 * field, so they need a token before they can reach a client-specific path.
 */
package evmetix.verifica.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.parse.ParseInstallation;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Infraccion;
import evmetix.verifica.Database.Seguro;
import evmetix.verifica.Database.Tenencia;
import evmetix.verifica.Diccionario.Clients.Clients;
import evmetix.verifica.Diccionario.Clients.Infracciones;
import evmetix.verifica.Diccionario.Clients.SeguroDict;
import evmetix.verifica.Diccionario.Clients.Verificacion;
import evmetix.verifica.Diccionario.ConsHolograma;
import evmetix.verifica.Diccionario.VersionApp.DicNotas;
import evmetix.verifica.Diccionario.VersionApp.DicVersion;
import evmetix.verifica.Negocio.NegocioTenencia;
import evmetix.verifica.UI.AutoConvenience;
import evmetix.verifica.UI.R;

public class ActualizadorAuto_BD_SERVER {

    /**
     * Default SharedPreferences hold deviceToken, the existeToken flag, build32 and the alert
     * preference keys read by actualizar_Config_App.
     */
    private SharedPreferences spToken;
    private Context context;
    private Resources res;
    /**
     * deviceToken is copied once in the constructor, and is an empty string when none is stored.
     * callActualizador and callDeviceToken reload it after a token is obtained, so later URLs
     * include it.
     */
    private String deviceToken, raizWebNowPruebas, raizWebNowReal;
    private final static String TAG = "MyActivity";

    /**
     * The activity is kept as the Context for database helpers, preferences and connections for as
     * long as this object lives.
     */
    public ActualizadorAuto_BD_SERVER(Activity actividad){
        this.context = actividad;
        res = actividad.getResources();
        spToken =  PreferenceManager.getDefaultSharedPreferences(actividad);
        deviceToken = spToken.getString("deviceToken", "");
        raizWebNowPruebas = res.getString(R.string.webRaizPruebas);
        raizWebNowReal = res.getString(R.string.webRaizReal);
    }


    /**
     * Merges one server vehicle into an existing local Auto in memory only. The caller must save
     * the Auto afterwards, as updateAllAutos does.
     */
    public void updateAutoWithServerInfo(Auto auto, Clients elServer){

        // Update with server information

        if (auto.getVigencia_verificacion() == null || auto.getVigencia_tarjeta() == null || auto.getInicio_verificacion() == null || auto.getUltima_verificacion() == null) {
            // Any missing local date is handed to AutoConvenience.fixFechas before vigencia is
            // compared below.
            AutoConvenience.fixFechas(auto);
        }
        // String concatenation turns a null marca or submarca into the text "null" rather than
        // leaving the field null.
        auto.setMarca(""+elServer.marca);
        auto.setSubmarca(""+elServer.submarca);
        auto.setServer_id(Integer.toString(elServer.id));

        // When the server has no verification, the local one is uploaded, so the server learns it.
        if (elServer.verificacion.size() == 0) {
            subirVerificarAlServer(auto);
        } else {
            try {
                // Only the first server verification is considered.
                Verificacion verifiServer = elServer.verificacion.get(0);

                Date vigenciaApp = auto.getVigencia_verificacion();
                Date fechaVigenciaServer, fechaVerificacionServer;

                // Server dates use yyyy-MM-dd and parse to midnight. An equal vigencia on both
                // sides changes nothing.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                fechaVerificacionServer = formatter.parse(verifiServer.fecha);
                fechaVigenciaServer = formatter.parse(verifiServer.vigencia);

                // Whichever vigencia is later wins. If the server's is later, the local holograma
                // and the three verification dates are taken from it. If the local one is later,
                // the local values are posted to the server. A malformed server date ends this
                // block through the empty catch, and the method goes on.
                if (!fechaVigenciaServer.equals(vigenciaApp)){
                    if (fechaVigenciaServer.after(vigenciaApp)){
                        // Fecha Server es mas actual que la App
                        auto.setHolograma(localHologramaFromServerValue(verifiServer));
                        Date fechaInicioVerificacion = AutoConvenience.fechaInicioVerificacion(fechaVigenciaServer);
                        auto.setVigenciaVerificacion(fechaVigenciaServer);
                        auto.setInicioVerificacion(fechaInicioVerificacion);
                        auto.setUltimaVerificacion(fechaVerificacionServer);

                    } else {
                        // Fecha App es mas reciente, actualizar al servidor
                        subirVerificarAlServer(auto);
                    }
                }
            } catch (ParseException e) {
            }
        }

        // The nearest expiry is recalculated after any change to the verification dates so that it
        // reflects them.
        Date fechaMinAlSalvar = AutoConvenience.fechaVencimientoMasProximo(auto);
        auto.setVencimientoProximo(fechaMinAlSalvar);

        // Fines and tenencias are rebuilt from the server list on every sync, whether or not the
        // verification changed.
        crearInfraccionesDelServer(elServer,auto);
        crearTenenciasDelServer(elServer,auto);
    }

    /**
     * Builds a new, unsaved Auto from a server record. It needs at least one verification, because
     * get(0) throws on an empty list; updateAllAutos checks this before calling. An unrecognised
     * resultado leaves holograma at -1.
     */
    public Auto createAutoWithServerInfo(Clients serverDict) {
        Verificacion miVerificacionServer = serverDict.verificacion.get(0);
        int serverHologram = localHologramaFromServerValue(miVerificacionServer);

        Auto miAuto = new Auto(
                serverDict.alias,
                serverDict.placa,
                serverDict.modelo,
                serverHologram,
                "",
                serverDict.exento,
                0,
                0,
                0,
                0,
                0,
                serverDict.tarjeta_circulacion_permanente,
                0,
                0,
                0,
                true,
                true,
                true,
                true,
                true,
                false
        );
        miAuto.setServer_id(Integer.toString(serverDict.id));
        miAuto.setMarca(""+serverDict.marca);
        miAuto.setSubmarca(""+serverDict.submarca);
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // The circulation card's vigencia is optional. Null or an empty string leaves it unset
            // instead of raising a ParseException.
            if (serverDict.tarjeta_circulacion_vigencia != null && !serverDict.tarjeta_circulacion_vigencia.equals("")) {
                Date fechaVigenciaTarjeta = formatter.parse(serverDict.tarjeta_circulacion_vigencia);
                miAuto.setVigenciaTarjeta(fechaVigenciaTarjeta);
            }
        } catch (ParseException e) {
            Log.d("ParseEx", e.getMessage());
        }

        // One try covers all three dates. A bad vigencia skips inicio and ultima too, while a bad
        // fecha keeps the vigencia and inicio already set.
        try {
            Date fechaVigenciaVerificacion = formatter.parse(miVerificacionServer.vigencia);
            miAuto.setVigenciaVerificacion(fechaVigenciaVerificacion);
            Date fechaInicioVerificacion = AutoConvenience.fechaInicioVerificacion(fechaVigenciaVerificacion);
            miAuto.setInicioVerificacion(fechaInicioVerificacion);
            Date ultimaVerificacion = formatter.parse(miVerificacionServer.fecha);
            miAuto.setUltimaVerificacion(ultimaVerificacion);
        } catch (ParseException e) {
            Log.d("ParseEx", e.getMessage());
        }

        // The nearest expiry is computed last, after whichever dates were parsed above.
        Date fechaMinAlSalvar = AutoConvenience.fechaVencimientoMasProximo(miAuto);
        miAuto.setVencimientoProximo(fechaMinAlSalvar);

        return miAuto;
    }

    /**
     * Copies the server insurance into the Auto's Seguro. It converts the server's yyyy-MM-dd
     * vigencia into the local dd/MM/yyyy text for the same day.
     */
    private void updateSeguroWithServerInfo(Auto myAuto, SeguroDict myServerSeguro) {

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date fechaVigenciaSeguro = null;
        try {
            fechaVigenciaSeguro = formatter.parse(myServerSeguro.vigencia);
        } catch (ParseException e) {
            Log.d("ParseEx", e.getMessage());
        }
        // An empty or malformed vigencia leaves the local insurance as it is, and the sync goes on.
        if (fechaVigenciaSeguro == null) return;
        SimpleDateFormat formatterLocal = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

        String vigenciaSeguro = formatterLocal.format(fechaVigenciaSeguro);
        // The Seguro DAO writes immediately. The Auto's link to a newly created Seguro is stored
        // only when the caller later updates the Auto.
        RuntimeExceptionDao<Seguro, Integer> mDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getSeguroRuntimeDao();

        // An existing Seguro is updated in place. Otherwise a new one is created and attached, so
        // a second sync updates it rather than creating another.
        if (myAuto.getSeguro() != null) {
            Seguro miSeguro = myAuto.getSeguro();
            miSeguro.setTitular(myServerSeguro.titular);
            miSeguro.setPoliza(myServerSeguro.poliza);
            miSeguro.setAseguradora(myServerSeguro.aseguradora);
            miSeguro.setVigencia(vigenciaSeguro);
            mDao.update(miSeguro);
        } else {
            Seguro seguro = new Seguro(false, 0, 0, myServerSeguro.poliza, true, myServerSeguro.titular, vigenciaSeguro, myServerSeguro.aseguradora);
            mDao.create(seguro);
            myAuto.setSeguro(seguro);
        }
    }



    /**
     * Pulls every vehicle for this device token and matches local rows by placa: exactly one match
     * is updated, none is created (once the server has its verification), and more than one is
     * skipped. Any exception stops the whole loop without a message.
     */
    public void updateAllAutos() {
        try {
            // ACtualizar todos Los autos con el servidor.

            if (UIUtileria.getConexionDisponible(context)) {
                // The vehicle list is fetched only when a connection is available. With no
                // connection the method returns without any change.
                String  miURL = raizWebNowReal + "verifica/v1/clients/" + deviceToken + "/vehiculos/";
                List<Clients> listaDeAutosDelServidor = UIUtileria.listaClientsServer(context,miURL);

                RuntimeExceptionDao<Auto, Integer> mDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getAutoRuntimeDao();

                // A thread connection is taken with auto-commit on, so each create or update below
                // is committed separately.
                mDao.setAutoCommit(mDao.startThreadConnection(), true);
                QueryBuilder<Auto, Integer> queryBuilderAuto = mDao.queryBuilder();

                for (Clients elServer : listaDeAutosDelServidor) {
                    // Local rows are matched only by placa, so a plate changed on either side is
                    // seen as a different vehicle.
                    queryBuilderAuto.where().eq("placa", elServer.placa);
                    List<Auto> autoLocal = mDao.query(queryBuilderAuto.prepare());

                    if (autoLocal.size() == 1) {
                        // Auto existe - se actualiza con el servidor

                        Auto existingAuto = autoLocal.get(0);
                        updateAutoWithServerInfo(existingAuto, elServer);

                        // Only the first server insurance is used. The Seguro is handled before
                        // mDao.update so the Auto row stores the Seguro link.
                        if (elServer.seguro.size() > 0) {
                            updateSeguroWithServerInfo(existingAuto, elServer.seguro.get(0));
                        }
                        mDao.update(existingAuto);

                    } else if (autoLocal.size() == 0 && elServer.verificacion.size() > 0) {
                        // Auto no existe - se crea en app.
                        Auto miAuto = createAutoWithServerInfo(elServer);
                        // Created before the fines and tenencias so they can refer to a saved
                        // Auto, refreshed so its fines and tenencias collections are set, then
                        // updated so any later changes are stored too.
                        mDao.create(miAuto);
                        mDao.refresh(miAuto);
                        crearInfraccionesDelServer(elServer, miAuto);
                        crearTenenciasDelServer(elServer, miAuto);
                        if (elServer.seguro.size() > 0) {
                            updateSeguroWithServerInfo(miAuto, elServer.seguro.get(0));
                        }
                        mDao.update(miAuto);
                    }
                }

            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The stored flag short-circuits the network call. With no flag and no connection, false is
     * returned without trying. Callers reread deviceToken from preferences after a true result.
     */
    public boolean existeToken () {
        boolean existeToken = spToken.getBoolean("existeToken", false);
        if (!existeToken) {
            if (UIUtileria.getConexionDisponible(context)) {
                String miURL = raizWebNowReal + "verifica/v1/clients/";
                existeToken = UIUtileria.generarDeviceToken(miURL, context);
            }
        }
        return existeToken;
    }
    /**
     * Posts every local Auto that has a placa and stores the id the server returns as its
     * server_id. callActualizador runs this on every call, not only the first. Only SQLException
     * is caught here; other runtime exceptions propagate to the caller.
     */
    public void subirAutosPrimeraVez () {
        // 1. Crear todos Los autos.
        try {
            if (UIUtileria.getConexionDisponible(context)) {

                Auto auto;

                RuntimeExceptionDao<Auto, Integer> mDao = OpenHelperManager.getHelper(context.getApplicationContext(), DatabaseHelper.class).getAutoRuntimeDao();
                QueryBuilder<Auto, Integer> queryBuilder =
                        mDao.queryBuilder();
                queryBuilder.where().isNotNull("placa");
                List<Auto> autos =
                        mDao.query(queryBuilder.prepare());

                for (int i = 0; i < autos.size(); i++) {
                    auto = autos.get(i);
                    // server_id is set and saved before the verification and insurance uploads,
                    // because their URLs are built from it.
                    String resultado = postAutoAlServer(auto);
                    auto.setServer_id(resultado);
                    mDao.update(auto);
                    subirVerificarAlServer(auto);
                    if (auto.getSeguro() != null) {
                        postSeguroAlServer(auto);
                    }
                }
            }
        } catch (SQLException ignored) {

        }
    }



    /**
     * Maps the local holograma constant to the server's text. Any other value gives an empty
     * string, so subirVerificarAlServer then sends an empty resultado.
     */
    public String serverHologramaWithLocalValue(Auto auto) {
        String miHolograma = "";
        if (auto.getHolograma() == ConsHolograma.DOBLE_CERO) {
            miHolograma = "DOBLE CERO";
        } else if (auto.getHolograma() == ConsHolograma.CERO) {
            miHolograma = "CERO";
        } else if (auto.getHolograma() == ConsHolograma.DOS) {
            miHolograma = "DOS";
        } else if (auto.getHolograma() == ConsHolograma.EXENTO) {
            miHolograma = "EXENTO";
        } else if (auto.getHolograma() == ConsHolograma.UNO) {
            miHolograma = "UNO";
        }
        return miHolograma;
    }

    /**
     * Inverse of serverHologramaWithLocalValue, comparing exact, case-sensitive text. For example,
     * "DOS" gives ConsHolograma.DOS, while "dos" or any unknown text gives -1.
     */
    public int localHologramaFromServerValue (Verificacion miVerificacionServer) {
        int miHolograma = -1;
        if (miVerificacionServer.resultado.equals("DOBLE CERO")) {
            miHolograma = ConsHolograma.DOBLE_CERO;
        } else if (miVerificacionServer.resultado.equals("CERO")) {
            miHolograma = ConsHolograma.CERO;
        } else if (miVerificacionServer.resultado.equals("DOS")) {
            miHolograma = ConsHolograma.DOS;
        } else if (miVerificacionServer.resultado.equals("EXENTO")) {
            miHolograma = ConsHolograma.EXENTO;
        } else if (miVerificacionServer.resultado.equals("UNO")) {
            miHolograma = ConsHolograma.UNO;
        }
        return miHolograma;
    }

    /**
     * Reports a fine payment for a vehicle's server id. Only HTTP 200 returns "ok"; any other
     * status or any exception returns "fail".
     */
    public String postInfraccionPayment(String elAutoServerid, String miFolio) {

        String resultado = "fail";

        HttpURLConnection urlConnection = null;

        try {
            String miURL = raizWebNowReal + "verifica/v1/vehiculos/" + elAutoServerid + "/pago_infraccion/";
            urlConnection = UIUtileria.conectaS(context, miURL, "POST");

            // The body is written and both streams are closed before getResponseCode, which
            // completes the request and reads the status.
            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("deviceToken", deviceToken)
                    .appendQueryParameter("folio_infraccion", miFolio);

            String query = builder.build().getEncodedQuery();

            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                Log.d("Network", "Se modificó el Folio: " + miFolio);
                resultado = "ok";
            }

        } catch (Exception e) {
        } finally {
            // If conectaS failed, urlConnection is still null and there is nothing to close.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * Same request as postInfraccionPayment, sending the tenencia text instead of a folio, with
     * the same "ok" or "fail" result.
     */
    public String postTenenciaPayment(String elAutoServerid, String laTenencia) {

        String resultado = "fail";

        HttpURLConnection urlConnection = null;

        try {
            String miURL = raizWebNowReal + "verifica/v1/vehiculos/" + elAutoServerid + "/pago_tenencia/";
            urlConnection = UIUtileria.conectaS(context, miURL, "POST");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("deviceToken", deviceToken)
                    .appendQueryParameter("tenencia", laTenencia);

            String query = builder.build().getEncodedQuery();

            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                Log.d("Network", "Se modificó la Tenencia: " + laTenencia);
                resultado = "ok";
            }

        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return resultado;
    }

    /**
     * Asks the server to delete a vehicle. The outcome is only logged on HTTP 200, and the caller
     * gets no result either way.
     */
    public void elimnarAutoDelServer(String elAutoServerid) {

        HttpURLConnection urlConnection = null;

        try {
            String miURL = raizWebNowReal + "vehiculos/" + elAutoServerid + "/delete/";
            urlConnection = UIUtileria.conectaS(context, miURL, "POST");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("deviceToken", deviceToken);

            String query = builder.build().getEncodedQuery();

            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                Log.d("Network", "Se elimino el auto: " + elAutoServerid);
            }

        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Formats a date as yyyy-MM-dd using the default locale. A null date gives an empty string,
     * which the post methods send as an empty parameter.
     */
    public String fechaParaServer(Date mDate) {

        String formattedDate = "";
        if (mDate != null) {
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            formattedDate = sdf.format(mDate);
        }
        return formattedDate;
    }

    /**
     * Does nothing when the Auto has no Seguro. The stored dd/MM/yyyy vigencia is parsed back to a
     * Date. If it cannot be parsed, the date stays null, so an empty vigencia is sent.
     */
    public void postSeguroAlServer(Auto auto) {

        if (auto.getSeguro() != null) {

            Seguro miSeguro = auto.getSeguro();
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Date fechaVigenciaSeguro = null;
            try {
                fechaVigenciaSeguro = formatter.parse(miSeguro.getVigencia());
            } catch (ParseException e) {
                Log.d("ParseEx", e.getMessage());
            }

            String vigenciaSeguroServidor = fechaParaServer(fechaVigenciaSeguro);
            String numPoliza = auto.getSeguro().getPoliza();
            String aseguradora = auto.getSeguro().getAseguradora();
            String titularPoliza = auto.getSeguro().getTitular();

            String miURL = raizWebNowReal + "verifica/v1/vehiculos/" + auto.getServer_id() + "/update_seguro/";
            UIUtileria.subirSeguro(context, deviceToken, miURL, vigenciaSeguroServidor, numPoliza, titularPoliza, aseguradora, "1", "false", "true");

        }

    }

    /**
     * The verification dates and holograma text are sent to a URL built from server_id, so
     * server_id must already be set.
     */
    public void subirVerificarAlServer(Auto auto) {

        // Subir Verificación BD_SERVER
        // 1. Enviar último verificación
        // 2. Enviar nueva vigencia
        // 3. Enviar código de holograma.

        String ultima_verificacion = fechaParaServer(auto.getUltima_verificacion());
        String vigencia_verificacion = fechaParaServer(auto.getVigencia_verificacion());
        String resultado = serverHologramaWithLocalValue(auto);
        String miURL = raizWebNowReal + "vehiculos/" + auto.getServer_id() + "/verificar/";
        UIUtileria.subirVerificar(context, deviceToken, miURL, ultima_verificacion, vigencia_verificacion, resultado);
    }

    /**
     * Returns whatever UIUtileria.subirAuto returns, which subirAutosPrimeraVez stores as the
     * Auto's server_id.
     */
    public String postAutoAlServer(Auto auto) {

        String vigenciaTarjetaString = fechaParaServer(auto.getVigencia_tarjeta());
        String subir_auto_url = raizWebNowReal + "vehiculos/";
        return UIUtileria.subirAuto(
                context,
                subir_auto_url,
                deviceToken,
                auto.getAlias(),
                auto.getPlaca(),
                auto.getModelo()+"",
                auto.getExento_Hoy_No_Circula()+"",
                auto.getPermanente() + "",
                vigenciaTarjetaString
        );

    }

    /**
     * Deletes this Auto's current fines, then creates or updates one row per server fine. Callers
     * must pass an Auto whose fines collection is loaded, as updateAllAutos ensures by refreshing
     * a newly created Auto.
     */
    public void crearInfraccionesDelServer(Clients miDiccionarioDelServer, Auto miAuto) {
        RuntimeExceptionDao<Infraccion, Integer> mDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getInfraccionRuntimeDao();

        if (miAuto.getInfracciones().size() > 0) {
            mDao.delete(miAuto.getInfracciones());
        }

        List<Infracciones> miListaInfracciones = miDiccionarioDelServer.infracciones;
        for (int i = 0; i < miListaInfracciones.size(); i++) {

            // If infraccion folio does not exist create it
            try {
                // The folio lookup covers the whole table, not just this Auto. A match is updated
                // in place and keeps whatever Auto it already belongs to.
                List<Infraccion> resultadosFolio = mDao.queryBuilder().where().eq("folio", miListaInfracciones.get(i).folio).query();
                boolean isPagada = false;
                // contentEquals is exact and case-sensitive, so any situacion other than "Pagada"
                // is stored as unpaid.
                if (miListaInfracciones.get(i).situacion.contentEquals("Pagada")) {
                    isPagada = true;
                }
                // Create a new Infraccion and salve it to BD.
                if (resultadosFolio.isEmpty()) {
                    Infraccion miInfraccion = new Infraccion(miListaInfracciones.get(i).folio, miListaInfracciones.get(i).fecha, isPagada, miListaInfracciones.get(i).motivo, miListaInfracciones.get(i).fundamento, miListaInfracciones.get(i).sancion, miListaInfracciones.get(i).short_fundamento, miAuto);
                    mDao.create(miInfraccion);
                } else {
                    Infraccion miInfraccion = resultadosFolio.get(0);
                    miInfraccion.setFecha(miListaInfracciones.get(i).fecha);
                    miInfraccion.setPagada(isPagada);
                    miInfraccion.setMotivo(miListaInfracciones.get(i).motivo);
                    miInfraccion.setFundamento(miListaInfracciones.get(i).fundamento);
                    miInfraccion.setSancion(miListaInfracciones.get(i).sancion);
                    miInfraccion.setShortFundamento(miListaInfracciones.get(i).short_fundamento);
                    mDao.update(miInfraccion);
                }
            } catch (SQLException e) {
                // A failed query for one fine is printed, and the loop goes on with the next fine.
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces all of this Auto's tenencias. Each server entry is stored as its toString text, and
     * an empty server list leaves the Auto with none.
     */
    public void crearTenenciasDelServer(Clients miDiccionarioDelServer, Auto miAuto) {
        NegocioTenencia.deleteTenencias(context, miAuto);

        RuntimeExceptionDao<Tenencia, Integer> mDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getTenenciaRuntimeDao();

        if (!miDiccionarioDelServer.tenencias.isEmpty()) {
            for (int i = 0; i < miDiccionarioDelServer.tenencias.size(); i++) {
                Tenencia miTenencia = new Tenencia(miDiccionarioDelServer.tenencias.get(i).toString(), miAuto);
                mDao.create(miTenencia);
            }
        }
    }

    /**
     * Gathers the alert settings for subirAlertasApp. Both switches default to true, and hours are
     * sent with ',' in place of ':'.
     */
    public void actualizar_Config_App() {
        boolean alertasHoyNoCircula = spToken.getBoolean(res.getString(R.string.preferenciaLlaveHoyNoCircula), true);
        boolean alertasManianaNoCircula = spToken.getBoolean(res.getString(R.string.preferenciaLlaveManianaNoCircula), true);
        String horaHoyNoCircula = spToken.getString(res.getString(R.string.preferenciaLlaveHoraHoyNoCircula), "");
        String horaManianaNoCircula = spToken.getString(res.getString(R.string.preferenciaLlaveHoraManianaNoCircula), "");
        String horaAlertaVerificacion = spToken.getString(res.getString(R.string.preferenciaLlaveHoraAlertaVerificacion), "");

        // Asegurarse que todos los strings no estén vacios
        horaHoyNoCircula = horaHoyNoCircula.replace(":", ",");
        horaManianaNoCircula = horaManianaNoCircula.replace(":", ",");
        horaAlertaVerificacion = horaAlertaVerificacion.replace(":", ",");

        // Because the replacement above leaves empty strings empty, this check still catches unset
        // hours. The default resource string then goes through the same replacement, so "08:30"
        // would become "08,30".
        if (horaHoyNoCircula.equals("")) {
            horaHoyNoCircula = res.getString(R.string.defaultOpcionHoraHoyNoCircula);
            horaHoyNoCircula = horaHoyNoCircula.replace(":", ",");
        }
        if (horaManianaNoCircula.equals("")) {
            horaManianaNoCircula = res.getString(R.string.defaultOpcionHoraManianaNoCircula);
            horaManianaNoCircula = horaManianaNoCircula.replace(":", ",");
        }
        if (horaAlertaVerificacion.equals("")) {
            horaAlertaVerificacion = res.getString(R.string.defaultOpcionHoraAlertaVerificacion);
            horaAlertaVerificacion = horaAlertaVerificacion.replace(":", ",");
        }

        subirAlertasApp(alertasHoyNoCircula, alertasManianaNoCircula, horaHoyNoCircula, horaManianaNoCircula, horaAlertaVerificacion);
    }

    /**
     * The device token goes in the URL, not the body. The response code is read only to complete
     * the request, and failures are just logged.
     */
    public void subirAlertasApp(boolean AlertasHNC, boolean AlertasMNC, String HAHNC, String HAMNC, String HAV) {

        // Subir Información de alertas en app a BD_SERVER
        String update_config_url = raizWebNowReal + "clients/" + deviceToken + "/update_config/";

        HttpURLConnection urlConnection = null;


        try {
            urlConnection = UIUtileria.conectaS(context, update_config_url, "POST");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("alertas_hnc", "" + AlertasHNC)
                    .appendQueryParameter("alertas_mnc", "" + AlertasMNC)
                    .appendQueryParameter("hora_alertas_verificacion", HAV)
                    .appendQueryParameter("hora_alertas_hnc", HAHNC)
                    .appendQueryParameter("hora_alertas_mnc", HAMNC);

            String query = builder.build().getEncodedQuery();

            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            urlConnection.getResponseCode();

        } catch (Exception e) {
            Log.d("Exc",e.toString());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Prefixing with "" sends a null push or OneSignal token as the text "null" rather than
     * omitting the parameter.
     */
    public void postDeviceConfig(String myPushToken, String myOnesignalToken, String myType, String os_name, String os_version) {


        // Subir información del dispositivo a BD_SERVER
        String update_device_url = raizWebNowReal + "clients/" + deviceToken + "/update_device/";
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = UIUtileria.conectaS(context, update_device_url, "POST");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("push_token",""+myPushToken)
                    .appendQueryParameter("onesignal_token",""+myOnesignalToken)
                    .appendQueryParameter("device_type",myType)
                    .appendQueryParameter("device_os", os_name)
                    .appendQueryParameter("device_os_version",os_version);

            String query = builder.build().getEncodedQuery();

            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            urlConnection.getResponseCode();

        } catch (Exception e) {

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Sends the Auto's editable fields to the server. An absent card vigencia is sent as an empty
     * string. The response message is logged on success and on failure, and nothing is returned.
     */
    public void updateVehiculo(Auto auto) {
        String update_vehiculo_url = raizWebNowReal + "vehiculos/" + auto.getServer_id() + "/update/";
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = UIUtileria.conectaS(context, update_vehiculo_url, "POST");

            String vigenciaTarjetaString = fechaParaServer(auto.getVigencia_tarjeta());

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("deviceToken", deviceToken)
                    .appendQueryParameter("alias", auto.getAlias())
                    .appendQueryParameter("placa", auto.getPlaca())
                    .appendQueryParameter("modelo",auto.getModelo() + "")
                    .appendQueryParameter("exento", auto.getExento_Hoy_No_Circula() + "")
                    .appendQueryParameter("tarjeta_circulacion_permanente",auto.getPermanente() +"")
                    .appendQueryParameter("tarjeta_circulacion_vigencia",vigenciaTarjetaString);

            String query = builder.build().getEncodedQuery();


            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpsURLConnection.HTTP_OK) {
                Log.d("actualizador", urlConnection.getResponseMessage());
            } else {
                Log.d("error actualizador", urlConnection.getResponseMessage());
            }

        } catch (Exception e) {
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * Reports the fixed build and version numbers set in this method. The listener gets the
     * server's notes only when the returned status is not "OK", and that reply's build is then
     * saved as "build32". It gets null when the status is "OK" or the response is not 200, and it
     * is not called at all if an exception is thrown first.
     */
    public void updateAppVersionAndBuild(ActualizadorTaskInterface mListener) {
        int MI_BUILD = 85;
        String MI_VERSION = "3.7.4";
        String build = Integer.toString(MI_BUILD);

        String update_client_url = raizWebNowReal + "clients/" + deviceToken + "/update_client/";
        HttpsURLConnection urlConnection = null;

        List<DicNotas> mensajeVersion = null;

        try {
            urlConnection = UIUtileria.conectaS(context, update_client_url, "POST");

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("build", build)
                    .appendQueryParameter("version", MI_VERSION);

            String query = builder.build().getEncodedQuery();

            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                BufferedInputStream inputJSONVersion = new BufferedInputStream(urlConnection.getInputStream());
                List<DicVersion> listaVersion = new JsonParser().leerFlujoVersion(inputJSONVersion);
                // Only the first entry of the version reply is read.
                if (!listaVersion.get(0).status.equals("OK")) {
                    mensajeVersion = listaVersion.get(0).notas;
                    String build32 = listaVersion.get(0).build;
                    spToken.edit().putString("build32", build32).apply();
                }
            }
            if (mListener != null) {
                mListener.updateClientCallback(mensajeVersion);
            }

        } catch (Exception e) {

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Runs the full sync. With no stored flag, it tries to obtain a token up to four times; after
     * the first success the remaining iterations do nothing, so the sync runs at most once. Every
     * step does network I/O, so Android requires this to run off the main thread.
     */
    public void callActualizador () {

        boolean existeToken = spToken.getBoolean("existeToken", false);
        Log.w(TAG,"Consultando Token");
        int i;
        if (!existeToken) {
            Log.w(TAG,"No Hay Token");
            for (i = 0; i < 4; i++) {
                if (!existeToken) {
                    existeToken = existeToken();
                    if (existeToken) {
                        // deviceToken is reloaded here, because it was read in the constructor
                        // before a token existed. The upload and sync steps below would otherwise
                        // build their URLs without it.
                        deviceToken = spToken.getString("deviceToken", "");
                        ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                        currentInstallation.put("userToken", deviceToken);
                        currentInstallation.saveEventually();
                        subirAutosPrimeraVez();
                        updateAllAutos();
                        actualizar_Config_App();
                    }
                }
            }
        } else {
            subirAutosPrimeraVez();
            updateAllAutos();
            actualizar_Config_App();
        }
    }

    /**
     * Same token retries as callActualizador, but it only links the token to the Parse
     * installation and runs no vehicle or settings sync.
     */
    public void callDeviceToken () {

        boolean existeToken = spToken.getBoolean("existeToken", false);
        int i;
        if (!existeToken) {
            for (i = 0; i < 4; i++) {
                if (!existeToken) {
                    existeToken = existeToken();
                    if (existeToken) {
                        deviceToken = spToken.getString("deviceToken", "");
                        ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
                        currentInstallation.put("userToken", deviceToken);
                        currentInstallation.saveInBackground();
                    }
                }
            }
        }
    }




    /**
     * Receives the version notes from updateAppVersionAndBuild, or null when the server reports no
     * notes.
     */
    public interface ActualizadorTaskInterface {
        void updateClientCallback(List<DicNotas> mensajeVersion);
    }
}
