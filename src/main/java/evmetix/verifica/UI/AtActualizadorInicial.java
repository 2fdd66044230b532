/*
 * Runs the app's startup refresh on a background thread and notifies the UIActivity when it ends.
 * doInBackground first syncs autos and app config through ActualizadorAuto_BD_SERVER, then
 * refreshes three service files. It then refreshes the verificentros file only when the version
 * read from the refreshed servicios file is newer than the stored one, and registers the OneSignal
 * device. On a run where the kNewDatabase2.0 preference is still unset, it copies autos, multas
 * and tenencias from the old tables into the ORMLite DAOs. When the copy found any autos, a second
 * task calls the server sync and afterwards may fire onPostExecute, and with it the activity
 * callback, a second time.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Infraccion;
import evmetix.verifica.Database.Tenencia;
import evmetix.verifica.Diccionario.DicServicio;
import evmetix.verifica.Negocio.NegocioConsultaAuto;
import evmetix.verifica.Negocio.NegocioMulta;
import evmetix.verifica.Negocio.NegocioTenencia;
import evmetix.verifica.Util.ActualizadorAuto_BD_SERVER;
import evmetix.verifica.Util.JsonParser;
import evmetix.verifica.Util.UIUtileria;

/**
 * The single String parameter is always "true"; the params passed to execute are not read.
 */
public class AtActualizadorInicial extends AsyncTask<Object, Void, String> {
    /**
     * Empty until onPostExecute stores its value; the inner sync task checks this to know whether
     * the first callback already ran.
     */
    private String result = "";
    private String result2 = "";
    private Context context;
    private UIActivity actividad;
    /**
     * Filled by getVersionVerificentros from the servicios file.
     */
    private List<DicServicio> servicios = null;
    private int versionAnterior, versionNueva;
    private SharedPreferences defaultSharedPrefs;
    private ActualizadorAuto_BD_SERVER actualizador;


    /**
     * The activity serves as Context, as the callback target and as the actualizador's owner, so
     * this task must be built from a UIActivity.
     */
    public AtActualizadorInicial(UIActivity activity){
        context = activity;
        actividad = activity;
        actualizador = new ActualizadorAuto_BD_SERVER(actividad);
        defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Runs on the UI thread; it can also be invoked directly by the inner task in
     * enviarInfoServer, so the callback may be delivered twice.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        result = s;
        actividad.actualizadorInicialCallback();


    }

    @Override
    protected String doInBackground(Object... params) {
        // Server sync of autos and config comes before the file refreshes.
        actualizador.updateAllAutos();
        actualizador.actualizar_Config_App();

        Resources res = actividad.getResources();

        // The servicios file must be refreshed before actualizarVerficentros, which reads its
        // version number from this file.
        actualizarServicioEspecifico(actividad, res.getString(R.string.webServicioReal), res.getString(R.string.nomArchivoServicios),
                res.getString(R.string.extensionTXT));
        actualizarServicioEspecifico(actividad, res.getString(R.string.webTarifaReal), res.getString(R.string.nomArchivoTarifa),
                res.getString(R.string.extensionTXT));
        actualizarServicioEspecifico(actividad, res.getString(R.string.webAseguradorasReal), res.getString(R.string.nomArchivoAseguradoras),
                res.getString(R.string.extensionTXT));


        actualizarVerficentros();
        actualizarDevice();

        // One-time guard for the legacy database copy; if guardarDatosDBAnterior throws, the flag
        // stays false and the copy is retried on the next run.
        boolean executed = defaultSharedPrefs.getBoolean("kNewDatabase2.0", false);

        if(!executed){

            guardarDatosDBAnterior(actividad);

            SharedPreferences.Editor editor = defaultSharedPrefs.edit();
            editor.putBoolean("kNewDatabase2.0", true);
            editor.apply();
        }

        return "true";
    }

    /**
     * Sends the device's OneSignal ids plus maker, model and OS release to the server.
     */
    private void actualizarDevice() {

        OSDeviceState device = OneSignal.getDeviceState();

        String userIdOneSignal = device.getUserId();
        String pushTokenOneSignal = device.getPushToken();

        Log.i("User", "OneSignalUser: " + userIdOneSignal);
        Log.i("User", "OneSignalToken: " + pushTokenOneSignal);


        // Either id may still be null while OneSignal has not registered; in that case nothing is
        // posted and the next run tries again.
        if (pushTokenOneSignal != null && userIdOneSignal != null){

            String device_name = Build.MANUFACTURER + " " + Build.MODEL;
            String os_version = Build.VERSION.RELEASE;
            String device_type = "Android";

            actualizador.postDeviceConfig(pushTokenOneSignal, userIdOneSignal, device_name, device_type, os_version);
        }

    }

