/*
 * Gathers static helpers the app's screens use for year pick lists, files in a private app
 * directory, copying bundled assets or downloaded text into those files, and authenticated
 * requests to the backend. The network helpers share one path: conectaS opens a connection with a
 * Basic Authorization header built from a string resource and 30 second timeouts, the caller
 * writes a form-encoded body for POSTs, checks the response code, hands the stream to JsonParser
 * and disconnects in finally. Most of them report failure through their return value, such as
 * null, false, an empty string or a short status code. These calls block, so they belong off the
 * main thread, as guardarImeca does by running getImecas in an AsyncTask and saving the result to
 * the default SharedPreferences before notifying ImecaInterface.
 */
package evmetix.verifica.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.LibraryGlideModule;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import evmetix.verifica.Customs.CustomSSLSocketFactory;
import evmetix.verifica.Database.NewsItem;
import evmetix.verifica.Diccionario.Clients.Clients;
import evmetix.verifica.Diccionario.DicClients;
import evmetix.verifica.Diccionario.DicImeca;
import evmetix.verifica.Diccionario.DicVehiculos;
import evmetix.verifica.UI.ImecaInterface;
import evmetix.verifica.UI.R;
import evmetix.verifica.UI.UIActivityInterface;
import evmetix.verifica.V4.OneSignalTest.MiAplicacion;

import okhttp3.OkHttpClient;

/**
 * Only the constructor and fetchImecas are instance members; every other helper is static and
 * needs no instance.
 */
public class UIUtileria {

    private ImecaInterface imecaInterface;

    public UIUtileria(ImecaInterface imecaInterface) {
        this.imecaInterface = imecaInterface;
    }

    /**
     * Delegates to the static guardarImeca with the interface given here, not the one stored by
     * the constructor, and returns before the fetch finishes.
     */
    public void fetchImecas(Context context, ImecaInterface imecaInterface){
        guardarImeca(context, imecaInterface);
    }

    // Llenar lista de añoos de fabricaci[on - modelo] - próxima verificación
    public static void llenarListaAniosPresente(ArrayAdapter<Integer> arrAnios){
        // Adds years newest first, from the current year down to 1970 inclusive; if the current
        // year is Y the adapter gains Y, Y-1, ..., 1970, which is Y-1969 entries appended after
        // anything it already holds.
        Calendar calendario = new GregorianCalendar();
        int anioActual = calendario.get(Calendar.YEAR);
        for(int anio = anioActual; anio >= 1970; --anio){
            arrAnios.add(anio);
        }
    }

    public static void llenarListaAniosModelo(ArrayAdapter<Integer> arrAnios){
        Calendar calendario = new GregorianCalendar();
        int mesActual = calendario.get(Calendar.MONTH);
        int anioActual;
        // Calendar.MONTH is zero based and MAY is 4, so January to April start the list at the
        // current year, while from May onward it starts one year ahead; for current year Y in June
        // the first entry is Y+1.
        if(mesActual < Calendar.MAY){
            anioActual = calendario.get(Calendar.YEAR);
        }else{
            anioActual = (calendario.get(Calendar.YEAR) + 1);
        }
        for(int anio = anioActual; anio >= 1970; --anio){
            arrAnios.add(anio);
        }
    }

    public static int[] llenarListaAniosProxVerif(){
        Calendar calendario = new GregorianCalendar();
        int anioActual = calendario.get(Calendar.YEAR);
        // Returns exactly three years, latest first: for current year Y the array is {Y+2, Y+1,
        // Y}.
        int anioSiguiente = anioActual + 2;
        int[] anios = new int[3];
        anios[0] = anioSiguiente;
        anios[1] = anioSiguiente - 1;
        anios[2] = anioSiguiente - 2;
        return anios;
    }

    //Create a file for storing a fot3o
    public static Uri getUriFoto(Context context){
        // Every call makes a new file name from the current second, so a caller that needs the
        // same photo path again must keep this Uri instead of calling twice.
        return Uri.fromFile(getFileFoto(context));
    }

