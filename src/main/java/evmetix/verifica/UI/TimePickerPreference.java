/*
 * Dialog preference that lets the user pick a time and stores it as an "H:MM" string.
 * onSetInitialValue parses the persisted or default string into hora and minuto. Each time the
 * dialog opens, a new TimePicker is built and loaded from those fields. A positive close copies
 * the picked time back, formats it, and persists it if the change listener accepts it.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePickerPreference extends DialogPreference {
	private TimePicker tpHora;
	public int hora;
	public int minuto;
	
	/**
	 * Takes the text before the first colon, so "9:05" gives 9.
	 */
	public static int getHora(String tiempo) {
		return Integer.parseInt(tiempo.split(":")[0]);
	}
	
	/**
	 * Takes the text after the first colon, so "9:05" gives 5; a string with no colon throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int getMinuto(String tiempo) {
		return Integer.parseInt(tiempo.split(":")[1]);
	}
	
	public TimePickerPreference(Context context) {
	    this(context, null);
	}
	
	public TimePickerPreference(Context context, AttributeSet atributos) {
	    this(context, atributos, 0);
	}
	    
	public TimePickerPreference(Context context, AttributeSet atributos, int estilo) {
	    super(context, atributos, estilo);
	    
	    setPositiveButtonText("Aceptar");
	    setNegativeButtonText("Cancelar");
	}
	
	@Override
	protected View onCreateDialogView() {
		tpHora = new TimePicker(getContext());
	    return tpHora;
	}

	@Override
	protected void onBindDialogView(View v) {
	    super.onBindDialogView(v);
	    tpHora.setCurrentHour(hora);
	    tpHora.setCurrentMinute(minuto);
	}

	@Override
	protected void onDialogClosed(boolean positivo) {
	    super.onDialogClosed(positivo);
	    
	    if (positivo) {
	        hora = tpHora.getCurrentHour();
	        minuto = tpHora.getCurrentMinute();
	        
	        String valor;
	        
	        // Only the minute is zero-padded: 9:05 becomes "9:05" and 14:30 stays "14:30", the
	        // form getHora and getMinuto read back.
	        if ( minuto < 10)
	        	valor = String.valueOf(hora) + ":" + "0" + String.valueOf(minuto);
	        else
	        	valor = String.valueOf(hora) + ":" + String.valueOf(minuto);
	        // The listener can veto the value; when it returns false nothing is persisted,
	        // although hora and minuto already hold the new time.
	        if (callChangeListener(valor)) 
	        	persistString(valor);
	    }
	}
	
	@Override
	protected Object onGetDefaultValue(TypedArray ta, int index) {
		return ta.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restaurarValor, Object defaultValor) {
	    String valor;
	    if (restaurarValor) {
	        if (defaultValor==null)
	            valor = getPersistedString("00:00");
	        else
	        	valor = getPersistedString(defaultValor.toString());
	    }else
	    	valor = defaultValor.toString();
	    
	    hora = getHora(valor);
	    minuto = getMinuto(valor);
	}
}
