/*
 * Builds the summary page of a car's detail pager from the car stored in the local database. It
 * shows the verification period and time left, whether the car may drive today, the registration
 * card, the insurance, and counts of unpaid fines and tenencias. The car is looked up by the
 * "idAuto" id, taken from the arguments or from saved state. It is reloaded every time the page
 * resumes or becomes visible, so changes made on other screens show up. Page switches and deletion
 * go through an AutoDetalleInterface, passed to the constructor or taken from the parent fragment.
 * The other buttons start activities with the car's data as extras.
 */
package evmetix.verifica.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import evmetix.verifica.Customs.ScrollViewCustom;
import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Infraccion;
import evmetix.verifica.Util.ProgramaCirculacion;
import evmetix.verifica.V4.Interesse.vista.InteresseCotiza;

/**
 * Página 0 del detalle de un auto: verificación, tarjeta de circulación, seguro, adeudos y las
 * acciones sobre el auto.
 */
public class UIDetalleResumenAutoFragment extends Fragment {

    /**
     * This host receives scroll events and the page-switch and delete requests. It is set by the
     * constructor or, after re-creation, by onCreate from the parent fragment.
     */
    private AutoDetalleInterface autoDetalleInterface;
    /**
     * Holds the last car read by cargarResumen. The click handlers read its plate, make and fines
     * from this copy.
     */
    private Auto auto;
    /**
     * Both values come from the arguments on first creation and from saved state afterwards, and
     * are written back in onSaveInstanceState.
     */
    private int idAuto;
    private int positionSelected;

    private TextView tvPeriodoVerificacion, tvRestanteVerificacion, tvHoyNoCircula, tvRestanteTarjeta, tvAseguradora, tvVigenciaSeguro, tvSinAdeudos;
    private Button btnSiniestro, btnInfracciones, btnTenencias;

    public UIDetalleResumenAutoFragment() {
    }

    public UIDetalleResumenAutoFragment(AutoDetalleInterface autoDetalleInterface) {
        this.autoDetalleInterface = autoDetalleInterface;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tras una restauración se crea con el constructor vacío: el detalle es el fragmento padre
        if (autoDetalleInterface == null && getParentFragment() instanceof AutoDetalleInterface) {
            autoDetalleInterface = (AutoDetalleInterface) getParentFragment();
        }
        // Saved state wins over the arguments, so a re-created fragment keeps the same car. getInt
        // returns 0 when a key is absent.
        Bundle b = savedInstanceState != null ? savedInstanceState : getArguments();
        idAuto = b.getInt("idAuto");
        positionSelected = b.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollViewCustom sv = (ScrollViewCustom) inflater.inflate(R.layout.ui_detalle_resumen_auto, container, false);
        // The scroll view reports its scrolling to the host interface.
        sv.setScrollViewListener(autoDetalleInterface);
        tvPeriodoVerificacion = (TextView) sv.findViewById(R.id.tvPeriodoVerificacion);
        tvRestanteVerificacion = (TextView) sv.findViewById(R.id.tvRestanteVerificacion);
        tvHoyNoCircula = (TextView) sv.findViewById(R.id.tvHoyNoCircula);
        tvRestanteTarjeta = (TextView) sv.findViewById(R.id.tvRestanteTarjeta);
        tvAseguradora = (TextView) sv.findViewById(R.id.tvAseguradora);
        tvVigenciaSeguro = (TextView) sv.findViewById(R.id.tvVigenciaSeguro);
        tvSinAdeudos = (TextView) sv.findViewById(R.id.tvSinAdeudos);
        btnSiniestro = (Button) sv.findViewById(R.id.btnSiniestro);
        btnInfracciones = (Button) sv.findViewById(R.id.btnInfracciones);
        btnTenencias = (Button) sv.findViewById(R.id.btnTenencias);

        sv.findViewById(R.id.btnEditarTarjeta).setOnClickListener(oclEditarTarjeta);
        btnSiniestro.setOnClickListener(oclSiniestro);
        btnInfracciones.setOnClickListener(oclInfracciones);
        btnTenencias.setOnClickListener(oclTenencias);
        sv.findViewById(R.id.btnEliminarAuto).setOnClickListener(oclEliminar);

        // Entradas de otros servicios para este auto (R.id.llOtrasEntradas)
        sv.findViewById(R.id.btnDriveMee).setOnClickListener(oclDriveMee);
        sv.findViewById(R.id.btnCotizarSeguro).setOnClickListener(oclCotizarSeguro);

        return sv;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up edits made in the activities this page starts, such
        // as the card editor or the claim screen.
        cargarResumen();
    }

