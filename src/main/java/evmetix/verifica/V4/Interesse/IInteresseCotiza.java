/*
 * Groups four MVP contracts for the quote form: the view the presenter drives, the presenter as
 * seen by the view, the presenter as seen by the model, and the model as seen by the presenter.
 * Each side talks to the others only through these interfaces; the view is handed to the presenter
 * through setViewAuto. Version searches and postal-code lookups run from the presenter to the
 * model.
 */
package evmetix.verifica.V4.Interesse;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import evmetix.verifica.V4.Interesse.vista.InteresseCotizaAutosViewHolder;
import evmetix.verifica.V4.models.InteresseAuto;

/**
 * Contratos MVP de la forma de cotización (versión del auto, datos de contacto y código postal).
 */
public interface IInteresseCotiza {

    /** Vista (InteresseCotiza) vista desde el presentador. */
    interface RequiredViewOper {
        Context getAppContext();
        Context getActivityContext();
        void showToast(Toast toast);
        void showProgress();
        void hideProgress();
        void showAlert(AlertDialog alert);
        void hideVersiones(String nombreVersion, String idAuto);
        void showVersiones();
        void hideCotiza();
        void notifyDataSetChangedAuto();
        void notifyDataSetChangedCP();
    }

    /** Presentador visto desde la vista. */
    interface ProvidedPresenterOper {
        void onDestroy(boolean isChangingConfiguration);
        void setViewAuto(RequiredViewOper view);
        /**
         * getVersionesCount, createViewHolder and bindViewHolder are the three calls a list
         * adapter needs, so the view's adapter can hand all row work to the presenter using
         * InteresseCotizaAutosViewHolder.
         */
        int getVersionesCount();
        InteresseCotizaAutosViewHolder createViewHolder(ViewGroup parent, int viewType);
        void bindViewHolder(InteresseCotizaAutosViewHolder holder, int position);
        void clickSelectVersion(InteresseAuto note, int adapterPos, int layoutPos);
        void SolicitaOfertas(String idAuto, String nombre, String correo, String tel, String cp);
        boolean leaveCP(String cadena);
        boolean leaveNombre(String nombre);
        boolean leaveCorreo(String correo);
        boolean leaveTelefono(String telefono);
        void actualizaVersiones(String cadena);
        String getColonia1();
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
         * The lookups return only a boolean; their results are read through separate getters
         * (getNote, getVersionesCount, getColonia1) afterwards.
         */
        boolean loadData(String cadena);
        InteresseAuto getNote(int position);
        int getVersionesCount();
        boolean getIdColonia(String codigoPostal);
        String getColonia1();
    }
}