    /**
     * Rebuilds the stored day, month and year into a calendar, falling back to resource defaults
     * parsed as ints when the keys are missing.
     */
    private int compararFechaActualizacion() {
        Resources res = actividad.getResources();
        int dia = defaultSharedPrefs.getInt(res.getString( R.string.preferenciaLlaveAcutializacionDia),
                Integer.parseInt(res.getString(R.string.defaultOpcionActualizacionDia)));
        int mes = defaultSharedPrefs.getInt(res.getString(R.string.preferenciaLlaveAcutializacionMes),
                Integer.parseInt(res.getString(R.string.defaultOpcionActualizacionMes)));
        int anio = defaultSharedPrefs.getInt(res.getString(R.string.preferenciaLlaveAcutializacionAnio),
                Integer.parseInt(res.getString(R.string.defaultOpcionActualizacionAnio)));

        GregorianCalendar fechaAlmacenada = new GregorianCalendar(anio, mes, dia);

        GregorianCalendar fechaActual = new GregorianCalendar();


        // Drops the time of day so compareTo differs only when the dates differ; at 15:30 today
        // against a stored today, the result is 0.
        fechaActual = new GregorianCalendar(fechaActual.get(Calendar.YEAR),
                fechaActual.get(Calendar.MONTH), fechaActual.get(Calendar.DAY_OF_MONTH));
        //Si es igual a 0 entonces ya es momento de verificar
        //si es mayor a 0 entonces faltan dias para verificar
        //si es menor a 0 entonces ya paso la fecha para verificar
        return fechaAlmacenada.compareTo(fechaActual);
    }

    /**
     * Example: stored version missing (default 6) and servicios version 8 with a connection leads
     * to a download, and on success 8 is stored so later runs skip it.
     */
    private void actualizarVerficentros() {
        Resources res = actividad.getResources();
        this.versionNueva = getVersionVerificentros();

        versionAnterior = defaultSharedPrefs.getInt(res.getString(R.string.parametroVersionVerificentros), 6);

        Log.d("Verificentros", "Version Anterior " + versionAnterior + " Version nueva " + versionNueva );


        // Compara el identificador de la version del archivo de verificentros del servidor con la anterior.
        // Si el identificador de la versión de la base de datos es superior a la que se tiene, se actualiza.

        if (versionNueva > versionAnterior) { //Si es superior,
            // The success flag is stored either way, but the version is saved only on success, so
            // a failed download is retried next run.
            if (UIUtileria.getConexionDisponible(context)) {
                boolean exito = UIUtileria.copiarArchivoWeb2(actividad, res.getString(R.string.webVerificentroReal),
                        res.getString(R.string.nomArchivoVerificentro),
                        res.getString(R.string.extensionTXT));
                defaultSharedPrefs.edit().putBoolean("exitoVerificentros", exito).apply();
                if(exito){
                    //Guardar el id de la version en las prefrencias para futuras comparaciones
                    defaultSharedPrefs.edit()
                            .putInt(context.getString(R.string.parametroVersionVerificentros), versionNueva).apply();
                }

            }
            else{   //Si no se tiene almacenado en el dispositivo
                // Offline, the bundled copy is installed only when no local verificentros.txt
                // exists, so a file downloaded earlier is kept.
                if(!UIUtileria.getFile(actividad, "verificentros", "txt").exists())
                    UIUtileria.copiarArchivo(actividad, res.getString(R.string.nomArchivoVerificentro),
                            res.getString(R.string.nomArchivoVerificentro),
                            res.getString(R.string.extensionTXT));
            }
        }

    }