    // Las páginas del ViewPager siguen resumidas: al volver a esta se leen de nuevo los adeudos pagados en las otras
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The reload runs only when the fragment is resumed, because the views exist only after
        // onCreateView. A hint that arrives earlier is covered by onResume.
        if (isVisibleToUser && isResumed()) cargarResumen();
    }

    private void cargarResumen() {
        // queryForId returns null for an id with no row. In that case the views keep whatever text
        // they already had.
        auto = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class).getAutoRuntimeDao().queryForId(idAuto);
        if (auto != null) llenarResumen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("idAuto", idAuto);
        outState.putInt("position", positionSelected);
    }

    private void llenarResumen() {
        tvPeriodoVerificacion.setText(AutoConvenience.textoPeriodoVerificacion(auto));
        tvRestanteVerificacion.setText(AutoConvenience.textoRestanteVerificacion(auto));
        ProgramaCirculacion programa = ProgramaCirculacion.getInstance();
        // The no-driving text is shown when autoPerteneceNoCircula is true, or when the car is not
        // exempt and cannot drive today or tomorrow. Otherwise the "drives every day" text is
        // shown. For example, an exempt car for which autoPerteneceNoCircula is false always gets
        // the daily text.
        tvHoyNoCircula.setText(programa.autoPerteneceNoCircula(auto)
                || !auto.getExento_Hoy_No_Circula() && (programa.hoyNoCirculaAuto(auto) || programa.mananaNoCirculaAuto(auto))
                ? getString(R.string.resumen_hoy_no_circula, programa.textoHoyNoCirculaForAuto(auto))
                : getString(R.string.resumen_circula_diario));

        if (AutoConvenience.tieneTarjetaCirculacion(auto)) {
            tvRestanteTarjeta.setText(AutoConvenience.textoRestanteTarjetaCirculacion(auto));
        } else {
            tvRestanteTarjeta.setText(R.string.resumen_tarjeta_sin);
        }

        // The insurer name, the validity and the claim button appear only when the car has an
        // insurance record. Otherwise a placeholder is shown, the validity is cleared and the
        // claim button is hidden.
        if (auto.getSeguro() != null) {
            tvAseguradora.setText(auto.getSeguro().getAseguradora());
            tvVigenciaSeguro.setText(AutoConvenience.textoVigenciaSeguro(auto) + " · " + AutoConvenience.textoRestanteSeguro(auto));
            btnSiniestro.setVisibility(View.VISIBLE);
        } else {
            tvAseguradora.setText(R.string.resumen_seguro_sin);
            tvVigenciaSeguro.setText("");
            btnSiniestro.setVisibility(View.GONE);
        }

        // Only unpaid fines are counted, while every tenencia counts. For example, 3 fines with 2
        // paid plus 1 tenencia give "(1)" on both buttons and hide the no-debts text.
        int infracciones = 0;
        for (Infraccion infraccion : auto.getInfracciones()) {
            if (!infraccion.getPagada()) infracciones++;
        }
        int tenencias = auto.getTenencias().size();
        btnInfracciones.setText(getString(R.string.resumen_infracciones) + " (" + infracciones + ")");
        btnTenencias.setText(getString(R.string.resumen_tenencias) + " (" + tenencias + ")");
        // Las páginas existen según lo que tenga el auto (VerificaPagerAdapter)
        btnInfracciones.setVisibility(auto.getInfracciones().size() > 0 ? View.VISIBLE : View.GONE);
        btnTenencias.setVisibility(tenencias > 0 ? View.VISIBLE : View.GONE);
        // The no-debts text appears only when both counts are zero, so a car with only paid fines
        // still shows it.
        tvSinAdeudos.setVisibility(infracciones == 0 && tenencias == 0 ? View.VISIBLE : View.GONE);
    }

    View.OnClickListener oclEditarTarjeta = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UINuevoAuto_Alertas.class);
            // Opens the card and alerts form in edit mode 2 for this car id.
            intent.putExtra("MEditar", 2);
            intent.putExtra("idAuto", idAuto);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
        }
    };

    View.OnClickListener oclSiniestro = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UISeguroSiniestro.class);
            intent.putExtra("idAuto", idAuto);
            intent.putExtra("position", positionSelected);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
        }
    };

    View.OnClickListener oclDriveMee = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UIDriveMeInicial.class);
            // Passes the plate and entrada "1", which is the value that makes UIDriveMeInicial
            // show its request button.
            intent.putExtra("placaAuto", auto.getPlaca());
            intent.putExtra("entrada", "1");
            startActivity(intent);
        }
    };

    View.OnClickListener oclCotizarSeguro = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), InteresseCotiza.class);
            // Make, submodel and model are converted with String.valueOf and sent along with the
            // alias.
            intent.putExtra("vMarca", String.valueOf(auto.getMarca()));
            intent.putExtra("vSubmarca", String.valueOf(auto.getSubmarca()));
            intent.putExtra("vAlias", auto.getAlias());
            intent.putExtra("vModelo", String.valueOf(auto.getModelo()));
            startActivity(intent);
        }
    };

    View.OnClickListener oclInfracciones = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is visible only when the car has fines, and in that case fines are the
            // second page.
            autoDetalleInterface.irFragmentDos();
        }
    };

    View.OnClickListener oclTenencias = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Con infracciones, las tenencias son la tercera página
            if (auto.getInfracciones().size() > 0) {
                autoDetalleInterface.irFragmentTres();
            } else {
                // Without fines, the tenencias page moves up to second place.
                autoDetalleInterface.irFragmentDos();
            }
        }
    };

    View.OnClickListener oclEliminar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletion is confirmed in a dialog. Only the positive button asks the host to delete
            // the car by id; the negative button just dismisses the dialog.
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.resumen_eliminar_pregunta)
                    .setPositiveButton(R.string.resumen_eliminar_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            autoDetalleInterface.deleteAuto(idAuto);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        }
    };
}
