/*
 * Settings screen for the no-driving alerts. It loads the preference XML and looks up two
 * checkboxes, three time pickers and two note entries by their string-resource keys. Each day's
 * time picker and note stay on screen only while that day's checkbox is checked. The checkbox
 * listeners toggle those entries and log analytics events, while the time listeners write the
 * chosen time to default SharedPreferences themselves. Picker summaries are rebuilt on every
 * window focus change, and onStop reschedules through AlarmaNoCircula, pushes config in the
 * background and closes the Flurry session opened in onStart.
 */
package evmetix.verifica.UI;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import evmetix.verifica.Util.ActualizadorAuto_BD_SERVER;

@SuppressWarnings("deprecation")
public class UIAlarmaHoyNoCircula extends PreferenceActivity{

	private CheckBoxPreference cbpHoyNoCircula;
	private CheckBoxPreference cbpManianaNoCircula;
	/**
	 * Removing an entry from this screen does not drop the field's reference, so a hidden picker
	 * or note can be added back when its checkbox is checked again.
	 */
	private PreferenceScreen psNoCircula;
	private TimePickerPreference tppHoraHoyNoCircula;
	private TimePickerPreference tppHoraManianaNoCircula;
	private TimePickerPreference tppHoraAlertaVerificacion;
	/**
	 * The note entries have no listener; they are only shown or hidden together with their day's
	 * time picker.
	 */
	private Preference pNotaHoyNoCircula;
	private Preference pNotaManianaNoCircula;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// pone la vista de preferencias
		setContentView(R.layout.ui_ajustes_hoy_no_circula);

		//agrega las preferencias dese XML
		addPreferencesFromResource(R.xml.pref_ajustes_no_circula);
		
		//ids
		Resources r = this.getResources();
		
		//obtiene las preferencias compartidas
		SharedPreferences spUICirculoAzul = PreferenceManager.getDefaultSharedPreferences(this);
		

		
		// A transparent background and cache hint let the layout's background show through the
		// list, including while it scrolls.
		getListView().setBackgroundColor(Color.TRANSPARENT);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setSelector(R.drawable.list_selector_holo_dark);

        setTheme(R.style.LightPreference);
		
		// asigna las referencias a controles graficos
		psNoCircula = getPreferenceScreen();
		
		// Each lookup needs the XML to define a preference of this type under this key. A missing
		// key yields null, which fails at the listener call below, and a different type fails at
		// this cast.
		cbpHoyNoCircula = 
				(CheckBoxPreference) psNoCircula.findPreference(
								                        	r.getString(R.string.preferenciaLlaveHoyNoCircula));
		
		tppHoraHoyNoCircula = 
							(TimePickerPreference) psNoCircula.findPreference(
								                        	r.getString(R.string.preferenciaLlaveHoraHoyNoCircula));
		
		cbpManianaNoCircula = 
				(CheckBoxPreference) psNoCircula.findPreference(
								                        	r.getString(R.string.preferenciaLlaveManianaNoCircula));
		
		tppHoraManianaNoCircula = 
							(TimePickerPreference) psNoCircula.findPreference(
							                        	r.getString(R.string.preferenciaLlaveHoraManianaNoCircula));
		
		tppHoraAlertaVerificacion = 
				(TimePickerPreference) psNoCircula.findPreference(
				                        	r.getString(R.string.preferenciaLlaveHoraAlertaVerificacion));
		
		pNotaHoyNoCircula = psNoCircula.findPreference(r.getString(R.string.preferenciaNotaHoyNoCircula));
		
		pNotaManianaNoCircula = psNoCircula.findPreference(r.getString(R.string.preferenciaNotaManianaNoCircula));
		
		//asigan los listener a los elementos
		cbpHoyNoCircula.setOnPreferenceChangeListener(opclHoyNoCircula);
		cbpManianaNoCircula.setOnPreferenceChangeListener(opclManianaNoCircula);
		tppHoraHoyNoCircula.setOnPreferenceChangeListener(opclHoraHoyNoCircula);
		tppHoraManianaNoCircula.setOnPreferenceChangeListener(opclHoraManianaNoCircula);
		tppHoraAlertaVerificacion.setOnPreferenceChangeListener(opclAlertaVerificacion);
		
		
		//verifica si cbpHoyNoCircula esta activado o no para habilitar las opciones de tiempo
		if(cbpHoyNoCircula.isChecked()){
			psNoCircula.addPreference(tppHoraHoyNoCircula);
			psNoCircula.addPreference(pNotaHoyNoCircula);
		}else{
			psNoCircula.removePreference(tppHoraHoyNoCircula);
			psNoCircula.removePreference(pNotaHoyNoCircula);
		}
		
