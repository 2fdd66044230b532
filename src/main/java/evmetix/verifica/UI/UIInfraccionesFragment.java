/*
 * Shows the traffic fines of one car from the local ORMLite database as an expandable list, under
 * a header counting the unpaid ones. onCreate finds the car by id, taking it from the saved state
 * or else from the fragment arguments. onCreateView builds the list, and onResume refreshes the
 * header count and then the list. Each unpaid row has a pay button that asks for confirmation.
 * updateInfraccion then posts the payment in the background and, on an "ok" reply, marks the local
 * row paid and redraws both views.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.R;
import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Infraccion;
import evmetix.verifica.Util.ActualizadorAuto_BD_SERVER;
import evmetix.verifica.Util.ListaAnimacion.ActionSlideExpandableListView;

public class UIInfraccionesFragment extends Fragment {

    /**
     * Car whose fines are shown; onCreate looks it up by id, and onSaveInstanceState stores only
     * that id.
     */
    private Auto auto;
    /**
     * Carried through the bundle under the key "position", alongside the car id.
     */
    private int positionSelected;
    /**
     * Amount per unit in getDetalleSancion, so a sanction of 3 units shows 3 * 73.1 = 219.30.
     */
    private float salarioMinimo = 73.1f;

    /**
     * Used to count the unpaid fines in setLeyendas and to mark a fine paid in updateInfraccion.
     */
    private RuntimeExceptionDao<Infraccion, Integer> infraccionDao;

    private Context context;

    /**
     * System inflater that the adapter's getView uses to build new rows.
     */
    private LayoutInflater mInflater;

    private ActionSlideExpandableListView lvInfracciones;

    /**
     * Replaced, together with the adapter, on every call to setListInfracciones.
     */
    private List<Infraccion> listInfracciones;

    private InfraccionAdapter infraccionAdapter;

    private TextView tvAdeudosCount;
    private TextView tvAdeudosTitle;

    public UIInfraccionesFragment() {
    }

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        context = getActivity();

        mInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

        // Both DAOs come from the same DatabaseHelper, obtained through OpenHelperManager.
        infraccionDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getInfraccionRuntimeDao();
        RuntimeExceptionDao<Auto, Integer> autoDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getAutoRuntimeDao();

        // A saved bundle takes priority, so the id written in onSaveInstanceState is used after
        // recreation; on first creation the arguments must hold "idAuto" and "position".
        if (savedBundle != null) {
            auto = autoDao.queryForId(savedBundle.getInt("idAuto"));
            positionSelected = savedBundle.getInt("position");
        } else {
            Bundle args = getArguments();
            auto = autoDao.queryForId(args.getInt("idAuto"));
            positionSelected = args.getInt("position");
        }

        Log.d("UI", "OnCreateUIInfraccionesFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.ui_infracciones, null);

        lvInfracciones = (ActionSlideExpandableListView) ll.findViewById(R.id.adeudosExpandableListView);
        lvInfracciones.setFocusable(true);
        lvInfracciones.setFocusableInTouchMode(true);

        lvInfracciones.setCacheColorHint(Color.parseColor("#00000000"));
        lvInfracciones.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Copies the car's fines into a new list, so the adapter works on its own list rather than
        // the car's collection.
        listInfracciones = new ArrayList<Infraccion>(auto.getInfracciones());

        infraccionAdapter = new InfraccionAdapter(getContext(), R.layout.row_infraccion, listInfracciones);

        // setListInfracciones repeats this call with the same two ids whenever the list is
        // rebuilt.
        lvInfracciones.setAdapter(infraccionAdapter, R.id.adeudosContainer, R.id.llInfoInfraccion);

        tvAdeudosCount = (TextView) ll.findViewById(R.id.tvAdeudosCount);
        tvAdeudosTitle = (TextView) ll.findViewById(R.id.tvAdeudosTitle);

        Log.d("UI", "OnCreateUIInfraccionesView");

        return ll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment resumes, so payments made while it was away show up; the
        // header is set before the list.
        setLeyendas();
        setListInfracciones();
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
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The car itself is not saved; onCreate queries it again from this id.
        outState.putInt("idAuto", auto.getID());
        outState.putInt("position", positionSelected);
    }

    /**
     * Builds a listener bound to one folio. Its dialog's positive button calls updateInfraccion
     * with that folio, and the negative button only dismisses. The dialog is built on the parent
     * fragment's activity.
     */
    View.OnClickListener oclPagoClickListener(final String folio) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentFragment().getActivity());
                builder.setMessage(R.string.dialog_adeudos_title)
                        .setPositiveButton(R.string.dialog_adeudos_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                updateInfraccion(folio);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }
        };
    }

    private void setLeyendas() {
        try {
            // Counts unpaid fines with a database query on the "auto" and "pagada" columns rather
            // than from the in-memory list; for example, 3 matches show "3".
            List<Infraccion> infracciones = infraccionDao.queryBuilder().where().eq("auto", auto).and().eq("pagada", false).query();
            tvAdeudosTitle.setText("Adeudos");

            if (infracciones.size() == 0) {
                tvAdeudosCount.setVisibility(View.INVISIBLE);
            } else {
                String count = Integer.toString(infracciones.size());
                tvAdeudosCount.setText(count);
                tvAdeudosCount.setVisibility(View.VISIBLE);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            // On a query error the count is hidden, the same as when there are no unpaid fines.
            tvAdeudosCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Metodo para cargar los registros de infracciones en la listview
     */
    public void setListInfracciones() {
        // The list is reread from the auto each time, and a new adapter builds the details and
        // sanctions of its rows.
        listInfracciones = new ArrayList<Infraccion>(auto.getInfracciones());
        infraccionAdapter = new InfraccionAdapter(context, R.layout.row_infraccion, listInfracciones);
        lvInfracciones.setAdapter(infraccionAdapter, R.id.adeudosContainer, R.id.llInfoInfraccion);
    }

    /**
     * Works out the detail and sanction text for every item in the constructor, so that index i of
     * detalles and sanciones matches list position i when getView reads them.
     */
    private class InfraccionAdapter extends ArrayAdapter<Infraccion> {
        private ArrayList<String> detalles = new ArrayList<String>();
        private ArrayList<String> sanciones = new ArrayList<String>();

        public InfraccionAdapter(Context context, int textViewResourceId, List<Infraccion> objects) {
            super(context, textViewResourceId, objects);
            detalles.clear();
            for (Infraccion infraccion : objects) {
                String detalle = infraccion.getShortFundamento();
                // A blank short fundamento falls back to the folio, and a null one falls back to a
                // fixed "not in catalogue" text.
                if (detalle != null) {
                    if (detalle.trim().length() == 0)
                        detalle = infraccion.getFolio();
                } else {
                    detalle = "No se encuentra en el catálogo";
                }
                detalles.add(detalle);
                // The sancion must not be null, because getDetalleSancion trims it.
                sanciones.add(getDetalleSancion(infraccion.getSancion()));
            }
        }

        /**
         * Holds the row's views in the row's tag, so a recycled row skips the findViewById
         * lookups.
         */
        private class ViewHolder {
            public LinearLayout llAdeudoTopContainer;
            public TextView tvFecha;
            public TextView tvDetalle;
            public ImageView ivAbrir;
            public TextView tvMotivoDetalle;
            public TextView tvSancionDetalle;
            public TextView tvFolio;
            public Button btnPagoInfraccion;
            public LinearLayout llInfoInfraccion;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Infraccion item = getItem(position);
            ViewHolder vh;

            // A row is inflated only when the list offers no recycled view to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_infraccion, parent, false);
                vh = new ViewHolder();

                vh.llAdeudoTopContainer = (LinearLayout) convertView.findViewById(R.id.ivAbrirCelda);
                vh.tvDetalle = (TextView) convertView.findViewById(R.id.tvDetalle);
                vh.tvFecha = (TextView) convertView.findViewById(R.id.tvFecha);
                vh.ivAbrir = (ImageView) convertView.findViewById(R.id.ivAbrir);
                vh.tvSancionDetalle = (TextView) convertView.findViewById(R.id.tvSancionDetalle);
                vh.tvMotivoDetalle = (TextView) convertView.findViewById(R.id.tvMotivoDetalle);
                vh.tvFolio = (TextView) convertView.findViewById(R.id.tvFolio);
                vh.llInfoInfraccion = (LinearLayout) convertView.findViewById(R.id.llInfoInfraccion);
                vh.btnPagoInfraccion = (Button) convertView.findViewById(R.id.btnAdeudosPago);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Unpaid fines show the pay button, bound to this folio, in red; paid ones hide the
            // button and use green. Both branches set the button, icon and text colour, so a
            // recycled row never keeps the previous item's state.
            if (item.getPagada() == false) {
                vh.btnPagoInfraccion.setOnClickListener(oclPagoClickListener(item.getFolio()));
                vh.btnPagoInfraccion.setVisibility(View.VISIBLE);
                vh.ivAbrir.setColorFilter(getResources().getColor(R.color.text_red));
                vh.tvDetalle.setTextColor(getResources().getColor(R.color.text_red));
            } else {
                vh.btnPagoInfraccion.setVisibility(View.GONE);
                vh.ivAbrir.setColorFilter(getResources().getColor(R.color.text_green));
                vh.tvDetalle.setTextColor(getResources().getColor(R.color.text_green));
            }

            vh.tvDetalle.setText(detalles.get(position));
            vh.tvFecha.setText(item.getFecha());
            // Capitalizes the first letter and lowercases the rest, so "EXCESO DE VELOCIDAD"
            // becomes "Exceso de velocidad". The motivo must be non-empty, because substring(0, 1)
            // throws on an empty string.
            String motivo = item.getMotivo().substring(0, 1).toUpperCase() + item.getMotivo().substring(1).toLowerCase();
            // Reemplaza las entidades HTML por sus caracteres acentuados
            motivo = motivo.replace("&aacute;", "á")
                    .replace("&micro;", "á")
                    .replace("&eacute;", "é")
                    .replace("&iacute;", "í")
                    .replace("&ouml;", "í")
                    .replace("&oacute;", "ó")
                    .replace("&agrave;", "ó")
                    .replace("&uacute;", "ú")
                    .replace("&ntilde;", "ñ")
                    .replace("&yen;", "ñ")
                    .replace("&iquest;", "");
            vh.tvMotivoDetalle.setText(motivo);
            vh.tvSancionDetalle.setText(sanciones.get(position));

            // Clears the label when the folio is empty, so a recycled row does not keep an old
            // folio.
            if (!item.getFolio().equals("")) {
                String leyenda = "Folio: " + item.getFolio();
                vh.tvFolio.setText(leyenda);
            } else {
                vh.tvFolio.setText("");
            }

            return convertView;
        }

        /**
         * Traducir la sancion de la base de datos que puede venir como "2DSMGV" o "5SMGV"
         * a un mensaje como este "$146.20 (2 DSMGV)" o "$365.50 (5 DSMGV)".
         */
        private String getDetalleSancion(String sancion) {
            // Reads only the leading digits after trimming and stops at the first non-digit. For
            // example, "10DSMGV" gives "10", and 10 * 73.1 formats as "$731.00 (10 DSMGV)".
            char[] charArray = sancion.trim().toCharArray();
            String numberString = "";

            for (char c : charArray) {
                if (Character.isDigit(c))
                    numberString += c;
                else
                    break;
            }

            // When there are no leading digits, parsing "" fails and the number stays 0, giving
            // "$0.00 ( DSMGV)". A digit run too long for an int also gives 0, though its digits
            // still appear in the brackets.
            int numberInt = 0;
            try {
                numberInt = Integer.parseInt(numberString);
            } catch (NumberFormatException ex) {
            }

            // String.format uses the default locale, so the decimal separator follows the device's
            // settings.
            return "$" + String.format("%.02f", numberInt * salarioMinimo) + " (" + numberString + " DSMGV)";
        }

    }

    /**
     * Sends the payment for one folio. The network call runs in doInBackground, while the database
     * update and view refreshes run in onPostExecute on the main thread. Only the exact reply "ok"
     * counts as success.
     */
    private void updateInfraccion(final String folio) {

        new AsyncTask<String, String, String>() {

            protected void onPreExecute() {
            }

            protected String doInBackground(String... urls) {
                // Sends the car's server id together with the folio chosen in the dialog.
                return new ActualizadorAuto_BD_SERVER(getActivity()).postInfraccionPayment(auto.getServer_id(), folio);
            }

            @Override
            protected void onPostExecute(String result) {
                if (result.equals("ok")) {
                    // Actualizamos la infracción.
                    try {
                        // Only the first row of this auto with this folio is marked paid.
                        List<Infraccion> infracciones = infraccionDao.queryBuilder().where().eq("folio", folio).and().eq("auto", auto).query();
                        // When no row matches, nothing is updated, yet the views still refresh and
                        // the success message still shows.
                        if (!infracciones.isEmpty()) {
                            Infraccion infraccion = infracciones.get(0);
                            infraccion.setPagada(true);
                            infraccionDao.update(infraccion);
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }

                    // Actualizamos las vistas
                    setLeyendas();
                    // Both refreshes run after the database update, so the header count drops and
                    // the paid row turns green.
                    setListInfracciones();

                    // getView() is null if the user left the screen before the task finished.
                    if (getView() != null)
                        Snackbar.make(getView(), "Adeudo actualizado", Snackbar.LENGTH_LONG).show();

                } else if (getView() != null) {
                    Snackbar.make(getView(), "No se pudo registrar el pago del adeudo", Snackbar.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
