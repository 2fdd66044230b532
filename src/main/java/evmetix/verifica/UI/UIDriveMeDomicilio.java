/*
 * Builds a form in code with two address blocks and fills it from the launching Intent's extras.
 * The first block has calle, the two numbers, colonia, delegacion, a state wheel, C.P. and
 * referencias; the second block is shown only when mismoDomicilio is false. A single bottom button
 * doubles as the status line. The IME next key, the back key inside a field, picker closing, the
 * toggle bar and setFormularioInit all run llenarFormulario, which walks the fields in order and
 * either writes the first missing item into the button or turns it yellow with "Enviar Datos". In
 * that ready state a tap sends one address typed "ambos", or two typed "recoleccion" and
 * "entrega", through ServerDriveMe on an AsyncTask, and on 200 hands over to UIDriveMeRequisitos;
 * the map bars instead pass the live field text to UIDriveMeMapaDomicilio and finish. A non-empty
 * bloquearDom extra disables every input and turns the button into a plain close.
 */
package evmetix.verifica.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.R;
import evmetix.verifica.Customs.OnWheelChangedListener;
import evmetix.verifica.Customs.WheelAdapter;
import evmetix.verifica.Customs.WheelView;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.ServerDriveMe;

/**
 * Activity that owns every view reference and form value below; the view fields are assigned once
 * by the get* builders during onCreate and are then read by the validation, picker and send code.
 */
public class UIDriveMeDomicilio extends BaseActivityDriveMee {

	private ScrollView sView;
	private LinearLayout mView;
	private TableLayout tlView, tlbtnView;
	private RelativeLayout llFrame;
	private LayoutInflater mInflater;
	private Context context;
	private Typeface fontRegular;
	/**
	 * Duration in milliseconds of the opening animation of the first picker; its closing animation
	 * and both animations of the second picker use ANIMATION_DURATION2.
	 */
	private static final int ANIMATION_DURATION = 200;
	private LinearLayout customPicker, llPickerEdo;
	private static final int ANIMATION_DURATION2 = 200;
	private LinearLayout customPicker2, llPickerEdo2;
	//Contenidos
	private LinearLayout llInfoContent;
	private LinearLayout llVBarraRecolec, llHBarraRecolec;
	private TextView tvTituloRecolec, tvSubtRecolec;
	private ImageView ivMapaRecolec;
	private LinearLayout llInfoVCalle, llInfoHCalle, llInfoVNum, llInfoHNum, llInfoVColonia, llInfoHColonia, llInfoVDelegacion, llInfoHDelegacion;
	private LinearLayout llInfoVCalle2, llInfoHCalle2, llInfoVNum2, llInfoHNum2, llInfoVColonia2, llInfoHColonia2, llInfoVDelegacion2, llInfoHDelegacion2;
	private TextView tvTituloCalle, tvTituloColonia, tvTituloDelegacion, tvTitulo2Num, tvTitulo1Num;
	private TextView tvTituloCalle2, tvTituloColonia2, tvTituloDelegacion2, tvTitulo2Num2, tvTitulo1Num2;
	private EditText tvValorCalle, tvValorColonia, tvValorDelegacion, tvValor2Num, tvValor1Num, tvValorReferencias;
	private EditText tvValorCalle2, tvValorColonia2, tvValorDelegacion2, tvValor2Num2, tvValor1Num2, tvValorReferencias2;
	private TextView tvTituloReferencias, tvTituloReferencias2;
	private LinearLayout llInfoVEDO_CP, llInfoHEDO_CP, llInfoVReferencias, llInfoHReferencias;
	private LinearLayout llInfoVEDO_CP2, llInfoHEDO_CP2, llInfoVReferencias2, llInfoHReferencias2;
	private TextView tvTitulo2EDO_CP, tvTitulo1EDO_CP, tvValor1EDO_CP, tvTitulo1EDO_CP2, tvTitulo2EDO_CP2, tvValor1EDO_CP2;
	private EditText tvValor2EDO_CP, tvValor2EDO_CP2;
	//MapaDomicilio
	private LinearLayout llVBarraEntrega, llHBarraEntrega;
	private TextView tvTituloEntrega;
	private ImageView ivEntrega;
	private LinearLayout llVBarraMapaEntrega, llHBarraMapaEntrega;
	private TextView tvSubtMapaEntrega;
	private ImageView ivMapaEntrega;
	//Listener Picker
	private boolean chooseEstado = false;
	/**
	 * Measured height of the first picker, cached when it first opens and reused as the target of
	 * every later open and close animation; 0 means not yet measured.
	 */
	private int heightPickerEdo = 0;
	/**
	 * Same role as chooseEstado for the second block: false until openPicker2 first runs, and
	 * wheelListener2 leaves the label alone while it is false.
	 */
	private boolean chooseEstado2 = false;
	private int heightPickerEdo2 = 0;
	//Entrega del domicilio
	private boolean mismoDomicilio = true;
	/**
	 * Send mode read by oclBotonContextual: "ambas" sends one address typed "ambos", while
	 * "separadas", set whenever mismoDomicilio turns false, sends two requests.
	 */
	private String ambas = "ambas";
	//Wheel
	private WheelView wvEdo, wvEdo2;
	private Button btnContextual;
	/**
	 * Counts passed through from the launcher and forwarded to UIDriveMeRequisitos; after a
	 * successful send, direccionesSize is replaced by 1 or 2.
	 */
	private int direccionesSize, documentosSize;
	/**
	 * Values copied from the Intent. Back and home forward them unchanged, while the map bars and
	 * the send button read the live field text instead.
	 */
	private String entrada, nombreDP, correoDP, telefonoDP, placaDP, marcaDP, submarcaDP, modeloDP, ultimo_hologramaDP, solicitudToken, mServerID,
			calle, num_ext, num_int, colonia, delegacion, estado, cod_postal, referencias, latitud, longitud,
			calle2, num_ext2, num_int2, colonia2, delegacion2, estado2, cod_postal2, referencias2, latitud2, longitud2;
	/**
	 * Empty means the form is editable. Any other value, taken from the "bloquearDom" extra,
	 * switches bloquearFormulario into read-only mode and stops back and home from starting
	 * UIDriveMeRequisitos.
	 */
	private String bloquearDom="";
	/**
	 * Values of the first block, stored by onPostExecute after a successful "recoleccion" request.
	 * A non-empty reccalle is what lets the later "entrega" success leave the screen, and both
	 * sets are then forwarded together.
	 */
	String reccalle="",recnum_ext="",recnum_int="",reccolonia="",recdelegacion="",recestado="",reccod_postal="",recreferencias="",reclatitud="",reclongitud="";
    /**
     * Whether the map screen was already opened automatically; read from the extras with false as
     * default and set in onResume just before the automatic click.
     */
    private boolean didShowMapa;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application context builds every view, toast and Intent; only the Dialog in
		// enviarDireccion is built with the activity itself.
		context = getApplicationContext();

		fontRegular = Typeface.createFromAsset(context.getAssets(),	"Roboto-Regular.ttf");

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// bundle is dereferenced without a null check, so the launching Intent must carry extras.
		final Bundle bundle = getIntent().getExtras();
		Intent intent = getIntent();
		// Only this extra is checked with hasExtra; every other key is read directly.
		if(intent.hasExtra("bloquearDom")){
			bloquearDom = getIntent().getExtras().getString("bloquearDom");
		}

		// Everything read here is held only so it can be forwarded to the next activity; nothing
		// on this screen changes entrada or the other vehicle values.
		entrada = bundle.getString("entrada");
		nombreDP = bundle.getString("nombreDP");
		correoDP = bundle.getString("correoDP");
		telefonoDP = bundle.getString("telefonoDP");
		placaDP = bundle.getString("placaDP");
		marcaDP = bundle.getString("marcaDP");
		submarcaDP = bundle.getString("submarcaDP");
		modeloDP = bundle.getString("modeloDP");
		ultimo_hologramaDP = bundle.getString("ultimo_hologramaDP");
		solicitudToken = bundle.getString("solicitudToken");
		direccionesSize = bundle.getInt("direccionesSize");
		documentosSize = bundle.getInt("documentosSize");
		mServerID = bundle.getString("mServerID");
		// Every address string except latitud and longitud must be non-null, because
		// setFormularioInit calls equals("") on each one and Bundle.getString returns null for a
		// missing key.
		calle = bundle.getString("calle");
		num_ext = bundle.getString("num_ext");
		num_int = bundle.getString("num_int");
		colonia = bundle.getString("colonia");
		delegacion = bundle.getString("delegacion");
		estado = bundle.getString("estado");
		cod_postal = bundle.getString("cod_postal");
		referencias = bundle.getString("referencias");
		latitud = bundle.getString("latitud");
		longitud = bundle.getString("longitud");
		calle2 = bundle.getString("calle2");
		num_ext2 = bundle.getString("num_ext2");
		num_int2 = bundle.getString("num_int2");
		colonia2 = bundle.getString("colonia2");
		delegacion2 = bundle.getString("delegacion2");
		estado2 = bundle.getString("estado2");
		cod_postal2 = bundle.getString("cod_postal2");
		referencias2 = bundle.getString("referencias2");
		latitud2 = bundle.getString("latitud2");
		longitud2 = bundle.getString("longitud2");
		// A missing key gives false, so a fresh launch in editable mode opens the map once from
		// onResume.
		didShowMapa = bundle.getBoolean("didShowMapa", false);

		// The root is a RelativeLayout so the button table can be pinned to the bottom and the
		// scrolling form placed above it.
		llFrame = new RelativeLayout(context);
		LayoutParams frameParams = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		llFrame.setLayoutParams(frameParams);
		llFrame.setBackgroundColor(getResources().getColor(R.color.background_vistas)); // especifico de activity