    /**
     * Reads the version from the first entry of the local servicios file; on a missing or
     * unreadable file it returns 7.
     */
    private int getVersionVerificentros() {


        try {
            FileInputStream flujoArchivo;
            flujoArchivo = new FileInputStream(UIUtileria.getFile(actividad, "servicios", "txt"));
            JsonParser lectorJson = new JsonParser();
            servicios = lectorJson.leerFlujoJsonServicio(flujoArchivo); //Asigna la lectura del archivo Json al arreglo
            flujoArchivo.close();
            return servicios.get(0).version;

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // With the default stored version of 6, this fallback of 7 makes actualizarVerficentros
        // attempt an update.
        return 7;
    }

    /**
     * Online it always downloads; offline it copies the bundled file only if no local one exists,
     * leaving an earlier download in place.
     */
    public void actualizarServicioEspecifico(Activity activity, String dirServer, String nomArchivo, String ext){
        Log.i("Actualizando", nomArchivo);
        if(UIUtileria.getConexionDisponible(context)) {
            UIUtileria.copiarArchivoWeb2(activity, dirServer, nomArchivo, ext);
        } else{
            if(!UIUtileria.getFile(activity, nomArchivo, ext).exists()){
                Log.i("Actualizando", nomArchivo + "Desde archivo existente");
                UIUtileria.copiarArchivo(activity, nomArchivo, nomArchivo, ext);
            }
        }
    }

    /**
     * Copies each legacy auto row into the ORMLite tables along with its multas and tenencias,
     * matched by placa.
     */
    private void guardarDatosDBAnterior(Context context) {

        RuntimeExceptionDao<Infraccion, Integer> infraccionDao = OpenHelperManager.getHelper(context,
                DatabaseHelper.class)
                .getInfraccionRuntimeDao();

        RuntimeExceptionDao<Tenencia, Integer> tenenciaDao = OpenHelperManager.getHelper(context,
                DatabaseHelper.class)
                .getTenenciaRuntimeDao();

        RuntimeExceptionDao<Auto, Integer> autoDao = OpenHelperManager.getHelper(context,
                DatabaseHelper.class)
                .getAutoRuntimeDao();

        // Column positions 1 to 8 below follow the order of the result of consultarCarroAvanzado.
        Cursor autosCURSOR = NegocioConsultaAuto.consultarCarroAvanzado(context);

        while (autosCURSOR.moveToNext()){



            String alias = autosCURSOR.getString(1);
            String placa = autosCURSOR.getString(2);
            try {
                // A placa already present in the new table is skipped, so running the copy again
                // does not create duplicate autos.
                List<Auto> autosConPlaca = autoDao.queryBuilder().where().eq("placa", placa).query();
                // Solo se migran los autos que aun no existen en la base nueva
                if(autosConPlaca.isEmpty()) {
                    String modeloS = autosCURSOR.getString(3);
                    int modelo = 0;
                    try {
                        modelo = Integer.parseInt(modeloS);
                    } catch (NumberFormatException e) {
                        // An empty, null or non-numeric modelo is kept as 0, the form's "no modelo".
                    }
                    int holograma = autosCURSOR.getInt(4);
                    int ultVerifMes = autosCURSOR.getInt(5);
                    int ultVerifAnio = autosCURSOR.getInt(6);
                    int proxVerifMes = autosCURSOR.getInt(7);
                    int proxVerifAnio = autosCURSOR.getInt(8);
                    Auto nAuto = new Auto(alias, placa, modelo, holograma, "", false, 0, ultVerifMes, ultVerifAnio, proxVerifMes, proxVerifAnio, false, -1, -1, -1, true, true, true, true, true, false);
                    nAuto.setDias_para(0.0);
                    AutoConvenience.fixFechas(nAuto);



                    // Each legacy multa and tenencia for the placa becomes a row linked to nAuto.
                    Cursor multas = NegocioMulta.consultarTodasMultas(context, placa);

                    while (multas.moveToNext()) {

                        String folio = multas.getString(1);
                        String fechaInfraccion = multas.getString(2);
                        int pagada = multas.getInt(3);
                        // Any positive stored value counts as paid: 1 gives true, 0 gives false.
                        boolean bPagada = pagada > 0;
                        String motivo = multas.getString(4);
                        String fundamento = multas.getString(5);
                        String sancion = multas.getString(6);

                        Infraccion infraccion = new Infraccion(folio, fechaInfraccion, bPagada, motivo, fundamento, sancion, "", nAuto);

                        infraccionDao.create(infraccion);
                    }

                    Cursor tenencias = NegocioTenencia.consultarTenencia(context, placa);

                    while (tenencias.moveToNext()) {

                        String anio = tenencias.getString(1);
                        Tenencia tenencia = new Tenencia(anio, nAuto);

                        tenenciaDao.create(tenencia);
                    }


                    // When at least one multa or tenencia was inserted, no explicit autoDao.create
                    // call is made for this auto.
                    if(multas.getCount() == 0 && tenencias.getCount() == 0) {
                        autoDao.create(nAuto);
                    }
                    multas.close();
                    tenencias.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

        }
        // One server sync for the whole old database, when it had any auto rows.
        if (autosCURSOR.getCount() > 0) {
            enviarInfoServer();
        }
        autosCURSOR.close();


    }

    /**
     * Runs the server sync on its own task so the copy above does not wait for it.
     */
    private void enviarInfoServer() {

        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... params) {

                actualizador.callActualizador();

                return "true";
            }

            @Override
            protected void onPostExecute(String s) {
                result2 = s;
                // result is non-empty only after the outer onPostExecute has run; in that case the
                // callback is delivered again with the sync result.
                if(result != ""){
                    AtActualizadorInicial.this.onPostExecute(result2);
                }
            }
        }.execute();


    }

}
