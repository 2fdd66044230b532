package evmetix.verifica.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import evmetix.verifica.UI.R;

public class Preferences {
    /* Establece las preferencias de la alarma para recordatorio tarjeta de circulacion
       Recibe como parametros el contexto de la aplicacion y la preferencia.
    */
    public static void setAlarmaTarjetaCirculacion(Context contexto, boolean tc){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
        SharedPreferences.Editor editor = prefs.edit();
        // The key comes from a string resource; renaming that resource orphans values already
        // saved under the old key.
        editor.putBoolean(contexto.getString(R.string.kTarjetaCirculacion), tc);
        // commit() writes synchronously and blocks the caller until the value is on disk, unlike
        // apply().
        editor.commit();
    }


    /* Obtiene el valor almacenado de recordatorio tarjeta de circulacion
       Recibe como parametro el contexto de la aplicacion.
    */
    public static boolean getAlarmaTarjetaCirculacion(Context contexto){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
        // A key never written reads as false, so the reminder stays off until it is enabled
        // explicitly.
        return prefs.getBoolean(contexto.getString(R.string.kTarjetaCirculacion), false);
    }

    /* Establece la preferencia de actualizar en segundo plano
   Recibe como parametros el contexto de la aplicacion y la preferencia.
*/
    public static void setAlarmaActualizarSegundoPlano(Context contexto, boolean asp){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(contexto.getString(R.string.kActualizarSegundoPlano), asp);
        editor.commit();
    }


    /* Obtiene el valor almacenado de actualizar en segundo plano
       Recibe como parametro el contexto de la aplicacion.
    */
    public static boolean getAlarmaActualizarSegundoPlano(Context contexto){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contexto);
        // Reads the same resource key written by setAlarmaActualizarSegundoPlano; absent means
        // false.
        return prefs.getBoolean(contexto.getString(R.string.kActualizarSegundoPlano), false);
    }

}
