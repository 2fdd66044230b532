/*
 * Presents a static information menu whose table rows either start in-app screens (calendar,
 * requirements, fees, complaints) through explicit intents, or open web pages in a Custom Tab
 * through openUrl. Fonts loaded in onCreate are applied in setReferences, which also attaches one
 * listener field to each row. An analytics session is opened in onStart and closed in onStop, and
 * the requirements and fees rows also log a named event before starting their screen. The action
 * bar is shown again half a second after each resume.
 */
package evmetix.verifica.UI;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;

import evmetix.verifica.R;
import evmetix.verifica.Util.ChromeTabs.CustomTabActivityHelper;
import evmetix.verifica.Util.ChromeTabs.WebviewFallback;

public class UIInformacionFragment extends Fragment {

    /**
     * These rows are only used in setReferences to attach click listeners; no other state is kept
     * for them.
     */
    private TableRow trReglamento;
    private TableRow trCalendario;
    private TableRow trRequisito;
    private TableRow trTarifa;
    private TableRow trFotocivica;
    private TableRow trTenenciaDF;
    private TableRow trTenenciaEdoMex;
    private TableRow trInfraccionDF;
    private TableRow trMultaEdoMex;
    private TableRow trDenuncias;

    private Typeface fontRegular;
    private Typeface fontBold;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so both typefaces exist when setReferences sets them
        // on the labels.
        fontRegular = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        fontBold = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Bold.ttf");
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the returned view is unattached until the fragment manager
        // adds it to the container.
        View rootView = inflater.inflate(R.layout.ui_informacion, null, false);
        setReferences(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart(){
        // The session opened here is closed in onStop; the two calls must stay paired so that each
        // start has a matching end.
        super.onStart();
        // Analytics
        FlurryAgent.onStartSession(getActivity());
    }

    @Override
    public void onResume(){
        super.onResume();
        // Posted on the main looper, so setActionBar runs on the UI thread after 500 ms; by then
        // the fragment may be detached, hence its null check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setActionBar();
            }
        }, 500);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Analytics
        FlurryAgent.onEndSession(getActivity());
    }

    private void setActionBar() {
        // The null check covers a delayed run after detach. The cast requires the host to be an
        // AppCompatActivity.
        if(getActivity() != null) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().show();
        }
    }

    private void setReferences(View vista) {

        trReglamento = (TableRow) vista.findViewById(R.id.trReglamento);
        trCalendario = (TableRow) vista.findViewById(R.id.trCalendario);
        trRequisito = (TableRow) vista.findViewById(R.id.trRequisitos);
        trTarifa = (TableRow) vista.findViewById(R.id.trTarifas);
        trFotocivica = (TableRow) vista.findViewById(R.id.trFotocivica);
        trTenenciaDF = (TableRow) vista.findViewById(R.id.trTenenciaDF);
        trTenenciaEdoMex = (TableRow) vista.findViewById(R.id.trTenenciaEdoMex);
        trInfraccionDF = (TableRow) vista.findViewById(R.id.trInfraccionesDF);
        trMultaEdoMex = (TableRow) vista.findViewById(R.id.trMultaEdoMex);
        trDenuncias = (TableRow) vista.findViewById(R.id.trDenuncias);

        // The listener fields are instance initializers, so they are already assigned when
        // onCreateView calls this. The fine row for the other state is wired to
        // oclInfraccionEdoMex.
        trReglamento.setOnClickListener(oclReglamento);
        trCalendario.setOnClickListener(oclCalendario);
        trRequisito.setOnClickListener(oclRequisito);
        trTarifa.setOnClickListener(oclTarifa);
        trFotocivica.setOnClickListener(oclFotocivica);
        trTenenciaDF.setOnClickListener(oclTenenciaDF);
        trTenenciaEdoMex.setOnClickListener(oclTenenciaEdoMex);
        trInfraccionDF.setOnClickListener(oclInfraccionDF);
        trDenuncias.setOnClickListener(oclDenuncias);
        trMultaEdoMex.setOnClickListener(oclInfraccionEdoMex);

        // These labels are looked up only to set a typeface; title labels get the bold font and
        // every row label gets the regular one.
        TextView textViewTituloInformacion = (TextView) vista.findViewById(R.id.textViewTituloInformacion);
        textViewTituloInformacion.setTypeface(fontBold);

        TextView textViewReglamento = (TextView) vista.findViewById(R.id.textViewReglamento);
        textViewReglamento.setTypeface(fontRegular);

        TextView textViewCalendario = (TextView) vista.findViewById(R.id.textViewCalendario);
        textViewCalendario.setTypeface(fontRegular);

        TextView textViewRequisitos = (TextView) vista.findViewById(R.id.textViewRequisitos);
        textViewRequisitos.setTypeface(fontRegular);

        TextView textViewTarifas = (TextView) vista.findViewById(R.id.textViewTarifas);
        textViewTarifas.setTypeface(fontRegular);

        TextView textViewDenuncias = (TextView) vista.findViewById(R.id.textViewDenuncias);
        textViewDenuncias.setTypeface(fontRegular);

        TextView textViewTituloVinculosWeb = (TextView) vista.findViewById(R.id.textViewTituloVinculosWeb);
        textViewTituloVinculosWeb.setTypeface(fontBold);

        TextView textViewTenenciaDF = (TextView) vista.findViewById(R.id.textViewTenenciaDF);
        textViewTenenciaDF.setTypeface(fontRegular);

        TextView textViewTenenciaEdoMex = (TextView) vista.findViewById(R.id.textViewTenenciaEdoMex);
        textViewTenenciaEdoMex.setTypeface(fontRegular);

        TextView textViewInfraccionesDF = (TextView) vista.findViewById(R.id.textViewInfraccionesDF);
        textViewInfraccionesDF.setTypeface(fontRegular);

        TextView textViewFotocivica = (TextView) vista.findViewById(R.id.textViewFotocivica);
        textViewFotocivica.setTypeface(fontRegular);

        TextView textViewTenenciaDetalleDF = (TextView) vista.findViewById(R.id.textViewTenenciaDetalleDF);
        textViewTenenciaDetalleDF.setTypeface(fontRegular);

        TextView textViewTenenciaDetalleEdoMex = (TextView) vista.findViewById(R.id.textViewTenenciaDetalleEdoMex);
        textViewTenenciaDetalleEdoMex.setTypeface(fontRegular);

        TextView textViewInfraccionesDetalleDF = (TextView) vista.findViewById(R.id.textViewInfraccionesDetalleDF);
        textViewInfraccionesDetalleDF.setTypeface(fontRegular);

        TextView textViewMultaEdoMex = (TextView) vista.findViewById(R.id.textViewMultaEdoMex);
        textViewMultaEdoMex.setTypeface(fontRegular);

        TextView textViewMultaDetalleEdoMex = (TextView) vista.findViewById(R.id.textViewMultaDetalleEdoMex);
        textViewMultaDetalleEdoMex.setTypeface(fontRegular);
    }

    /**
     * This URL and the one in oclInfraccionEdoMex are literals in code, while the other web rows
     * read theirs from string resources.
     */
    View.OnClickListener oclReglamento = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openUrl("http://verifica.mx/reglamento-2015/");
        }
    };

    View.OnClickListener oclCalendario = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The calendar and complaint rows start their activities without an analytics event,
            // unlike the requirements and fees rows.
            Intent intent = new Intent(v.getContext(), UICalendario.class);
            startActivity(intent);
        }
    };

    View.OnClickListener oclRequisito = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getResources() needs the fragment to be attached; a click can only arrive while its
            // view is on screen.
            Resources res = getResources();
            Intent intent = new Intent(v.getContext(), UIRequisitos.class);
            //Analytics
            FlurryAgent.logEvent(res.getString(R.string.flurryAgentRequisitos));

            startActivity(intent);
        }
    };

    View.OnClickListener oclTarifa = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Resources res = getResources();
            Intent intent = new Intent(v.getContext(), UITarifas.class);

            //Analytics
            FlurryAgent.logEvent(res.getString(R.string.flurryAgentTarifas));

            startActivity(intent);
        }
    };

    View.OnClickListener oclDenuncias = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(v.getContext(), UIDenuncia.class);
            startActivity(intent);
        }
    };

    /**
     * Resource-backed URLs can be changed in the string files without touching this listener.
     */
    View.OnClickListener oclTenenciaDF = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Resources res = getResources();
            openUrl(res.getString(R.string.webTenenciaDF));
        }
    };

    View.OnClickListener oclTenenciaEdoMex = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Resources res = getResources();
            openUrl(res.getString(R.string.webTenenciaEdoMex));
        }
    };

    View.OnClickListener oclFotocivica = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Resources res = getResources();
            openUrl(res.getString(R.string.webFotocivica));
        }
    };

    View.OnClickListener oclInfraccionDF = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Resources res = getResources();
            openUrl(res.getString(R.string.webInfraccionDF));
        }
    };

    View.OnClickListener oclInfraccionEdoMex = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            openUrl("http://infracciones.edomex.gob.mx");
        }
    };

    /**
     * Every web row goes through here, so the toolbar colour, the page title and the share item
     * are the same for each link. The parsed URI and a WebviewFallback are handed to
     * CustomTabActivityHelper.openCustomTab along with the built intent.
     */
    private void openUrl(String url) {

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // modify toolbar color
        builder.setToolbarColor(getResources().getColor(R.color.background_noticias));

        // show page title in toolbar
        builder.setShowTitle(true);

        // add menu share option
        builder.addDefaultShareMenuItem();

        CustomTabsIntent customTabsIntent = builder.build();

        // getActivity() is passed straight through, so this must run while the fragment is
        // attached, as it does from a click.
        CustomTabActivityHelper.openCustomTab(getActivity(),
                customTabsIntent,
                Uri.parse(url),
                new WebviewFallback());
    }

}