		// The button table comes from a layout resource and receives one TableRow holding
		// btnContextual.
		tlbtnView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_boton, null);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams tlbtnViewParams = new RelativeLayout.LayoutParams(btnParams);
		// Aligning the table to the parent bottom keeps the button in place while the form
		// scrolls.
		tlbtnViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tlbtnView.setLayoutParams(tlbtnViewParams);	

		TableRow rowBtn = new TableRow(context);
		rowBtn.addView(getBtnContextual());

		tlbtnView.addView(rowBtn);

		// The ScrollView wraps the whole form, and its params put it against the top of the root
		// and above the button table.
		sView = new ScrollView(context);
		LinearLayout.LayoutParams sviewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams sViewParams = new RelativeLayout.LayoutParams(sviewParams);
		sViewParams.addRule(RelativeLayout.ABOVE, tlbtnView.getId());
		sViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		sView.setLayoutParams(sViewParams);			
		sView.setBackgroundColor(getResources().getColor(R.color.background_vistas)); // especifico de activity
		sView.setFocusable(true);
		sView.setFocusableInTouchMode(true);
		sView.setScrollContainer(true);

		mView = new LinearLayout(context);
		mView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setFocusable(true);
		mView.setFocusableInTouchMode(true);

		//Llenar contenido
		llInfoContent = new LinearLayout(context);
		LayoutParams DatosContentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llInfoContent.setLayoutParams(DatosContentParams);
		llInfoContent.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		llInfoContent.setOrientation(LinearLayout.VERTICAL);

		//Barra
		llInfoContent.addView(getBarraRecolección());

		//Datos
		llInfoContent.addView(getCalleDomicilio());
		llInfoContent.addView(getNumDomicilio());
		llInfoContent.addView(getColoniaDomicilio());
		llInfoContent.addView(getDelegacionDomicilio());
		// Each picker is added right after its state/C.P. row, so its height animation opens
		// directly beneath that row; the second block repeats this order.
		llInfoContent.addView(getEDO_CPDomicilio());	
		llInfoContent.addView(getCustomPickerEDO());
		llInfoContent.addView(getReferenciasDomicilio());

		//Indicador de domicilio
		llInfoContent.addView(getBarraEntrega());
		// The map row of the second block sits between the toggle bar and its fields and is hidden
		// and shown together with them.
		llInfoContent.addView(getBarraMapaEntrega());

		//Datos
		llInfoContent.addView(getCalleDomicilio2());
		llInfoContent.addView(getNumDomicilio2());
		llInfoContent.addView(getColoniaDomicilio2());
		llInfoContent.addView(getDelegacionDomicilio2());
		llInfoContent.addView(getEDO_CPDomicilio2());	
		llInfoContent.addView(getCustomPickerEDO2());
		llInfoContent.addView(getReferenciasDomicilio2());

		mView.addView(llInfoContent); // Formulario

		// The inflated table wraps the form column before it goes into the ScrollView.
		tlView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_fragment, null);
		tlView.addView(mView);

		sView.addView(tlView);

		// The ScrollView is added before the button table, so where they overlap the button is
		// drawn on top.
		llFrame.addView(sView);
		llFrame.addView(tlbtnView);

		// The second block starts hidden; setFormularioInit shows it again if any second-address
		// value arrived.
		ocultarEntrega();

		// This must run after every builder above, because it writes into the fields and reads
		// wvEdo and wvEdo2.
		setFormularioInit();
		// It runs last so that, in read-only mode, its button text and listener replace whatever
		// llenarFormulario just wrote into btnContextual.
		bloquearFormulario();

		this.setContentView(llFrame);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The action bar is configured on every resume rather than once in onCreate.
		setActionBar();
        // The map opens automatically only once and only in editable mode. The flag is set before
        // callOnClick, which runs the pickup bar listener without a touch; that listener starts
        // UIDriveMeMapaDomicilio and finishes this activity.
        if(!didShowMapa & bloquearDom.equals("")){
            didShowMapa = true;
            llVBarraRecolec.callOnClick();
        }
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Back closes this screen. When the form is editable it also starts UIDriveMeRequisitos with
	 * the values received at launch, not the edited ones, so unsent edits are dropped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// finish comes before the new activity starts, and the slide_out_right exit animation
			// is applied to this closing screen.
			finish();

			// Realiza la animación
			overridePendingTransition(0, R.anim.slide_out_right);

			// In read-only mode back only closes the screen; no activity is started.
			if(bloquearDom.equals("")){
				Intent intent = new Intent(context, UIDriveMeRequisitos.class);

				intent.putExtra("entrada",entrada);
				intent.putExtra("nombreDP",nombreDP);					
				intent.putExtra("correoDP",correoDP);
				intent.putExtra("telefonoDP",telefonoDP);
				intent.putExtra("placaDP",placaDP);
				intent.putExtra("marcaDP",marcaDP);
				intent.putExtra("submarcaDP",submarcaDP);
				intent.putExtra("modeloDP",modeloDP);
				intent.putExtra("ultimo_hologramaDP",ultimo_hologramaDP);
				intent.putExtra("solicitudToken", solicitudToken);
				intent.putExtra("direccionesSize", direccionesSize);
				intent.putExtra("documentosSize", documentosSize);
				intent.putExtra("mServerID", mServerID);
				// Returning without sending never asks for the address dialog again, while
				// mostrarDialogoDoc is true only when documentosSize is 0.
				intent.putExtra("mostrarDialogoDir", false);
				intent.putExtra("mostrarDialogoDoc", (documentosSize==0? true: false));
				intent.putExtra("calle",calle);
				intent.putExtra("num_ext",num_ext);
				intent.putExtra("num_int",num_int);
				intent.putExtra("colonia",colonia);
				intent.putExtra("delegacion",delegacion);
				intent.putExtra("estado",estado);
				intent.putExtra("cod_postal",cod_postal);
				intent.putExtra("referencias",referencias);
				intent.putExtra("latitud",latitud);
				intent.putExtra("longitud",longitud);
				intent.putExtra("calle2",calle2);
				intent.putExtra("num_ext2",num_ext2);
				intent.putExtra("num_int2",num_int2);
				intent.putExtra("colonia2",colonia2);
				intent.putExtra("delegacion2",delegacion2);
				intent.putExtra("estado2",estado2);
				intent.putExtra("cod_postal2",cod_postal2);
				intent.putExtra("referencias2",referencias2);
				intent.putExtra("latitud2",latitud2);
				intent.putExtra("longitud2",longitud2);

				startActivity(intent);
			}
		}
		// Back still falls through to the default handling after the custom steps.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Only android.R.id.home, the up arrow enabled in setActionBar, is handled.
		switch (item.getItemId()) 
		{
		// Up repeats the back key path exactly, including copying the launch values rather than
		// the edited fields.
		case android.R.id.home:	
			finish();

			// Realiza la animación
			overridePendingTransition(0, R.anim.slide_out_right);

			if(bloquearDom.equals("")){

				Intent intent = new Intent(context, UIDriveMeRequisitos.class);

				intent.putExtra("entrada",entrada);
				intent.putExtra("nombreDP",nombreDP);					
				intent.putExtra("correoDP",correoDP);
				intent.putExtra("telefonoDP",telefonoDP);
				intent.putExtra("placaDP",placaDP);
				intent.putExtra("marcaDP",marcaDP);
				intent.putExtra("submarcaDP",submarcaDP);
				intent.putExtra("modeloDP",modeloDP);
				intent.putExtra("ultimo_hologramaDP",ultimo_hologramaDP);
				intent.putExtra("solicitudToken", solicitudToken);
				intent.putExtra("direccionesSize", direccionesSize);
				intent.putExtra("documentosSize", documentosSize);
				intent.putExtra("mServerID", mServerID);
				intent.putExtra("mostrarDialogoDir", false);
				intent.putExtra("mostrarDialogoDoc", (documentosSize==0? true: false));
				intent.putExtra("calle",calle);
				intent.putExtra("num_ext",num_ext);
				intent.putExtra("num_int",num_int);
				intent.putExtra("colonia",colonia);
				intent.putExtra("delegacion",delegacion);
				intent.putExtra("estado",estado);
				intent.putExtra("cod_postal",cod_postal);
				intent.putExtra("referencias",referencias);
				intent.putExtra("latitud",latitud);
				intent.putExtra("longitud",longitud);
				intent.putExtra("calle2",calle2);
				intent.putExtra("num_ext2",num_ext2);
				intent.putExtra("num_int2",num_int2);
				intent.putExtra("colonia2",colonia2);
				intent.putExtra("delegacion2",delegacion2);
				intent.putExtra("estado2",estado2);
				intent.putExtra("cod_postal2",cod_postal2);
				intent.putExtra("referencias2",referencias2);
				intent.putExtra("latitud2",latitud2);
				intent.putExtra("longitud2",longitud2);

				startActivity(intent);
			}
			break;		
		}
		// The default handler's result is returned for every item, including home.
		return super.onOptionsItemSelected(item);
	}

	//Contenedor Vertical
	private LinearLayout getContenedorVertical() {
		// Vertical wrapper used for each field: a horizontal row with a divider under it. The
		// padding values are raw pixels, not dp.
		LinearLayout contenedorVertical = new LinearLayout(context);
		LinearLayout.LayoutParams contenedorVerticalParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		contenedorVertical.setLayoutParams(contenedorVerticalParams);
		contenedorVertical.setPadding(16, 0, 6, 0);
		contenedorVertical.setOrientation(LinearLayout.VERTICAL);

		return contenedorVertical;
	}

	//Contenedor Horizontal
	private LinearLayout getContenedorHorizontal() {
		LinearLayout contenedorHorizontal = new LinearLayout(context);
		// Each field row is fixed at 48dp, converted by Screen.convertDpToPixel; the referencias
		// rows override this with 100dp.
		LinearLayout.LayoutParams contenedorHorizontalParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(48, context));
		contenedorHorizontal.setLayoutParams(contenedorHorizontalParams);
		contenedorHorizontal.setOrientation(LinearLayout.HORIZONTAL);
		contenedorHorizontal.setGravity(Gravity.CENTER_VERTICAL);

		return contenedorHorizontal;
	}

	private TextView getTvTitulo(String texto) {
		// Title labels fill the row height so that CENTER_VERTICAL centres their text.
		// getEDO_CPDomicilio also uses this builder for the tappable state label.
		TextView tvTitulo = new TextView(context);
		LinearLayout.LayoutParams tvTituloParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tvTitulo.setLayoutParams(tvTituloParams);
		tvTitulo.setTypeface(fontRegular);
		tvTitulo.setText(texto);
		tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTitulo.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
		tvTitulo.setGravity(Gravity.CENTER_VERTICAL);
		return tvTitulo;
	}

	//Campo editable
	private EditText getEtValor(final String hint) {
		// Builds one editable field of the first block. The hint also acts as a key that decides
		// which button messages belong to the field, so each hint passed in must match one of the
		// literals tested below.
		EditText tvValor = new AppCompatEditText(context){
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				// onKeyPreIme sees the back key before the keyboard handles it; when the key is
				// released, the form is validated.
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					// Fields with these four hints (ej. A1, Colonia, Delegación o Municipio, Ej.
					// Entre Calles) trigger validation on back only when they hold non-blank text;
					// every other field always does.
					if(hint!="ej. A1" && hint!="Colonia" && hint!="Delegaci\u00f3n o Municipio" && hint!="Ej. Entre Calles") {
						llenarFormulario();
					}else{
						if(getText().toString().trim().length() > 0 ){
							llenarFormulario();
						}
					}
				}
				return super.onKeyPreIme(keyCode, event);
			}
		};
		tvValor.setTypeface(fontRegular);
		tvValor.setHint(hint);
		tvValor.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_holo_dark));
		tvValor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvValor.setTextColor(getResources().getColor(R.color.text_detalle));
		tvValor.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// IME_ACTION_NEXT gives the keyboard a next key, which onEditorActionListener turns into a
		// validation pass.
		tvValor.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// All fields of both blocks share one editor listener, so the next key validates the whole
		// form wherever it is pressed.
		tvValor.setOnEditorActionListener(onEditorActionListener);
		// setRawInputType changes only the content type, not the key listener; the C.P. field
		// later replaces this with a numeric type.
		tvValor.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Width stays between 100dp and 200dp; several callers then narrow the maximum or set both
		// bounds again.
		tvValor.setMinWidth((int) Screen.convertDpToPixel(100, context));
		tvValor.setMaxWidth((int) Screen.convertDpToPixel(200, context));
		tvValor.setFocusable(true);
		tvValor.setFocusableInTouchMode(true);
		// The watcher writes prompts straight into the button without running the full validation
		// chain, so the button can briefly show a message that llenarFormulario would not choose.
		tvValor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// before == 1 means one character was replaced, which covers backspace. Only when
				// that leaves the field empty do the required fields (Calle, ej. 123, C.P.) post
				// their prompt.
				if(before ==1){ //Backspace
					if(s.length()==0){
						if(hint=="Calle"){
							errorButton("Captura la calle");
						}else if(hint=="ej. 123"){
							errorButton("Captura el n\u00famero exterior");
						}else if(hint=="C.P."){
							errorButton("Captura el c\u00f3digo postal");
						}
						// The hint is restored whenever the field becomes empty this way, whether
						// or not a message was posted.
						tvValor.setHint(hint);
					}
				}else if(before ==0){	 //Entered
					// before == 0 means pure insertion. Any non-empty result in an optional field
					// writes that field's prompt into the button; the C.P. field reports only
					// lengths over 5, for example on a sixth digit.
					if (s.length() != 0){
						if(hint=="ej. A1"){
							errorButton("Captura el n\u00famero interior");
						}else if(hint=="Colonia"){
							errorButton("Captura la colonia");
						}else if(hint=="Delegaci\u00f3n o Municipio"){
							errorButton("Captura la delegaci\u00f3n o municipio");
						}else if(hint=="Ej. Entre Calles"){
							errorButton("Captura alguna referencia");
						}else if(hint=="C.P." && s.length() > 5){
							errorButton("Captura el c\u00f3digo postal menor a 5 d\u00edgitos");
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});		

		return tvValor;
	}

	//Campo editable
	private EditText getEtValor2(final String hint) {
		// Same builder for the second block, with identical watcher and back handling. Both call
		// llenarFormulario, which reaches llenarDomicilio2 only when mismoDomicilio is false.
		// Unlike getEtValor, it does not call setFocusable.
		EditText tvValor2 = new AppCompatEditText(context){
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					if(hint!="ej. A1" && hint!="Colonia" && hint!="Delegaci\u00f3n o Municipio" && hint!="Ej. Entre Calles") {
						llenarFormulario();
					}else{
						if(getText().toString().trim().length() > 0 ){
							llenarFormulario();
						}
					}
				}
				return super.onKeyPreIme(keyCode, event);
			}
		};
		tvValor2.setTypeface(fontRegular);
		tvValor2.setHint(hint);
		tvValor2.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_holo_dark));
		tvValor2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvValor2.setTextColor(getResources().getColor(R.color.text_detalle));
		tvValor2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvValor2.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		tvValor2.setOnEditorActionListener(onEditorActionListener);
		tvValor2.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		tvValor2.setMinWidth((int) Screen.convertDpToPixel(100, context));
		tvValor2.setMaxWidth((int) Screen.convertDpToPixel(200, context));
		tvValor2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if(before ==1){ //Backspace
					if(s.length()==0){
						if(hint=="Calle"){
							errorButton("Captura la calle");
						}else if(hint=="ej. 123"){
							errorButton("Captura el n\u00famero exterior");
						}else if(hint=="C.P."){
							errorButton("Captura el c\u00f3digo postal");
						}
						tvValor2.setHint(hint);
					}
				}else if(before ==0){	 //Entered
					if (s.length() != 0){
						if(hint=="ej. A1"){
							errorButton("Captura el n\u00famero interior");
						}else if(hint=="Colonia"){
							errorButton("Captura la colonia");
						}else if(hint=="Delegaci\u00f3n o Municipio"){
							errorButton("Captura la delegaci\u00f3n o municipio");
						}else if(hint=="Ej. Entre Calles"){
							errorButton("Captura alguna referencia");
						}else if(hint=="C.P." && s.length() > 5){
							errorButton("Captura el c\u00f3digo postal menor a 5 d\u00edgitos");
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});			

		return tvValor2;
	}

	//Barras
	private LinearLayout getBarraInfo() {
		// Header bar container with a translucent black background, used for the section bars;
		// padding is in raw pixels.
		LinearLayout BarraInfo = new LinearLayout(context);
		LinearLayout.LayoutParams BarraInfoParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		BarraInfo.setLayoutParams(BarraInfoParams);
		BarraInfo.setPadding(16, 2, 6, 2);
		BarraInfo.setBackgroundColor(getResources().getColor(R.color.black_translucent));
		BarraInfo.setOrientation(LinearLayout.VERTICAL);

		return BarraInfo;
	}

	//TextoBarra
	private TextView getTextoBarra(String texto) {
		// Bar label in white; the map captions recolour it to #F3C000 after creation.
		TextView subtitulo = new TextView(context);
		subtitulo.setTypeface(fontRegular);
		subtitulo.setText(texto);
		subtitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		subtitulo.setTextColor(Color.WHITE);
		return subtitulo;
	}

	//Separador
	private View getCustomDivisor() {
		// Divider 1dp high across the row width, placed under every field row and each picker.
		View divisor = new View(context);
		android.view.ViewGroup.LayoutParams divisorParams = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(1, context));
		divisor.setLayoutParams(divisorParams);
		divisor.setBackgroundColor(getResources().getColor(R.color.divisor));
		return divisor;
	}

	//separador
	private View getSeparador() {
		// Zero-width view with weight 1 that takes the free space and pushes the views after it to
		// the right edge of the row.
		View separador = new View(context);
		LinearLayout.LayoutParams separadorParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		separadorParams.weight = 1;
		separador.setLayoutParams(separadorParams);
		return separador;
	}

	//Imagen_Pendiente
	private ImageView getImagen_Pendiente() {
		// Icon whose default drawable is icono_realizado_amarillo; the toggle bar swaps it with
		// icono_tache and back.
		ImageView Imagen_Pendiente = new ImageView(context);
		LinearLayout.LayoutParams Imagen_PendienteParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		Imagen_Pendiente.setLayoutParams(Imagen_PendienteParams);
		Imagen_Pendiente.setImageResource(R.drawable.icono_realizado_amarillo);
		return Imagen_Pendiente;
	}

	private void setActionBar() {
		// Enables the up arrow, whose clicks reach onOptionsItemSelected as android.R.id.home.
		ActionBar actionbarinfo = getSupportActionBar();
		actionbarinfo.setTitle("Domicilio");
		actionbarinfo.setDisplayHomeAsUpEnabled(true);
		actionbarinfo.setDisplayShowHomeEnabled(true);
		actionbarinfo.setHomeButtonEnabled(true);
		actionbarinfo.setDisplayShowHomeEnabled(true);
	}

	//Bloquea el formulario cuando solo se consulta el domicilio
	private void bloquearFormulario() {
		// An empty bloquearDom leaves everything enabled. Otherwise every input of both blocks,
		// the two header bars and the second map row are disabled.
		if(bloquearDom.equals("")){
		}else{
			tvValorCalle.setEnabled(false);
			tvValor1Num.setEnabled(false);
			tvValor2Num.setEnabled(false);
			tvValorColonia.setEnabled(false);
			tvValorDelegacion.setEnabled(false);
			tvValor1EDO_CP.setEnabled(false);
			tvValor2EDO_CP.setEnabled(false);
			tvValorReferencias.setEnabled(false);

			tvValorCalle2.setEnabled(false);
			tvValor1Num2.setEnabled(false);
			tvValor2Num2.setEnabled(false);
			tvValorColonia2.setEnabled(false);
			tvValorDelegacion2.setEnabled(false);
			tvValor1EDO_CP2.setEnabled(false);
			tvValor2EDO_CP2.setEnabled(false);
			tvValorReferencias2.setEnabled(false);

			llVBarraEntrega.setEnabled(false);
			llVBarraRecolec.setEnabled(false);
			llHBarraMapaEntrega.setEnabled(false);

			// In read-only mode the button stops using oclBotonContextual; it only closes the
			// screen and hides the keyboard, without starting any other activity.
			btnContextual.setText("Regresar");
			btnContextual.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					hide_keyboard(btnContextual);
					// Realiza la animación
					overridePendingTransition(0, R.anim.slide_out_right);
				}
			});

			// The drawable background replaces the flat colours used by errorButton and
			// continuarBoton.
			btnContextual.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_driveme));
		}
	}

	//Configuración del formulario por si vienen vacíos o llenos
	private void setFormularioInit() {
		//Ponemos los datos en el layout
		if (!calle.equals("")){ 
			// Each non-empty value of the first block fills its field and clears the hint; an
			// empty value leaves the hint showing.
			tvValorCalle.setText(calle);
			tvValorCalle.setHint("");
		}

		if (!num_ext.equals("")){ 
			tvValor1Num.setText(num_ext);
			tvValor1Num.setHint("");
		}

		if (!num_int.equals("")){ 
			tvValor2Num.setText(num_int);
			tvValor2Num.setHint("");
		}

		if (!colonia.equals("")){ 
			tvValorColonia.setText(colonia);
			tvValorColonia.setHint("");
		}

		if (!delegacion.equals("")){ 
			tvValorDelegacion.setText(delegacion);
			tvValorDelegacion.setHint("");
		}

		if (!estado.equals("")){ 
			// The state code picks the label. "D.F." or "DIF" shows entry 0 ("Dist. Federal"), and
			// "Méx." or "MEX" shows entry 1. The wheel is then turned to the item that maps back
			// to that label.
			if(estado.equals("D.F.") || estado.equals("DIF")){
				tvValor1EDO_CP.setTextColor(getResources().getColor(R.color.text_detalle));
				tvValor1EDO_CP.setText(getArrayEstados(0));
				// The wheel is moved only when it holds the value that would remap the label
				// wrongly. chooseEstado is still false here, so the label text is not overwritten
				// by the listener.
				if(wvEdo.getCurrentItem() == 0){
					wvEdo.setCurrentItem(1);	
				}
			}else if(estado.equals("M\u00e9x.") || estado.equals("MEX")){
				tvValor1EDO_CP.setTextColor(getResources().getColor(R.color.text_detalle));
				tvValor1EDO_CP.setText(getArrayEstados(1));
				if(wvEdo.getCurrentItem() == 1){
					wvEdo.setCurrentItem(0);	
				}
			}else{
				// Any other non-empty code also shows entry 0 and sets the wheel as "DIF" does.
				tvValor1EDO_CP.setTextColor(getResources().getColor(R.color.text_detalle));
				tvValor1EDO_CP.setText(getArrayEstados(0));
				if(wvEdo.getCurrentItem() == 0){
					wvEdo.setCurrentItem(1);	
				}
			}
		}

		if (!cod_postal.equals("")){ 
			tvValor2EDO_CP.setText(cod_postal);
			tvValor2EDO_CP.setHint("");
		}

		if (!referencias.equals("")){ 
			tvValorReferencias.setText(referencias);
			tvValorReferencias.setHint("");
		}

		// The second block repeats the same fill-and-clear-hint pattern on the *2 fields.
		if (!calle2.equals("")){ 
			tvValorCalle2.setText(calle2);
			tvValorCalle2.setHint("");
		}

		if (!num_ext2.equals("")){ 
			tvValor1Num2.setText(num_ext2);
			tvValor1Num2.setHint("");
		}

		if (!num_int2.equals("")){ 
			tvValor2Num2.setText(num_int2);
			tvValor2Num2.setHint("");
		}

		if (!colonia2.equals("")){ 
			tvValorColonia2.setText(colonia2);
			tvValorColonia2.setHint("");
		}

		if (!delegacion2.equals("")){ 
			tvValorDelegacion2.setText(delegacion2);
			tvValorDelegacion2.setHint("");
		}

		// Same state mapping as above, applied to wvEdo2 and tvValor1EDO_CP2.
		if (!estado2.equals("")){ 
			if(estado2.equals("D.F.") || estado2.equals("DIF")){
				tvValor1EDO_CP2.setTextColor(getResources().getColor(R.color.text_detalle));
				tvValor1EDO_CP2.setText(getArrayEstados(0));
				if(wvEdo2.getCurrentItem() == 0){
					wvEdo2.setCurrentItem(1);	
				}
			}else if(estado2.equals("M\u00e9x.") || estado2.equals("MEX")){
				tvValor1EDO_CP2.setTextColor(getResources().getColor(R.color.text_detalle));
				tvValor1EDO_CP2.setText(getArrayEstados(1));
				if(wvEdo2.getCurrentItem() == 1){
					wvEdo2.setCurrentItem(0);	
				}
			}else{
				tvValor1EDO_CP2.setTextColor(getResources().getColor(R.color.text_detalle));
				tvValor1EDO_CP2.setText(getArrayEstados(0));
				if(wvEdo2.getCurrentItem() == 0){
					wvEdo2.setCurrentItem(1);	
				}
			}
		}

		if (!cod_postal2.equals("")){ 
			tvValor2EDO_CP2.setText(cod_postal2);
			tvValor2EDO_CP2.setHint("");
		}

		if (!referencias2.equals("")){ 
			tvValorReferencias2.setText(referencias2);
			tvValorReferencias2.setHint("");
		}

		//Si ya hay datos de entrega, se muestra el domicilio de entrega por separado
		if(!calle2.equals("") || !num_ext2.equals("") || !colonia2.equals("") || !delegacion2.equals("") || !estado2.equals("") || !cod_postal2.equals("")){
			// A value in any second-block field except num_int2 or referencias2 switches to
			// separate addresses, with the same icon, title and mode changes as a tap on the
			// toggle bar. Unlike the tap, no picker is closed and no focus moves.
			if(mismoDomicilio){
				mismoDomicilio = false;
				ivEntrega.setImageResource(R.drawable.icono_tache);	
				mostrarEntrega();
				ambas = "separadas";
				tvTituloEntrega.setText("DOMOCILIO DE ENTREGA");
			}
		}

		// Validation runs at start only when some first-block value arrived, so a blank form keeps
		// the initial "Captura la calle" text.
		if(!calle.equals("") || !num_ext.equals("") || !colonia.equals("") || !delegacion.equals("") || !estado.equals("") || !cod_postal.equals("")){
			llenarFormulario();
		}
	}

	//Recoleccion
	private LinearLayout getBarraRecolección() {
		// Header of the first block. A tap anywhere on it opens the map with entrega_recol "1".
		llVBarraRecolec = getBarraInfo();
		llHBarraRecolec = getContenedorHorizontal();

		tvTituloRecolec = getTextoBarra("DOMICILIO DE RECOLECCI\u00d3N");
		tvSubtRecolec= getTextoBarra("   Mapa ");
		tvSubtRecolec.setTextColor(Color.parseColor("#F3C000"));
		ivMapaRecolec = getImagen_Pendiente();


		llHBarraRecolec.addView(tvTituloRecolec);
		llHBarraRecolec.addView(getSeparador());
		llHBarraRecolec.addView(ivMapaRecolec);
		llHBarraRecolec.addView(tvSubtRecolec);

		llVBarraRecolec.addView(llHBarraRecolec);

		// This is also the view onResume clicks programmatically.
		llVBarraRecolec.setOnClickListener(oclBarraRecolect);

		return llVBarraRecolec;
	}

	//Entrega
	private LinearLayout getBarraEntrega() {
		// Toggle bar between the blocks. Its title and icon mirror mismoDomicilio, and its click
		// flips it.
		llVBarraEntrega = getBarraInfo();
		llHBarraEntrega = getContenedorHorizontal();

		tvTituloEntrega = getTextoBarra("ENTREGA EN EL MISMO DOMICILIO");
		ivEntrega = getImagen_Pendiente();

		llHBarraEntrega.addView(tvTituloEntrega);
		llHBarraEntrega.addView(getSeparador());
		llHBarraEntrega.addView(ivEntrega);

		llVBarraEntrega.addView(llHBarraEntrega);

		llVBarraEntrega.setOnClickListener(oclBarraEntrega);

		return llVBarraEntrega;
	}

	//Mapa
	private LinearLayout getBarraMapaEntrega() {
		// Map row of the second block. It uses the form background instead of the bar colour.
		llVBarraMapaEntrega = getBarraInfo();
		llVBarraMapaEntrega.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		llHBarraMapaEntrega = getContenedorHorizontal();

		tvSubtMapaEntrega= getTextoBarra("   Mapa ");
		tvSubtMapaEntrega.setTextColor(Color.parseColor("#F3C000"));
		ivMapaEntrega = getImagen_Pendiente();


		// The caption is appended after the row is already inside its container, which still
		// leaves the order separator, icon, caption.
		llHBarraMapaEntrega.addView(getSeparador());
		llHBarraMapaEntrega.addView(ivMapaEntrega);
		llVBarraMapaEntrega.addView(llHBarraMapaEntrega);
		llHBarraMapaEntrega.addView(tvSubtMapaEntrega);

		// The listener sits on the inner row, so the padding of the outer container does not react
		// to taps.
		llHBarraMapaEntrega.setOnClickListener(oclEntrega);

		return llVBarraMapaEntrega;
	}

	private LinearLayout getCalleDomicilio() {
		// Every row builder follows one pattern: vertical wrapper, then a horizontal row holding a
		// title, a spacer and an editable field inside a TableRow, then a divider. The views are
		// stored in fields used later by validation and sending.
		llInfoVCalle = getContenedorVertical();
		llInfoHCalle = getContenedorHorizontal();

		tvTituloCalle = getTvTitulo("Calle");

		TableRow rowCalle = new TableRow(context);
		// The hint "Calle" makes this field post its backspace message in getEtValor.
		tvValorCalle = getEtValor("Calle");
		rowCalle.addView(tvValorCalle);

		llInfoHCalle.addView(tvTituloCalle);
		llInfoHCalle.addView(getSeparador());
		llInfoHCalle.addView(rowCalle);

		llInfoVCalle.addView(llInfoHCalle);
		llInfoVCalle.addView(getCustomDivisor());

		return llInfoVCalle;
	}

	private LinearLayout getCalleDomicilio2() {
		// Second-block copy built with getEtValor2 and stored in the *2 fields.
		llInfoVCalle2 = getContenedorVertical();
		llInfoHCalle2 = getContenedorHorizontal();

		tvTituloCalle2 = getTvTitulo("Calle");

		TableRow rowCalle2 = new TableRow(context);
		tvValorCalle2 = getEtValor2("Calle");
		rowCalle2.addView(tvValorCalle2);

		llInfoHCalle2.addView(tvTituloCalle2);
		llInfoHCalle2.addView(getSeparador());
		llInfoHCalle2.addView(rowCalle2);

		llInfoVCalle2.addView(llInfoHCalle2);
		llInfoVCalle2.addView(getCustomDivisor());

		return llInfoVCalle2;
	}

	private LinearLayout getNumDomicilio() {
		llInfoVNum = getContenedorVertical();
		llInfoHNum = getContenedorHorizontal();

		tvTitulo1Num = getTvTitulo("Num. Ext");

		TableRow rowValor1Num = new TableRow(context);
		// The hint "ej. 123" selects the backspace message in the watcher.
		tvValor1Num = getEtValor("ej. 123"); 

		// Narrower than the default 200dp so both number fields fit on one 48dp row.
		tvValor1Num.setMaxWidth((int) Screen.convertDpToPixel(100, context));
		rowValor1Num.addView(tvValor1Num);

		tvTitulo2Num = getTvTitulo("Int");

		TableRow rowValor2Num = new TableRow(context);
		// The hint "ej. A1" makes this an optional field for the watcher and the back handler.
		tvValor2Num = getEtValor("ej. A1");

		tvValor2Num.setMaxWidth((int) Screen.convertDpToPixel(100, context));

		rowValor2Num.addView(tvValor2Num);

		llInfoHNum.addView(tvTitulo1Num);
		llInfoHNum.addView(getSeparador());
		llInfoHNum.addView(rowValor1Num);
		llInfoHNum.addView(tvTitulo2Num);
		llInfoHNum.addView(getSeparador());
		llInfoHNum.addView(rowValor2Num);

		llInfoVNum.addView(llInfoHNum);
		llInfoVNum.addView(getCustomDivisor());

		return llInfoVNum;
	}

	private LinearLayout getNumDomicilio2() {
		llInfoVNum2 = getContenedorVertical();
		llInfoHNum2 = getContenedorHorizontal();

		tvTitulo1Num2 = getTvTitulo("Num. Ext");

		TableRow rowValor1Num2 = new TableRow(context);
		tvValor1Num2 = getEtValor2("ej. 123"); 

		tvValor1Num2.setMaxWidth((int) Screen.convertDpToPixel(100, context));
		rowValor1Num2.addView(tvValor1Num2);

		tvTitulo2Num2 = getTvTitulo("Int");

		TableRow rowValor2Num2 = new TableRow(context);
		tvValor2Num2 = getEtValor2("ej. A1");

		tvValor2Num2.setMaxWidth((int) Screen.convertDpToPixel(100, context));

		rowValor2Num2.addView(tvValor2Num2);

		llInfoHNum2.addView(tvTitulo1Num2);
		llInfoHNum2.addView(getSeparador());
		llInfoHNum2.addView(rowValor1Num2);
		llInfoHNum2.addView(tvTitulo2Num2);
		llInfoHNum2.addView(getSeparador());
		llInfoHNum2.addView(rowValor2Num2);

		llInfoVNum2.addView(llInfoHNum2);
		llInfoVNum2.addView(getCustomDivisor());

		return llInfoVNum2;
	}

	private LinearLayout getColoniaDomicilio() {
		llInfoVColonia = getContenedorVertical();
		llInfoHColonia = getContenedorHorizontal();

		tvTituloColonia = getTvTitulo("Colonia");

		TableRow rowColonia = new TableRow(context);
		// The hint "Colonia" is another optional key.
		tvValorColonia = getEtValor("Colonia");
		rowColonia.addView(tvValorColonia);

		llInfoHColonia.addView(tvTituloColonia);
		llInfoHColonia.addView(getSeparador());
		llInfoHColonia.addView(rowColonia);

		llInfoVColonia.addView(llInfoHColonia);
		llInfoVColonia.addView(getCustomDivisor());

		return llInfoVColonia;
	}

	private LinearLayout getColoniaDomicilio2() {
		llInfoVColonia2 = getContenedorVertical();
		llInfoHColonia2 = getContenedorHorizontal();

		tvTituloColonia2 = getTvTitulo("Colonia");

		TableRow rowColonia2 = new TableRow(context);
		tvValorColonia2 = getEtValor2("Colonia");
		rowColonia2.addView(tvValorColonia2);

		llInfoHColonia2.addView(tvTituloColonia2);
		llInfoHColonia2.addView(getSeparador());
		llInfoHColonia2.addView(rowColonia2);

		llInfoVColonia2.addView(llInfoHColonia2);
		llInfoVColonia2.addView(getCustomDivisor());

		return llInfoVColonia2;
	}

	private LinearLayout getDelegacionDomicilio(){
		llInfoVDelegacion = getContenedorVertical();
		llInfoHDelegacion = getContenedorHorizontal();

		tvTituloDelegacion = getTvTitulo("Delegaci\u00f3n");

		TableRow rowDelegacion = new TableRow(context);
		// The hint "Delegación o Municipio" is the third optional key; "Ej. Entre Calles" on the
		// referencias field is the fourth.
		tvValorDelegacion = getEtValor("Delegaci\u00f3n o Municipio");
		rowDelegacion.addView(tvValorDelegacion);

		llInfoHDelegacion.addView(tvTituloDelegacion);
		llInfoHDelegacion.addView(getSeparador());
		llInfoHDelegacion.addView(rowDelegacion);

		llInfoVDelegacion.addView(llInfoHDelegacion);
		llInfoVDelegacion.addView(getCustomDivisor());

		return llInfoVDelegacion;
	}

	private LinearLayout getDelegacionDomicilio2(){
		llInfoVDelegacion2 = getContenedorVertical();
		llInfoHDelegacion2 = getContenedorHorizontal();

		tvTituloDelegacion2 = getTvTitulo("Delegaci\u00f3n");

		TableRow rowDelegacion2 = new TableRow(context);
		tvValorDelegacion2 = getEtValor2("Delegaci\u00f3n o Municipio");
		rowDelegacion2.addView(tvValorDelegacion2);

		llInfoHDelegacion2.addView(tvTituloDelegacion2);
		llInfoHDelegacion2.addView(getSeparador());
		llInfoHDelegacion2.addView(rowDelegacion2);

		llInfoVDelegacion2.addView(llInfoHDelegacion2);
		llInfoVDelegacion2.addView(getCustomDivisor());

		return llInfoVDelegacion2;
	}


	private LinearLayout getEDO_CPDomicilio() {
		llInfoVEDO_CP = getContenedorVertical();
		llInfoHEDO_CP = getContenedorHorizontal();

		tvTitulo1EDO_CP = getTvTitulo("Estado");

		// The state value is a plain TextView, not editable. Its text "Estado" is the sentinel
		// that validation, the map bars and the send mapping read as no state chosen, so the
		// placeholder must stay exactly that string.
		tvValor1EDO_CP = getTvTitulo("Estado");
		// Right gravity and padding line the label up with the right-aligned edit fields.
		tvValor1EDO_CP.setPadding(0, 0, 5, 0);
		tvValor1EDO_CP.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// Tapping the label toggles the picker below the row.
		tvValor1EDO_CP.setOnClickListener(oclPicker);

		tvTitulo2EDO_CP = getTvTitulo(" C.P.");

		TableRow rowValor2EDO_CP = new TableRow(context);
		// The hint "C.P." selects both C.P. messages in the watcher.
		tvValor2EDO_CP = getEtValor("C.P.");

		tvValor2EDO_CP.setMaxWidth((int) Screen.convertDpToPixel(100, context));
		// Numeric keyboard. The length is limited only by the > 5 checks, not by an input filter.
		tvValor2EDO_CP.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		rowValor2EDO_CP.addView(tvValor2EDO_CP);

		llInfoHEDO_CP.addView(tvTitulo1EDO_CP);
		llInfoHEDO_CP.addView(getSeparador());
		llInfoHEDO_CP.addView(tvValor1EDO_CP);
		llInfoHEDO_CP.addView(tvTitulo2EDO_CP);
		llInfoHEDO_CP.addView(getSeparador());
		llInfoHEDO_CP.addView(rowValor2EDO_CP);

		llInfoVEDO_CP.addView(llInfoHEDO_CP);
		llInfoVEDO_CP.addView(getCustomDivisor());

		return llInfoVEDO_CP;
	}

	private LinearLayout getCustomPickerEDO() {
		// Builds the hidden picker of the first block: a GONE container with a two-item wheel on a
		// background, plus a divider. openPicker and closePicker animate its height and switch its
		// visibility.
		llPickerEdo = new LinearLayout(context);
		ViewGroup.LayoutParams llPickerEdoParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llPickerEdo.setLayoutParams(llPickerEdoParams);
		llPickerEdo.setOrientation(LinearLayout.VERTICAL);
		llPickerEdo.setFocusable(true);
		llPickerEdo.setFocusableInTouchMode(true);
		// Starting GONE means the row takes no space until openPicker runs.
		llPickerEdo.setVisibility(View.GONE);

		//Linear
		customPicker = new LinearLayout(context);
		ViewGroup.LayoutParams customLayout = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		customPicker.setLayoutParams(customLayout);
		int padding = (int) Screen.convertPixelsToDp(10, context);
		customPicker.setPadding(padding, padding, padding, padding);
		customPicker.setGravity(Gravity.CENTER);
		customPicker.setOrientation(LinearLayout.HORIZONTAL);
		customPicker.setBackgroundResource(R.drawable.wheel_bg);
		customPicker.setFocusable(true);
		customPicker.setFocusableInTouchMode(true);

		//Wheel
		wvEdo = new WheelView(context);
		// The wheel has a fixed height of 85dp inside the wrapping container.
		LinearLayout.LayoutParams wvLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(85, context));
		wvEdo.setLayoutParams(wvLayout);
		// TEXT_SIZE gets 16 scaled by density and rounded. At density 2.0
		// that is 16 * 2.0 + 0.5 = 32.
		wvEdo.TEXT_SIZE = dipToPixels(context.getResources(), 16);
		// The range 0..1 gives exactly two items, matching the two entries of getArrayEstados.
		wvEdo.setAdapter(new EstadoWheelAdapter(0,1));
		// The listener is registered before setCurrentItem(0); it ignores changes until openPicker
		// sets chooseEstado.
		wvEdo.addChangingListener(wheelListener);
		wvEdo.setCurrentItem(0);
		// Scrolling listener
		wvEdo.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Stops the enclosing ScrollView from intercepting the drag, so vertical swipes
				// turn the wheel instead of scrolling the form. Returning false lets the WheelView
				// still handle the event.
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		//Add
		customPicker.addView(wvEdo);
		llPickerEdo.addView(customPicker);
		llPickerEdo.addView(getCustomDivisor());

		return llPickerEdo;
	}

	private LinearLayout getCustomPickerEDO2() {
		// Second picker, built the same way and driven by openPicker2, closePicker2 and
		// wheelListener2.
		llPickerEdo2 = new LinearLayout(context);
		ViewGroup.LayoutParams llPickerEdo2Params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llPickerEdo2.setLayoutParams(llPickerEdo2Params);
		llPickerEdo2.setOrientation(LinearLayout.VERTICAL);
		llPickerEdo2.setFocusable(true);
		llPickerEdo2.setFocusableInTouchMode(true);
		llPickerEdo2.setVisibility(View.GONE);

		//Linear
		customPicker2 = new LinearLayout(context);
		ViewGroup.LayoutParams customLayout2 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		customPicker2.setLayoutParams(customLayout2);
		int padding2 = (int) Screen.convertPixelsToDp(10, context);
		customPicker2.setPadding(padding2, padding2, padding2, padding2);
		customPicker2.setGravity(Gravity.CENTER);
		customPicker2.setOrientation(LinearLayout.HORIZONTAL);
		customPicker2.setBackgroundResource(R.drawable.wheel_bg);
		customPicker2.setFocusable(true);
		customPicker2.setFocusableInTouchMode(true);

		//Wheel
		wvEdo2 = new WheelView(context);
		LinearLayout.LayoutParams wvLayout2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(85, context));
		wvEdo2.setLayoutParams(wvLayout2);
		wvEdo2.TEXT_SIZE = dipToPixels(context.getResources(), 16);
		// Same two-item adapter; the state mapping depends on it having exactly two entries.
		wvEdo2.setAdapter(new EstadoWheelAdapter(0,1));
		wvEdo2.addChangingListener(wheelListener2);
		wvEdo2.setCurrentItem(0);
		// Scrolling listener
		wvEdo2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		//Add
		customPicker2.addView(wvEdo2);
		llPickerEdo2.addView(customPicker2);
		llPickerEdo2.addView(getCustomDivisor());

		return llPickerEdo2;
	}

	private LinearLayout getEDO_CPDomicilio2() {
		llInfoVEDO_CP2 = getContenedorVertical();
		llInfoHEDO_CP2 = getContenedorHorizontal();

		tvTitulo1EDO_CP2 = getTvTitulo("Estado");

		// Same "Estado" sentinel for the second block.
		tvValor1EDO_CP2 = getTvTitulo("Estado");
		tvValor1EDO_CP2.setPadding(0, 0, 5, 0);
		tvValor1EDO_CP2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tvValor1EDO_CP2.setOnClickListener(oclPicker2);

		tvTitulo2EDO_CP2 = getTvTitulo(" C.P.");

		TableRow rowValor2EDO_CP2 = new TableRow(context);
		tvValor2EDO_CP2 = getEtValor2("C.P.");

		tvValor2EDO_CP2.setMaxWidth((int) Screen.convertDpToPixel(100, context));
		tvValor2EDO_CP2.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		rowValor2EDO_CP2.addView(tvValor2EDO_CP2);

		llInfoHEDO_CP2.addView(tvTitulo1EDO_CP2);
		llInfoHEDO_CP2.addView(getSeparador());
		llInfoHEDO_CP2.addView(tvValor1EDO_CP2);
		llInfoHEDO_CP2.addView(tvTitulo2EDO_CP2);
		llInfoHEDO_CP2.addView(getSeparador());
		llInfoHEDO_CP2.addView(rowValor2EDO_CP2);

		llInfoVEDO_CP2.addView(llInfoHEDO_CP2);
		llInfoVEDO_CP2.addView(getCustomDivisor());

		return llInfoVEDO_CP2;
	}

	private LinearLayout getReferenciasDomicilio() {
		llInfoVReferencias = getContenedorVertical();		
		llInfoHReferencias = getContenedorHorizontal();

		// The referencias rows are 100dp high instead of 48dp, with title and field aligned to the
		// top.
		LinearLayout.LayoutParams llInfoHRParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(100, context));
		llInfoHReferencias.setLayoutParams(llInfoHRParams);

		tvTituloReferencias = getTvTitulo("Referencias");
		tvTituloReferencias.setPadding(0, 0, 5, 0);
		tvTituloReferencias.setGravity(Gravity.TOP);


		LinearLayout linearMatch = new LinearLayout(context);
		LinearLayout.LayoutParams lllinearMatchParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearMatch.setLayoutParams(lllinearMatchParams);
		linearMatch.setGravity(Gravity.TOP);

		TableRow rowReferencias = new TableRow(context);
		tvValorReferencias = getEtValor("Ej. Entre Calles");

		tvValorReferencias.setMaxWidth((int) Screen.convertDpToPixel(2000, context));
		tvValorReferencias.setMinWidth((int) Screen.convertDpToPixel(2000, context));
		tvValorReferencias.setGravity(Gravity.TOP);
		rowReferencias.addView(tvValorReferencias);

		rowReferencias.setGravity(Gravity.TOP);

		linearMatch.addView(rowReferencias);

		llInfoHReferencias.addView(tvTituloReferencias);	
		llInfoHReferencias.addView(linearMatch);

		llInfoVReferencias.addView(llInfoHReferencias);
		llInfoVReferencias.addView(getCustomDivisor());

		return llInfoVReferencias;
	}

	private LinearLayout getReferenciasDomicilio2() {
		llInfoVReferencias2 = getContenedorVertical();		
		llInfoHReferencias2 = getContenedorHorizontal();

		LinearLayout.LayoutParams llInfoHR2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(100, context));
		llInfoHReferencias2.setLayoutParams(llInfoHR2Params);

		tvTituloReferencias2 = getTvTitulo("Referencias");
		tvTituloReferencias2.setPadding(0, 0, 5, 0);
		tvTituloReferencias2.setGravity(Gravity.TOP);


		LinearLayout linearMatch2 = new LinearLayout(context);
		LinearLayout.LayoutParams lllinearMatch2Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		linearMatch2.setLayoutParams(lllinearMatch2Params);
		linearMatch2.setGravity(Gravity.TOP);

		TableRow rowReferencias2 = new TableRow(context);
		tvValorReferencias2 = getEtValor2("Ej. Entre Calles");
		
		tvValorReferencias2.setMaxWidth((int) Screen.convertDpToPixel(2000, context));
		tvValorReferencias2.setMinWidth((int) Screen.convertDpToPixel(2000, context));
		tvValorReferencias2.setGravity(Gravity.TOP);
		rowReferencias2.addView(tvValorReferencias2);

		rowReferencias2.setGravity(Gravity.TOP);

		linearMatch2.addView(rowReferencias2);

		llInfoHReferencias2.addView(tvTituloReferencias2);	
		llInfoHReferencias2.addView(linearMatch2);

		llInfoVReferencias2.addView(llInfoHReferencias2);
		llInfoVReferencias2.addView(getCustomDivisor());

		return llInfoVReferencias2;
	}

	//Button
	private Button getBtnContextual() {
		// Single bottom button that doubles as status line. Its text is a "Captura ..." prompt,
		// "Enviar Datos", or "Regresar" in read-only mode, and its colour marks the state: #474e4e
		// for prompts, #F3C000 when ready.
		btnContextual = new Button(context);
		btnContextual.setHeight((int) Screen.convertDpToPixel(48, context));
		btnContextual.setBackgroundColor(Color.parseColor("#474e4e"));
		// The initial prompt matches the first check of llenarFormulario on an empty form.
		btnContextual.setText("Captura la calle");
		btnContextual.setTextColor(Color.WHITE);
		btnContextual.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		btnContextual.setTypeface(fontRegular);
		// oclBotonContextual acts only when the text is exactly "Enviar Datos", so taps do nothing
		// while any prompt is showing.
		btnContextual.setOnClickListener(oclBotonContextual);

		return btnContextual;
	}

	//Validación de estado o CP
	private boolean validarEDO_CP(){
		// Returns false only when no state was chosen and the C.P. field is blank. For example,
		// "Estado" with "" gives false, "Estado" with "123" gives true, and "Edo. de Méx" with ""
		// gives true.
		boolean estateValido=false;
		if(tvValor1EDO_CP.getText().toString().equals("Estado")){ 
			if(tvValor2EDO_CP.getText().toString().trim().length() != 0){
				estateValido = true;
			}else{
				estateValido = false;
			}
		}else{
			estateValido = true;
		}

		return estateValido;
	}

	//Validación de estado o CP
	private boolean validarEDO_CP2(){
		// Same rule for the second block.
		boolean estateValido2=false;
		if(tvValor1EDO_CP2.getText().toString().equals("Estado")){ 
			if(tvValor2EDO_CP2.getText().toString().trim().length() != 0){
				estateValido2 = true;
			}else{
				estateValido2 = false;
			}
		}else{
			estateValido2 = true;
		}

		return estateValido2;
	}

	/**
	 * Checks the first block in a fixed order and stops at the first failure: it writes the prompt
	 * into the button and moves focus or opens the picker. If every check passes, it continues to
	 * llenarDomicilio2 or marks the button ready.
	 */
	public void llenarFormulario(){
		/*Recoleccion*/
		if(tvValorCalle.getText().toString().trim().length() == 0){
			// calle and the exterior number are always required; the picker is closed while focus
			// moves to the field.
			errorButton("Captura la calle");
			tvValorCalle.requestFocus();
			// closePicker ends by calling llenarFormulario again once the animation is over. That
			// cannot loop, because closePicker does nothing on a picker that is already GONE.
			closePicker();
			return;
		}else if(tvValor1Num.getText().toString().trim().length() == 0){
			errorButton("Captura el n\u00famero exterior");
			tvValor1Num.requestFocus();
			closePicker();
			return;
		}else if(tvValor2Num.getText().toString().trim().length() == 0 && !tvValor2Num.hasFocus() && !validarEDO_CP()){
			// The interior, colonia and delegacion checks apply only while validarEDO_CP is false
			// and the field itself is not focused, so once a state is chosen or a C.P. is typed
			// these three may stay empty. With the interior number missing, focus moves the user
			// forward: from colonia to delegacion, and from delegacion to the state picker.
			if(tvValorColonia.hasFocus()){
				errorButton("Captura la delegaci\u00f3n o municipio");
				tvValorDelegacion.requestFocus();
				closePicker();
			}else if(tvValorDelegacion.hasFocus()){
				errorButton("Captura el estado");
				// Opening the picker instead of focusing a field keeps the user moving forward
				// through the form.
				openPicker();
			}else{
				errorButton("Captura el n\u00famero interior");
				tvValor2Num.requestFocus();
				closePicker();
			}
			return;
		}else if(tvValorColonia.getText().toString().trim().length() == 0 && !tvValorColonia.hasFocus() && !validarEDO_CP()){
			// Same pattern: while typing delegacion with colonia empty, the state picker opens
			// next instead of returning to colonia.
			if(tvValorDelegacion.hasFocus()){
				errorButton("Captura el estado");
				openPicker();
			}else{
				errorButton("Captura la colonia");
				tvValorColonia.requestFocus();
				closePicker();
			}
			return;
		}else if(tvValorDelegacion.getText().toString().trim().length() == 0 && !tvValorDelegacion.hasFocus() && !validarEDO_CP()){
			errorButton("Captura la delegaci\u00f3n o municipio");
			tvValorDelegacion.requestFocus();
			closePicker();
			return;
		}else if(tvValor1EDO_CP.getText().toString().equals("Estado")){
			// A label still reading "Estado" means the picker was never opened. Opening it writes
			// a state into the label at animation start, so this check passes on the next run.
			errorButton("Captura el estado");
			openPicker();
			return;
		}else if(tvValor2EDO_CP.getText().toString().trim().length() == 0){
			// The C.P. field is always required and may hold at most 5 characters: "12345" passes,
			// "123456" fails at the next check.
			errorButton("Captura el c\u00f3digo postal");
			tvValor2EDO_CP.requestFocus();
			closePicker();
			return;
		}else if(tvValor2EDO_CP.getText().toString().length() > 5){
			errorButton("Captura el c\u00f3digo postal menor a 5 d\u00edgitos");
			tvValor2EDO_CP.requestFocus();
			closePicker();
			return;
		}else if(!mismoDomicilio){
			// With separate addresses, the second block must pass before the button can become
			// ready.
			llenarDomicilio2();
		}else{
			// All checks passed: the button turns yellow with "Enviar Datos" and the keyboard is
			// hidden.
			continuarBoton();
			hide_keyboard(btnContextual);
		}
	}

	/**
	 * Checks the second block with the same rules and order as llenarFormulario. It then rechecks
	 * the always-required fields of the first block (calle, exterior number, state, C.P.).
	 */
	private void llenarDomicilio2(){
		/*Entrega*/
		if(tvValorCalle2.getText().toString().trim().length() == 0){
			errorButton("Captura la calle");
			tvValorCalle2.requestFocus();
			closePicker2();
			return;
		}else if(tvValor1Num2.getText().toString().trim().length() == 0){
			errorButton("Captura el n\u00famero exterior");
			tvValor1Num2.requestFocus();
			closePicker2();
			return;
		}else if(tvValor2Num2.getText().toString().trim().length() == 0 && !tvValor2Num2.hasFocus() && !validarEDO_CP2()){
			// The focus-dependent forwarding works as in the first block but opens the second
			// picker.
			if(tvValorColonia2.hasFocus()){
				errorButton("Captura la delegaci\u00f3n o municipio");
				tvValorDelegacion2.requestFocus();
				closePicker2();
			}else if(tvValorDelegacion2.hasFocus()){
				errorButton("Captura el estado");
				openPicker2();
			}else{
				errorButton("Captura el n\u00famero interior");
				tvValor2Num2.requestFocus();
				closePicker2();
			}
			return;
		}else if(tvValorColonia2.getText().toString().trim().length() == 0 && !tvValorColonia2.hasFocus() && !validarEDO_CP2()){
			if(tvValorDelegacion2.hasFocus()){
				errorButton("Captura el estado");
				openPicker2();
			}else{
				errorButton("Captura la colonia");
				tvValorColonia2.requestFocus();
				closePicker2();
			}
			return;
		}else if(tvValorDelegacion2.getText().toString().trim().length() == 0 && !tvValorDelegacion2.hasFocus() && !validarEDO_CP2()){
			errorButton("Captura la delegaci\u00f3n o municipio");
			tvValorDelegacion2.requestFocus();
			closePicker2();
			return;
		}else if(tvValor1EDO_CP2.getText().toString().equals("Estado")){
			errorButton("Captura el estado");
			openPicker2();
			return;
		}else if(tvValor2EDO_CP2.getText().toString().trim().length() == 0){
			errorButton("Captura el c\u00f3digo postal");
			tvValor2EDO_CP2.requestFocus();
			closePicker2();
			return;
		}else if(tvValor2EDO_CP2.getText().toString().length() > 5){
			errorButton("Captura el c\u00f3digo postal menor a 5 d\u00edgitos");
			tvValor2EDO_CP2.requestFocus();
			closePicker2();
			return;
		}else if(tvValorCalle.getText().toString().trim().length() == 0){
			// A failure in the first block here closes the second picker and focuses the
			// first-block field, except the state, which opens the first picker.
			errorButton("Captura la calle");
			tvValorCalle.requestFocus();
			closePicker2();
			return;
		}else if(tvValor1Num.getText().toString().trim().length() == 0){
			errorButton("Captura el n\u00famero exterior");
			tvValor1Num.requestFocus();
			closePicker2();
			return;
		}else if(tvValor1EDO_CP.getText().toString().equals("Estado")){
			errorButton("Captura el estado");
			openPicker();
			return;
		}else if(tvValor2EDO_CP.getText().toString().trim().length() == 0){
			errorButton("Captura el c\u00f3digo postal");
			closePicker2();
			tvValor2EDO_CP.requestFocus();
			return;
		}else if(tvValor2EDO_CP.getText().toString().length() > 5){
			errorButton("Captura el c\u00f3digo postal menor a 5 d\u00edgitos");
			tvValor2EDO_CP.requestFocus();
			closePicker2();
			return;
		}else{
			// Both blocks passed: the same ready state as in llenarFormulario.
			continuarBoton();
			hide_keyboard(btnContextual);
		}
	}

	//Responder al teclado una vez teminado
	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// The next key validates the whole form instead of moving to the next field.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				llenarFormulario();
			}

			// Returning true consumes every editor action, so the keyboard's default focus
			// movement never runs.
			return true;
		}
	};

	//Recoleccion
	private OnClickListener oclBarraRecolect = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Hands the live text of both blocks to the map screen and then finishes, so this
			// instance does not wait for a result.
			Intent intent = new Intent(v.getContext(), UIDriveMeMapaDomicilio.class);
			// "1" marks the first block for the map screen; oclEntrega sends "2".
			intent.putExtra("entrega_recol","1");
			intent.putExtra("entrada",entrada);
			intent.putExtra("nombreDP",nombreDP);					
			intent.putExtra("correoDP",correoDP);
			intent.putExtra("telefonoDP",telefonoDP);
			intent.putExtra("placaDP",placaDP);
			intent.putExtra("marcaDP",marcaDP);
			intent.putExtra("submarcaDP",submarcaDP);
			intent.putExtra("modeloDP",modeloDP);
			intent.putExtra("ultimo_hologramaDP",ultimo_hologramaDP);
			intent.putExtra("solicitudToken", solicitudToken);
			intent.putExtra("direccionesSize", direccionesSize);
			intent.putExtra("documentosSize", documentosSize);
			intent.putExtra("mServerID", mServerID);
			intent.putExtra("calle","" + tvValorCalle.getText().toString());
			intent.putExtra("num_ext","" + tvValor1Num.getText().toString());
			intent.putExtra("num_int","" + tvValor2Num.getText().toString());
			intent.putExtra("colonia","" + tvValorColonia.getText().toString());
			intent.putExtra("delegacion","" + tvValorDelegacion.getText().toString());

			// The "Estado" sentinel is sent as an empty string, so the placeholder never reaches
			// the map screen as a state.
			if(tvValor1EDO_CP.getText().toString().equals("Estado")){
				intent.putExtra("estado","");
			}else{
				intent.putExtra("estado","" + tvValor1EDO_CP.getText().toString());
			}

			intent.putExtra("cod_postal","" + tvValor2EDO_CP.getText().toString());
			intent.putExtra("referencias","" + tvValorReferencias.getText().toString());
			// "" + latitud turns a null coordinate into the text "null", so these coordinate
			// extras are never null.
			intent.putExtra("latitud","" + latitud);
			intent.putExtra("longitud","" + longitud);
			intent.putExtra("calle2","" + tvValorCalle2.getText().toString());
			intent.putExtra("num_ext2","" + tvValor1Num2.getText().toString());
			intent.putExtra("num_int2","" + tvValor2Num2.getText().toString());
			intent.putExtra("colonia2","" + tvValorColonia2.getText().toString());
			intent.putExtra("delegacion2","" + tvValorDelegacion2.getText().toString());

			if(tvValor1EDO_CP2.getText().toString().equals("Estado")){
				intent.putExtra("estado2","");
			}else{
				intent.putExtra("estado2","" + tvValor1EDO_CP2.getText().toString());
			}

			intent.putExtra("cod_postal2","" + tvValor2EDO_CP2.getText().toString());
			intent.putExtra("referencias2","" + tvValorReferencias2.getText().toString());
			intent.putExtra("latitud2","" + latitud2);
			intent.putExtra("longitud2","" + longitud2);
			// The map is started before finish, and the slide transition covers both screens.
			startActivity(intent);

			// Define transiciones entre actividades
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
			// finish replaces this screen instead of leaving it under the map.
			finish();
		}
	};

	//Entrega
	private OnClickListener oclEntrega = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Same extras as the first map bar but with entrega_recol "2"; the row exists only
			// while the second block is visible.
			Intent intent = new Intent(v.getContext(), UIDriveMeMapaDomicilio.class);

			intent.putExtra("entrega_recol","2");
			intent.putExtra("entrada",entrada);
			intent.putExtra("nombreDP",nombreDP);					
			intent.putExtra("correoDP",correoDP);
			intent.putExtra("telefonoDP",telefonoDP);
			intent.putExtra("placaDP",placaDP);
			intent.putExtra("marcaDP",marcaDP);
			intent.putExtra("submarcaDP",submarcaDP);
			intent.putExtra("modeloDP",modeloDP);
			intent.putExtra("ultimo_hologramaDP",ultimo_hologramaDP);
			intent.putExtra("solicitudToken", solicitudToken);
			intent.putExtra("direccionesSize", direccionesSize);
			intent.putExtra("documentosSize", documentosSize);
			intent.putExtra("mServerID", mServerID);
			intent.putExtra("calle","" + tvValorCalle.getText().toString());
			intent.putExtra("num_ext","" + tvValor1Num.getText().toString());
			intent.putExtra("num_int","" + tvValor2Num.getText().toString());
			intent.putExtra("colonia","" + tvValorColonia.getText().toString());
			intent.putExtra("delegacion","" + tvValorDelegacion.getText().toString());

			if(tvValor1EDO_CP.getText().toString().equals("Estado")){
				intent.putExtra("estado","");
			}else{
				intent.putExtra("estado","" + tvValor1EDO_CP.getText().toString());
			}

			intent.putExtra("cod_postal","" + tvValor2EDO_CP.getText().toString());
			intent.putExtra("referencias","" + tvValorReferencias.getText().toString());
			intent.putExtra("latitud","" + latitud);
			intent.putExtra("longitud","" + longitud);
			intent.putExtra("calle2","" + tvValorCalle2.getText().toString());
			intent.putExtra("num_ext2","" + tvValor1Num2.getText().toString());
			intent.putExtra("num_int2","" + tvValor2Num2.getText().toString());
			intent.putExtra("colonia2","" + tvValorColonia2.getText().toString());
			intent.putExtra("delegacion2","" + tvValorDelegacion2.getText().toString());

			// The second state label uses the same sentinel rule.
			if(tvValor1EDO_CP2.getText().toString().equals("Estado")){
				intent.putExtra("estado2","");
			}else{
				intent.putExtra("estado2","" + tvValor1EDO_CP2.getText().toString());
			}

			intent.putExtra("cod_postal2","" + tvValor2EDO_CP2.getText().toString());
			intent.putExtra("referencias2","" + tvValorReferencias2.getText().toString());
			intent.putExtra("latitud2","" + latitud2);
			intent.putExtra("longitud2","" + longitud2);
			startActivity(intent);

			// Define transiciones entre actividades
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
			finish();
		}
	};

	//Entrega
	private OnClickListener oclBarraEntrega = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles between one shared address and two separate ones. Icon, title and ambas
			// change together with mismoDomicilio and must stay in step with it.
			if(mismoDomicilio){
				mismoDomicilio = false;
				ivEntrega.setImageResource(R.drawable.icono_tache);	
				mostrarEntrega();
				tvTituloEntrega.setText("DOMOCILIO DE ENTREGA");
				ambas = "separadas";
				closePicker();
				closePicker2();
				// Focus moves to the second calle field so typing continues in the newly shown
				// block.
				tvValorCalle2.requestFocus();
			}else{
				// Returning to one address hides the second block but keeps its text; the text is
				// simply not sent while ambas is "ambas".
				mismoDomicilio = true;
				ivEntrega.setImageResource(R.drawable.icono_realizado_amarillo);	
				ocultarEntrega();
				tvTituloEntrega.setText("ENTREGA EN EL MISMO DOMICILIO");
				ambas = "ambas";
				closePicker();
				closePicker2();
			}

			// Revalidation picks the matching chain, so after switching to separate addresses the
			// button cannot show "Enviar Datos" until the second block is filled.
			llenarFormulario();
		}
	};

	//Botón
	private OnClickListener oclBotonContextual = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Taps act only in the ready state; the text written by continuarBoton is the check.
			if(btnContextual.getText().toString().equals("Enviar Datos")){								
				//Recolección
				String calle = tvValorCalle.getText().toString();
				String num_ext = tvValor1Num.getText().toString();
				// num_int, colonia, delegacion and referencias get a trailing space, so an empty
				// field is sent as " ".
				String num_int = tvValor2Num.getText().toString()+ " ";
				String colonia = tvValorColonia.getText().toString()+ " ";
				String delegacion = tvValorDelegacion.getText().toString()+ " ";
				String estado;
				// Label to request code: "Dist. Federal" gives "DIF", "Edo. de Méx" gives "MEX",
				// and any other text falls back to "DIF".
				if(tvValor1EDO_CP.getText().toString().equals("Dist. Federal")){
					estado = "DIF";
				}else if(tvValor1EDO_CP.getText().toString().equals("Edo. de M\u00e9x")){
					estado = "MEX";
				}else{
					estado = "DIF";
				}
				String cod_postal = tvValor2EDO_CP.getText().toString();
				String referencias = tvValorReferencias.getText().toString()+ " ";

				// "ambas" sends one request typed "ambos". Otherwise two requests start back to
				// back, each with its own wait dialog: "recoleccion" with the first block and
				// latitud/longitud, then "entrega" with the second block and latitud2/longitud2.
				if(ambas == "ambas"){
					//Enviar
					enviarDireccion(calle, num_ext, num_int, colonia, delegacion, estado, cod_postal, "ambos", referencias, latitud, longitud);
				}else{
					//Enviar
					enviarDireccion(calle, num_ext, num_int, colonia, delegacion, estado, cod_postal, "recoleccion", referencias, latitud, longitud);

					// The second block goes through the same trimming-free reads, trailing spaces
					// and state mapping as the first.
					String calle2 = tvValorCalle2.getText().toString();
					String num_ext2 = tvValor1Num2.getText().toString();
					String num_int2 = tvValor2Num2.getText().toString()+ " ";
					String colonia2 = tvValorColonia2.getText().toString()+ " ";
					String delegacion2 = tvValorDelegacion2.getText().toString()+ " ";
					String estado2;
					if(tvValor1EDO_CP2.getText().toString().equals("Dist. Federal")){
						estado2 = "DIF";
					}else if(tvValor1EDO_CP2.getText().toString().equals("Edo. de M\u00e9x")){
						estado2 = "MEX";
					}else{
						estado2 = "DIF";
					}
					String cod_postal2 = tvValor2EDO_CP2.getText().toString();
					String referencias2 = tvValorReferencias2.getText().toString()+ " ";
					//Enviar
					enviarDireccion(calle2, num_ext2, num_int2, colonia2, delegacion2, estado2, cod_postal2, "entrega", referencias2, latitud2, longitud2);
				}
			}
		}
	};

	private void hide_keyboard(View view) {
		// Hides the keyboard attached to the view's window; btnContextual works as the target
		// because it shares the window with the fields.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}

	private void errorButton(String texto) {
		// Prompt state: grey background with the given text, which also blocks sending through the
		// text check.
		btnContextual.setText(texto);
		btnContextual.setBackgroundColor(Color.parseColor("#474e4e"));
	}

	private void continuarBoton() {
		// Ready state: focus moves to the button, away from the text fields, before the text and
		// colour change.
		btnContextual.setText("");
		btnContextual.requestFocus();
		btnContextual.setText("Enviar Datos");
		btnContextual.setBackgroundColor(Color.parseColor("#F3C000"));
	}

	//Barras
	private void ocultarEntrega() {
		// Hides the second block and its map row while the toggle bar stays visible;
		// mostrarEntrega is the exact inverse.
		llVBarraMapaEntrega.setVisibility(View.GONE);
		llInfoVCalle2.setVisibility(View.GONE);
		llInfoVNum2.setVisibility(View.GONE);
		llInfoVColonia2.setVisibility(View.GONE);
		llInfoVDelegacion2.setVisibility(View.GONE);
		llInfoVEDO_CP2.setVisibility(View.GONE);
		llInfoVReferencias2.setVisibility(View.GONE);
	}

	//Barras
	private void mostrarEntrega() {
		llVBarraMapaEntrega.setVisibility(View.VISIBLE);
		llInfoVCalle2.setVisibility(View.VISIBLE);
		llInfoVNum2.setVisibility(View.VISIBLE);
		llInfoVColonia2.setVisibility(View.VISIBLE);
		llInfoVDelegacion2.setVisibility(View.VISIBLE);
		llInfoVEDO_CP2.setVisibility(View.VISIBLE);
		llInfoVReferencias2.setVisibility(View.VISIBLE);
	}

	/**
	 * Converts dp to pixels: dip * density, rounded half up. At density 1.5, 16 gives (int)
	 * 24.5 = 24.
	 */
	private int dipToPixels(Resources resources, int dip) {
		float scale = resources.getDisplayMetrics().density;
		return (int)(dip * scale + 0.5f);
	}

	//Enviar dirección
	private void enviarDireccion(final String calle, final String num_ext, final String num_int, final String colonia, final String delegacion, final String estado, final String cod_postal, final String tipo_domicilio, final String referencias, final String latitud, final String longitud) {
		// A wait dialog without a title covers the form while the request runs and is dismissed
		// first thing in onPostExecute.
		final Dialog dialogoActualizar = new Dialog(this);
		dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogoActualizar.setContentView(R.layout.dialogo_espera);
		dialogoActualizar.show();

		// ServerDriveMe is created on the main thread and used only inside doInBackground.
		final ServerDriveMe driveme = new ServerDriveMe(context);

		new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {

				// Coordinates are sent only when both are non-empty; otherwise the shorter
				// overload without them is called.
				if(latitud.equals("") || longitud.equals("")){
					return driveme.enviarDirreccion(solicitudToken, calle, num_ext, num_int, colonia, delegacion, estado, cod_postal, tipo_domicilio, referencias);
				}else{
					return driveme.enviarDirreccion(solicitudToken, calle, num_ext, num_int, colonia, delegacion, estado, cod_postal, tipo_domicilio, referencias, latitud, longitud);
				}

			}

			protected void onPostExecute(Integer resul) { 
				try{
					// The dialog is dismissed before any result handling, whatever the result.
					dialogoActualizar.dismiss();

					// 200 counts as success. 0 and every other value only show a toast and keep
					// the form, so the user can tap again.
					if(resul == 200){

						// For "ambos" the screen closes at once and UIDriveMeRequisitos gets the
						// sent values as the first block, with direccionesSize 1.
						if(tipo_domicilio.equals("ambos")){
							finish();

							// Realiza la animación
							overridePendingTransition(0, R.anim.slide_out_right);

							Intent intent = new Intent(context, UIDriveMeRequisitos.class);

							intent.putExtra("entrada",entrada);
							intent.putExtra("nombreDP",nombreDP);					
							intent.putExtra("correoDP",correoDP);
							intent.putExtra("telefonoDP",telefonoDP);
							intent.putExtra("placaDP",placaDP);
							intent.putExtra("marcaDP",marcaDP);
							intent.putExtra("submarcaDP",submarcaDP);
							intent.putExtra("modeloDP",modeloDP);
							intent.putExtra("ultimo_hologramaDP",ultimo_hologramaDP);
							intent.putExtra("solicitudToken", solicitudToken);
							// The sent strings, trailing spaces included, are what the next screen
							// receives.
							intent.putExtra("direccionesSize", 1);
							intent.putExtra("documentosSize", documentosSize);
							intent.putExtra("mServerID", mServerID);
							intent.putExtra("mostrarDialogoDir", false);
							intent.putExtra("mostrarDialogoDoc", (documentosSize==0? true: false));
							intent.putExtra("calle",calle);
							intent.putExtra("num_ext",num_ext);
							intent.putExtra("num_int",num_int);
							intent.putExtra("colonia",colonia);
							intent.putExtra("delegacion",delegacion);
							intent.putExtra("estado",estado);
							intent.putExtra("cod_postal",cod_postal);
							intent.putExtra("referencias",referencias);
							intent.putExtra("latitud",latitud);
							intent.putExtra("longitud",longitud);
							// With a single address, every second-block extra is sent as an empty
							// string.
							intent.putExtra("calle2","");
							intent.putExtra("num_ext2","");
							intent.putExtra("num_int2","");
							intent.putExtra("colonia2","");
							intent.putExtra("delegacion2","");
							intent.putExtra("estado2","");
							intent.putExtra("cod_postal2","");
							intent.putExtra("referencias2","");
							intent.putExtra("latitud2","");
							intent.putExtra("longitud2","");

							startActivity(intent);
						}else{
							//Recoleccion
							if(tipo_domicilio.equals("recoleccion")){
								// A successful "recoleccion" only stores what was sent; the screen
								// stays open until an "entrega" result arrives.
								reccalle = calle;
								recnum_ext = num_ext;
								recnum_int = num_int;
								reccolonia = colonia;
								recdelegacion = delegacion;
								recestado = estado;
								reccod_postal = cod_postal;
								recreferencias = referencias;
								reclatitud = latitud;
								reclongitud = longitud;
							}else if(tipo_domicilio.equals("entrega") && !reccalle.equals("")){
								// Only once the pickup was saved too (its success sets reccalle).
								// After a failed pickup its message stays and the form is sent again.
								finish();

								// Realiza la animación
								overridePendingTransition(0, R.anim.slide_out_right);

								Intent intent = new Intent(context, UIDriveMeRequisitos.class);

								intent.putExtra("entrada",entrada);
								intent.putExtra("nombreDP",nombreDP);					
								intent.putExtra("correoDP",correoDP);
								intent.putExtra("telefonoDP",telefonoDP);
								intent.putExtra("placaDP",placaDP);
								intent.putExtra("marcaDP",marcaDP);
								intent.putExtra("submarcaDP",submarcaDP);
								intent.putExtra("modeloDP",modeloDP);
								intent.putExtra("ultimo_hologramaDP",ultimo_hologramaDP);
								intent.putExtra("solicitudToken", solicitudToken);
								// The first-block extras come from the stored rec* values and the
								// second-block extras from this request, with direccionesSize 2.
								intent.putExtra("direccionesSize", 2);
								intent.putExtra("documentosSize", documentosSize);
								intent.putExtra("mServerID", mServerID);
								intent.putExtra("mostrarDialogoDir", false);
								intent.putExtra("mostrarDialogoDoc", (documentosSize==0? true: false));
								intent.putExtra("calle",reccalle);
								intent.putExtra("num_ext",recnum_ext);
								intent.putExtra("num_int",recnum_int);
								intent.putExtra("colonia",reccolonia);
								intent.putExtra("delegacion",recdelegacion);
								intent.putExtra("estado",recestado);
								intent.putExtra("cod_postal",reccod_postal);
								intent.putExtra("referencias",recreferencias);
								intent.putExtra("latitud",reclatitud);
								intent.putExtra("longitud",reclongitud);
								intent.putExtra("calle2",calle);
								intent.putExtra("num_ext2",num_ext);
								intent.putExtra("num_int2",num_int);
								intent.putExtra("colonia2",colonia);
								intent.putExtra("delegacion2",delegacion);
								intent.putExtra("estado2",estado);
								intent.putExtra("cod_postal2",cod_postal);
								intent.putExtra("referencias2",referencias);
								intent.putExtra("latitud2",latitud);
								intent.putExtra("longitud2",longitud);

								startActivity(intent);
							}
						}
					}else if(resul == 0){
						// A result of 0 shows the connection toast.
						Toast.makeText(context, "Habilita tu conexi\u00f3n a Internet", Toast.LENGTH_LONG).show();
					}else{			
						// Any other non-200 value shows the server toast, and the button stays
						// "Enviar Datos" for another attempt.
						Toast.makeText(context, "Fall\u00f3 la conexi\u00f3n con el servidor, reintente", Toast.LENGTH_LONG).show();
					}
				}catch (NullPointerException e) {
				}
			}

		}.execute();
	}

	//Config. Wheel
	private String getArrayEstados(int index) {
		// Builds a fresh two-entry list on each call and returns the entry at index; any index
		// other than 0 or 1 throws IndexOutOfBoundsException.
		List<String> arrayEstados = new ArrayList<String>();
		arrayEstados.add("Dist. Federal");
		arrayEstados.add("Edo. de M\u00e9x");
		return arrayEstados.get(index);
	}

	//OnclickPicker Estado
	private OnClickListener oclPicker = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles by visibility: a picker that is not visible opens, a visible one closes.
			if (!(llPickerEdo.getVisibility() == View.VISIBLE)){
				openPicker();
			}else{
				closePicker();
			}
		}
	};

	//OnclickPicker Estado
	private OnClickListener oclPicker2 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!(llPickerEdo2.getVisibility() == View.VISIBLE)){
				openPicker2();
			}else{
				closePicker2();
			}
		}
	};

	//Listener Estado
	private OnWheelChangedListener wheelListener = new OnWheelChangedListener(){
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Only after the first opening does a wheel change rewrite the label.
			if(chooseEstado){
				// The same mapping as the adapter and the pickers applies: wheel item 1 shows
				// entry 0, item 0 shows entry 1.
				if(wvEdo.getCurrentItem()== 1){
					tvValor1EDO_CP.setText(getArrayEstados(wvEdo.getCurrentItem()-1));
				}else if(wvEdo.getCurrentItem() == 0){
					tvValor1EDO_CP.setText(getArrayEstados(wvEdo.getCurrentItem()+1));
				}
			}
		}
	};

	//Listener Estado
	private OnWheelChangedListener wheelListener2 = new OnWheelChangedListener(){
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if(chooseEstado2){
				// The second wheel uses the same mapping on its own label.
				if(wvEdo2.getCurrentItem()== 1){
					tvValor1EDO_CP2.setText(getArrayEstados(wvEdo2.getCurrentItem()-1));
				}else if(wvEdo2.getCurrentItem() == 0){
					tvValor1EDO_CP2.setText(getArrayEstados(wvEdo2.getCurrentItem()+1));
				}
			}
		}
	};

	//Picker Estado
	private void openPicker() {
		AnimationListener estadoPListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The height is measured once, when the first opening animation starts; a non-zero
				// cached value is never refreshed.
				if(heightPickerEdo==0){
					heightPickerEdo = llPickerEdo.getMeasuredHeight();
				}

				// From here on wheelListener may rewrite the label.
				if(!chooseEstado){
					chooseEstado = true;
				}

				tvValor1EDO_CP.setTextColor(getResources().getColor(R.color.text_detalle));
				// The label takes the wheel's current state as soon as the picker opens, so
				// opening alone counts as choosing a state; with wheel item 0 the label becomes
				// "Edo. de Méx".
				if(wvEdo.getCurrentItem()== 1){
					tvValor1EDO_CP.setText(getArrayEstados(wvEdo.getCurrentItem()-1));
				}else if(wvEdo.getCurrentItem() == 0){
					tvValor1EDO_CP.setText(getArrayEstados(wvEdo.getCurrentItem()+1));
				}
				// Hiding the keyboard keeps the expanding wheel from being covered.
				hide_keyboard(btnContextual);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the picker is fully open, focus moves to its container, away from the text
				// fields.
				llPickerEdo.requestFocus();
			}
		};

		Animation animacion = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {

				// The picker grows from 0 to the cached height as interpolatedTime goes from 0 to
				// 1. With heightPickerEdo = 170 and interpolatedTime 0.5, the height is 85. If
				// heightPickerEdo is still 0 on the first frame, every frame gets height 0.
				final int newItemHeight = (int) (heightPickerEdo * interpolatedTime);
				// The layout height is rewritten on every frame, and requestLayout makes the rows
				// below move with it.
				llPickerEdo.getLayoutParams().height = newItemHeight;
				llPickerEdo.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		// The duration is set in milliseconds.
		animacion.setDuration(ANIMATION_DURATION);
		animacion.setAnimationListener(estadoPListener);
		// The container must be visible before the animation starts, because a GONE view is not
		// drawn and would not animate.
		llPickerEdo.setVisibility(View.VISIBLE);
		llPickerEdo.startAnimation(animacion);
	}

	private void closePicker() {
		// Closing does nothing unless the picker is visible. This guard is what keeps the
		// closePicker calls inside llenarFormulario from restarting an animation.
		if (llPickerEdo.getVisibility() == View.VISIBLE) {
			AnimationListener estadoCListener = new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The label is synced from the wheel again as closing starts.
					if(wvEdo.getCurrentItem()== 1){
						tvValor1EDO_CP.setText(getArrayEstados(wvEdo.getCurrentItem()-1));
					}else if(wvEdo.getCurrentItem() == 0){
						tvValor1EDO_CP.setText(getArrayEstados(wvEdo.getCurrentItem()+1));
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The last frame leaves the layout height at 0, and the view is then set GONE;
					// the next open animation grows it from 0 again.
					llPickerEdo.setVisibility(View.GONE);

					// After closing, the form is revalidated, which usually moves the prompt on to
					// the C.P. field or to the ready state.
					llenarFormulario();
				}
			};

			Animation animacion = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Closing mirrors the opening: at interpolatedTime 0 the height is the full
					// cached height, at 1 it is 0. With heightPickerEdo = 170 and
					// interpolatedTime 0.25, the height is 170 - 42 = 128.
					final int newItemHeight = heightPickerEdo - (int)(heightPickerEdo * interpolatedTime);
					llPickerEdo.getLayoutParams().height = newItemHeight;
					llPickerEdo.requestLayout();
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			animacion.setDuration(ANIMATION_DURATION2);
			animacion.setAnimationListener(estadoCListener);
			// The close animation reuses the cached height, so it mirrors the last opening.
			llPickerEdo.startAnimation(animacion);
		}
	}

	//Picker Estado
	private void openPicker2() {
		AnimationListener estado2PListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Second picker: same caching, flag and label sync as openPicker, but with
				// ANIMATION_DURATION2.
				if(heightPickerEdo2==0){
					heightPickerEdo2 = llPickerEdo2.getMeasuredHeight();
				}

				if(!chooseEstado2){
					chooseEstado2 = true;
				}

				tvValor1EDO_CP2.setTextColor(getResources().getColor(R.color.text_detalle));
				if(wvEdo2.getCurrentItem()== 1){
					tvValor1EDO_CP2.setText(getArrayEstados(wvEdo2.getCurrentItem()-1));
				}else if(wvEdo2.getCurrentItem() == 0){
					tvValor1EDO_CP2.setText(getArrayEstados(wvEdo2.getCurrentItem()+1));
				}

				hide_keyboard(btnContextual);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Focus moves to the second picker's container once it is fully open.
				llPickerEdo2.requestFocus();
			}
		};

		Animation animacion2 = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {

				// Height grows from 0 to heightPickerEdo2 over the animation, as in openPicker.
				final int newItemHeight2 = (int) (heightPickerEdo2 * interpolatedTime);
				llPickerEdo2.getLayoutParams().height = newItemHeight2;
				llPickerEdo2.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		animacion2.setDuration(ANIMATION_DURATION2);
		animacion2.setAnimationListener(estado2PListener);
		llPickerEdo2.setVisibility(View.VISIBLE);
		// Made visible before the animation starts, as in openPicker.
		llPickerEdo2.startAnimation(animacion2);
	}

	private void closePicker2() {
		// Same guard as closePicker, for the closePicker2 calls inside llenarFormulario and
		// llenarDomicilio2.
		if (llPickerEdo2.getVisibility() == View.VISIBLE) {
			AnimationListener estado2CListener = new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					if(wvEdo2.getCurrentItem()== 1){
						tvValor1EDO_CP2.setText(getArrayEstados(wvEdo2.getCurrentItem()-1));
					}else if(wvEdo2.getCurrentItem() == 0){
						tvValor1EDO_CP2.setText(getArrayEstados(wvEdo2.getCurrentItem()+1));
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After the second picker closes, validation restarts from the first block
					// through llenarFormulario.
					llPickerEdo2.setVisibility(View.GONE);

					llenarFormulario();
				}
			};

			Animation animacion2 = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Shrinks from heightPickerEdo2 to 0, mirroring the opening.
					final int newItemHeight2 = heightPickerEdo2 - (int)(heightPickerEdo2 * interpolatedTime);
					llPickerEdo2.getLayoutParams().height = newItemHeight2;
					llPickerEdo2.requestLayout();
				}
				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			animacion2.setDuration(ANIMATION_DURATION2);
			animacion2.setAnimationListener(estado2CListener);
			llPickerEdo2.startAnimation(animacion2);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}

	//WheelAdapter
	public class EstadoWheelAdapter implements WheelAdapter {
		/**
		 * Bounds of the wheel items; every constructor call in the activity passes 0 and 1.
		 */
		private int minValue = 0;
		private int maxValue = 1;

		public EstadoWheelAdapter(int minValue, int maxValue) {
			// The field defaults are overwritten here, so the constructor arguments alone decide
			// the range.
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public String getItem(int index) {
			// Indexes outside 0..count-1 return null. getArrayEstados throws for any index other
			// than 0 or 1, so the range must not exceed two entries. Item i shows the entry the
			// label takes for wheel item i (entry 1 - i), so wheel and label agree.
			if (index >= 0 && index < getItemsCount()) {
				return getArrayEstados(1 - index);
			}
			return null;
		}

		@Override
		public int getItemsCount() {
			// With 0 and 1 this gives 1 - 0 + 1 = 2 items.
			return maxValue - minValue + 1;
		}

		@Override
		public int getMaximumLength() {
			// Digit count of the larger absolute bound: max(1, 0) = 1, and "1" has length 1.
			// minValue is not negative, so no sign is added and the result is 1.
			int length = (Integer.toString( Math.max(Math.abs(maxValue ), Math.abs(minValue )) ).length() );
			return (minValue < 0 ? length + 1 : length);
		} 
	}

}
