/*
 * Third step of the car form: it collects optional insurance data, namely the insurer, policy
 * number, holder and validity date. All values live in an AutoPlaceholder, received as the
 * "parcelableObject" argument or restored from saved state. The form is filled from it when the
 * view is built, and guardarCampos writes the fields back before saving and before state is saved.
 * The date is written as soon as it is picked. Saving goes through AutoConvenience, which later
 * calls autoUpdateCallback from a background thread. The callback then reopens UIAutos after an
 * edit, or hands a new car to AtInsertadorAuto.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Diccionario.DicAseguradoras;
import evmetix.verifica.Util.JsonParser;
import evmetix.verifica.Util.Screen;

/**
 * Paso 3 del formulario de auto: datos del seguro (aseguradora, póliza, titular y vigencia), todos
 * opcionales. Guarda el auto nuevo con AutoConvenience.createAutoWithPlaceholder y termina con
 * AtInsertadorAuto, o guarda la edición con updateAutoWithPlaceholder.
 */
public class UISeguro_NuevoAutoFragment extends Fragment implements AutoConvenience.AutoTaskInterface {

	private Context context;
	/**
	 * The activity is stored in onAttach. The save calls use it, and autoUpdateCallback uses it to
	 * reach the UI thread and start activities.
	 */
	private Activity actividad;
	private Typeface fontRegular, fontBold;
	private LayoutInflater mInflater;
	/**
	 * Holds the car's data, including the insurance fields this page edits. This is the object
	 * that is saved to the bundle and passed to AutoConvenience.
	 */
	private AutoPlaceholder autoPlaceholder;

