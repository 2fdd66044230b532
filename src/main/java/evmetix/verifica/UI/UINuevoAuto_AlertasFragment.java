/*
 * Builds a form, mostly in code, for a car's circulation card: a "Permanente" checkbox, a tappable
 * "Vigencia" row that expands a day/month/year wheel picker, and a bottom button. The car being
 * edited travels as a parcelable in autoPlaceholder. It is read from saved state or arguments in
 * onCreate, filled in by the checkbox and the wheels, and written back in onSaveInstanceState.
 * onCreateView needs the fonts, context and placeholder that onCreate sets, and it calls
 * cargarDatosAuto_Editar only after the picker exists. The button either saves through
 * AutoConvenience behind a wait dialog, then autoUpdateCallback, or hands the placeholder to the
 * next screen.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import evmetix.verifica.Customs.MonthWheelAdapter;
import evmetix.verifica.Customs.NumericWheelAdapter;
import evmetix.verifica.Customs.OnWheelChangedListener;
import evmetix.verifica.Customs.WheelView;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.UIUtileria;

/**
 * Implements AutoConvenience.AutoTaskInterface so it can pass itself to
 * AutoConvenience.updateAutoWithPlaceholder in nextAuto2 and get autoUpdateCallback when the save
 * finishes.
 */
public class UINuevoAuto_AlertasFragment extends Fragment implements AutoConvenience.AutoTaskInterface {
	
	/**
	 * Set from getActivity() in onCreate. Every view-building helper uses it, so no view can be
	 * built before onCreate has run.
	 */
	private Context context;
	/**
	 * Kept from onAttach. The wait dialog and autoUpdateCallback use it instead of getActivity().
	 */
	private Activity actividad;
	private Typeface fontRegular;
	private Typeface fontBold;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Taken from the layout inflater system service in onCreate. It inflates the button table and
	 * the content table, both with a null root.
	 */
	private LayoutInflater mInflater;
	
	private TableLayout tlView;
	private LinearLayout mView;
	private RelativeLayout rlFrame;
	private RelativeLayout rlContentFoto;
    private LinearLayout llContentAuto;
	/**
	 * Header image filling rlContentFoto with FIT_XY. vSubrayado is a 4 dp strip pinned to the
	 * bottom edge of that header.
	 */
	private ImageView ivFoto = null;
	private View vSubrayado = null;
	
	private ScrollView sView;
	private TableLayout tlbtnView;
	private Button btnNuevoAutoseguro;

	/**
	 * Wraps the Vigencia row and its divider so togglePermanente can grow or shrink both as one
	 * block.
	 */
	private LinearLayout llVigencia;
	/**
	 * The value TextView of the Vigencia row, found by id 42. Its text is the visible date, and it
	 * is empty until a date is chosen or loaded.
	 */
	private TextView tvVigencia;
	private LinearLayout llPickerVigencia;
	private WheelView wvDiaVigencia;
	private WheelView wvMesVigencia;
	private WheelView wvAnioVigencia;

	private CheckBox cbPermanente;

    /**
     * Built only while this is null, so openProgressBar creates and shows it at most once.
     * closeProgressBar dismisses it but never sets it back to null.
     */
    private Dialog dialogoActualizar;
    /**
     * Single shared state of the screen. The checkbox, the wheels and the save or next step all
     * read or write this one object.
     */
    private AutoPlaceholder autoPlaceholder;
	
	/**
	 * Length in milliseconds of every expand and collapse animation in this class.
	 */
	private static final int ANIMATION_DURATION = 200;
	/**
	 * Static and non-final. Both bounds are overwritten each time the picker is built, and START
	 * is the year at wheel index 0. For example, with START = S, index 3 means year S+3.
	 */
	private static int START_YEAR_VIGENCIA_TARJETA_CIRCULACION = 2009;
	private static int END_YEAR_VIGENCIA_TARJETA_CIRCULACION = 2016;

