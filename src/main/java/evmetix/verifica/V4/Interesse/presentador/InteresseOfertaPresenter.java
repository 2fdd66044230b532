/*
 * Presenter for the insurer-offers screen. setModel stores the model and at once starts a
 * background load for the given JSON request. actualizaOferta reloads for a new request and
 * signals the view through a separate callback. The adapter pulls rows through getNotesCount and
 * bindViewHolder, which fills each card with an insurer logo, formatted amounts and an emission
 * URL. The card's button sends that URL to the view's web display through solicitarOfertas. The
 * view is held weakly, and a NullPointerException from a vanished view is caught around each async
 * step.
 */
package evmetix.verifica.V4.Interesse.presentador;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

import evmetix.verifica.UI.R;
import evmetix.verifica.V4.Interesse.IInteresseOferta;
import evmetix.verifica.V4.Interesse.vista.InteresseOfertasViewHolder;
import evmetix.verifica.V4.models.VerificaCotizador;

public class InteresseOfertaPresenter implements IInteresseOferta.ProvidedPresenterOper,
        IInteresseOferta.RequiredPresenterOper{

    private WeakReference<IInteresseOferta.RequiredViewOper> mView;
    private IInteresseOferta.ProvidedModelOper mModel;
    private WebView webview;

    public InteresseOfertaPresenter(IInteresseOferta.RequiredViewOper view) {
        mView = new WeakReference<>(view);

    }

    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        // Always drops the view, and keeps the model across a configuration change. It needs
        // setModel to have run.
        mView = null;
        mModel.onDestroy(isChangingConfiguration);
        if (!isChangingConfiguration) {
            mModel = null;
        }
    }

    private IInteresseOferta.RequiredViewOper getView() throws NullPointerException {
        if (mView != null)
            return mView.get();
        else
            throw new NullPointerException("View is unavailable");
    }

    @Override
    public void setView(IInteresseOferta.RequiredViewOper v) {
        mView = new WeakReference<>(v);
    }

    /**
     * mModel is assigned before loadData starts, so the background task reads the new model. Each
     * call to this starts another load.
     */
    public void setModel(IInteresseOferta.ProvidedModelOper model, JsonObject solicitud) {
        mModel = model;
        loadData(solicitud);

    }

    private void loadData(final JsonObject solicitud) {
        try {
            // Throws NullPointerException when the view is gone. The catch below then skips the
            // load entirely.
            getView().showProgress();

            // Perform an asynchronous request to the server.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Runs off the main thread; the result is delivered to onPostExecute on the
                    // main thread. A screen closed meanwhile has cleared the model: nothing loads.
                    IInteresseOferta.ProvidedModelOper modelo = mModel;
                    return modelo != null && modelo.loadData(solicitud);
                }

                @Override
                protected void onPostExecute(final Boolean success) {
                    try {
                        getView().hideProgress();

                        if (!success) {
                            getView().showToast(makeToast("Error al traer datos del servidor."));
                        } else {
                            // Uses the plain notifyDataSetChanged callback, whereas a reload
                            // through actualizaOferta uses notifyDataSetChangedOferta.
                            getView().notifyDataSetChanged();
                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    private Toast makeToast(String message) {
        // Every call in this class sits inside a try that catches the NullPointerException thrown
        // when the view is gone.
        return Toast.makeText(getView().getAppContext(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public int getNotesCount() {
        return mModel.getNotesCount();
    }

    /**
     * Both positions are ignored; the tap leads straight to the offer's emission URL.
     */
    @Override
    public void clickSelectVersion(final VerificaCotizador note, final int adapterPos, final int layoutPos) {
        solicitarOfertas(note);
    }

    @Override
    public InteresseOfertasViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ui_interesse_oferta_table, viewGroup, false);
        return new InteresseOfertasViewHolder(view);
    }

    @Override
    public void bindViewHolder(final InteresseOfertasViewHolder holder, int position) {
        final VerificaCotizador note = mModel.getNote(position);
        NumberFormat defaultFormat = NumberFormat.getCurrencyInstance();
        // Finds the logo by resource name: insurer "ABC" looks up the drawable logo_abc, and
        // getIdentifier gives 0 when no such drawable exists. It needs a live view, because
        // getAppContext returns null once the view is gone.
        int resId = getAppContext().getResources().getIdentifier(
                "logo_"+note.getAseguradora().toLowerCase(),
                "drawable", getAppContext().getPackageName());

        holder.aseguradora_logo.setImageResource(resId);
        // The currency format follows the device's default locale.
        holder.costo_total.setText(defaultFormat.format(note.getCosto_total()));
        holder.danos_materiales_monto.setText(note.getDanos_materiales_monto());
        holder.danos_materiales_deducible.setText(note.getDanos_materiales_deducible());
        holder.robo_total_monto.setText(note.getRobo_total_monto());
        holder.robo_total_deducible.setText(note.getRobo_total_deducible());
        // The string is parsed with Integer.valueOf: "500000" shows as a currency amount, and a
        // non-integer string throws NumberFormatException.
        holder.danos_terceros_monto.setText(defaultFormat.format(Integer.valueOf(note.getDanos_terceros_monto())));
        holder.danos_terceros_deducible.setText(note.getDanos_terceros_deducible());
        holder.gastos_medicos_monto.setText(defaultFormat.format(Integer.valueOf(note.getGastos_medicos_monto())));
        holder.gastos_medicos_deducible.setText(note.getGastos_medicos_deducible());
        holder.emision_URL.setText(note.getEmision_URL());

        holder.btnEmision.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The note was captured at bind time, so the button always acts on the offer shown
                // in that card.
                clickSelectVersion(note, holder.getAdapterPosition(), holder.getLayoutPosition());
            }
        });
    }

    @Override
    public Context getAppContext() {
        try {
            return getView().getAppContext();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    @Override
    public Context getActivityContext() {
        try {
            return getView().getActivityContext();
        } catch (NullPointerException ex) {
            return null;
        }
    }


    /**
     * Builds a confirmation dialog whose Continue button calls solicitarOfertas and whose Back
     * button only dismisses it.
     */
    private void openSelectAlert(final VerificaCotizador note, final int adapterPos, final int layoutPos) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivityContext(),
                android.R.style.Theme_DeviceDefault_Dialog);

        mBuilder.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                solicitarOfertas(note);
            }
        });

        mBuilder.setNegativeButton("REGRESAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        mBuilder.setTitle("Cotizar");
        mBuilder.setMessage("¿SOLICITAR POLIZA CON " + note.getAseguradora() + " ?");
        AlertDialog exitDialog = mBuilder.create();

        try {
            getView().showAlert(exitDialog);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Differs from loadData only in its view callback (notifyDataSetChangedOferta) and in showing
     * the error toast in English.
     */
    @Override
    public void actualizaOferta(final JsonObject solicitud) {
        try {
            getView().showProgress();

            // Perform an asynchronous request to the server.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Reads mModel on the background thread; if a closed screen has already
                    // cleared it, nothing is loaded.
                    IInteresseOferta.ProvidedModelOper modelo = mModel;
                    return modelo != null && modelo.loadData(solicitud);
                }

                @Override
                protected void onPostExecute(final Boolean success) {
                    try {
                        getView().hideProgress();

                        if (!success) {
                            getView().showToast(makeToast("Error loading data."));
                        } else {
                            getView().notifyDataSetChangedOferta();
                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public void solicitarOfertas(final VerificaCotizador note) {
        // Nothing catches getView's NullPointerException here, so this must run while the view is
        // attached.
        getView().showWeb(note.getEmision_URL());
    }

}
