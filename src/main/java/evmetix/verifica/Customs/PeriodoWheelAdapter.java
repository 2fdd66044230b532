/*
 * Wheel adapter that shows the given period labels, one label per wheel position.
 */
package evmetix.verifica.Customs;

public class PeriodoWheelAdapter implements WheelAdapter {

	public static final int DEFAULT_MAX_VALUE = 1;
	private static final int DEFAULT_MIN_VALUE = 0;

	private int minValue;
	private int maxValue;

    /**
     * Must hold at least maxValue - minValue + 1 entries; the default holds two, matching the
     * bounds 0 and 1.
     */
    String[] periodos;

	private String format;

	public PeriodoWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, new String[] {"Ene-Feb", "Feb-Mar"});
	}

	public PeriodoWheelAdapter(int minValue, int maxValue, String[] periodos) {
		this(minValue, maxValue, null, periodos);
	}

	public PeriodoWheelAdapter(int minValue, int maxValue, String format, String[] periodos) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
        this.periodos = periodos;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
            // The position is used as the array index directly, so minValue does not shift it.
            return periodos[index];
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Width comes from the numeric bounds, not the labels; for bounds 0 and 1 this gives 1.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0)
			maxLen++;
		return maxLen;
	}
}
