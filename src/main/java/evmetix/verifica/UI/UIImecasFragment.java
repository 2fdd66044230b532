/*
 * Shows an air-quality reading (an index value, its pollutant, report hour and UV index) as text,
 * a colour band and an icon, and refreshes it whenever the screen resumes or the refresh menu item
 * is chosen. A refresh opens a wait dialog and then calls utileria.fetchImecas with this fragment
 * as the ImecaInterface listener. imecaCallback then runs init on the UI thread and closes the
 * dialog. init reads the values as strings from the default SharedPreferences and maps the parsed
 * numbers through threshold helpers that share the limits 50/100/150/200. Any read or parse
 * failure puts the screen back into the grey "Sin Información" state that setReferences also
 * starts with.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import evmetix.verifica.R;
import evmetix.verifica.Util.UIUtileria;

/**
 * Implementing ImecaInterface lets the fragment pass itself to fetchImecas, so imecaCallback is
 * where each refresh ends.
 */
public class UIImecasFragment extends Fragment implements ImecaInterface{

    private ImageView ivBackground;

    private TextView tvImecas;
    private TextView tvContaminante;
    private TextView tvReporte;
    private TextView tvCalidadAire;
    private TextView tvRango;
    private TextView tvInfo;
    private TextView tvIndiceUV;
    private TextView tvSugerenciaUV;

    private LinearLayout rlBlur;

    private Typeface fontRegular;
    private Typeface fontLight;
    /**
     * context and activity both hold getActivity() from onCreate; the callback path and the dialog
     * helpers use these cached references rather than calling getActivity() again.
     */
    private Context context;
    private Activity activity;

    /**
     * Holds only the most recently opened wait dialog; closeProgressBar and onDestroyView dismiss
     * whatever it holds at that moment.
     */
    private Dialog dialogoActualizar;
    /**
     * Built when the fragment object is constructed, before onCreate, with this fragment as its
     * argument.
     */
    private UIUtileria utileria = new UIUtileria(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so both typefaces are loaded by the time
        // setReferences applies them.
        context = getActivity();
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        fontLight = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
        activity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent and attachToRoot false returns a detached view; the
        // fragment manager attaches it to the container itself.
        View rootView = inflater.inflate(R.layout.ui_imecas, null, false);
        setReferences(rootView);
        // Without this call the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // calls, so the refresh item would not appear.
        setHasOptionsMenu(true);
        return rootView;
    }

