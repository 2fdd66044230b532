package evmetix.verifica.Customs;

/**
 * Adapter that shows Spanish month names on a wheel; by default it has twelve items, index 0 to 11.
 */
public class MonthWheelAdapter implements WheelAdapter {

	public static final int DEFAULT_MAX_VALUE = 11;
	private static final int DEFAULT_MIN_VALUE = 0;

	private int minValue;
	private int maxValue;

	private String format;

	public MonthWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public MonthWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public MonthWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}


	@Override
	public String getItem(int index) {
		// Only indexes inside the item count get a name; anything else returns null.
		if (index >= 0 && index < getItemsCount()) {

            // The name depends only on the index, not on minValue, so index 0 is always "Enero"
            // whatever the range starts at.
            if(index == 0)
                return "Enero";
            else if(index == 1)
                return "Febrero";
            else if(index == 2)
                return "Marzo";
            else if(index == 3)
                return "Abril";
            else if(index == 4)
                return "Mayo";
            else if(index == 5)
                return "Junio";
            else if(index == 6)
                return "Julio";
            else if(index == 7)
                return "Agosto";
            else if(index == 8)
                return "Septiembre";
            else if(index == 9)
                return "Octubre";
            else if(index == 10)
                return "Noviembre";
            else
                return "Diciembre";

		}
		return null;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: min 0 and max 11 give 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Width comes from the numeric bounds, not the month names; for 0..11 this gives 2.
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		if (minValue < 0)
			maxLen++;
		return maxLen;
	}
}
