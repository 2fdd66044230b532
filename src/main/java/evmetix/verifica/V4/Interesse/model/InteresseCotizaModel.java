/*
 * Holds the data for the car-quote screen. It fetches a list of InteresseAuto records from
 * InteresseDAO for a search string, and a list of InteresseColonia records for a postal code, then
 * serves both to the presenter. The DAO is built from the presenter's app context in the
 * constructor, so the presenter must already be able to supply one. onDestroy drops every
 * reference except during a configuration change, so one model instance can outlive a recreated
 * screen.
 */
package evmetix.verifica.V4.Interesse.model;

import java.util.ArrayList;

import evmetix.verifica.V4.Interesse.IInteresseCotiza;
import evmetix.verifica.V4.Interesse.data.InteresseDAO;
import evmetix.verifica.V4.models.InteresseAuto;
import evmetix.verifica.V4.models.InteresseColonia;

public class InteresseCotizaModel implements IInteresseCotiza.ProvidedModelOper {

    /**
     * Null until loadData runs, and replaced on each load; getVersionesCount reports zero while it
     * is null.
     */
    public ArrayList<InteresseAuto> mNotes;
    /**
     * Filled by getIdColonia; getColonia1 reads its first entry.
     */
    public ArrayList<InteresseColonia> mcNotes;
    private String idCol;

    private IInteresseCotiza.RequiredPresenterOper mPresenter;
    private InteresseDAO mDAO;
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 0;

    private InteresseAuto lastNote;


    /**
     * Asks the presenter for its app context at once, so the presenter's view must already be
     * attached when this runs.
     */
    public InteresseCotizaModel(IInteresseCotiza.RequiredPresenterOper presenter) {
        mPresenter = presenter;

        mDAO = new InteresseDAO(mPresenter.getAppContext());
    }


    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        if (!isChangingConfiguration) {
            mPresenter = null;
            mDAO = null;
            mNotes = null;
            mcNotes = null;
        }
    }

    /**
     * Success only means the DAO returned a list. An empty list still yields true, and
     * getVersionesCount then reports zero.
     */
    @Override
    public boolean loadData(String cadena) {
        mNotes = mDAO.getAllNotes(cadena);

        return mNotes != null;
    }

    @Override
    public InteresseAuto getNote(int position) {
        // The returned note is also stored in lastNote. Throws if position is out of range or
        // no data has been loaded.
        lastNote = mNotes.get(position);
        return lastNote;
    }

    /**
     * Linear scan comparing getId_auto values. It returns the first matching index, or -1 when
     * nothing matches, and needs loadData to have succeeded first.
     */
    public int getNotePosition(InteresseAuto note) {
        for (int i = 0; i < mNotes.size(); i++) {
            if (note.getId_auto() == mNotes.get(i).getId_auto()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getVersionesCount() {
        return mNotes != null ? mNotes.size() : 0;
    }

    @Override
    public boolean getIdColonia(String codigoPostal) {
        mcNotes = mDAO.getAllColonias(codigoPostal);

        // Throws if the DAO returned null. The lookup ran: an empty list reaches the view, which
        // shows the postal code as invalid.
        if (mcNotes.size() != 0){
            idCol = mcNotes.get(0).getId();
        }
        // Returns true whenever the DAO call returns a list, whatever its size.
        return true;
    }

    /**
     * Needs getIdColonia to have run first. It returns the first colonia's id, or an empty string
     * when the postal code matched none.
     */
    @Override
    public String getColonia1() {
        if (mcNotes.size() != 0){
            return mcNotes.get(0).getId();
        }else{
            return "";
        }

    }


}
