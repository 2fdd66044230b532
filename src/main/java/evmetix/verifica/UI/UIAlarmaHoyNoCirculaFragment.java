/*
 * Fragment form of the same settings screen. It loads the preference XML, looks up two checkboxes,
 * three time pickers and two notes by key, and shows each day's picker and note only while its
 * checkbox is checked. Its own listeners write chosen times to default SharedPreferences and log
 * analytics. It paints its root view with a color resource, opens and closes a Flurry session with
 * the host activity, and asks for an options menu. Summary refresh lives in the public
 * establecerDescripciones, which no lifecycle callback here invokes, and stopping neither
 * reschedules alarms nor pushes config.
 */
package evmetix.verifica.UI;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

@SuppressWarnings("deprecation")
public class UIAlarmaHoyNoCirculaFragment extends PreferenceFragment{

	private CheckBoxPreference cbpHoyNoCircula;
	private CheckBoxPreference cbpManianaNoCircula;
	/**
	 * Removed entries stay referenced in these fields, so they can be added back when their
	 * checkbox is checked again.
	 */
	private PreferenceScreen psNoCircula;
	private TimePickerPreference tppHoraHoyNoCircula;
	private TimePickerPreference tppHoraManianaNoCircula;
	private TimePickerPreference tppHoraAlertaVerificacion;
	private Preference pNotaHoyNoCircula;
	private Preference pNotaManianaNoCircula;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		//agrega las preferencias dese XML
		addPreferencesFromResource(R.xml.pref_ajustes_no_circula);
		
		//ids
		Resources r = this.getResources();
				
		// asigna las referencias a controles graficos
		psNoCircula = getPreferenceScreen();

		// Each lookup needs a preference of this type under this key in the XML; a missing key
		// yields null, which fails at the listener call below, and a different type fails at this
		// cast.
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
			// This applies the stored checkbox state once at creation, so a disabled day shows
			// only its checkbox.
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
		
		// Asks the host activity to include this fragment in its options-menu callbacks.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The background is set on the root view once that view exists, using a color resource.
		Resources r = this.getResources();
		
		//establece el color de fondo del fragment
		view.setBackgroundColor(r.getColor(R.color.background_vistas));

	}
	
	@Override
	public void onStart() {
		super.onStart();
		//ids
		@SuppressWarnings("unused")
		Resources r = this.getResources();
		
		//inicializar FlurryAgent
		FlurryAgent.onStartSession(getActivity());
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void onPause() {
		super.onPause();
		
		
	}
	
	@Override
	public void onStop() {
		super.onStop();

        //finaliza la captura de eventos
		FlurryAgent.onEndSession(getActivity());
	}
	
	//cambia las descripciones finales y estado
	public void establecerDescripciones(){
		//ids
		psNoCircula = getPreferenceScreen();
		Resources r = this.getResources();
		
		//consigue las preferences para hoy no circula
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		//variables para asignar las horas a las descripciones
		Spannable summaryTxtHoyNoCircula = new SpannableString(r.getString(R.string.opcionDescripcionHoyNoCircula));
		summaryTxtHoyNoCircula.setSpan(new ForegroundColorSpan(Color.WHITE), 0, summaryTxtHoyNoCircula.length(), 0);
		// This needs onCreate to have run first, since it uses the picker fields. Each summary is
		// the committed time, or the default string when none is stored, colored white across its
		// whole length.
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
		// Pickers that are currently removed still get their summary, so they show the right time
		// when added back.
		tppHoraManianaNoCircula.setSummary(summaryTxtHoraManianaNoCircula);
		tppHoraAlertaVerificacion.setSummary(summaryTxtAlertarVerificacion);
	}
	
	//se lansa cuando se CAMBIAN las preferencias
		Preference.OnPreferenceChangeListener opclHoyNoCircula = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Resources r = getResources();
				// This runs before the checkbox saves its new value, so isChecked() still returns
				// the old state. A checked box means it is being turned off, so "false" is logged
				// and the entries are hidden.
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
				// Returning true lets the checkbox store and show its new value.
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
					// Same old-state rule as above: checked here means tomorrow's option is being
					// switched off.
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
				
				// newValue must be a String, or this cast throws ClassCastException; commit()
				// writes synchronously.
				eSP.putString(r.getString(R.string.preferenciaLlaveHoraHoyNoCircula), (String)newValue);
				
				eSP.commit();
				
				//registra el evento
				FlurryAgent.logEvent(r.getString(R.string.flurryAgentCambioHoraHoyNoCircula));
				// Returning false keeps the picker from saving or applying the value itself. Its
				// summary keeps the old time until establecerDescripciones runs.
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
				// The false return means the explicit commit above is what stores tomorrow's time.
				return false;
			}
		};
		
		//se lansa cuando la opcion de hora de Alerta se cambia
		Preference.OnPreferenceChangeListener opclAlertaVerificacion = new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Resources r = preference.getContext().getResources();
				Editor eSP = PreferenceManager.getDefaultSharedPreferences(preference.getContext()).edit();
				
				// This time change logs no analytics event, unlike the other two time listeners.
				eSP.putString(r.getString(R.string.preferenciaLlaveHoraAlertaVerificacion), (String)newValue);

				eSP.commit();
				// The value is saved only by the commit above, because this false return blocks
				// the picker's own update.
				return false;
			}
		};
	
}
