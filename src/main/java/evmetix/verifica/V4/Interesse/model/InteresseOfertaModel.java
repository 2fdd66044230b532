/*
 * Holds the insurer quotes (VerificaCotizador) that VerificaCotizadorDAO returns for a JSON
 * request, and hands them to the presenter by position. The second constructor takes a ready DAO
 * instead of building one from the presenter's context. onDestroy keeps everything across a
 * configuration change and clears it otherwise.
 */
package evmetix.verifica.V4.Interesse.model;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import evmetix.verifica.V4.Interesse.IInteresseOferta;
import evmetix.verifica.V4.Interesse.data.VerificaCotizadorDAO;
import evmetix.verifica.V4.models.VerificaCotizador;

public class InteresseOfertaModel implements IInteresseOferta.ProvidedModelOper {

    public ArrayList<VerificaCotizador> mNotes;

    private IInteresseOferta.RequiredPresenterOper mPresenter;
    private VerificaCotizadorDAO mDAO;


    public InteresseOfertaModel(IInteresseOferta.RequiredPresenterOper presenter) {
        mPresenter = presenter;
        mDAO = new VerificaCotizadorDAO(mPresenter.getAppContext());
    }

    /**
     * Uses the given DAO as is and never asks the presenter for a context, so it works before any
     * view is attached.
     */
    public InteresseOfertaModel(IInteresseOferta.RequiredPresenterOper presenter, VerificaCotizadorDAO mDAO) {
        mPresenter = presenter;
        this.mDAO = mDAO;
    }

    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        if (!isChangingConfiguration) {
            mPresenter = null;
            mDAO = null;
            mNotes = null;
        }
    }

    /**
     * Returns true whenever the DAO returns a list, even an empty one. Null from the DAO yields
     * false and leaves mNotes null.
     */
    @Override
    public boolean loadData(JsonObject solicitud) {
        mNotes = mDAO.getAllNotes(solicitud);
        return mNotes != null;
    }

    @Override
    public VerificaCotizador getNote(int position) {
            return mNotes.get(position);
    }

    /**
     * Linear scan comparing getAseguradora values. It returns the first matching index, or -1 when
     * none matches.
     */
    public int getNotePosition(VerificaCotizador note) {
        for (int i = 0; i < mNotes.size(); i++) {
            if (note.getAseguradora() == mNotes.get(i).getAseguradora()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reports zero both before the first load and after onDestroy.
     */
    @Override
    public int getNotesCount() {
        return mNotes != null ? mNotes.size() : 0;
    }
}
