package evmetix.verifica.UI;

/**
 * Interface para la comunicacion del dialogo IMECA con la vista del fragmento
 */

public interface ImecaInterface {
    /**
     * Called when the IMECA dialog needs to update the fragment view.
     */
    void imecaCallback();
}
