package evmetix.verifica.Customs;

/** TEMPORARY (issue 7 branch): take main's on merge. */
public class NumericWheelAdapter implements WheelAdapter {
	private final int min, max;

	public NumericWheelAdapter(int min, int max) { this.min = min; this.max = max; }

	public String getItem(int index) { return String.valueOf(min + index); }

	public int getItemsCount() { return max - min + 1; }

	public int getMaximumLength() { return String.valueOf(max).length(); }
}