    private static File getFileFoto(Context context){
        // Context.getDir gives a directory private to the app inside its data folder, creating it
        // when absent.
        File mediaStorageDir = context.getDir("EvmetixVerifica", Context.MODE_PRIVATE);
        if(!mediaStorageDir.exists()){
            if(!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        String imageFileName = "IMG_";
        // Second-resolution stamp: two calls within the same second produce the same path; the
        // name is IMG_ followed by date, underscore and time, then .png.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = sdf.format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + imageFileName + timeStamp + ".png");
    }

    // Obtiene un archivo para modificar
    public static File getFile(Context context, String nomXML, String extension){
        File mediaStorageDir = context.getDir("EvmetixVerifica", Context.MODE_PRIVATE);
        if(!mediaStorageDir.exists()){
            if(!mediaStorageDir.mkdirs()){
                return null;
            }
        }
        // Only builds the path: for nomXML "datos" and extension "json" it is the private
        // directory plus /datos.json; the file is created or overwritten later by the FileWriter
        // callers open on it.
        File archivo = new File(mediaStorageDir.getPath() + File.separator + nomXML + "." + extension);
        Log.i("Actualizando: obteniendo archivo", String.valueOf(archivo));
        return archivo;
    }

    public static void copiarArchivo(Context context, String nomEscritura, String nomLectura, String extension){
        AssetManager assetManager = context.getAssets();
        try {
            // Reads the bundled asset nomLectura plus extension and writes the private file
            // nomEscritura plus extension, replacing any earlier copy.
            InputStreamReader isr = new InputStreamReader(assetManager.open(nomLectura + "." + extension));
            BufferedReader br = new BufferedReader(isr);
            FileWriter fw = new FileWriter(getFile(context, nomEscritura, extension));
            BufferedWriter bw = new BufferedWriter(fw);
            String linea = br.readLine();
            while (linea != null) {
                // readLine drops line terminators and nothing is written between lines, so a
                // two-line asset "a" and "b" is saved as "ab"; this suits content whose line
                // breaks carry no meaning.
                bw.write(linea);
                linea = br.readLine();
            }
            br.close();
            bw.close();
        } catch (Exception e){ }
    }

    public static boolean copiarArchivoWeb2(Context context, String ruta, String nomArchivoDestino, String extension){
        HttpURLConnection conexion = null;
        boolean exito = false;
        try{
            // An http ruta makes the cast in conectaS throw ClassCastException, which this catch
            // turns into a false result; only a 200 response writes the file and sets exito.
            conexion = conectaS(context, ruta, "GET");
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStreamReader isr = new InputStreamReader(conexion.getInputStream());
                BufferedReader br = new BufferedReader(isr);
                FileWriter fw = new FileWriter(getFile(context, nomArchivoDestino, extension));
                BufferedWriter bw = new BufferedWriter(fw);
                String linea = br.readLine();
                while (linea != null) {
                    bw.write(linea);
                    linea = br.readLine();
                }
                br.close();
                bw.close();
                exito = true;
            }
        } catch (Exception e){
            Log.e("error", "servicios: " + e.getMessage());
        } finally {
            if (conexion != null) {
                // Runs on both success and failure; a non-200 response leaves the destination file
                // untouched and returns false.
                conexion.disconnect();
            }
        }
        return exito;
    }

    /**
     * Unlike copiarArchivoWeb2, uses whatever connection the URL scheme gives, sends no
     * Authorization header and uses short timeouts of 1.5 s to connect and 3 s per read; there is
     * no status check, but for HTTP getInputStream throws on 4xx and 5xx codes, so those end in
     * false.
     */
    public static boolean copiarArchivoWeb(Context context, String ruta, String nomArchivoDestino, String extension) {
        try {
            URL url = new URL(ruta);
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(1500);
            connection.setReadTimeout(3000);
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader br = new BufferedReader(isr);
            // Lines are joined without separators as in copiarArchivo; any exception, including a
            // timeout, returns false.
            FileWriter fw = new FileWriter(getFile(context, nomArchivoDestino, extension));
            BufferedWriter bw = new BufferedWriter(fw);
            String linea = br.readLine();
            while (linea != null){
                bw.write(linea);
                linea = br.readLine();
            }
            br.close();
            bw.close();
            return true;
        } catch (Exception e){
            return false;
        }
    }

    public static boolean getConexionDisponible(Context context)
    {
        boolean conexionRespuesta = false;
        // getActiveNetworkInfo returns null when there is no default network, which yields false;
        // a true result says only that the device is connected, not that the backend can be
        // reached.
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            conexionRespuesta = true;
        }
        else {
            conexionRespuesta = false;
        }
        return conexionRespuesta;
    }

