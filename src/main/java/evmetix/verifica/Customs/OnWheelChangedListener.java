/*
 * Callback for when a wheel's value changes from old to new.
 */
package evmetix.verifica.Customs;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
