/*
 * Supplies a wheel with the integers from minValue to maxValue, as strings, one per index.
 */
package evmetix.verifica.Customs;

/**
 * Adaptador de rueda con los números de minValue a maxValue, inclusive.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indexes give null, which WheelView.onDraw uses to skip rows past either
		// end.
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int maxLen = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
		// Leaves room for the minus sign: min -5 and max 12 give the 2 digits of "12" plus 1, so
		// 3.
		if (minValue < 0) maxLen++;
		return maxLen;
	}
}
