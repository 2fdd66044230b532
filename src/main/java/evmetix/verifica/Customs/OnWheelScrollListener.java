/*
 * Callbacks that mark the start and end of a wheel scroll.
 */
package evmetix.verifica.Customs;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);

}
