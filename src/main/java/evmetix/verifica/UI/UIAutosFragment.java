/*
 * Lists the stored cars and reloads them from the database on each resume and after a server
 * update started from the menu. Rows and the detail screen share infoAuto, which combines
 * ImageUtils.setBitmapResult, the nearest-due text and a debt flag for one car. A row tap hands
 * the car, its position and the row height to UIAutos.abrirDetalle. The menu opens UINuevoAuto or
 * runs the server update on a background task.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Infraccion;
import evmetix.verifica.Util.ActualizadorAuto_BD_SERVER;
import evmetix.verifica.Util.ImageUtils;

/**
 * Sección de autos de UIAutos: la lista de autos guardados con su vencimiento más próximo y la
 * marca de adeudo. Un toque abre el detalle del auto.
 */
public class UIAutosFragment extends Fragment {

    /** Datos de la fila elegida que se pasan al detalle. */
    public static class InfoAutoSelected {
        public int colorSubrayado;
        public Bitmap bitmapResult;
        public String detalleAuto;
        public boolean adeudo;

        public InfoAutoSelected() {
        }
    }

    private Context context;
    private ListView lvAutos;
    private TextView tvSinAutos;
    private AutoAdapter autoAdapter;
    private Typeface fontRegular;
    private Typeface fontBold;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept as the context for database access; the fonts load once here
        // instead of once per row.
        context = getActivity();
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        fontBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter starts empty; onResume fills it.
        View v = inflater.inflate(R.layout.ui_autos_lista, container, false);
        lvAutos = (ListView) v.findViewById(R.id.lvAutos);
        tvSinAutos = (TextView) v.findViewById(R.id.tvSinAutos);
        autoAdapter = new AutoAdapter(context, new ArrayList<Auto>());
        lvAutos.setAdapter(autoAdapter);
        lvAutos.setOnItemClickListener(oiclAuto);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        cargarAutos();
        // La sincronización de inicio (AtActualizadorInicial) corre antes en el mismo ejecutor serial:
        // al terminar ella se vuelve a leer la lista
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // isAdded guards against the fragment having been removed while the task waited.
                if (isAdded()) cargarAutos();
            }
        }.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_verifica_detalle_auto, menu);
        // The menu is shared with the car detail; editing has no target on the list, so its item
        // is hidden.
        menu.findItem(R.id.action_edit).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_agregar_auto:
                startActivity(new Intent(getActivity(), UINuevoAuto.class));
                return true;
            case R.id.action_actualizar:
                actualizarAutos();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Vuelve a leer los autos de la base de datos. */
    public void cargarAutos() {
        // Does nothing until onCreateView has built the adapter, since other code can call this
        // public method earlier.
        if (autoAdapter == null) return;
        List<Auto> autos = OpenHelperManager.getHelper(context, DatabaseHelper.class).getAutoRuntimeDao().queryForAll();
        // The whole list is replaced on each load, so deleted cars disappear as well.
        autoAdapter.clear();
        autoAdapter.addAll(autos);
        autoAdapter.notifyDataSetChanged();
        // An empty database shows the no-cars message instead of a blank list.
        tvSinAutos.setVisibility(autos.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void actualizarAutos() {
        // The activity is captured on the UI thread, because getActivity may return null by the
        // time the background work runs.
        final Activity activity = getActivity();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The network and database work stays off the UI thread; the list reloads only
                // after it ends.
                new ActualizadorAuto_BD_SERVER(activity).updateAllAutos();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (isAdded()) cargarAutos();
            }
        }.execute();
    }

    AdapterView.OnItemClickListener oiclAuto = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The row height goes along so the detail can start from the row's size; abrirDetalle
            // uses a default height when it is 0.
            Auto auto = autoAdapter.getItem(position);
            ((UIAutos) getActivity()).abrirDetalle(auto, position, view.getHeight());
        }
    };

    /** Imagen, color, texto de vencimiento y adeudo del auto en la posición dada de la lista. */
    public static InfoAutoSelected infoAuto(Activity activity, Auto auto, int position) {
        InfoAutoSelected info = new InfoAutoSelected();
        ImageUtils.setBitmapResult(activity, auto, position, info, activity);
        info.detalleAuto = AutoConvenience.detalleVencimientoMasProximo(auto);
        // Any stored tenencia counts as debt, and so does any unpaid infraccion: with no tenencias
        // and infracciones marked paid and unpaid, the result is true.
        info.adeudo = !auto.getTenencias().isEmpty();
        for (Infraccion infraccion : auto.getInfracciones()) {
            if (!infraccion.getPagada()) info.adeudo = true;
        }
        return info;
    }

    private class AutoAdapter extends ArrayAdapter<Auto> {

        AutoAdapter(Context context, List<Auto> autos) {
            super(context, R.layout.row_auto, autos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, but each binding still recomputes infoAuto, the image
            // included.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_auto, parent, false);
            }
            Auto auto = getItem(position);
            InfoAutoSelected info = infoAuto(getActivity(), auto, position);

            ImageView ivAuto = (ImageView) convertView.findViewById(R.id.ivAuto);
            ivAuto.setImageBitmap(info.bitmapResult);
            // OVERLAY blends the underline colour into the image so that the image and the stripe
            // match.
            ivAuto.setColorFilter(info.colorSubrayado, PorterDuff.Mode.OVERLAY);
            convertView.findViewById(R.id.vSubrayadoImage).setBackgroundColor(info.colorSubrayado);
            TextView tvAlias = (TextView) convertView.findViewById(R.id.tvAlias);
            tvAlias.setTypeface(fontBold);
            tvAlias.setText(auto.getAlias().toUpperCase());
            TextView tvPlaca = (TextView) convertView.findViewById(R.id.tvPlaca);
            tvPlaca.setTypeface(fontRegular);
            tvPlaca.setText(auto.getPlaca());
            TextView tvTipo = (TextView) convertView.findViewById(R.id.tvTipoDetalleAuto);
            tvTipo.setTypeface(fontRegular);
            tvTipo.setText(AutoConvenience.tituloVencimientoMasProximo(auto));
            TextView tvDetalle = (TextView) convertView.findViewById(R.id.tvDetalleVerificacion);
            tvDetalle.setTypeface(fontBold);
            tvDetalle.setText(info.detalleAuto);
            // INVISIBLE rather than GONE keeps the row layout the same with or without debt.
            convertView.findViewById(R.id.ivAdeudo).setVisibility(info.adeudo ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
