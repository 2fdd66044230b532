/*
 * Callbacks a host implements for the auto detail screen: scroll reports, deleting an auto by id,
 * and moving to two other fragments.
 */
package evmetix.verifica.UI;

import evmetix.verifica.Customs.ScrollViewCustom;

public interface AutoDetalleInterface {

    public void OnScrollChange(ScrollViewCustom sv, int x, int y, int oldx, int oldy);
    public void deleteAuto(int aID);
    public void irFragmentDos();
    public void irFragmentTres();
}
