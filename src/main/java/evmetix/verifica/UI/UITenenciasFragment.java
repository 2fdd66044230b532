/*
 * Lists the Tenencia records of one Auto taken from the ORMLite database, shows them newest first
 * with a count and lets the user mark one as paid. onCreate resolves the Auto by id from saved
 * state or from the arguments. onCreateView builds the list and adapter, and onResume refreshes
 * them through updateList. updateList therefore needs the adapter and count view that onCreateView
 * creates. A tap asks for confirmation and then posts the payment from an AsyncTask. On an "ok"
 * reply, the first matching local record is deleted and the list is rebuilt. listTenencias keeps
 * the collection's order while the adapter holds a reversed copy, so click positions are mapped
 * back before indexing.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Tenencia;
import evmetix.verifica.Util.ActualizadorAuto_BD_SERVER;

public class UITenenciasFragment extends Fragment {
	
	private Context context;
	
	private Auto auto;
	/**
	 * Restored in onCreate and written back in onSaveInstanceState under the key "position".
	 */
	private int positionSelected;	
	
	private LayoutInflater mInflater;
	private TextView tvTenenciasCount;
	private ListView lvTenencias;							
	
	/**
	 * Kept in the collection's original order. The click handler indexes this list, so it must be
	 * rebuilt together with the adapter contents, as updateList does.
	 */
	private List<Tenencia> listTenencias;
	private TenenciaAdapter tenenciasAdapter;
	
	/**
	 * Created lazily on the first successful payment and then reused.
	 */
	private RuntimeExceptionDao<Tenencia, Integer> tenenciaDao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getActivity();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
		RuntimeExceptionDao<Auto, Integer> autoDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getAutoRuntimeDao();
		
		// Saved state wins over arguments. On a fresh start the fragment must have been given
		// arguments containing "idAuto" and "position".
		if (savedInstanceState != null) {						
			
			auto = autoDao.queryForId(savedInstanceState.getInt("idAuto"));	
			positionSelected = savedInstanceState.getInt("position");			
		} else {
			Bundle args = getArguments();
										
			auto = autoDao.queryForId(args.getInt("idAuto"));	
			positionSelected = args.getInt("position");			
		}
		
		Log.d("UI", "OnCreateUITenenciasFragment");
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	    View vTenencias = inflater.inflate(R.layout.ui_tenencias, null);	    
	    
	    tvTenenciasCount = (TextView) vTenencias.findViewById(R.id.tvTenenciasCount);
		
		lvTenencias = (ListView) vTenencias.findViewById(R.id.lvTenencias);				
				
		lvTenencias.setFocusable(true);
		lvTenencias.setFocusableInTouchMode(true);
		lvTenencias.setCacheColorHint(Color.parseColor("#00000000"));
		lvTenencias.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
		
		lvTenencias.setOnItemClickListener(oiclPagoClickListener());		
						
		// Reversed copy for display: records A, B, C in the collection appear as C, B, A.
		listTenencias = new ArrayList<>(auto.getTenencias());			
		List<Tenencia> listTenenciasOrdered = new ArrayList<>();

		// Newest first
		for(int i = listTenencias.size() - 1; i >= 0; i--)
		{
			listTenenciasOrdered.add(listTenencias.get(i));
		}
		
		tenenciasAdapter = new TenenciaAdapter(context, R.layout.row_tenencia, listTenenciasOrdered);
		lvTenencias.setAdapter(tenenciasAdapter);
					
		return vTenencias;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	
	@Override
	public void onResume() {						
		super.onResume();		
						
		// Refreshes the list and count from auto.getTenencias() every time the fragment resumes.
		updateList();
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}	

	@Override
	public void onDestroyView() {
	
		super.onDestroyView();
	}	
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
				
		// Only the id is saved; onCreate reloads the Auto from the database with it.
		outState.putInt("idAuto", auto.getID());
		outState.putInt("position", positionSelected);
	}
	
	AdapterView.OnItemClickListener oiclPagoClickListener()
	{
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {					
				
				// The list is shown in reverse order
				int positionAux = listTenencias.size() - 1 - position;
				final Tenencia tenencia = listTenencias.get(positionAux);
				
				// The dialog is built on the parent fragment's activity, so this fragment must be
				// nested inside another fragment for getParentFragment() to return one.
				AlertDialog.Builder builder = new AlertDialog.Builder(getParentFragment().getActivity());		
				builder.setMessage(R.string.dialog_adeudos_title)
				       .setPositiveButton(R.string.dialog_adeudos_ok, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
		        	    	    // The record's anio is sent as the payment period and later used
		        	    	    // to find the local record to delete.
		        	    	    updateTenencia(tenencia.getAnio());
				           }
				       })
				       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               // User cancelled the dialog				           
				           	dialog.dismiss();
				           }
				       });
				// Create the AlertDialog object and show it
				builder.create().show();
			}
		};
	}
	
	private void updateList(){

		// Rebuilds listTenencias and the reversed adapter contents from the same snapshot, so the
		// index mapping in the click handler stays consistent with what is displayed.
		listTenencias = new ArrayList<>(auto.getTenencias());			
		List<Tenencia> listTenenciasOrdered = new ArrayList<>();

		for(int i = listTenencias.size() - 1; i >= 0; i--)
		{
			listTenenciasOrdered.add(listTenencias.get(i));
		}
		
		tenenciasAdapter.clear();
		tenenciasAdapter.addAll(listTenenciasOrdered);
		tenenciasAdapter.notifyDataSetChanged();
					
		// The count shown is the total number of records, not the number of visible rows.
		String tenenciasCount = Integer.toString(listTenencias.size());
		tvTenenciasCount.setText(tenenciasCount);
	}
	
	/**
	 * The server call runs in doInBackground, and onPostExecute handles the reply on the UI
	 * thread. Only the exact string "ok" counts as success; any other reply shows the failure
	 * message.
	 */
	private void updateTenencia(final String periodo){
		
		AsyncTask<String, String, String> updateTenenciaTask = 
	
	       new AsyncTask<String, String, String>() 
		   {	       
			    @Override
			    protected String doInBackground(String... data) 
			    {        			        	
			    	// Identifies the car by its server id, not the local database id used in the
			    	// bundle.
			    	return new ActualizadorAuto_BD_SERVER(getActivity()).postTenenciaPayment(auto.getServer_id(), periodo);
			    }
	
			    @Override
			    protected void onPostExecute(String result) 
			    {
			    	if(result.equals("ok"))
			    	{
			    		try
			    		{
			    			if(tenenciaDao == null)
			    			{
			    				tenenciaDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getTenenciaRuntimeDao();
			    			}
			    			
			    			// Deletes just the first record of this auto with a matching year. If no
			    			// record matches, nothing is deleted, but the list is still refreshed.
			    			List<Tenencia> tenencias = tenenciaDao.queryBuilder().where().eq("anio", periodo).and().eq("auto", auto).query();
				    		if (!tenencias.isEmpty()) 
				    		{
				    			Tenencia tenencia = tenencias.get(0);
				    		    tenenciaDao.delete(tenencia);
				    		}
			    		}
			    		catch(SQLException e)
			    		{
			    			e.printStackTrace();
			    		}
			    		
			    		// Runs even if the query or delete threw a SQLException, so the list is
			    		// refreshed either way.
			    		updateList();		
			    		
			    		// getView() is null if the fragment's view was destroyed before the task
			    		// finished; then no message is shown.
			    		if (getView() != null)
			    			Snackbar.make(getView(), "Adeudo actualizado", 
		                		Snackbar.LENGTH_LONG).show();
			    	}
			    	else if (getView() != null)
			    	{
			    		Snackbar.make(getView(), "No se pudo registrar el pago del adeudo", 
		                		Snackbar.LENGTH_LONG).show();
			    	}
			    }
		   };
		
		updateTenenciaTask.execute();
	}
		
	/**
	 * Unlike the tarifas adapter, reuses convertView and caches the year TextView in a ViewHolder
	 * stored as the view's tag, which avoids repeated findViewById calls.
	 */
	private class TenenciaAdapter extends ArrayAdapter<Tenencia> 
	{
		public TenenciaAdapter(Context context, int resource, List<Tenencia> objects) 
		{
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Tenencia tenencia = getItem(position);

			ViewHolder holder;
			if(convertView == null)
			{
				// Inflates against the parent without attaching it, so the layout parameters from
				// row_tenencia apply while the ListView still adds the row itself.
				convertView = mInflater.inflate(R.layout.row_tenencia, parent, false);			
				holder = new ViewHolder();

				holder.tvAnioTenencia = (TextView) convertView.findViewById(R.id.tvAnioTenencia);	

				convertView.setTag(holder); 
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvAnioTenencia.setText(tenencia.getAnio());

			return convertView;
		}

		private class ViewHolder 
		{
			public TextView tvAnioTenencia;			
		}
	}
}