    private void setReferences(View vista) {

        ivBackground = (ImageView) vista.findViewById(R.id.ivBackground);

        tvImecas = (TextView) vista.findViewById(R.id.tvImecas);
        tvImecas.setTypeface(fontRegular);

        tvContaminante = (TextView) vista.findViewById(R.id.tvContaminante);
        tvContaminante.setTypeface(fontLight);

        tvReporte = (TextView) vista.findViewById(R.id.tvReporte);
        tvReporte.setTypeface(fontLight);

        tvCalidadAire = (TextView) vista.findViewById(R.id.tvCalidadAire);
        tvCalidadAire.setTypeface(fontRegular);

        tvRango = (TextView) vista.findViewById(R.id.tvRango);
        tvRango.setTypeface(fontLight);

        tvInfo = (TextView) vista.findViewById(R.id.tvInfo);
        tvInfo.setTypeface(fontLight);

        tvIndiceUV = (TextView) vista.findViewById(R.id.tvIndiceUV);
        tvIndiceUV.setTypeface(fontLight);

        tvSugerenciaUV = (TextView) vista.findViewById(R.id.tvSugerenciaUV);
        tvSugerenciaUV.setTypeface(fontLight);

        rlBlur = (LinearLayout) vista.findViewById(R.id.calidadLayout);

        // This placeholder state matches the catch block in init exactly; change both together so
        // a failed refresh looks the same as a fresh screen.
        tvReporte.setText("");
        tvContaminante.setText("");
        tvInfo.setText("");
        ivBackground.setImageResource(R.drawable.ic_imecas_gris);
        rlBlur.setBackgroundResource(R.drawable.franja_gris);
        tvImecas.setText("00");
        tvCalidadAire.setText("Sin Información");
        tvSugerenciaUV.setText("");
        tvIndiceUV.setText("");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        // A fetch starts on every resume, including a return from another screen, and each one
        // opens a new wait dialog.
        refreshImecas();
        // new Handler() binds to the main looper because onResume runs on the main thread, so the
        // action bar is shown on the UI thread about one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setActionBar(true);
            }
        }, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The callback of a fetch still running skips a fragment no longer added, so its wait
        // dialog is closed here.
        if (dialogoActualizar != null)
            dialogoActualizar.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_imecas, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item repeats the onResume path of dialog plus fetch; every other item goes
        // to the default handling.
        switch (item.getItemId()){
            case R.id.action_actualizar: {
                refreshImecas();
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void imecaCallback() {
        // isAdded() is false once the fragment has been removed, so a late result leaves the views
        // alone; onDestroyView has already closed the dialog in that case.
        if(activity != null && isAdded()){
            // init touches views. runOnUiThread runs it at once when already on the UI thread and
            // otherwise posts it. Either way it runs before the dismissal that closeProgressBar
            // posts next.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init();
                }
            });
            closeProgressBar();
        }
    }

    private void openProgressBar() {
        // activity is used without a null check here; both callers, onResume and the menu, run
        // after onCreate has set it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is created on each call, and the field keeps only the most recent
                // one for closeProgressBar, so the earlier one is closed first.
                if (dialogoActualizar != null)
                    dialogoActualizar.dismiss();
                dialogoActualizar = new Dialog(activity);
                dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A cancelable dialog can be closed with Back while the fetch keeps running; the
                // later dismiss from closeProgressBar then acts on a dialog already closed.
                dialogoActualizar.setCancelable(true);
                dialogoActualizar.setContentView(R.layout.dialogo_espera_texto);
                dialogoActualizar.show();
            }
        });
    }

    private void closeProgressBar() {
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialogoActualizar.dismiss();
                }
            });
        }
    }

    private void refreshImecas() {
        // The dialog is opened before the fetch starts, so even a result that arrives at once has
        // a dialog to close.
        openProgressBar();
        utileria.fetchImecas(context, this);
    }

    private void init() {

        // Each key name comes from a string resource, and a key that has not been stored reads as
        // an empty string.
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);

        String imeca = SP.getString(getResources().getString(R.string.kImecas), "");
        String contaminante = SP.getString(getResources().getString(R.string.kParticulas), "");
        String hora =  SP.getString(getResources().getString(R.string.kHora), "");
        String fecha =  SP.getString(getResources().getString(R.string.kFecha), "");
        String indiceUV =  SP.getString(getResources().getString(R.string.kIndiceUV), "");

        // Integer.parseInt throws on an empty or non-numeric string, which sends the whole screen
        // to the catch block. For example, imeca "85" with indiceUV "" fails at the UV parse, so
        // the texts already set above are reset as well.
        try {

            tvInfo.setText("La calidad del aire es");
            tvReporte.setText("Reporte de las " + hora + ":00 horas");

            tvImecas.setText(imeca);

            tvIndiceUV.setText("Índice UV: " + indiceUV);
            // The UV text is set before this parse, so a bad UV value still reaches the catch
            // block and wipes the index display.
            String sugerenciaUV = getSugerenciaUV(Integer.parseInt(indiceUV));
            tvSugerenciaUV.setText(sugerenciaUV);

            String particula = getContaminante(contaminante);
            tvContaminante.setText(particula);
            // The same index string is parsed once per helper, and all four helpers must agree on
            // the band. For example, 120 gives "Mala", "( 101-150 )", the orange icon and the
            // orange band.
            tvCalidadAire.setText(getCalidadAire(Integer.parseInt(imeca)));
            tvRango.setText(getValores(Integer.parseInt(imeca)));
            ivBackground.setImageResource(getImagenImecas(Integer.parseInt(imeca)));
            rlBlur.setBackgroundResource(getFranja(Integer.parseInt(imeca)));

        }catch(Exception e){
            tvReporte.setText("");
            tvContaminante.setText("");
            tvInfo.setText("");
            ivBackground.setImageResource(R.drawable.ic_imecas_gris);
            rlBlur.setBackgroundResource(R.drawable.franja_gris);
            tvImecas.setText("00");
            tvCalidadAire.setText("Sin Información");
            tvSugerenciaUV.setText("");
            tvIndiceUV.setText("");
        }
    }

    /**
     * contentEquals is exact and case-sensitive, so "o3", an empty string or any unknown code all
     * fall through to "PM10".
     */
    private String getContaminante(String contaminante) {
     if(contaminante.contentEquals("O3")){
         return "Ozono";
     }else if(contaminante.contentEquals("NO2")){
         return "Dióxido de Nitrógeno";
     }else if(contaminante.contentEquals("SO2")){
         return "Dióxido de Azufre";
     }else if(contaminante.contentEquals("CO")){
         return "Monóxido de Carbono";
     }else{
         return "PM10";
     }
    }

    /**
     * The check matters because this runs one second after onResume, when the fragment may no
     * longer be attached. The cast requires the host to be an AppCompatActivity.
     */
    private void setActionBar(boolean shown) {
        if(getActivity() != null){
            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            appCompatActivity.getSupportActionBar().show();
        }
    }

    /**
     * Each limit is an inclusive upper bound: 100 gives "Regular" and 101 gives "Mala". Zero and
     * negative values land in "Buena".
     */
    private String getCalidadAire(final int imeca){

        if( imeca <= 50){
            return "Buena";
        }else if( imeca <= 100){
            return "Regular";
        }else if( imeca <= 150){
            return "Mala";
        }else if( imeca <= 200){
            return "Muy mala";
        }else return "Extremadamente mala";
    }

    /**
     * Uses the same bands as getCalidadAire, so the band colour stays in step with the quality
     * text.
     */
    private int getFranja(final int imeca){

        if( imeca <= 50){
            return R.drawable.franja_verde;
        }else if( imeca <= 100){
            return R.drawable.franja_amarilla;
        }else if( imeca <= 150){
            return R.drawable.franja_naranja;
        }else if( imeca <= 200){
            return R.drawable.franja_roja;
        }else return R.drawable.franja_morada;
    }

    /**
     * Uses the same limits again; an icon picked here must match the band from getFranja.
     */
    private int getImagenImecas(final int imeca){

        if( imeca <= 50){
            return R.drawable.ic_imecas_verde;
        }else if( imeca <= 100){
            return R.drawable.ic_imecas_amarillo;
        }else if( imeca <= 150){
            return R.drawable.ic_imecas_naranja;
        }else if( imeca <= 200){
            return R.drawable.ic_imecas_rojo;
        }else return R.drawable.ic_imecas_morado;
    }

    /**
     * Only 0 to 7 are listed explicitly. Any other value, including negatives and 8 or above, gets
     * the "extra" advice; 3 gets "Necesita protección".
     */
    private String getSugerenciaUV(final int indiceUV){

        switch(indiceUV){
            case 0:
            case 1:
            case 2:
                return "No necesita protección";

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                return "Necesita protección";

            default:
                return "Necesita protección extra";
        }
    }

    /**
     * The label shows the range that getCalidadAire used, so 200 shows "( 151-200 )" and 201 shows
     * "( >200 )".
     */
    private String getValores(final int imeca){

        if( imeca <= 50){
            return "( 0-50 )";
        }else if( imeca <= 100){
            return "( 51-100 )";
        }else if( imeca <= 150){
            return "( 101-150 )";
        }else if( imeca <= 200){
            return "( 151-200 )";
        }else return "( >200 )";
    }

}