    public static HttpsURLConnection conectaS(Context context, String ruta, String tipo){

        HttpsURLConnection httpsConn = null;
        String auth = context.getString(R.string.credencialesApi);
        // Base64.DEFAULT breaks output into 76 character lines and ends it with a newline, so
        // every newline is removed to keep the header value on one line; the value is the Base64
        // form of the credencialesApi string resource.
        final String base64Auth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT).replace("\n","");

        try {
            // The cast requires an https ruta; for any other scheme it throws ClassCastException,
            // which this catch does not handle, so it reaches the caller.
            httpsConn = (HttpsURLConnection) new URL(ruta).openConnection();
            httpsConn.setRequestProperty("Authorization", "Basic " + base64Auth);
            httpsConn.setSSLSocketFactory(CustomSSLSocketFactory.getSSLSocketFactory(context));
            httpsConn.setConnectTimeout(30000);
            httpsConn.setReadTimeout(30000);
            // Nothing is sent here; the request goes out when the caller first asks for the
            // response code or a stream. tipo must be non-null, and any value other than GET gives
            // a POST with output enabled so callers can write a form body.
            if (tipo.equals("GET")){
                httpsConn.setRequestMethod("GET"); // optional, default is GET
            } else {
                httpsConn.setRequestMethod("POST");
                httpsConn.setDoOutput(true);
            }
        } catch (GeneralSecurityException | IOException e) {
            e.printStackTrace();
        }
        return httpsConn;
    }

    /**
     * Like conectaS but a plain HttpURLConnection without the custom socket factory, taking its
     * Context from MiAplicacion.getAppContext(); GET requests also get JSON Content-Type and
     * User-Agent headers, and because the test is "GET".equals(tipo), a null tipo means POST.
     */
    public static HttpURLConnection conecta(String ruta, String tipo){

        String auth = MiAplicacion.getAppContext().getString(R.string.credencialesApi);
        final String base64Auth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT).replace("\n","");

        HttpURLConnection urlConnection = null;
        try
        {
            URL url = new URL(ruta);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("Authorization", "Basic " + base64Auth);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            if ("GET".equals(tipo)){
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            } else {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoOutput(true);
            }
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (ProtocolException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return urlConnection;
    }

    /**
     * Reports only through the callback: on 200 the deviceToken of the first client JsonParser
     * reads, otherwise null for any other code or exception. The POST carries no body, and
     * everything, the callback included, runs on the calling thread.
     */
    public static void getDeviceToken(final Context context, final String ruta, final UIActivityInterface uiActivityInterface){
        HttpURLConnection conexion = null;
        try
        {
            conexion = conectaS(context, ruta, "POST");
            if( conexion.getResponseCode() == HttpURLConnection.HTTP_OK )
            {
                InputStream inputStream =  new BufferedInputStream(conexion.getInputStream() );
                JsonParser dicToken = new JsonParser();
                List<DicClients> data = dicToken.leerTokenClient(inputStream);
                if (uiActivityInterface != null){
                    // An empty parsed list makes get(0) throw, which the catch below turns into a
                    // null callback.
                    uiActivityInterface.generateTokenCallback(data.get(0).deviceToken);
                }
            } else {
                if (uiActivityInterface != null){
                    uiActivityInterface.generateTokenCallback(null);
                }
            }
        }
        catch (Exception e) { // Error en el host servidor
            Log.d("Ex", e.getLocalizedMessage());
            if (uiActivityInterface != null){
                uiActivityInterface.generateTokenCallback(null);
            }
        }
        finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }

    public static boolean generarDeviceToken(String ruta, Context context){
        // Obtener el devideToken y colocarlo en una sharedPreference

        HttpURLConnection conexion = null;
        boolean existeToken = false;
        try
        {
            // Same request as getDeviceToken, but the token is saved instead of passed to a
            // callback; returns true only after it has been stored.
            conexion = conectaS(context, ruta, "POST");
            if( conexion.getResponseCode() == HttpURLConnection.HTTP_OK )
            {
                InputStream inputStream =  new BufferedInputStream(conexion.getInputStream() );
                JsonParser dicToken = new JsonParser();
                List<DicClients> data = dicToken.leerTokenClient(inputStream);
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                String token = data.get(0).deviceToken;
                // Each commit writes synchronously before returning, and deviceToken is stored
                // before existeToken becomes true, so code that sees the flag also finds the
                // token. Any failure, including an empty parsed list, leaves both keys unchanged
                // and returns false.
                sharedPreferences.edit().putString("deviceToken", token).commit();
                sharedPreferences.edit().putBoolean("existeToken", true).commit();
                existeToken = true;
            }
        }
        catch (Exception e) { // Error en el host servidor
            Log.d("Ex", e.getLocalizedMessage());
        }
        finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
        return existeToken;
    }

    public static String subirAuto(Context context, String ruta, String deviceToken, String autoAlias, String autoPlaca, String autoModelo, String exentoHNC, String permanenteTC, String vigenciaTC){

        HttpURLConnection conexion = null;
        String strResult = "";
        try
        {
            conexion = conectaS(context, ruta, "POST");
            OutputStream os = conexion.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // A Uri.Builder holding only query parameters yields a percent-encoded form body in
            // the order appended; for example alias "Mi auto" and placa "ABC123" become
            // alias=Mi%20auto&placa=ABC123 among the other pairs.
            String uriFull = new Uri.Builder()
                    .appendQueryParameter("deviceToken", deviceToken)
                    .appendQueryParameter("alias", autoAlias)
                    .appendQueryParameter("placa", autoPlaca)
                    .appendQueryParameter("modelo", autoModelo)
                    .appendQueryParameter("exento", exentoHNC)
                    .appendQueryParameter("tarjeta_circulacion_permanente", permanenteTC)
                    .appendQueryParameter("tarjeta_circulacion_vigencia", vigenciaTC)
                    .build().getEncodedQuery();
            writer.write(uriFull);

            writer.flush();
            // The body must be fully written and the stream closed before getResponseCode, which
            // sends the request and waits for the reply.
            writer.close();
            os.close();
            // Both 201 and 200 count as success, and the result is the id of the first vehicle
            // parsed from the reply; any other code or any exception leaves the empty string.
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_CREATED
                    || conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream inputStream =  new BufferedInputStream(conexion.getInputStream() );
                JsonParser dicToken = new JsonParser();
                List<DicVehiculos> data = dicToken.leerTokenVehiculos(inputStream);
                strResult = data.get(0).id;
            }
        }
        catch (Exception e) { // Error en el host servidor
        }
        finally { if (conexion != null) conexion.disconnect(); }
        return strResult;
    }

    public static String subirVerificar(Context context, String deviceToken, String ruta, String fecha, String vigencia, String resultado){

        // Result codes: "2" for a 200 reply, "1" for an I/O failure, otherwise the status followed
        // by the sent fields, so a 400 reply gives "400 <resultado> <vigencia> <fecha>".
        final String RESULTADO_OK = "2";
        final String RESULTADO_ERROR = "1";
        HttpURLConnection conexion = null;
        String strResult = "";
        try
        {
            conexion = conectaS(context, ruta, "POST");
            OutputStream os = conexion.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String uriFull = new Uri.Builder()
                    .appendQueryParameter("deviceToken", deviceToken)
                    .appendQueryParameter("fecha", fecha)
                    .appendQueryParameter("vigencia", vigencia)
                    .appendQueryParameter("resultado", resultado)
                    .build().getEncodedQuery();
            writer.write(uriFull);

            writer.flush();
            writer.close();
            os.close();
            conexion.connect();
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                strResult = RESULTADO_OK;
                // Returning from inside try still runs finally, so the connection is disconnected
                // on every path that reaches it.
                return strResult;
            } else {
                strResult = conexion.getResponseCode() + " " + resultado + " " + vigencia + " " + fecha;
                return strResult;
            }
        }
        catch (IOException e) { // Error en el host servidor
            strResult = RESULTADO_ERROR;
        }
        finally { conexion.disconnect(); }
        return strResult;
    }

    public static String subirSeguro(Context context, String deviceToken, String ruta, String vigencia, String poliza, String titular, String aseguradora, String cobertura, String boughtInApp, String activo){

        final String RESULTADO_OK = "2";
        final String RESULTADO_ERROR = "1";
        HttpURLConnection conexion = null;
        String strResult = "";
        try
        {
            conexion = conectaS(context, ruta, "POST");
            OutputStream os = conexion.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            String uriFull = new Uri.Builder()
                    .appendQueryParameter("deviceToken", deviceToken)
                    .appendQueryParameter("vigencia", vigencia)
                    .appendQueryParameter("titular", titular)
                    .appendQueryParameter("poliza", poliza)
                    .appendQueryParameter("aseguradora", aseguradora)
                    .appendQueryParameter("cobertura", cobertura)
                    .appendQueryParameter("boughtInApp", boughtInApp)
                    .appendQueryParameter("activo", activo)
                    .build().getEncodedQuery();
            writer.write(uriFull);

            writer.flush();
            writer.close();
            os.close();
            conexion.connect();
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                strResult = RESULTADO_OK;
                return strResult;
            } else {
                // Same scheme as subirVerificar: "2" on 200, "1" on IOException, else the status,
                // two spaces, vigencia, a space and poliza, such as "500  <vigencia> <poliza>".
                strResult = conexion.getResponseCode() + "  " + vigencia + " " + poliza;
                return strResult;
            }
        }
        catch (IOException e) { // Error en el host servidor
            strResult = RESULTADO_ERROR;
        }
        finally { conexion.disconnect(); }
        return strResult;
    }

    // Obtiene todos los clientes del servidor.
    public static List<Clients> listaClientsServer(Context context, String ruta){
        List<Clients> infoClients = null;
        HttpsURLConnection conexion = null;
        try{
            // Returns whatever JsonParser builds from a 200 reply; null means a non-200 code or an
            // exception, which is dropped without a log.
            conexion = conectaS(context, ruta, "GET");
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK ){
                InputStream inputStream =  new BufferedInputStream(conexion.getInputStream() );
                JsonParser dicClients = new JsonParser();
                infoClients = dicClients.leerFlujoClients(inputStream);
            }
        } catch (Exception e){

        } finally { if (conexion != null) conexion.disconnect(); }
        return infoClients;
    }

    public static List<NewsItem> listaNoticias(Context context, String ruta){
        List<NewsItem> newsItems = null;
        HttpsURLConnection conexion = null;
        try{
            conexion = conectaS(context, ruta, "GET");
            // As in listaClientsServer, null means no 200 reply or a failure, here logged under
            // the tag shown.
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                // Aquí se tiene que definir un error para notificar al usuario que no existen noticias.
                InputStream inputStream =  new BufferedInputStream(conexion.getInputStream() );
                JsonParser dicNoticas = new JsonParser();
                newsItems = dicNoticas.leerFlujoJsonNoticas(inputStream);
            }
        } catch (Exception e){
            Log.e("Noticas error Exception", String.valueOf(e));
        } finally { if (conexion != null) conexion.disconnect(); }

        return newsItems;
    }

    public static DicImeca getImecas(Context context, ImecaInterface imecaInterface){
        // Always requests the fixed imecas path under the webRaizReal resource; returns null on a
        // non-200 reply or any exception.
        String ruta = context.getResources().getString(R.string.webRaizReal) + "verifica/v1/" + "imecas/";
        DicImeca dicImeca = null;
        HttpsURLConnection conexion = null;
        try{
            conexion = conectaS(context, ruta, "GET");
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream inputStream =  new BufferedInputStream(conexion.getInputStream() );
                JsonParser dicImecas = new JsonParser();
                dicImeca = dicImecas.leerFlujoImecas(inputStream);
            }
        } catch (Exception e){
            Log.e("imecas", "New Imecas Update error: " + e.getLocalizedMessage());
        }finally { if (conexion != null) conexion.disconnect(); }
        return dicImeca;
    }