	/**
	 * One-based month numbers as strings: 31-day months here and 30-day months in months_little.
	 * Month 2 is in neither list, so the month listener falls through to the leap-year check for
	 * it.
	 */
	String months_big[] = {"1", "3", "5", "7", "8", "10", "12"};
	String months_little[] = {"4", "6", "9", "11"};
	/**
	 * Fixed-size list views over the arrays, used only for contains() lookups with String.valueOf
	 * of a 1-based month.
	 */
	final List<String> list_big    = Arrays.asList(months_big);    
	final List<String> list_little = Arrays.asList(months_little); 
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actividad = activity;
	}
	
	/**
	 * Restores the placeholder from saved state when there is one, so edits survive recreation.
	 * Otherwise it reads it from the arguments. On first creation getArguments() must be non-null,
	 * since it is dereferenced directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getActivity();
		fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
		fontBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same "parcelableObject" key is used in onSaveInstanceState, in the arguments and in
		// the Intent passed on in nextAuto2.
		if(savedInstanceState != null){
			autoPlaceholder = savedInstanceState.getParcelable("parcelableObject");
		} else {
			Bundle extras = getArguments();
			autoPlaceholder = extras.getParcelable("parcelableObject");
		}
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are never called, and the
		// home arrow would not finish the activity.
		setHasOptionsMenu(true);
	}
	
	/**
	 * Builds the tree rlFrame → (sView → tlView → mView → [photo header, llContentAuto]) plus the
	 * button table pinned to the bottom. It then sets the action bar and loads existing data.
	 * Loading has to come last because it moves wheels and checks the checkbox.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layoutParams field is replaced again before mView is built, so each container gets
		// its own params object.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rlFrame = new RelativeLayout(context);
		rlFrame.setLayoutParams(layoutParams);
    	
		tlbtnView = (TableLayout)mInflater.inflate(R.layout.uinuevoauto_boton, null);
    	LinearLayout.LayoutParams layoutParams_tlbtnView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	RelativeLayout.LayoutParams rLayoutParams_tlbtnView = new RelativeLayout.LayoutParams(layoutParams_tlbtnView);
    	rLayoutParams_tlbtnView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    	tlbtnView.setLayoutParams(rLayoutParams_tlbtnView);
		
		btnNuevoAutoseguro = new Button(context);
		btnNuevoAutoseguro.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_contextualdm));
		btnNuevoAutoseguro.setHeight((int)Screen.convertDpToPixel(48, context));
		// getmEditar() == 2 is the same test nextAuto2 uses to save directly, so "Guardar" appears
		// exactly when the button saves. Any other value shows "Continuar" and moves on to the
		// next screen.
		if(autoPlaceholder.getmEditar() == 2) {
			btnNuevoAutoseguro.setText("Guardar");
		} else {
			btnNuevoAutoseguro.setText("Continuar");
		}
		btnNuevoAutoseguro.setTextColor(Color.WHITE);
    	btnNuevoAutoseguro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		btnNuevoAutoseguro.setTypeface(fontBold);
		btnNuevoAutoseguro.setOnClickListener(oclBtnNAS);
		TableRow tr = new TableRow(context);
		tr.addView(btnNuevoAutoseguro);
    	tlbtnView.addView(tr);
    	
    	sView = new ScrollView(context);
		LinearLayout.LayoutParams layoutParams_sView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	RelativeLayout.LayoutParams rLayoutParams_sView = new RelativeLayout.LayoutParams(layoutParams_sView);
    	// The scroll view stretches from the top of the parent down to the button table, so the
    	// button stays visible while the form scrolls.
    	rLayoutParams_sView.addRule(RelativeLayout.ABOVE, tlbtnView.getId());
    	rLayoutParams_sView.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	sView.setLayoutParams(rLayoutParams_sView);
    	sView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
    	sView.setFocusable(true);
    	sView.setFocusableInTouchMode(true);
    	sView.setScrollContainer(true);

		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	mView = new LinearLayout(context);
    	mView.setLayoutParams(layoutParams);
    	mView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
    	mView.setOrientation(LinearLayout.VERTICAL);
    	mView.setFocusable(true);
    	mView.setFocusableInTouchMode(true);

		ViewGroup.LayoutParams layoutParams_fotoContent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(145, context));
    	rlContentFoto = new RelativeLayout(context);
    	rlContentFoto.setLayoutParams(layoutParams_fotoContent);
    	rlContentFoto.setBackgroundColor(getResources().getColor(R.color.background_vistas));
    	rlContentFoto.setFocusable(true);
    	rlContentFoto.setFocusableInTouchMode(true);

		ViewGroup.LayoutParams layoutParams_ivFoto = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ivFoto = new ImageView(context);
		ivFoto.setLayoutParams(layoutParams_ivFoto);
    	ivFoto.setBackgroundColor(getResources().getColor(R.color.background_ivFoto));
    	ivFoto.setAdjustViewBounds(true);
    	ivFoto.setScaleType(ScaleType.FIT_XY);
		RelativeLayout.LayoutParams subrrayadoParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int)Screen.convertDpToPixel(4, context));
		subrrayadoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		vSubrayado = new View(context);
		vSubrayado.setLayoutParams(subrrayadoParams);
		vSubrayado.setBackgroundColor(getResources().getColor(R.color.background_vSubrayado));
		rlContentFoto.addView(ivFoto);
		rlContentFoto.addView(vSubrayado);

		LinearLayout.LayoutParams llParams_llContentAuto = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// 16 dp margins on the left, right and bottom, with none on top; the section title
		// supplies its own 16 dp top margin.
		llParams_llContentAuto.setMargins(
				(int)Screen.convertDpToPixel(16, context), 0,
				(int)Screen.convertDpToPixel(16, context),
				(int)Screen.convertDpToPixel(16, context));
		llContentAuto = new LinearLayout(context);
		llContentAuto.setLayoutParams(llParams_llContentAuto);
		llContentAuto.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		llContentAuto.setOrientation(LinearLayout.VERTICAL);
		llContentAuto.setFocusable(true);
		llContentAuto.setFocusableInTouchMode(true);

		TextView tituloTarjeta = getCustomTituloSeccion("TARJETA DE CIRCULACIÓN");
		View divisorSeccion = getCustomDivisorSeccion();

		// The id 900 given here is the only handle used to find the checkbox back inside the
		// returned row.
		LinearLayout cbPermanenteContent = getCustomCheckBox("Permanente", 900);
		cbPermanente = (CheckBox) cbPermanenteContent.findViewById(900);
		// The listener is attached before cargarDatosAuto_Editar calls setChecked. A stored
		// permanent card therefore fires togglePermanente(true) and collapses the Vigencia row at
		// load.
		cbPermanente.setOnCheckedChangeListener(occlTogglePermanente);
		View divisor1 = getCustomDivisor();

		llVigencia = new LinearLayout(context);
		llVigencia.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llVigencia.setOrientation(LinearLayout.VERTICAL);
		// Id 42 is the hint TextView that getCustomTextView creates. Tapping anywhere in the row
		// opens or closes the picker.
		LinearLayout llVigenciaContent = getCustomTextView("Vigencia", "No Disponible");
		llVigenciaContent.setOnClickListener(oclToggleVigencia);
		tvVigencia = (TextView) llVigenciaContent.findViewById(42);
		View divisor = getCustomDivisor();
		llVigencia.addView(llVigenciaContent);
		llVigencia.addView(divisor);

		// The picker starts GONE. Its full height is measured the first time it opens, in
		// openPickerVigencia.
		llPickerVigencia = getCustomPickerVigenciaTarjetaCirculacion();
		llPickerVigencia.setVisibility(View.GONE);

		TextView infoOpcional = getCustomFooter("Información opcional");

		llContentAuto.addView(tituloTarjeta);
		llContentAuto.addView(divisorSeccion);
		llContentAuto.addView(cbPermanenteContent);
		llContentAuto.addView(divisor1);
		llContentAuto.addView(llVigencia);
		llContentAuto.addView(llPickerVigencia);
		llContentAuto.addView(infoOpcional);


    	// The inflated table holds the whole form, and the scroll view wraps it as its single
    	// child.
    	tlView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_fragment, null);
		mView.addView(rlContentFoto);
		mView.addView(llContentAuto);
    	tlView.addView(mView);
    	sView.addView(tlView);
    	rlFrame.addView(sView);
    	rlFrame.addView(tlbtnView);

		setActionBar();

		// Runs after every view exists. It needs cbPermanente, the three wheels, tvVigencia and
		// the START year computed while building the picker.
		cargarDatosAuto_Editar();

		return rlFrame;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public void onResume() {
		super.onResume();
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Stores the placeholder under the key onCreate reads back, so any date or checkbox state
	 * already copied into it is restored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("parcelableObject", autoPlaceholder);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Bold 14 sp section header with a 16 dp top margin, used once for the card section.
	 */
	private TextView getCustomTituloSeccion(String titulo){
		TextView tituloView = new TextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = (int)Screen.convertDpToPixel(16, context);
		tituloView.setLayoutParams(layoutParams);
		tituloView.setText(titulo);
		tituloView.setTypeface(fontBold);
		tituloView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tituloView.setTextColor(getResources().getColor(R.color.text_titulo_seccion));
		return tituloView;
	}

	/**
	 * 1 dp full-width line. The 48 dp row plus this 1 dp line is the 49 dp height that
	 * togglePermanente animates.
	 */
	private View getCustomDivisor(){
		View divisor = new View(context);
		divisor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(1, context)));
		divisor.setBackgroundColor(getResources().getColor(R.color.divisor));
		return divisor;
	}

	private View getCustomDivisorSeccion(){
		View divisor = new View(context);
		divisor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(2, context)));
		divisor.setBackgroundColor(getResources().getColor(R.color.background_vSubrayado));
		return divisor;
	}

	/**
	 * Builds a 48 dp horizontal row: title, a spacer with weight 1 that pushes the 48×48 dp
	 * checkbox to the right edge, and the checkbox. Ids 60 and 61 are fixed on every call, and
	 * only the caller's idCheckbox is used to look anything up.
	 */
	private LinearLayout getCustomCheckBox(String textViewTitulo, int idCheckbox){
		LinearLayout llChk_btn = new LinearLayout(context);
		llChk_btn.setId(60);
		llChk_btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(48, context)));
		llChk_btn.setOrientation(LinearLayout.HORIZONTAL);

		TextView titulo = new TextView(context);
		titulo.setId(61);
		LinearLayout.LayoutParams layoutParamsTitulo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParamsTitulo.rightMargin = (int)Screen.convertDpToPixel(10, context);
		titulo.setLayoutParams(layoutParamsTitulo);
		titulo.setText(textViewTitulo);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titulo.setTypeface(fontRegular);
		titulo.setTextColor(getResources().getColor(R.color.text_titulo));
		titulo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		View spacio = new View(context);
		LinearLayout.LayoutParams layoutParamsSpacio = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParamsSpacio.weight = 1.0f;
		spacio.setLayoutParams(layoutParamsSpacio);

		CheckBox checkBox = new CheckBox(context);
		checkBox.setId(idCheckbox);
		checkBox.setLayoutParams(new LinearLayout.LayoutParams((int)Screen.convertDpToPixel(48, context), (int)Screen.convertDpToPixel(48, context)));
		checkBox.setButtonDrawable(getResources().getDrawable(R.drawable.btn_check_holo_dark));

		llChk_btn.addView(titulo);
		llChk_btn.addView(spacio);
		llChk_btn.addView(checkBox);

		return llChk_btn;
	}

	/**
	 * Builds a 48 dp tappable row: title on the left and a right-aligned value TextView (id 42)
	 * that shows textHint while its text is empty. The value is kept between 100 and 200 dp wide.
	 * Ids 40 to 42 are fixed, so a second row made here would reuse them.
	 */
	private LinearLayout getCustomTextView(String textViewTitulo, String textHint){
		LinearLayout llTextView = new LinearLayout(context);
		llTextView.setId(40);
		llTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(48, context)));
		llTextView.setOrientation(LinearLayout.HORIZONTAL);
		llTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_celda));

		TextView titulo = new TextView(context);
		titulo.setId(41);
		LinearLayout.LayoutParams layoutParamsTitulo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParamsTitulo.rightMargin = (int)Screen.convertDpToPixel(10, context);
		titulo.setLayoutParams(layoutParamsTitulo);
		titulo.setText(textViewTitulo);
		titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titulo.setTypeface(fontRegular);
		titulo.setTextColor(getResources().getColor(R.color.text_titulo));
		titulo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

		View spacio = new View(context);
		LinearLayout.LayoutParams layoutParamsSpacio = new LinearLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParamsSpacio.weight = 1.0f;
		spacio.setLayoutParams(layoutParamsSpacio);

		TextView hint = new TextView(context);
		hint.setId(42);
		LinearLayout.LayoutParams layoutParamsHint = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParamsHint.setMargins(0, 0, (int)Screen.convertDpToPixel(5, context),0);
		hint.setLayoutParams(layoutParamsHint);
		hint.setHint(textHint);
		hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		hint.setTypeface(fontRegular);
		hint.setTextColor(getResources().getColor(R.color.text_detalle));
		hint.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		hint.setMinWidth((int)Screen.convertDpToPixel(100, context));
		hint.setMaxWidth((int)Screen.convertDpToPixel(200, context));

		llTextView.addView(titulo);
		llTextView.addView(spacio);
		llTextView.addView(hint);

		return llTextView;
	}

	/**
	 * White centred text, up to two lines in a 60 dp strip, placed under the card section.
	 */
	private TextView getCustomFooter(String footer){
		TextView textView = new TextView(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(60, context)));
		textView.setGravity(Gravity.CENTER);
		textView.setMaxLines(2);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(fontRegular);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setText(footer);
		return textView;
	}

	/**
	 * Builds the collapsible picker: three WheelViews side by side over a divider. Each wheel
	 * keeps vertical drags from the enclosing ScrollView. The year range is worked out here from
	 * the years list and stored in the static START and END bounds.
	 */
	private LinearLayout getCustomPickerVigenciaTarjetaCirculacion(){
		LinearLayout pickerContent = new LinearLayout(context);
		pickerContent.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pickerContent.setOrientation(LinearLayout.VERTICAL);
		pickerContent.setId(100);

		LinearLayout pickerLayout = new LinearLayout(context);
		pickerLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		int padding = (int) (Screen.convertPixelsToDp(10, context));
		pickerLayout.setPadding(padding, padding, padding, padding);
		pickerLayout.setGravity(Gravity.CENTER);
		pickerLayout.setOrientation(LinearLayout.HORIZONTAL);
		pickerLayout.setBackgroundResource(R.drawable.wheel_bg);

		// The width after 16 dp is split into four units: day 1, month 2, year 1. Example: a 1080
		// px screen at density 3 gives (1080 − 48) / 4 = 258 px, so day 258, month 516 and year
		// 258.
		int widthUnit = (Screen.getWidthScreen(getActivity()) - (int)Screen.convertDpToPixel(16, context)) / 4;

		wvDiaVigencia = new WheelView(context);
		LinearLayout.LayoutParams layoutParamsWheelDias = new LinearLayout.LayoutParams(widthUnit, LinearLayout.LayoutParams.WRAP_CONTENT);
		wvDiaVigencia.setLayoutParams(layoutParamsWheelDias);
		wvDiaVigencia.TEXT_SIZE = dipToPixels(context.getResources(), 16);
		// Starts with 31 days. The month and year listeners swap in 28, 29, 30 or 31 later, and
		// index i always means day i+1.
		wvDiaVigencia.setAdapter(new NumericWheelAdapter(1, 31));
		wvDiaVigencia.addChangingListener(wheelListener_diaVigencia);
		wvDiaVigencia.setCurrentItem(0);
		// Asking the parent not to intercept keeps the ScrollView from taking the drag. Returning
		// false lets the wheel still handle the touch.
		wvDiaVigencia.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		wvDiaVigencia.setId(101);

		wvMesVigencia = new WheelView(context);
		LinearLayout.LayoutParams layoutParamsWheelMes = new LinearLayout.LayoutParams(widthUnit*2, LinearLayout.LayoutParams.WRAP_CONTENT);
		wvMesVigencia.setLayoutParams(layoutParamsWheelMes);
		wvMesVigencia.TEXT_SIZE = dipToPixels(context.getResources(), 16);
		// Month index 0 to 11 matches Calendar's zero-based MONTH, which
		// updateFechaVigenciaTarjeta and cargarDatosAuto_Editar both rely on.
		wvMesVigencia.setAdapter(new MonthWheelAdapter(1, 12));
		wvMesVigencia.addChangingListener(wheelListener_mesVigencia);
		wvMesVigencia.setCurrentItem(0);
		wvMesVigencia.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		wvMesVigencia.setId(102);

		ArrayAdapter<Integer> adapterAnios = new ArrayAdapter<Integer>(context, R.layout.spinner_item_oscuro);
		// START is the last item and END the first item plus 10. Example: 25 items with Y first
		// and Y−24 last give a wheel from Y−24 to Y+10, and index 23 is Y−1. An empty list makes
		// getItem(-1) throw.
		UIUtileria.llenarListaAniosPresente(adapterAnios);

		int cantidadDeAnios = adapterAnios.getCount();
		START_YEAR_VIGENCIA_TARJETA_CIRCULACION = adapterAnios.getItem(cantidadDeAnios-1);
		END_YEAR_VIGENCIA_TARJETA_CIRCULACION = adapterAnios.getItem(0)+10;

		wvAnioVigencia = new WheelView(context);
		LinearLayout.LayoutParams layoutParamsWheel = new LinearLayout.LayoutParams(widthUnit, LinearLayout.LayoutParams.WRAP_CONTENT);
		wvAnioVigencia.setLayoutParams(layoutParamsWheel);
		wvAnioVigencia.TEXT_SIZE = dipToPixels(context.getResources(), 16);
		wvAnioVigencia.setAdapter(new NumericWheelAdapter(START_YEAR_VIGENCIA_TARJETA_CIRCULACION, END_YEAR_VIGENCIA_TARJETA_CIRCULACION));
		wvAnioVigencia.addChangingListener(wheelListener_anioVigencia);
		// Starts on the second-to-last position of the years list, counted from START.
		wvAnioVigencia.setCurrentItem(cantidadDeAnios - 2);
		wvAnioVigencia.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		wvAnioVigencia.setId(103);

		pickerLayout.addView(wvDiaVigencia);
		pickerLayout.addView(wvMesVigencia);
		pickerLayout.addView(wvAnioVigencia);

		View divisor1 = getCustomDivisor();

		pickerContent.addView(pickerLayout);
		pickerContent.addView(divisor1);

		return pickerContent;
	}

	//MENU
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates a menu resource, so the only handled item is the home arrow below.
		inflater.inflate(R.menu.menu_vacio, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			// The home arrow closes the whole activity and plays the exit animation instead of
			// popping a fragment.
			case android.R.id.home:
				getActivity().finish();
				getActivity().overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

    /**
     * Posted through actividad.runOnUiThread so it can be called from any thread. It shows a
     * title-less, non-cancelable wait dialog only while dialogoActualizar is still null.
     */
    private void openProgressBar(){
        actividad.runOnUiThread( new Runnable() {
            public void run() {
                if(dialogoActualizar==null){
                    dialogoActualizar = new Dialog(actividad);
                    dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogoActualizar.setCancelable(false);
                    dialogoActualizar.setContentView(R.layout.dialogo_espera_texto);
                    dialogoActualizar.show();
                }
            }});
    }

    /**
     * Skips everything when actividad is null. Otherwise it dismisses the dialog on the UI thread
     * if one was ever created.
     */
    private void closeProgressBar(){
        if(actividad!=null){
            actividad.runOnUiThread( new Runnable() {
                public void run() {
                    if(dialogoActualizar!=null){
                        dialogoActualizar.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Called when the save finishes: closes the wait dialog and reopens the car list at the
     * existing instance through CLEAR_TOP, passing the plate so that car can be shown. It uses
     * actividad, as this instance may have been detached (device turned) while the save ran.
     */
    @Override
    public void autoUpdateCallback() {
        closeProgressBar();
        actividad.finish();
        Intent intent = new Intent(actividad, UIAutos.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("verifica.showInfo");
        intent.putExtra("placa", autoPlaceholder.getPlaca());
        actividad.startActivity(intent);
    }

    @Override
    public void autoDeletedCallback() {

    }

    //Listeners y metodos para el TextView de Vigencia de la Tarjeta de Circulacion
    private boolean chooseFechaVigencia = false;

	/**
	 * Expects a 1-based day and a 0-based month, as Calendar uses. The time of day comes from the
	 * moment of the call. Example: (15, 2, Y) gives the 15th of March of Y, shown with the month
	 * name in the default locale, and that Date is stored in the placeholder.
	 */
	private void updateFechaVigenciaTarjeta(int day, int month, int year) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(year, month, day);

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault());
		tvVigencia.setText(sdf.format(gc.getTime()));
		autoPlaceholder.setFechaVigenciaTarjeta(gc.getTime());
	}

	/**
	 * The host must be an AppCompatActivity with a support action bar. getmEditar() picks the
	 * title: 1 edits the car, 2 edits the card, anything else is a new car.
	 */
	private void setActionBar() {
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

		if (autoPlaceholder.getmEditar() == 1) {
			actionBar.setTitle("Editar Auto");
		} else if (autoPlaceholder.getmEditar() == 2) {
			actionBar.setTitle("Editar T. de Circulación");
		} else {
			actionBar.setTitle("Nuevo Auto");
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	//FUNCIONES AUXILIARES
	private int dipToPixels(Resources resources, int dip) {
		final float SCALE = resources.getDisplayMetrics().density;
		return (int) (dip * SCALE + 0.5f);
	}

	// LISTENER PARA LA ANIMACION DEL PICKER DE VIGENCIA
	private void togglePickerVigencia() {
		if(llPickerVigencia.getVisibility() != View.VISIBLE){
			openPickerVigencia();
		} else {
			closePickerVigencia();
		}
	}

	/**
	 * Runs only for a non-null date after the epoch. The day, month and year wheels move to the
	 * stored date: day index = day − 1, month index = Calendar.MONTH, year index = year − START.
	 * Example: the 10th of June of S+2 gives indices 9, 5 and 2.
	 */
	private void cargarDatosAuto_Editar() {
		cbPermanente.setChecked(autoPlaceholder.getTarjetaPermanente());
		if (autoPlaceholder.getFechaVigenciaTarjeta() != null && autoPlaceholder.getFechaVigenciaTarjeta().getTime() > 0) {
			Date fecha = autoPlaceholder.getFechaVigenciaTarjeta();

			Calendar c = Calendar.getInstance();
			c.setTime(fecha);

			wvDiaVigencia.setCurrentItem((c.get(Calendar.DATE) - 1));
			wvMesVigencia.setCurrentItem(c.get(Calendar.MONTH));
			int positionAnio = c.get(Calendar.YEAR) - START_YEAR_VIGENCIA_TARJETA_CIRCULACION;
			wvAnioVigencia.setCurrentItem(positionAnio);

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault());
			tvVigencia.setText(sdf.format(fecha));
		}
	}

	/**
	 * Copies the checkbox into the placeholder first so both branches carry it; the date is
	 * already there from the wheels. In mode 2 the save runs with this fragment as the callback,
	 * and otherwise the placeholder goes to UISeguro_NuevoAuto under the same key.
	 */
	private void nextAuto2(){
		autoPlaceholder.setTarjetaPermanente(cbPermanente.isChecked());

		if (autoPlaceholder.getmEditar() == 2) {
            openProgressBar();
			AutoConvenience.updateAutoWithPlaceholder(autoPlaceholder, actividad, this);
		} else {
			Intent intent = new Intent(getActivity(), UISeguro_NuevoAuto.class);
			intent.putExtra("parcelableObject", autoPlaceholder);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
		}
	}

	/**
	 * Makes the picker visible and grows its height from 0 to heightPickerVigencia over
	 * ANIMATION_DURATION. Example: a measured 600 px is 300 px at interpolatedTime 0.5. After the
	 * animation the scroll view jumps to y = 130 px.
	 */
	private void openPickerVigencia() {
		AnimationListener animationListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// A value of 0 means not yet measured. The height is captured once and reused for
				// every later open and close.
				if(heightPickerVigencia == 0) {
					heightPickerVigencia = llPickerVigencia.getMeasuredHeight();
				}
				if(!chooseFechaVigencia){
					chooseFechaVigencia = true;
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) {
				sView.post(new Runnable() {
					@Override
					public void run() {
						sView.scrollTo(0, 130);
					}
				});
			}
		};

		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				llPickerVigencia.getLayoutParams().height = (int)(heightPickerVigencia * interpolatedTime);
				llPickerVigencia.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		animation.setDuration(ANIMATION_DURATION);
		animation.setAnimationListener(animationListener);
		llPickerVigencia.setVisibility(View.VISIBLE);
		llPickerVigencia.startAnimation(animation);
	}

	/**
	 * Does nothing unless the picker is VISIBLE. It shrinks the height from heightPickerVigencia
	 * to 0 and only then sets GONE, leaving the layout height at 0 until the next open regrows it.
	 */
	private void closePickerVigencia() {
		if(llPickerVigencia.getVisibility() == View.VISIBLE){
			AnimationListener animationListener = new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					// If no date is shown when closing, the current wheel positions are written.
					// Example: indices 0, 0, 5 store the 1st of January of START+5, so opening and
					// closing without spinning still records a date.
					if(tvVigencia.getText().toString().trim().length() == 0) {
						int dia = wvDiaVigencia.getCurrentItem() + 1;
						int mes = wvMesVigencia.getCurrentItem();
						int anio = wvAnioVigencia.getCurrentItem() + START_YEAR_VIGENCIA_TARJETA_CIRCULACION;
						updateFechaVigenciaTarjeta(dia, mes, anio);
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					llPickerVigencia.setVisibility(View.GONE);
				}
			};

			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					llPickerVigencia.getLayoutParams().height = heightPickerVigencia - (int)(heightPickerVigencia * interpolatedTime);
					llPickerVigencia.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			animation.setDuration(ANIMATION_DURATION);
			animation.setAnimationListener(animationListener);

			llPickerVigencia.startAnimation(animation);
		}
	}

	//LISTENERS Y METODOS PARA PERMANENTE Y MANUAL
	private void togglePermanente(boolean isChecked){
		if(!isChecked) {
			AnimationListener animationListener = new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					llVigencia.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {}
			};

			final int fullHeight = (int)Screen.convertDpToPixel(48, context) + (int)Screen.convertDpToPixel(1, context);
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					llVigencia.getLayoutParams().height = (int)(fullHeight * interpolatedTime);
					llVigencia.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			animation.setDuration(ANIMATION_DURATION);
			animation.setAnimationListener(animationListener);
			llVigencia.startAnimation(animation);
		} else {
			AnimationListener animationListener = new AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					if (llPickerVigencia.getVisibility() == View.VISIBLE) {
						llPickerVigencia.setVisibility(View.GONE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {}

				@Override
				public void onAnimationEnd(Animation arg0) {
					llVigencia.setVisibility(View.GONE);
					// With the text empty, the next closePickerVigencia writes the wheel date
					// again instead of keeping the old display.
					tvVigencia.setText("");
				}
			};

			final int fullHeight = (int)Screen.convertDpToPixel(48, context) + (int)Screen.convertDpToPixel(1, context);
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					llVigencia.getLayoutParams().height = fullHeight - (int)(fullHeight * interpolatedTime);
					llVigencia.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			animation.setDuration(ANIMATION_DURATION);
			animation.setAnimationListener(animationListener);
			llVigencia.startAnimation(animation);
		}
	}

	/**
	 * Full picker height in pixels, 0 until openPickerVigencia first measures it.
	 */
	private int heightPickerVigencia = 0;

	/**
	 * newValue is a day index, so +1 gives the day. Month and year come from the other wheels as
	 * they stand.
	 */
	private OnWheelChangedListener wheelListener_diaVigencia = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if(chooseFechaVigencia){
				int mes = wvMesVigencia.getCurrentItem();
				int anio = wvAnioVigencia.getCurrentItem() + START_YEAR_VIGENCIA_TARJETA_CIRCULACION;
				updateFechaVigenciaTarjeta(newValue + 1, mes, anio);
			}
		}
	};

	/**
	 * Rebuilds the day list for the chosen month. 31- and 30-day months come from the lists, and
	 * month 2 gets 29 or 28 by the Gregorian leap rule: divisible by 4 but not by 100, or
	 * divisible by 400. The old day is clamped. Example: day 31 (index 30) switched to April gives
	 * 30 items, so index 29, day 30.
	 */
	private OnWheelChangedListener wheelListener_mesVigencia = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			newValue = newValue+1;
			//Actualiza los dias si escogieron un mes de 30 o de 31 dias
			int oldDia = wvDiaVigencia.getCurrentItem();
			if(list_big.contains(String.valueOf(newValue))){
				wvDiaVigencia.setAdapter(new NumericWheelAdapter(1, 31));
			} else if(list_little.contains(String.valueOf(newValue))){
				wvDiaVigencia.setAdapter(new NumericWheelAdapter(1, 30));
			} else {
				int anio = wvAnioVigencia.getCurrentItem() + START_YEAR_VIGENCIA_TARJETA_CIRCULACION;
				if ((anio % 4 == 0 && anio % 100 != 0) || anio % 400 == 0) { // isLeapYear
					wvDiaVigencia.setAdapter(new NumericWheelAdapter(1, 29));
				} else {
					wvDiaVigencia.setAdapter(new NumericWheelAdapter(1, 28));
				}
			}
			if(oldDia+1 > wvDiaVigencia.getAdapter().getItemsCount()) {
				oldDia = wvDiaVigencia.getAdapter().getItemsCount()-1;
			}

			wvDiaVigencia.setCurrentItem(oldDia);

			if(chooseFechaVigencia){
				int dia = wvDiaVigencia.getCurrentItem();
				int anio = wvAnioVigencia.getCurrentItem() + START_YEAR_VIGENCIA_TARJETA_CIRCULACION;
				// newValue was made 1-based for the list lookup, so 1 is taken off again to pass
				// Calendar's 0-based month.
				updateFechaVigenciaTarjeta(dia + 1, newValue - 1, anio);
			}
		}
	};

	/**
	 * Only when the month index is 1 (February) does a year change rebuild the day list, since
	 * only February's length depends on the year. Example: day 29 (index 28) moved to a non-leap
	 * year gives 28 items, so index 27, day 28.
	 */
	private OnWheelChangedListener wheelListener_anioVigencia = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if(wvMesVigencia.getCurrentItem() == 1) {
				int anio = START_YEAR_VIGENCIA_TARJETA_CIRCULACION + newValue;
				int oldDia = wvDiaVigencia.getCurrentItem();
				if ((anio % 4 == 0 && anio % 100 != 0) || anio % 400 == 0) { // isLeapYear
					wvDiaVigencia.setAdapter(new NumericWheelAdapter(1, 29));
				} else {
					wvDiaVigencia.setAdapter(new NumericWheelAdapter(1, 28));
				}
				if (oldDia + 1 > wvDiaVigencia.getAdapter().getItemsCount()) {
					oldDia = wvDiaVigencia.getAdapter().getItemsCount() - 1;
				}
				wvDiaVigencia.setCurrentItem(oldDia);
			}

			if(chooseFechaVigencia) {
				int dia = wvDiaVigencia.getCurrentItem();
				int mes = wvMesVigencia.getCurrentItem();
				int anio = newValue + START_YEAR_VIGENCIA_TARJETA_CIRCULACION;
				updateFechaVigenciaTarjeta(dia + 1, mes, anio);
			}
		}
	};

	//OnClickListener y OnCheckedChangeListener para los metodos anteriores
	private OnClickListener oclToggleVigencia = new OnClickListener() {
		@Override
		public void onClick(View view) {
			togglePickerVigencia();
		}
	};

	/**
	 * Every checked-state change, including the setChecked made while loading, runs
	 * togglePermanente with the new state.
	 */
	private OnCheckedChangeListener occlTogglePermanente = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			togglePermanente(b);
		}
	};

	/**
	 * The bottom button saves or moves on, depending on getmEditar(), through nextAuto2.
	 */
	private OnClickListener oclBtnNAS = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			nextAuto2();
		}
	};
}
