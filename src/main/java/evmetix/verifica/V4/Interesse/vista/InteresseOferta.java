/*
 * Activity that shows the insurers' offers: onCreate copies nine string extras from its Intent
 * into a JSON request and hands it, with a new InteresseOfertaModel, to an
 * InteresseOfertaPresenter. The presenter then drives the screen through the RequiredViewOper
 * callbacks (progress bar, toasts, alerts, list refresh, opening a URL). The private adapter asks
 * the presenter for the row count, the holders and the binding, so the offer data lives in the
 * presenter, not here. onDestroy also tells the presenter whether the activity is going away only
 * for a configuration change.
 */
package evmetix.verifica.V4.Interesse.vista;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import evmetix.verifica.UI.R;
import evmetix.verifica.UI.UINavegador;
import evmetix.verifica.V4.Interesse.IInteresseOferta;
import evmetix.verifica.V4.Interesse.model.InteresseOfertaModel;
import evmetix.verifica.V4.Interesse.presentador.InteresseOfertaPresenter;

/**
 * Ofertas de las aseguradoras para la solicitud que arma InteresseCotiza; el botón de cada oferta
 * abre su página de emisión en el navegador de la aplicación.
 */
public class InteresseOferta extends AppCompatActivity implements IInteresseOferta.RequiredViewOper {

    /**
     * Each name is both the Intent extra that is read and the JSON property that is written, so
     * the caller must use these exact keys; a missing extra gives a null string, which addProperty
     * stores as JSON null.
     */
    private static final String[] EXTRAS = {"codColonia", "cp", "email", "idAuto", "inicioVigencia",
            "nombre", "paquete", "plazo", "telefono"};

    private InteresseOfertaPresenter mPresenter;
    private ListOfertas mListAdapter;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_interesse_oferta);
        setTitle(R.string.interesse_ofertas_titulo);
        // Runs before the presenter is built, so mProgress and mListAdapter already exist when
        // setModel can trigger the first callbacks.
        identificarObjetosGraficos();

        JsonObject solicitud = new JsonObject();
        for (String extra : EXTRAS) {
            solicitud.addProperty(extra, getIntent().getStringExtra(extra));
        }
        mPresenter = new InteresseOfertaPresenter(this);
        mPresenter.setModel(new InteresseOfertaModel(mPresenter), solicitud);
    }

    private void identificarObjetosGraficos() {
        mProgress = (ProgressBar) findViewById(R.id.interesse_oferta_progressbar);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.interesse_oferta_list);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        mListAdapter = new ListOfertas();
        recycler.setAdapter(mListAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter gets true when the activity is destroyed only to be recreated for a
        // configuration change, and false otherwise.
        mPresenter.onDestroy(isChangingConfigurations());
    }

    @Override
    public void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

    @Override
    public void notifyDataSetChanged() {
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChangedOferta() {
        mListAdapter.notifyDataSetChanged();
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void showAlert(AlertDialog alert) {
        alert.show();
    }

    @Override
    public void showWeb(String url) {
        Intent navegador = new Intent(this, UINavegador.class);
        navegador.putExtra("URL_Noticias", url);
        startActivity(navegador);
        overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
    }

    /**
     * Adapter with no data of its own: getItemCount, onCreateViewHolder and onBindViewHolder each
     * delegate to mPresenter, so the list shows whatever the presenter holds at the moment
     * notifyDataSetChanged runs.
     */
    private class ListOfertas extends RecyclerView.Adapter<InteresseOfertasViewHolder> {
        @Override
        public int getItemCount() {
            return mPresenter.getNotesCount();
        }

        @Override
        public InteresseOfertasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return mPresenter.createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(InteresseOfertasViewHolder holder, int position) {
            mPresenter.bindViewHolder(holder, position);
        }
    }
}