	private Button btnGuardar;
	private Spinner spAseguradora;
	private EditText etPoliza, etTitular;
	private TextView tvVigencia;
	/**
	 * Spinner entries: index 0 is "Ninguna", followed by the insurers read from assets. The car's
	 * current insurer is appended when it is not already in the list.
	 */
	private List<String> aseguradoras = new ArrayList<String>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actividad = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
		fontBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Saved state takes precedence, so edits survive re-creation. On first creation the
		// arguments must contain the placeholder.
		if(savedInstanceState != null){
			autoPlaceholder = savedInstanceState.getParcelable("parcelableObject");
		} else {
			autoPlaceholder = getArguments().getParcelable("parcelableObject");
		}
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called on this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rlFrame = new RelativeLayout(context);
		rlFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The bottom button bar and the scroll view share a RelativeLayout: the bar is pinned to
		// the bottom and the scroll view is laid out above it.
		TableLayout tlbtnView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_boton, null);
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tlbtnView.setLayoutParams(relativeParams);
		btnGuardar = new Button(context);
		btnGuardar.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_contextualdm));
		btnGuardar.setHeight((int) Screen.convertDpToPixel(48, context));
		btnGuardar.setText("Guardar");
		btnGuardar.setTextColor(Color.WHITE);
		btnGuardar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btnGuardar.setTypeface(fontBold);
		btnGuardar.setOnClickListener(oclGuardar);
		TableRow tr = new TableRow(context);
		tr.addView(btnGuardar);
		tlbtnView.addView(tr);

		ScrollView sView = new ScrollView(context);
		relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ABOVE, tlbtnView.getId());
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		sView.setLayoutParams(relativeParams);
		sView.setBackgroundColor(getResources().getColor(R.color.background_vistas));

		LinearLayout llContentAuto = new LinearLayout(context);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margen = (int) Screen.convertDpToPixel(16, context);
		linearParams.setMargins(margen, 0, margen, margen);
		llContentAuto.setLayoutParams(linearParams);
		llContentAuto.setOrientation(LinearLayout.VERTICAL);

		TextView titulo = new TextView(context);
		titulo.setPadding(0, margen, 0, 0);
		titulo.setText("SEGURO");
		titulo.setTypeface(fontBold);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		titulo.setTextColor(getResources().getColor(R.color.text_titulo_seccion));
		llContentAuto.addView(titulo);
		llContentAuto.addView(getCustomDivisor(2, R.color.background_vSubrayado));

		aseguradoras.add("Ninguna");
		aseguradoras.addAll(leerAseguradoras());
		// An insurer missing from the asset list is added, so editing a car with such a name keeps
		// it selectable.
		if(autoPlaceholder.getAseguradora() != null && !autoPlaceholder.getAseguradora().equals("") && !aseguradoras.contains(autoPlaceholder.getAseguradora())){
			aseguradoras.add(autoPlaceholder.getAseguradora());
		}
		spAseguradora = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item_oscuro, aseguradoras);
		spAseguradora.setAdapter(adapter);
		llContentAuto.addView(getCustomCelda("Aseguradora", spAseguradora));
		llContentAuto.addView(getCustomDivisor(1, R.color.divisor));

		etPoliza = getCustomEditText("Número");
		llContentAuto.addView(getCustomCelda("Póliza", etPoliza));
		llContentAuto.addView(getCustomDivisor(1, R.color.divisor));

		etTitular = getCustomEditText("Nombre");
		llContentAuto.addView(getCustomCelda("Titular", etTitular));
		llContentAuto.addView(getCustomDivisor(1, R.color.divisor));

		tvVigencia = new TextView(context);
		tvVigencia.setHint("No Disponible");
		tvVigencia.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvVigencia.setTypeface(fontRegular);
		tvVigencia.setTextColor(getResources().getColor(R.color.text_detalle));
		tvVigencia.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		LinearLayout llVigencia = getCustomCelda("Vigencia", tvVigencia);
		llVigencia.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_celda));
		llVigencia.setOnClickListener(oclVigencia);
		llContentAuto.addView(llVigencia);
		llContentAuto.addView(getCustomDivisor(1, R.color.divisor));

		TextView infoOpcional = new TextView(context);
		infoOpcional.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(60, context)));
		infoOpcional.setGravity(Gravity.CENTER);
		infoOpcional.setTextColor(getResources().getColor(R.color.text_detalle));
		infoOpcional.setTypeface(fontRegular);
		infoOpcional.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		infoOpcional.setText("Información opcional");
		llContentAuto.addView(infoOpcional);

		TableLayout tlView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_fragment, null);
		tlView.addView(llContentAuto);
		sView.addView(tlView);
		rlFrame.addView(sView);
		rlFrame.addView(tlbtnView);

		// The title and field values are set only after all the views exist, because
		// cargarDatosAuto_Editar writes into them.
		setActionBar();
		cargarDatosAuto_Editar();
		return rlFrame;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The current field values are copied into the placeholder before it is saved, so the
		// parcel matches what the user typed.
		guardarCampos();
		outState.putParcelable("parcelableObject", autoPlaceholder);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_vacio, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home){
			// The up arrow closes the whole form activity, not only this step.
			getActivity().finish();
			getActivity().overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setActionBar() {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// mEditar 1 shows the editing title; any other value is titled as a new car.
		if (autoPlaceholder.getmEditar() == 1) {
			actionBar.setTitle("Editar Auto");
		} else {
			actionBar.setTitle("Nuevo Auto");
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	/** Aseguradoras del archivo de datos incluido (el mismo que lee UISeguroSiniestro). */
	private List<String> leerAseguradoras() {
		List<String> nombres = new ArrayList<String>();
		// A read or parse failure is logged, and the names gathered so far are returned. The
		// spinner then still has "Ninguna" and the car's own insurer.
		try {
			InputStream inputStream = context.getAssets().open("aseguradoras.txt");
			for (DicAseguradoras dicAseguradoras : new JsonParser().leerFlujoJsonAseguradoras(inputStream)) {
				nombres.add(dicAseguradoras.name);
			}
		} catch (Exception e) {
			Log.d("aseguradoras", String.valueOf(e.getMessage()));
		}
		return nombres;
	}

	private void cargarDatosAuto_Editar() {
		// indexOf gives -1 for a null or unknown name and 0 for "Ninguna", and both select
		// position 0. For example, an empty insurer string is not in the list, so "Ninguna" is
		// shown.
		int posicion = aseguradoras.indexOf(autoPlaceholder.getAseguradora());
		spAseguradora.setSelection(posicion > 0 ? posicion : 0);
		if(autoPlaceholder.getPoliza() != null) etPoliza.setText(autoPlaceholder.getPoliza());
		if(autoPlaceholder.getPolizaTitular() != null) etTitular.setText(autoPlaceholder.getPolizaTitular());
		// A null date, or one at or before time 0, counts as unset and leaves the "No Disponible"
		// hint.
		if(autoPlaceholder.getFechaVigenciaSeguro() != null && autoPlaceholder.getFechaVigenciaSeguro().getTime() > 0){
			tvVigencia.setText(new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault()).format(autoPlaceholder.getFechaVigenciaSeguro()));
		}
	}

	private void guardarCampos() {
		int posicion = spAseguradora.getSelectedItemPosition();
		// Position 0 ("Ninguna") is stored as an empty string. cargarDatosAuto_Editar maps an
		// empty value back to position 0.
		autoPlaceholder.setAseguradora(posicion > 0 ? aseguradoras.get(posicion) : "");
		autoPlaceholder.setPoliza(etPoliza.getText().toString().trim());
		autoPlaceholder.setPolizaTitular(etTitular.getText().toString().trim());
	}

	private void nextAuto3() {
		guardarCampos();
		// Disabling Guardar blocks a second save while AutoConvenience works; nothing in this
		// class enables it again.
		btnGuardar.setEnabled(false);
		if(autoPlaceholder.getmEditar() == 1){
			AutoConvenience.updateAutoWithPlaceholder(autoPlaceholder, actividad, this);
		} else {
			AutoConvenience.createAutoWithPlaceholder(autoPlaceholder, actividad, this);
		}
	}

	/** Llega en el hilo de fondo de AutoConvenience. */
	@Override
	public void autoUpdateCallback() {
		// The callback switches to the UI thread, because finishing, starting activities and
		// executing an AsyncTask have to run there.
		actividad.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(autoPlaceholder.getmEditar() == 1){
					actividad.finish();
					Intent intent = new Intent(actividad, UIAutos.class);
					// CLEAR_TOP brings back an existing UIAutos and removes the activities above
					// it. It receives the "verifica.showInfo" action along with the plate.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setAction("verifica.showInfo");
					intent.putExtra("placa", autoPlaceholder.getPlaca());
					actividad.startActivity(intent);
				} else {
					Auto auto = null;
					try {
						// A newly created car is read back by plate, taking the first match. If
						// the query throws, auto stays null and null is what AtInsertadorAuto
						// receives.
						auto = OpenHelperManager.getHelper(actividad, DatabaseHelper.class).getAutoRuntimeDao()
								.queryBuilder().where().eq("placa", autoPlaceholder.getPlaca()).queryForFirst();
					} catch (Exception e) {
						Log.d("dbError", String.valueOf(e.getMessage()));
					}
					new AtInsertadorAuto(actividad).execute(auto);
				}
			}
		});
	}

	@Override
	public void autoDeletedCallback() {

	}

	private View.OnClickListener oclGuardar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nextAuto3();
		}
	};

	private View.OnClickListener oclVigencia = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The picker opens on the stored date when one is set, and otherwise on today.
			Calendar c = new GregorianCalendar();
			if(autoPlaceholder.getFechaVigenciaSeguro() != null && autoPlaceholder.getFechaVigenciaSeguro().getTime() > 0){
				c.setTime(autoPlaceholder.getFechaVigenciaSeguro());
			}
			new DatePickerDialog(context, dslVigencia, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		}
	};

	private DatePickerDialog.OnDateSetListener dslVigencia = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
			// The picker's month is zero-based, as GregorianCalendar expects. The stored time is
			// midnight in the default time zone.
			autoPlaceholder.setFechaVigenciaSeguro(new GregorianCalendar(year, month, dayOfMonth).getTime());
			tvVigencia.setText(new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault()).format(autoPlaceholder.getFechaVigenciaSeguro()));
		}
	};

	/**
	 * Builds a full-width divider whose height is given in dp and converted to pixels.
	 */
	private View getCustomDivisor(int alto, int color){
		View divisor = new View(context);
		divisor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(alto, context)));
		divisor.setBackgroundColor(getResources().getColor(color));
		return divisor;
	}

	private EditText getCustomEditText(String hint){
		EditText editText = new EditText(context);
		editText.setHint(hint);
		editText.setSingleLine();
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		editText.setTypeface(fontRegular);
		editText.setTextColor(getResources().getColor(R.color.text_detalle));
		editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_holo_dark));
		return editText;
	}

	/** Celda de 48 dp: título a la izquierda y el control a la derecha. */
	private LinearLayout getCustomCelda(String titulo, View control){
		LinearLayout celda = new LinearLayout(context);
		celda.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(48, context)));
		celda.setOrientation(LinearLayout.HORIZONTAL);
		TextView tvTitulo = new TextView(context);
		tvTitulo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tvTitulo.setText(titulo);
		tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitulo.setTypeface(fontRegular);
		tvTitulo.setTextColor(getResources().getColor(R.color.text_titulo));
		tvTitulo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// Zero width with weight 1 lets the control fill the space left after the title, 10 dp
		// away from it.
		LinearLayout.LayoutParams controlParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
		controlParams.weight = 1;
		controlParams.leftMargin = (int) Screen.convertDpToPixel(10, context);
		control.setLayoutParams(controlParams);
		celda.addView(tvTitulo);
		celda.addView(control);
		return celda;
	}
}
