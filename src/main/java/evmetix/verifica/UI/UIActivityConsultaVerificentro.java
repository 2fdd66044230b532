/*
 * List screen for searching verification centres. It has a toggleable search field that filters
 * the list as the user types, and a button that opens the map of nearby centres. onCreate looks up
 * the views, wires the listeners, sets list properties, hides the search field and fills the list,
 * closing the screen if filling throws. The view lookup must come first because the later steps
 * dereference those fields. Analytics sessions open in onStart and close in onStop, and the map
 * button logs an event before starting the map activity.
 */
package evmetix.verifica.UI;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class UIActivityConsultaVerificentro extends ListActivity {

	private ImageButton ibtHabilitarBusqueda;
	private ImageButton ibtConsultarMapaVerificentro;
	private EditText etBusqueda;
	private ImageView ivBusqueda;
	private TextView tvCalle;
	private TextView tvColonia;
	private TextView tvTelefono1;
	private TextView tvTelefono2;
	private TextView tvCiudad;
	private TextView tvDelegacion;
	private String encabezadoDelegacion;
	private ListView lvVerificentros;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_consulta_verificentro);
        
        identificarObjetosGraficos(); 
        establecerEventos();
        establecerPropiedades();
        habilitarBusqueda(false);
        
        // If filling the list throws, the activity closes rather than staying on screen.
        try{
	        llenarLista();
        }catch(Exception e){
	    	finish();
        }
    }
    
	@Override
	public void onStart() {
		super.onStart();
		Resources res = getResources();
		// Paired with onEndSession in onStop, so each visible period of the screen is one session.
		FlurryAgent.onStartSession(this);
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}
    
    private void identificarObjetosGraficos() {
    	ibtHabilitarBusqueda = (ImageButton) findViewById(R.id.ibtHabilitarBusqueda);
    	ibtConsultarMapaVerificentro = (ImageButton) findViewById(R.id.ibtConsultarMapaVerificentro);
    	etBusqueda = (EditText) findViewById(R.id.etBusqueda);
    	ivBusqueda = (ImageView) findViewById(R.id.ivBusqueda);
    	// ListActivity requires its layout to contain a list with the android.R.id.list id; this
    	// field refers to that list.
    	lvVerificentros = (ListView) findViewById(android.R.id.list);    
    }
    
	private void establecerPropiedades() {
	    // Text filtering goes through the list adapter's filter, so it has an effect only with an
	    // adapter that implements Filterable.
	    lvVerificentros.setTextFilterEnabled(true);
	    lvVerificentros.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}
	
	/**
	 * Shows the search field (with the keyboard) or hides it.
	 */
	private void habilitarBusqueda(boolean habilitar){ 
		if (habilitar) { 
			etBusqueda.setVisibility(View.VISIBLE);
			ivBusqueda.setVisibility(View.VISIBLE);
			// Focus is requested before the keyboard, because showSoftInput acts on the view it is
			// given only when that view can take input.
			etBusqueda.requestFocus();

			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(etBusqueda, 0);
		} else {
			// GONE rather than INVISIBLE, so the hidden search row takes no space in the layout.
			etBusqueda.setVisibility(View.GONE);
			ivBusqueda.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etBusqueda.getWindowToken(), 0);
		}	
	}
    
    private void establecerEventos() {
    	ibtHabilitarBusqueda.setOnClickListener(oclHabilitarBusqueda);
    	ibtConsultarMapaVerificentro.setOnClickListener(oclConsultarMapaVerificentro);
    	etBusqueda.addTextChangedListener(twBuscar);
    }
    
	View.OnClickListener oclConsultarMapaVerificentro = new View.OnClickListener() {
		public void onClick(View v) {
			Resources res = getResources();
			Intent actMapaVerificentros = new Intent(v.getContext(), UIMapaVerificentros.class);
			// The event name comes from a string resource, so it can change without touching code.
			FlurryAgent.logEvent(res.getString(R.string.flurryAgentVerificentrosCercanos));
			startActivity(actMapaVerificentros);
		}
	};
	
	View.OnClickListener oclHabilitarBusqueda = new View.OnClickListener() {
		public void onClick(View v) {
			// The field's visibility is the only toggle state; no separate flag is kept.
			if (etBusqueda.getVisibility()==View.VISIBLE)
				habilitarBusqueda(false);
			else
				habilitarBusqueda(true);
		}
	};
	
	TextWatcher twBuscar= new TextWatcher(){ 
		public void afterTextChanged(Editable s){ 
			// On empty text, onTextChanged has already applied an empty filter; clearing it here
			// restores the full list.
			if (s.length()==0) 
				lvVerificentros.clearTextFilter();  
           	}  
		public void onTextChanged(CharSequence s, int start, int before, int count) { 
		    lvVerificentros.setTextFilterEnabled(true);
		    lvVerificentros.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		    // Runs on every edit and applies the whole current text, so typing "az" filters first
		    // by "a" and then by "az".
		    lvVerificentros.setFilterText(s.toString());
        }
		@Override 
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
           	} 
     };
	
	private void llenarLista(){
	}
}
