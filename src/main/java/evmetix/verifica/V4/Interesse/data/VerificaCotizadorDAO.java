/*
 * Posts a quote request as a JSON body to an address built from two string resources and turns a
 * 200 response, a JSON array, into a list of VerificaCotizador offers through Gson. The Context
 * kept at construction supplies the resources and is passed to UIUtileria.conectaS, which returns
 * the connection. A status other than 200, or any exception on the way, ends in null, and the
 * finally block disconnects whenever a connection was opened.
 */
package evmetix.verifica.V4.Interesse.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import evmetix.verifica.UI.R;
import evmetix.verifica.Util.UIUtileria;
import evmetix.verifica.V4.models.VerificaCotizador;

/**
 * Envía la solicitud de cotización (JSON) y devuelve las ofertas de las aseguradoras. Se llama
 * desde un hilo de fondo.
 */
public class VerificaCotizadorDAO {

    private final Context mContext;

    public VerificaCotizadorDAO(Context context) {
        mContext = context;
    }

    /** Ofertas para la solicitud; null si el servidor no responde 200. */
    public ArrayList<VerificaCotizador> getAllNotes(JsonObject solicitud) {
        // The two resources are joined exactly as they are, with no separator added between them.
        String ruta = mContext.getString(R.string.webRaizReal) + mContext.getString(R.string.webInteresseCotizacion);
        HttpURLConnection conexion = null;
        try {
            conexion = UIUtileria.conectaS(mContext, ruta, "POST");
            conexion.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream os = conexion.getOutputStream();
            // The body is written and closed before getResponseCode, which completes the request
            // and reads the status.
            os.write(solicitud.toString().getBytes("UTF-8"));
            os.close();
            if (conexion.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Gson reads the stream straight into an array, so an empty JSON array gives an
                // empty list rather than null.
                VerificaCotizador[] ofertas = new Gson().fromJson(
                        new InputStreamReader(new BufferedInputStream(conexion.getInputStream()), "UTF-8"), VerificaCotizador[].class);
                return new ArrayList<>(Arrays.asList(ofertas));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conexion != null) conexion.disconnect();
        }
        return null;
    }
}