/**
     * ************************************************************************************************
     * AsyncTasks to use.
     * ************************************************************************************************
     * */

    // Obtiene y guarda la última actualización de Imecas.
    public static void guardarImeca(Context context, final ImecaInterface imecaInterface){

        class RetrieveImecasTask extends AsyncTask<Context, Void, String> {
            @Override
            protected String doInBackground(Context... contexts) {
                // Runs on the AsyncTask worker thread, so the blocking getImecas call is allowed
                // here.
                Context context = contexts[0];
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                DicImeca dicImeca = getImecas(context, imecaInterface);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Preferences are written only when a fetch succeeded, so a failure keeps the last
                // stored values; the keys come from string resources.
                if (dicImeca != null){
                    editor.putString(context.getResources().getString(R.string.kImecas), dicImeca.imecas);
                    editor.putString(context.getResources().getString(R.string.kParticulas), dicImeca.particula);
                    editor.putString(context.getResources().getString(R.string.kHora), dicImeca.hora);
                    editor.putString(context.getResources().getString(R.string.kFecha), dicImeca.fecha);
                    editor.putString(context.getResources().getString(R.string.kIndiceUV), dicImeca.indice_uv);
                    // commit blocks until written, which is acceptable on this thread and makes
                    // the values readable before the callback fires.
                    editor.commit();
                    Log.d("Imecas", dicImeca.imecas);
                }
                if(imecaInterface != null){
                    // The callback runs on the worker thread and fires even when nothing was
                    // stored, so implementations must switch to the main thread before touching
                    // views and should reread preferences rather than assume new data.
                    imecaInterface.imecaCallback();
                }
                Log.d("imecas", "Actualizando Imecas");
                return "true";
            }
        }
        // execute returns at once; the fetch, storage and callback happen later in the background.
        new RetrieveImecasTask().execute(context);
    }

    public static String checkPlaca(Context context, String placa){
        // https launcher
        String ruta = context.getResources().getString(R.string.webRaizReal) + "verifica/v1/" + "verificacion/?placa=" + placa + "&type=full";
        StringBuilder stringBuilder = new StringBuilder();
        HttpsURLConnection conexion = null;
        try{
            conexion = conectaS(context, ruta, "GET");
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStream inputStream =  new BufferedInputStream(conexion.getInputStream() );
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                Log.i("Placa Success", String.valueOf(stringBuilder));
            }
        } catch (Exception e){
            Log.e("Placa", "Check placas error: " + e.getLocalizedMessage());
        } finally { if (conexion != null) conexion.disconnect(); }
        // Gives the raw reply with its line breaks removed, or an empty string when the reply is
        // not 200 or the request fails.
        return stringBuilder.toString();
    }

    public static String capitalizar(String enunciado){
        StringBuilder fullBuilder = new StringBuilder();
        // Splitting on single spaces keeps empty pieces between repeated spaces but drops trailing
        // ones, and a space follows every word, so "hola  MUNDO " becomes "Hola  Mundo ".
        String[] palabras = enunciado.split(" ");
        for (String palabra: palabras){
            fullBuilder.append(capitalizarPalabra(palabra));
            fullBuilder.append(" ");
        }
        return fullBuilder.toString();
    }

    private static String capitalizarPalabra(String palabra){
        // Empty pieces pass through unchanged, since substring(0, 1) would throw on them; case
        // changes use the default locale.
        if (palabra.length() == 0) return palabra;
        return palabra.substring(0, 1).toUpperCase() + palabra.substring(1).toLowerCase();
    }

    public static void getPlaca(Context context, final String placa){
        class RetrievePlacaStatus extends AsyncTask<Context, Void, String> {
            @Override
            protected String doInBackground(Context... contexts) {
                Context context = contexts[0];
                return checkPlaca(context, placa);
            }
        }
    }

    // Módulo de Glide que carga las imágenes con un cliente OkHttp que valida el certificado y el
    // nombre del servidor (la validación por defecto).
    public static class UnsafeOkHttpGlideModule extends LibraryGlideModule {
        @Override public void registerComponents(Context context, Glide glide, Registry registry) {
            final OkHttpClient okHttpClient = new OkHttpClient();

            // replace removes the loaders Glide registers for GlideUrl, so every URL-based image
            // load goes through this OkHttpClient with its default settings.
            registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));

        }
    }
}
