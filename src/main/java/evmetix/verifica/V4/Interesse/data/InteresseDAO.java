package evmetix.verifica.V4.Interesse.data;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import evmetix.verifica.UI.R;
import evmetix.verifica.Util.JsonParser;
import evmetix.verifica.Util.UIUtileria;
import evmetix.verifica.V4.models.InteresseAuto;
import evmetix.verifica.V4.models.InteresseColonia;

/**
 * Consultas al cotizador de seguros: versiones de un auto y colonias de un código postal. Se llaman
 * desde un hilo de fondo.
 */
public class InteresseDAO {

    /**
     * Used for the address resources and for opening the connection.
     */
    private final Context mContext;

    public InteresseDAO(Context context) {
        mContext = context;
    }

    /**
     * Versiones que corresponden a "marca modelo submarca". Null si el servidor no responde 200.
     */
    public ArrayList<InteresseAuto> getAllNotes(String cadena) {
        // Uri.encode escapes spaces and accents in the text, so "a b" is sent as "a%20b".
        String ruta = mContext.getString(R.string.webRaizReal) + mContext.getString(R.string.webInteresseVersiones)
                + "?q=" + Uri.encode(cadena);
        HttpURLConnection conexion = null;
        try {
            // The request runs on the calling thread. Android rejects network calls from the main
            // thread.
            conexion = UIUtileria.conectaS(mContext, ruta, "GET");
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Any code other than 200, or any exception, ends in null, so callers must treat
                // null as a failed query.
                return new ArrayList<>(new JsonParser().leerFlujoJsonInteresse(new BufferedInputStream(conexion.getInputStream())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the early return.
            if (conexion != null) conexion.disconnect();
        }
        return null;
    }

    /**
     * Colonias del código postal; lista vacía si no existe o si falla la consulta (nunca null).
     */
    public ArrayList<InteresseColonia> getAllColonias(String cp) {
        ArrayList<InteresseColonia> colonias = new ArrayList<>();
        String ruta = mContext.getString(R.string.webRaizReal) + mContext.getString(R.string.webInteresseColonias)
                + "?cp=" + Uri.encode(cp);
        HttpURLConnection conexion = null;
        try {
            conexion = UIUtileria.conectaS(mContext, ruta, "GET");
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // An empty body makes fromJson return null. The exception that follows is caught
                // and the list stays empty.
                InteresseColonia[] datos = new Gson().fromJson(
                        new InputStreamReader(new BufferedInputStream(conexion.getInputStream()), "UTF-8"), InteresseColonia[].class);
                // Filled only after a complete parse, so a failure never leaves a partial list.
                colonias.addAll(Arrays.asList(datos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conexion != null) conexion.disconnect();
        }
        return colonias;
    }
}
