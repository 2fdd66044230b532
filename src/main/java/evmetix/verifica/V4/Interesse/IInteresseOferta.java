/*
 * MVP contracts for the list of insurer offers: the view the presenter drives, the presenter as
 * seen by the view and by the model, and the model as seen by the presenter. The request travels
 * as a Gson JsonObject, from actualizaOferta on the presenter to loadData on the model, and the
 * list is drawn through getNotesCount, createViewHolder and bindViewHolder.
 */
package evmetix.verifica.V4.Interesse;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import evmetix.verifica.V4.Interesse.vista.InteresseOfertasViewHolder;
import evmetix.verifica.V4.models.VerificaCotizador;

/**
 * Contratos MVP de la lista de ofertas de las aseguradoras.
 */
public interface IInteresseOferta {

    /** Vista (InteresseOferta) vista desde el presentador. */
    interface RequiredViewOper {
        void showProgress();
        void hideProgress();
        void showToast(Toast toast);
        void notifyDataSetChanged();
        void notifyDataSetChangedOferta();
        Context getAppContext();
        Context getActivityContext();
        void showAlert(AlertDialog alert);
        void showWeb(String url);
    }

    /** Presentador visto desde la vista. */
    interface ProvidedPresenterOper {
        void onDestroy(boolean isChangingConfiguration);
        void setView(RequiredViewOper view);
        int getNotesCount();
        /**
         * A tap reports the row's VerificaCotizador item together with both its adapter position
         * and its layout position.
         */
        void clickSelectVersion(VerificaCotizador note, int adapterPos, int layoutPos);
        InteresseOfertasViewHolder createViewHolder(ViewGroup parent, int viewType);
        void bindViewHolder(InteresseOfertasViewHolder holder, int position);
        void actualizaOferta(JsonObject solicitud);
    }

    /** Presentador visto desde el modelo. */
    interface RequiredPresenterOper {
        Context getAppContext();
        Context getActivityContext();
    }

    /** Modelo visto desde el presentador. */
    interface ProvidedModelOper {
        void onDestroy(boolean isChangingConfiguration);
        /**
         * Takes the same JsonObject request that actualizaOferta receives; rows are then read back
         * with getNote and getNotesCount.
         */
        boolean loadData(JsonObject solicitud);
        VerificaCotizador getNote(int position);
        int getNotesCount();
    }
}
