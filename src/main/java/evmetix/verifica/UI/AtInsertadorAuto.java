/*
 * Wraps the final step of adding an auto in an AsyncTask. A wait dialog is shown first, and two
 * Flurry events are logged in the background, one carrying the auto's modelo. The auto's placa is
 * kept for later. Afterwards the dialog is closed and the calling activity finished. When the
 * caller is UISeguro_NuevoAuto, UIAutos is then opened with an action that embeds the placa.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Window;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import evmetix.verifica.Database.Auto;

public class AtInsertadorAuto extends AsyncTask<Object, Void, String> {

    Activity actividad;
    Dialog dialogoEspera;
    private String placaAuto;

    public AtInsertadorAuto(Activity activity) {
        this.actividad = activity;
    }

    @Override
    protected void onPreExecute() {
        dialogoEspera = new Dialog(actividad);
        dialogoEspera.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogoEspera.setContentView(R.layout.dialogo_espera_texto);
        dialogoEspera.show();
    }

    /**
     * AsyncTask runs this after doInBackground, so placaAuto set there is visible here.
     */
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Any exception from cancel is ignored so finish and the navigation below still run.
        try {
            dialogoEspera.cancel();
        }catch (Exception E){}
        actividad.finish();
        if(actividad instanceof UISeguro_NuevoAuto) {
            Intent intent = new Intent(actividad, UIAutos.class);
            // CLEAR_TOP brings an existing UIAutos to the front and removes the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setAction("Action 1 [" + placaAuto + "]");
            actividad.startActivity(intent);
        }

    }

    /**
     * params[0] must be an Auto; any other type throws ClassCastException.
     */
    @Override
    protected String doInBackground(Object... params) {
        Resources res = actividad.getResources();
        Auto auto = (Auto) params[0];

        PreferenceManager.getDefaultSharedPreferences(actividad);

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(res.getString(R.string.flurryAgentLlaveModelo), String.valueOf(auto.getModelo()));

        FlurryAgent.logEvent(res.getString(R.string.flurryAgentModelo), hashMap);
        FlurryAgent.logEvent(res.getString(R.string.flurryAgentAgregarNuevoAuto));

        placaAuto = auto.getPlaca();


        return "true";
    }
}
