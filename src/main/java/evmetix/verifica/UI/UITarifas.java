/*
 * Shows per-state fee tables, parsed from a local "tarifas" txt file through JsonParser and bound
 * to an expandable list by the inner ArrayAdapter. onCreate loads two fonts and inflates a footer
 * row whose click opens UIMasInformacion. It adds that footer to the list and then fills the
 * adapter. onResume reapplies the action bar title and up arrow, while onStart and onStop open and
 * close a Flurry session. For every entry, the adapter inflates a new row, turns the state code
 * into a display name and adds a name cell and a cost cell, each followed by a divider, per fee
 * item.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import evmetix.verifica.Diccionario.DicTarifa;
import evmetix.verifica.Util.JsonParser;
import evmetix.verifica.Util.ListaAnimacion.ActionSlideExpandableListView;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.UIUtileria;

public class UITarifas extends AppCompatActivity {

	
	/**
	 * The footer is attached in onCreate before setListAdapter assigns the adapter.
	 */
	ActionSlideExpandableListView lista;

	private LinearLayout fView;
	private TableRow trMoreInfo;
	private TextView tvMoreInfo;
	private LayoutInflater mInflater;
	
	/**
	 * Both fonts are loaded once in onCreate and read by AdaptadorDeTarifa.getView, so the adapter
	 * depends on onCreate having run first.
	 */
	private Typeface fontRegular;
	private Typeface fontBold;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_tarifas);

		fontRegular = Typeface.createFromAsset(getAssets(),
				"Roboto-Regular.ttf");
		fontBold = Typeface.createFromAsset(getAssets(),
				"Roboto-Bold.ttf");

		 lista = (ActionSlideExpandableListView)findViewById(R.id.list);

		mInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fView = (LinearLayout) mInflater.inflate(R.layout.footer_listview_tarifas, null);
		
        fView = (LinearLayout) mInflater.inflate(
				R.layout.footer_listview_tarifas, null);

		tvMoreInfo = (TextView) fView.findViewById(R.id.masInfo);
		tvMoreInfo.setTypeface(fontBold);
		trMoreInfo = (TableRow) fView.findViewById(R.id.renglonInfo);
		// Tapping anywhere on the footer row, not only its text, opens the extra-information
		// screen.
		trMoreInfo.setOnClickListener(oclVerConsideracion);

		lista.addFooterView(fView);

		// Determina qué información se va a desplegar.
		setListAdapter();
	}
	
	@Override
	public void onStart() 
	{
	  super.onStart();
	  // Paired with onEndSession in onStop, so each visible period of the activity is one session.
	  FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running this on every resume reapplies the title and up indicator each time the activity
		// returns to the foreground.
		setActionBar();
	}

	@Override
	public void onStop() 
	{
	  super.onStop();
	  FlurryAgent.onEndSession(this);
	
	}
	
	/**
	 * Starts UIMasInformacion with a plain intent that carries no extras.
	 */
	View.OnClickListener oclVerConsideracion = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(v.getContext(), UIMasInformacion.class);
			startActivity(i);
			
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items; returning true only lets the menu be shown, and the up arrow is still
		// handled by onOptionsItemSelected.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes this screen, returning to whatever started it; the item is still
		// passed to the superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void setActionBar() {
		ActionBar ab = getSupportActionBar();
		ab.setTitle("Tarifas");

		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.back);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
	}

	/**
	 * Opens the file from UIUtileria.getFile and parses it with leerFlujoJsonTarifas. If opening
	 * or reading throws, the stack trace is printed and the list stays null.
	 */
	private void setListAdapter() {
		List<DicTarifa> listDicTarifa = null;
	     
		 try {			
			 FileInputStream stream = new FileInputStream(UIUtileria.getFile(getApplicationContext(), "tarifas", "txt"));	        	        
		     JsonParser jsonParser =new JsonParser();
		     listDicTarifa = jsonParser.leerFlujoJsonTarifas(stream);		     				
		     stream.close();	     
		 }
		 catch (FileNotFoundException e) {
		     e.printStackTrace();
		 }
		 catch (IOException e) {
		     e.printStackTrace();
		 }

		 // Null covers a missing file, a read failure or a null result from the parser, and each
		 // of these ends in the same toast. An empty list is still set as the adapter and simply
		 // shows only the footer.
		 if(listDicTarifa != null)
		 {		 
			AdaptadorDeTarifa adapter = new AdaptadorDeTarifa(getBaseContext(), listDicTarifa);
			lista.setAdapter(adapter);		
		 }
		 else
			 Toast.makeText(getBaseContext(), "Ocurrió un error de Parsing Json" , Toast.LENGTH_SHORT).show();
	}

	/**
	 * Passes resource 0 to the superclass because getView inflates R.layout.item_lista itself and
	 * never uses the default view creation.
	 */
	public class AdaptadorDeTarifa extends ArrayAdapter<DicTarifa> {

		public AdaptadorDeTarifa(Context context, List<DicTarifa> tarifas) {
			super(context, 0, tarifas);
			
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The recycled view is ignored and a fresh row is inflated each time; reusing it would
			// append more cells to tables that already hold the previous item's rows.
			view = inflater.inflate(R.layout.item_lista, parent, false);

			TextView nombreEstado = (TextView) view.findViewById(R.id.text);
			nombreEstado.setTypeface(fontBold);	
			DicTarifa dicTarifa=getItem(position);			
			
			// Three codes map to fixed names and any other code is shown as it is, through
			// capitalizar. For example, "QUE" becomes capitalizar("Queretaro") and "JAL" becomes
			// capitalizar("JAL").
			if(dicTarifa.estado.equals("DIF"))
			{
				nombreEstado.setText(UIUtileria.capitalizar("Ciudad de México"));
			}						
			else if(dicTarifa.estado.equals("MEX"))
			{
				nombreEstado.setText(UIUtileria.capitalizar("Estado de México"));
			}							
			else if(dicTarifa.estado.equals("QUE"))
			{
				nombreEstado.setText(UIUtileria.capitalizar("Queretaro"));
			}			
			else
			{
				nombreEstado.setText(UIUtileria.capitalizar(dicTarifa.estado));
			}			
						
			final TableLayout tlItemName = (TableLayout)view.findViewById(R.id.expandable_interno1);
			final TableLayout tlItemCost = (TableLayout)view.findViewById(R.id.expandable_interno2);
			
								
			// Index i reads both itemsNombre and itemsCosto, so itemsCosto needs at least as many
			// entries as itemsNombre. Both tables get a 48dp cell plus a 1dp divider per item,
			// which keeps the name and cost columns aligned row by row.
			for(int i=0;i<dicTarifa.itemsNombre.size(); i++)
			{
				TextView tvItemName = new TextView(getContext());	  
				tvItemName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(48,getContext())));
				tvItemName.setTypeface(fontRegular);
				tvItemName.setText(UIUtileria.capitalizar(dicTarifa.itemsNombre.get(i).toString()));
				tvItemName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				tvItemName.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));	 				
				tvItemName.setTextColor(Color.WHITE);
				tvItemName.setGravity(Gravity.CENTER_VERTICAL);
				
				TextView tvItemCost = new TextView(getContext());	 
				tvItemCost.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(48,getContext())));
				tvItemCost.setTypeface(fontRegular);				
				tvItemCost.setText(UIUtileria.capitalizar(dicTarifa.itemsCosto.get(i).toString()));		
				tvItemCost.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);	
				tvItemCost.setTextColor(Color.WHITE);
				// Costs are right-aligned, while names keep only vertical centring.
				tvItemCost.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);								
				
				View divisorNombre = new View(getContext());
				divisorNombre.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(1,getContext())));	
				divisorNombre.setBackgroundColor(getResources().getColor(R.color.divisor));
				
				View divisorCosto= new View(getContext());
				divisorCosto.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(1,getContext())));
				divisorCosto.setBackgroundColor(getResources().getColor(R.color.divisor));
				
				tlItemName.addView(tvItemName);
				tlItemName.addView(divisorNombre);
				tlItemCost.addView(tvItemCost);								
				tlItemCost.addView(divisorCosto);
			}
			
			return view;
		}
	}
}
