/*
 * Supplies a wheel's item texts, its item count and its width.
 */
package evmetix.verifica.Customs;

public interface WheelAdapter {

	String getItem(int index);

	int getItemsCount();

	int getMaximumLength();
}