		if(cbpManianaNoCircula.isChecked()){
			psNoCircula.addPreference(tppHoraManianaNoCircula);
			psNoCircula.addPreference(pNotaManianaNoCircula);
		}else{
			psNoCircula.removePreference(tppHoraManianaNoCircula);
			psNoCircula.removePreference(pNotaManianaNoCircula);
		}
	}
	
	@Override
	public void onStart() {
		// Opens the Flurry session that onStop closes; the events the listeners log fall between
		// these two calls.
		super.onStart();
		//ids
		@SuppressWarnings("unused")
		Resources r = this.getResources();
		
		//inicializar FlurryAgent
		FlurryAgent.onStartSession(this);
	}
	
	@Override
	public void onStop() {
		Log.d("TAG","stop!");
        // The alarm is rescheduled on every stop, so a time or checkbox change made here takes
        // effect once the screen is left, even though the listeners themselves schedule nothing.
        evmetix.verifica.Util.AlarmaNoCircula.programar(this);
        // Each time the screen stops, the app config is pushed through ActualizadorAuto_BD_SERVER,
        // so time or checkbox changes are sent out whenever the user leaves.
        // (in the background: no network on the main thread)
        final ActualizadorAuto_BD_SERVER actualizadorBD = new ActualizadorAuto_BD_SERVER(this);
        // The updater is created on the main thread and captured as final so the runnable can use
        // it; AsyncTask.execute runs the runnable on the shared serial background executor.
        AsyncTask.execute(new Runnable() {
            public void run() {
                actualizadorBD.actualizar_Config_App();
            }
        });
        //finaliza la captura de eventos
		FlurryAgent.onEndSession(this);
		
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// This runs both when focus is gained and when it is lost. For example, closing a time
		// picker's dialog returns focus here, and the summaries then show the time the listener
		// just committed, because the listeners never touch the summary.
		super.onWindowFocusChanged(hasFocus);
		
		//establece la descripcion de hora
		establecerDescripciones();
	}
	
	//cambia las descripciones finales y estado
	private void establecerDescripciones(){
		//ids
		psNoCircula = getPreferenceScreen();
		Resources r = this.getResources();
		
		//consigue las preferences para hoy no circula
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		//variables para asignar las horas a las descripciones
		Spannable summaryTxtHoyNoCircula = new SpannableString(r.getString(R.string.opcionDescripcionHoyNoCircula));
		summaryTxtHoyNoCircula.setSpan(new ForegroundColorSpan(Color.WHITE), 0, summaryTxtHoyNoCircula.length(), 0);
		// Each time summary is the stored string for its key, or the default string resource if
		// nothing is stored yet. It is wrapped in a white ForegroundColorSpan from 0 to its full
		// length, with no flags.
		Spannable summaryTxtHoraHoyNoCircula = new SpannableString(sp.getString(r.getString(R.string.preferenciaLlaveHoraHoyNoCircula), 
																			   r.getString(R.string.defaultOpcionHoraHoyNoCircula)));
		summaryTxtHoraHoyNoCircula.setSpan(new ForegroundColorSpan(Color.WHITE), 0, summaryTxtHoraHoyNoCircula.length(), 0);
		
		Spannable summaryTxtManianaNoCircula = new SpannableString(r.getString(R.string.opcionDescripcionManianaNoCircula));
		summaryTxtManianaNoCircula.setSpan(new ForegroundColorSpan(Color.WHITE), 0, summaryTxtManianaNoCircula.length(), 0);
		Spannable summaryTxtHoraManianaNoCircula = new SpannableString(sp.getString(r.getString(R.string.preferenciaLlaveHoraManianaNoCircula), 
																			   r.getString(R.string.defaultOpcionHoraManianaNoCircula)));
		summaryTxtHoraManianaNoCircula.setSpan(new ForegroundColorSpan(Color.WHITE), 0, summaryTxtHoraManianaNoCircula.length(), 0);
		
		Spannable summaryTxtAlertarVerificacion = new SpannableString(sp.getString(r.getString(R.string.preferenciaLlaveHoraAlertaVerificacion), 
				   r.getString(R.string.defaultOpcionHoraAlertaVerificacion)));
		summaryTxtAlertarVerificacion.setSpan(new ForegroundColorSpan(Color.WHITE), 0, summaryTxtAlertarVerificacion.length(), 0);
		
		
		//agrega las horas a las descripciones
		tppHoraHoyNoCircula.setSummary(summaryTxtHoraHoyNoCircula);
		// All three summaries are set even when a picker is removed from the screen, so it shows
		// the right time when it is added back.
		tppHoraManianaNoCircula.setSummary(summaryTxtHoraManianaNoCircula);
		tppHoraAlertaVerificacion.setSummary(summaryTxtAlertarVerificacion);
	}
	
	//se lansa cuando se CAMBIAN las preferencias
		Preference.OnPreferenceChangeListener opclHoyNoCircula = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Resources r = getResources();
				// This runs before the checkbox stores its new value, so isChecked() still returns
				// the old state. Checked here means the user is turning the option off, which is
				// why "false" is logged and the entries are hidden; unchecked means it is being
				// turned on.
				HashMap<String, String> flurryHashMap = new HashMap<String, String>();

				//verifica si cbpHoyNoCircula esta activado o no para habilitar las opciones de tiempo
				if(cbpHoyNoCircula.isChecked()){
					flurryHashMap.put(r.getString(R.string.flurryAgentLlaveHoyNoCircula), "false");
					psNoCircula.removePreference(tppHoraHoyNoCircula);
					psNoCircula.removePreference(pNotaHoyNoCircula);
				}else{
					flurryHashMap.put(r.getString(R.string.flurryAgentLlaveHoyNoCircula), "true");
					psNoCircula.addPreference(tppHoraHoyNoCircula);
					psNoCircula.addPreference(pNotaHoyNoCircula);
				}
				//registra el evento
				FlurryAgent.logEvent(r.getString(R.string.flurryAgentHoyNoCircula), flurryHashMap);
				// Returning true lets the checkbox save and show its new value.
				return true;
			}
		};
		
		//se lansa cuando se CAMBIAN las preferencias
		Preference.OnPreferenceChangeListener opclManianaNoCircula = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Resources r = getResources();
				HashMap<String, String> flurryHashMap = new HashMap<String, String>();

				//verifica si cbpManianaNoCircula esta activado o no para habilitar las opciones de tiempo
				if(cbpManianaNoCircula.isChecked()){
					// The same old-state rule applies to tomorrow's entries: checked here means it
					// is being switched off.
					flurryHashMap.put(r.getString(R.string.flurryAgentLlaveManianaNoCircula), "false");
					psNoCircula.removePreference(tppHoraManianaNoCircula);
					psNoCircula.removePreference(pNotaManianaNoCircula);
				}else{
					flurryHashMap.put(r.getString(R.string.flurryAgentLlaveManianaNoCircula), "true");
					psNoCircula.addPreference(tppHoraManianaNoCircula);
					psNoCircula.addPreference(pNotaManianaNoCircula);
				}
				//registra el evento
				FlurryAgent.logEvent(r.getString(R.string.flurryAgentManianaNoCircula), flurryHashMap);
				return true;
			}
		};
		
		//se lansa cuando la opcion de hora de Hoy No Circula cambia de hora
		Preference.OnPreferenceChangeListener opclHoraHoyNoCircula = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Resources r = preference.getContext().getResources();
				Editor eSP = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
				
				// newValue must be a String, or this cast throws ClassCastException. commit()
				// writes synchronously, so the time is stored before the next focus change rereads
				// it.
				eSP.putString(r.getString(R.string.preferenciaLlaveHoraHoyNoCircula), (String)newValue);
				
				eSP.commit();
				
				//registra el evento
				FlurryAgent.logEvent(r.getString(R.string.flurryAgentCambioHoraHoyNoCircula));
				// Returning false stops the picker from storing or applying the value itself, so
				// the write above is the only one that changes the stored time.
				return false;
			}
		};
		
		//se lansa cuando la opcion de hora de Maniana No Circula cambia de hora
		Preference.OnPreferenceChangeListener opclHoraManianaNoCircula = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Resources r = preference.getContext().getResources();
				Editor eSP = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
				
				eSP.putString(r.getString(R.string.preferenciaLlaveHoraManianaNoCircula), (String)newValue);
				
				eSP.commit();
				
				//registra el evento
				FlurryAgent.logEvent(r.getString(R.string.flurryAgentCambioHoraManianaNoCircula));
				// As above, the explicit commit is what saves tomorrow's time, because this false
				// return blocks the picker's own save.
				return false;
			}
		};
		
		//se lansa cuando la opcion de hora de Alerta se cambia
		Preference.OnPreferenceChangeListener opclAlertaVerificacion = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Resources r = preference.getContext().getResources();
				Editor eSP = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
				
				// No analytics event is logged for this time, unlike the today and tomorrow time
				// changes.
				eSP.putString(r.getString(R.string.preferenciaLlaveHoraAlertaVerificacion), (String)newValue);
				Log.d("tag","listener2");
				eSP.commit();
				// Returning false leaves the value written above as the only stored copy.
				return false;
			}
		};
	
}
