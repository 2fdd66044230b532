/*
 * Builds, entirely in code, a form that collects contact data (name, email, phone), vehicle data
 * (plate, make, submake, model year from a wheel, current hologram from four image buttons) and an
 * optional coupon, and sends them to a server as a request. Every edit, focus loss, keyboard Next
 * action and back key on the keyboard funnels into llenarFormulario, which walks the fields in a
 * fixed order and uses the single bottom button as a status label; only when that button reads
 * "Enviar Datos" does a tap run sendDatosPersonales and then generarLead. A plate that matches
 * exactly one stored Auto fills and locks the vehicle fields from the database. When the launching
 * intent carries a solicitudToken, the screen only shows the passed values, read-only, with a
 * return button. After a successful request, the contact data are kept in shared preferences, a
 * background task sends flags computed from the stored car, and the screen opens
 * UIDriveMeRequisitos and finishes.
 */
package evmetix.verifica.UI;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatEditText;

import com.flurry.android.FlurryAgent;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evmetix.verifica.R;
import evmetix.verifica.Customs.NumericWheelAdapter;
import evmetix.verifica.Customs.OnWheelChangedListener;
import evmetix.verifica.Customs.WheelView;
import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Diccionario.ConsHolograma;
import evmetix.verifica.Negocio.NegocioAuto;
import evmetix.verifica.Util.Adaptador;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.ServerDriveMe;
import evmetix.verifica.Util.UIUtileria;
import evmetix.verifica.Util.Validador;

/**
 * All view references are fields assigned while onCreate builds the layout, and the listeners,
 * validation and server callbacks read them directly, so none of these members may run before
 * onCreate has finished its build calls.
 */
@SuppressLint("InlinedApi")
public class UIDriveMeDatosPersonales extends BaseActivityDriveMee {

	private TableLayout tlView, tlbtnView;
	private RelativeLayout llFrame;
	private LinearLayout mView;
	private ScrollView sView;
	private Button btnContextual;
	private LinearLayout llInfoContent, llInfoVBarra, llInfoHNombre, llInfoVNombre, llInfoHCorreo, llInfoVCorreo,
			llInfoHTel, llInfoVTel, llInfoVBarra2, llInfoHPlaca, llInfoVPlaca, llInfoHMarca, llInfoVMarca,
			llInfoHSubMarca, llInfoVSubMarca, llInfoVHolograma, llInfoHHolograma, llInfoVModelo, llInfoHModelo,
			llInfoVBarra3, llInfoVCupon, llInfoHCupon;
	private LinearLayout llPickerModelo;
	private LinearLayout customPicker;
	private TextView tvTextoBarra, tvTextoBarra2, tvTextoBarra3, tvTituloNombre, tvTituloCorreo, tvTituloTel,
			tvTituloPlaca, tvTituloMarca, tvTituloSubMarca, tvTituloHolograma, tvTituloModelo, tvTituloCupon,
			tvFooterCuponMensaje;
	/**
	 * Entry fields created by getEtValor; the hint string each one receives also decides its input
	 * type, what the back key does and which prompt appears when it is emptied, so changing a hint
	 * literal changes behaviour.
	 */
	private EditText tvValorNombre, tvValorCorreo, tvValorTel, tvValorPlaca, tvValorMarca, tvValorSubMarca,
			tvValorCupon;
	/**
	 * Not editable by typing: the year appears only through the wheel listener, the picker's open
	 * and close animations, preLlenarAuto or setInit2.
	 */
	private TextView tvValorModelo;
	private LayoutInflater mInflater;

	// Referencias UI Holograma
	private ImageButton ivHolDobleCero, ivHolCero, ivHolDos, ivHolUno;
	/**
	 * Holds the ConsHolograma value of the selected hologram button; infoHolograma refreshes it
	 * after every selection change, and onCreate calls it once after marking the 2 button, so -1
	 * is seen only during construction.
	 */
	private int intHolograma = -1;

	// Picker Modelo
	private WheelView wvModelo;
	/**
	 * Turns true the first time the model picker opens or a stored car fills the form, and nothing
	 * sets it back; llenarFormulario and sendDatosPersonales treat it as "model captured", and the
	 * wheel listener ignores changes while it is false.
	 */
	private boolean chooseModelo = false;
	/**
	 * Full height of the picker, captured at the start of the first expand animation; 0 means not
	 * yet measured, and both animations scale this value.
	 */
	private int heightPickerModelo = 0;
	private static final int ANIMATION_DURATION = 200;

	/**
	 * Static, so shared by every instance; the initial values are replaced in
	 * getCustomPickerModelo with the bounds of the year list, and every wheel index/year
	 * conversion adds or subtracts START_YEAR_MODELO.
	 */
	private static int START_YEAR_MODELO = 1970, END_YEAR_MODELO = 2014;

	private Typeface fontRegular;
	private Context context;

	// Dialog
	private Dialog dialogoActualizar;

	// BD
	private RuntimeExceptionDao<Auto, Integer> autoDao;

	// Shared Token
	private SharedPreferences spToken;

	// Prellenar Campos
	private String placaAuto = "";
	/**
	 * Values shown read-only by setInit2; each stays at its default unless the intent supplies it,
	 * and ultimo_hologramaDP defaults to "DOS", matching the default button selected in onCreate.
	 */
	private String nombreDP = "", correoDP = "", telefonoDP = "", placaDP = "", marcaDP = "", submarcaDP = "",
			modeloDP = "", ultimo_hologramaDP = "DOS", solicitudToken = "", cuponDP = "";

	// Variables Wallet
	private String adeudos = "true", seguro = "false", tarjeta = "false";

	/*
	 * ----- METODOS PRINCIPALES -----
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Iniciamos contexto de la aplicacion y ponemos fuente
		context = getApplicationContext();
		// Loaded once and applied by the text builders below, so it must exist before any layout
		// method runs.
		fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Iniciamos SharedPreferences
		spToken = PreferenceManager.getDefaultSharedPreferences(context);

		// Precargamos la informacion recibida
		Intent origen = getIntent();
		// Each extra replaces its default only when present; placaAuto seeds the database lookup
		// in setInit, the ...DP values feed setInit2, and a non-empty solicitudToken switches the
		// screen to display mode.
		if (origen.hasExtra("placaAuto")) {
			placaAuto = origen.getExtras().getString("placaAuto");
		}
		if (origen.hasExtra("nombreDP")) {
			nombreDP = origen.getExtras().getString("nombreDP");
		}
		if (origen.hasExtra("correoDP")) {
			correoDP = origen.getExtras().getString("correoDP");
		}
		if (origen.hasExtra("telefonoDP")) {
			telefonoDP = origen.getExtras().getString("telefonoDP");
		}
		if (origen.hasExtra("placaDP")) {
			placaDP = origen.getExtras().getString("placaDP");
		}
		if (origen.hasExtra("marcaDP")) {
			marcaDP = origen.getExtras().getString("marcaDP");
		}
		if (origen.hasExtra("submarcaDP")) {
			submarcaDP = origen.getExtras().getString("submarcaDP");
		}
		if (origen.hasExtra("modeloDP")) {
			modeloDP = origen.getExtras().getString("modeloDP");
		}
		if (origen.hasExtra("ultimo_hologramaDP")) {
			ultimo_hologramaDP = origen.getExtras().getString("ultimo_hologramaDP");
		}
		if (origen.hasExtra("cuponDP")) {
			cuponDP = origen.getExtras().getString("cuponDP");
		}
		if (origen.hasExtra("solicitudToken")) {
			solicitudToken = origen.getExtras().getString("solicitudToken");
		}

		// Inicializamos BD
		autoDao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getAutoRuntimeDao();

		// Root
		llFrame = new RelativeLayout(context);
		llFrame.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		llFrame.setBackgroundColor(getResources().getColor(R.color.background_vistas));

		// Botones
		tlbtnView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_boton, null);
		// The button bar is inflated from a layout and pinned to the bottom of the root, so the
		// contextual button stays on screen while the form scrolls.
		RelativeLayout.LayoutParams params_btn = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		params_btn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tlbtnView.setLayoutParams(params_btn);
		TableRow trB = new TableRow(context);
		trB.addView(getBtnContextual());
		tlbtnView.addView(trB);

		// ScrollView
		sView = new ScrollView(context);
		RelativeLayout.LayoutParams params_sv = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The scroll view is placed above the button bar and aligned to the top of the root, so
		// the form scrolls in the space the bar leaves.
		params_sv.addRule(RelativeLayout.ABOVE, tlbtnView.getId());
		params_sv.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		sView.setLayoutParams(params_sv);
		sView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		// Letting the scroll view and containers take focus in touch mode is what allows
		// mView.requestFocus in setInit and llenarFormulario to pull focus away from the edit
		// fields.
		sView.setFocusable(true);
		sView.setFocusableInTouchMode(true);
		sView.setScrollContainer(true);

		// View general
		mView = new LinearLayout(context);
		mView.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setFocusable(true);
		mView.setFocusableInTouchMode(true);

		// Cuerpo de la info
		llInfoContent = new LinearLayout(context);
		LinearLayout.LayoutParams paramsIC = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		llInfoContent.setLayoutParams(paramsIC);
		llInfoContent.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		llInfoContent.setOrientation(LinearLayout.VERTICAL);
		llInfoContent.setFocusable(true);
		llInfoContent.setFocusableInTouchMode(true);

		// Rows follow the order llenarFormulario checks them in, with the hologram row (never
		// checked) between submake and model, the hidden picker right under the model row, then
		// the coupon section and its message line.
		llInfoContent.addView(getInfoBarra());
		llInfoContent.addView(getNombreContacto());
		llInfoContent.addView(getCorreoContacto());
		llInfoContent.addView(getTelefonoContacto());
		llInfoContent.addView(getInfoBarra2());
		llInfoContent.addView(getPlacaVehiculo());
		llInfoContent.addView(getMarcaVehiculo());
		llInfoContent.addView(getSubMarcaVehiculo());
		llInfoContent.addView(getCustomHolograma());
		llInfoContent.addView(getModelo());
		llInfoContent.addView(getCustomPickerModelo());
		llInfoContent.addView(getInfoBarra3());
		llInfoContent.addView(getDatosCupon());
		llInfoContent.addView(getTvFooterCuponMensaje());

		mView.addView(llInfoContent);
		// Nesting is llInfoContent inside mView inside the inflated table inside the scroll view;
		// the root frame then holds the scroll view and the button bar.
		tlView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_fragment, null);
		tlView.addView(mView);
		sView.addView(tlView);
		llFrame.addView(sView);
		llFrame.addView(tlbtnView);
		setContentView(llFrame);

		// Acciones sobre la pantalla
		ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_inactivo);
		ivHolCero.setImageResource(R.drawable.ic_holograma_0_inactivo);
		ivHolDos.setImageResource(R.drawable.ic_holograma_2_activo);
		ivHolUno.setImageResource(R.drawable.ic_holograma_1_inactivo);
		ivHolDobleCero.setSelected(false);
		ivHolCero.setSelected(false);
		ivHolDos.setSelected(true);
		ivHolUno.setSelected(false);
		infoHolograma();

		// Configurar dialogo
		dialogoActualizar = new Dialog(UIDriveMeDatosPersonales.this);

		// Sin solicitud se captura una nueva; con solicitud solo se muestran los datos
		if (solicitudToken.equals("")) {
			setInit();
		} else {
			setInit2();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setActionBar();

		// Si ya hay datos de contacto pedimos la placa
		if (tvValorPlaca.getText().toString().trim().length() == 0 && tvValorNombre.getText().toString().trim().length() != 0
				&& tvValorCorreo.getText().toString().trim().length() != 0
				&& tvValorTel.getText().toString().trim().length() != 0) {
			// When contact data are already filled, for example from shared preferences, but the
			// plate is empty, returning to the screen prompts for the plate; errorButton also
			// collapses the picker.
			errorButton("Captura la placa");
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*
	 * ----- METODOS PRINCIPALES -----
	 */

	/*
	 * ----- METODOS BASICOS -----
	 */

	private LinearLayout getContenedorVertical() {
		// Column wrapper for one form row; setPadding takes pixels, so the 16 left and 6 right
		// inset is not scaled by screen density.
		LinearLayout customContainer = new LinearLayout(context);
		LinearLayout.LayoutParams paramsCC = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		customContainer.setLayoutParams(paramsCC);
		customContainer.setPadding(16, 0, 6, 0);
		customContainer.setOrientation(LinearLayout.VERTICAL);
		return customContainer;
	}

	/**
	 * Row that places a title, a spacer and a value side by side, centred vertically.
	 */
	private LinearLayout getContenedorHorizontal() {
		LinearLayout customContainer = new LinearLayout(context);
		customContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		customContainer.setOrientation(LinearLayout.HORIZONTAL);
		customContainer.setGravity(Gravity.CENTER_VERTICAL);
		customContainer.setFocusableInTouchMode(true);
		return customContainer;
	}

	/**
	 * Row title: the text is passed through UIUtileria.capitalizar, set at 16sp and centred
	 * vertically over the full row height.
	 */
	private TextView getTvTitulo(String text) {
		TextView customTitle = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		customTitle.setLayoutParams(params);
		customTitle.setTypeface(fontRegular);
		customTitle.setText(UIUtileria.capitalizar(text));
		customTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		customTitle.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
		customTitle.setGravity(Gravity.CENTER_VERTICAL);
		return customTitle;
	}

	private EditText getEtValor(final String hint) {
		// Subclassed so onKeyPreIme sees the back key before the keyboard consumes it: on its
		// release each field runs its own check, and the event is still passed to super so the
		// keyboard closes as usual.
		EditText customValue = new AppCompatEditText(context) {
			@Override
			public boolean onKeyPreIme(int keyCode, KeyEvent event) {

				// The plate field checks against the database and the plate rules through
				// validarPlaca.
				if (hint == "Ej. 123ABC") {
					if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						validarPlaca();
					}
				} else if (hint == "Cupón") {
					if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						// A non-empty coupon is sent to the server for checking; an empty one just
						// re-runs the form cascade and clears the hint.
						if (tvValorCupon.getText().toString().trim().length() != 0) {
							enviarCuponServer(tvValorCupon.getText().toString());
						} else {
							llenarFormulario();
							setHint("");
						}
					}
				} else if (hint == "ejemplo@mail.com") {
					if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						// An invalid address shows "Email invalido" on the button without moving
						// focus; a valid one re-runs the cascade; an empty field does nothing.
						if (tvValorCorreo.getText().toString().trim().length() != 0) {
							if (!isEmailValid(tvValorCorreo.getText().toString())) {// Validamos
																					// el
																					// correo
								errorButton("Email invalido");
								setHint("");
							} else {
								llenarFormulario();
								setHint("");
							}
						}
					}
				} else {
					if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
						// Any other field re-runs the cascade only when it holds non-blank text,
						// so dismissing the keyboard on an empty field leaves the button as it
						// was.
						if (this.getText().toString().trim().length() != 0) {
							llenarFormulario();
							setHint("");
						}
					}
				}
				return super.onKeyPreIme(keyCode, event);

			}
		};
		customValue.setTypeface(fontRegular);
		customValue.setHint(hint);
		customValue.setBackground(getResources().getDrawable(R.drawable.edit_text_holo_dark));
		customValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		customValue.setTextColor(getResources().getColor(R.color.text_detalle));
		customValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		// The keyboard action is Next, so pressing it reaches onEditorActionListener with
		// IME_ACTION_NEXT.
		customValue.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		// The hint also picks the keyboard: phone pad for the phone field, capital letters for the
		// plate, email variant for the address, sentence capitalisation for the rest.
		if (hint == "Número con LADA") { // Tipo de dato para ingresar
			customValue.setRawInputType(InputType.TYPE_CLASS_PHONE);
		} else if (hint == "Ej. 123ABC") {
			customValue.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		} else if (hint == "ejemplo@mail.com") {
			customValue.setRawInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else {
			customValue.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		}
		customValue.setFocusable(true);
		customValue.setFocusableInTouchMode(true);
		// Values are kept between 100 and 200 dp wide, converted to pixels for the current screen.
		customValue.setMinWidth((int) Screen.convertDpToPixel(100, context));
		customValue.setMaxWidth((int) Screen.convertDpToPixel(200, context));
		// Listener de accion - IME
		customValue.setOnEditorActionListener(onEditorActionListener);
		// Listener de foco - al salir del campo
		customValue.setOnFocusChangeListener(onFocusChangeListener);
		// Watches edits to keep the button prompt current as fields are emptied or, for the
		// coupon, as text is typed.
		customValue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// before == 1 means one character was removed; only when that leaves the field
				// empty does a prompt appear, e.g. deleting the single "A" of "A" gives before 1
				// and length 0.
				if (before == 1) { // Borrar
					if (s.length() == 0) {
						if (hint == "Nombre completo") {
							errorButton("Captura tu nombre");
						} else if (hint == "ejemplo@mail.com") {
							errorButton("Captura tu correo");
						} else if (hint == "Número con LADA") {
							errorButton("Captura tu teléfono");
						} else if (hint == "Ej. 123ABC") {
							errorButton("Captura la placa");
						} else if (hint == "Ej. Nissan") {
							errorButton("Captura la marca");
						} else if (hint == "Ej. Versa") {
							errorButton("Captura la submarca");
						}
						// Restores the hint that other handlers clear with setHint("") after a
						// successful entry.
						customValue.setHint(hint);
						// Emptying the coupon makes it optional again: the cascade runs, which may
						// re-arm "Enviar Datos", and the previous server message is erased.
						if (hint == "Cupón") {
							llenarFormulario();
							tvFooterCuponMensaje.setText("");
						}
					}
				} else if (before == 0) {
					// before == 0 is a pure insertion; typing into the coupon replaces the button
					// text, so submitting stays blocked until the coupon is sent and the server
					// answers 200, which re-runs the cascade.
					if (s.length() != 0) {
						if (hint == "Cupón") {
							errorButton("Captura el cupón");
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
		return customValue;
	}

	/**
	 * Dark translucent strip used as a section header; its padding is in pixels.
	 */
	private LinearLayout getBarraInfo() {
		LinearLayout llInfoBarra = new LinearLayout(context);
		llInfoBarra.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llInfoBarra.setPadding(16, 2, 6, 2);
		llInfoBarra.setBackgroundColor(getResources().getColor(R.color.black_translucent));
		llInfoBarra.setOrientation(LinearLayout.VERTICAL);
		llInfoBarra.setFocusable(true);
		llInfoBarra.setFocusableInTouchMode(true);
		return llInfoBarra;
	}

	/**
	 * White 16sp label placed inside a header strip.
	 */
	private TextView getTextoBarra(String texto) {
		TextView tvTitulo = new TextView(context);
		tvTitulo.setTypeface(fontRegular);
		tvTitulo.setText(texto);
		tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTitulo.setTextColor(Color.WHITE);
		return tvTitulo;
	}

	private View getCustomDivisor() {
		View divisor = new View(context);
		android.view.ViewGroup.LayoutParams paramsD = new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(1, context));
		divisor.setLayoutParams(paramsD);
		divisor.setBackgroundColor(getResources().getColor(R.color.divisor));
		return divisor;
	}

	/**
	 * Zero-width view with weight 1 that takes all free space in a row, pushing the value field to
	 * the right edge.
	 */
	private View getSeparador() {
		View customSeparador = new View(context);
		LinearLayout.LayoutParams sepParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
		sepParams.weight = 1;
		customSeparador.setLayoutParams(sepParams);
		return customSeparador;
	}

	/*
	 * ----- METODOS BASICOS -----
	 */

	/*
	 * ----- METODOS ACTION BAR -----
	 */

	@SuppressWarnings("deprecation")
	private void setActionBar() {
		// Runs from onResume, so the title and back arrow are reapplied every time the screen
		// returns; the arrow's taps arrive in onOptionsItemSelected as android.R.id.home.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("Datos Personales");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.back);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}

	/*
	 * ----- METODOS ACTION BAR -----
	 */

	/*
	 * ----- CUSTOM BARRAS -----
	 */

	private LinearLayout getInfoBarra() {
		// Header for the contact section.
		llInfoVBarra = getBarraInfo();
		tvTextoBarra = getTextoBarra("Contacto");
		llInfoVBarra.addView(tvTextoBarra);
		return llInfoVBarra;
	}

	/**
	 * Each field row follows this pattern: title, spacer and value in a horizontal row, wrapped in
	 * a vertical container with a divider below; the created views are also kept in fields for the
	 * later checks.
	 */
	private LinearLayout getNombreContacto() {
		llInfoVNombre = getContenedorVertical();
		llInfoHNombre = getContenedorHorizontal();

		tvTituloNombre = getTvTitulo("Nombre");
		TableRow rowT = new TableRow(context);
		tvValorNombre = getEtValor("Nombre completo");
		rowT.addView(tvValorNombre);

		llInfoHNombre.addView(tvTituloNombre);
		llInfoHNombre.addView(getSeparador());
		llInfoHNombre.addView(rowT);

		llInfoVNombre.addView(llInfoHNombre);
		llInfoVNombre.addView(getCustomDivisor());

		return llInfoVNombre;
	}

	/**
	 * Email row; its hint selects the email keyboard and the address check in getEtValor and both
	 * listeners.
	 */
	private LinearLayout getCorreoContacto() {
		llInfoVCorreo = getContenedorVertical();
		llInfoHCorreo = getContenedorHorizontal();

		tvTituloCorreo = getTvTitulo("Correo");
		TableRow tvRow = new TableRow(context);
		tvValorCorreo = getEtValor("ejemplo@mail.com");
		tvRow.addView(tvValorCorreo);

		llInfoHCorreo.addView(tvTituloCorreo);
		llInfoHCorreo.addView(getSeparador());
		llInfoHCorreo.addView(tvRow);

		llInfoVCorreo.addView(llInfoHCorreo);
		llInfoVCorreo.addView(getCustomDivisor());

		return llInfoVCorreo;
	}

	/**
	 * Phone row; its hint selects the phone keyboard.
	 */
	private LinearLayout getTelefonoContacto() {
		llInfoVTel = getContenedorVertical();
		llInfoHTel = getContenedorHorizontal();

		tvTituloTel = getTvTitulo("Teléfono");
		TableRow rowTel = new TableRow(context);
		tvValorTel = getEtValor("Número con LADA");
		rowTel.addView(tvValorTel);

		llInfoHTel.addView(tvTituloTel);
		llInfoHTel.addView(getSeparador());
		llInfoHTel.addView(rowTel);

		llInfoVTel.addView(llInfoHTel);
		llInfoVTel.addView(getCustomDivisor());

		return llInfoVTel;
	}

	/**
	 * Header for the vehicle section.
	 */
	private LinearLayout getInfoBarra2() {
		llInfoVBarra2 = getBarraInfo();
		tvTextoBarra2 = getTextoBarra("Vehículo");
		llInfoVBarra2.addView(tvTextoBarra2);
		return llInfoVBarra2;
	}

	/**
	 * Plate row; losing focus, Next and back on this field all go through validarPlaca.
	 */
	private LinearLayout getPlacaVehiculo() {
		llInfoVPlaca = getContenedorVertical();
		llInfoHPlaca = getContenedorHorizontal();

		tvTituloPlaca = getTvTitulo("Placa");
		TableRow rowPlaca = new TableRow(context);
		tvValorPlaca = getEtValor("Ej. 123ABC");
		rowPlaca.addView(tvValorPlaca);

		llInfoHPlaca.addView(tvTituloPlaca);
		llInfoHPlaca.addView(getSeparador());
		llInfoHPlaca.addView(rowPlaca);

		llInfoVPlaca.addView(llInfoHPlaca);
		llInfoVPlaca.addView(getCustomDivisor());

		return llInfoVPlaca;
	}

	/**
	 * Make row; preLlenarAuto fills and locks it when the stored car has a make.
	 */
	private LinearLayout getMarcaVehiculo() {
		llInfoVMarca = getContenedorVertical();
		llInfoHMarca = getContenedorHorizontal();

		tvTituloMarca = getTvTitulo("Marca");
		TableRow tvRow = new TableRow(context);
		tvValorMarca = getEtValor("Ej. Nissan");
		tvRow.addView(tvValorMarca);

		llInfoHMarca.addView(tvTituloMarca);
		llInfoHMarca.addView(getSeparador());
		llInfoHMarca.addView(tvRow);

		llInfoVMarca.addView(llInfoHMarca);
		llInfoVMarca.addView(getCustomDivisor());

		return llInfoVMarca;
	}

	/**
	 * Submake row; preLlenarAuto fills and locks it when the stored car has a submake.
	 */
	private LinearLayout getSubMarcaVehiculo() {
		llInfoVSubMarca = getContenedorVertical();
		llInfoHSubMarca = getContenedorHorizontal();

		tvTituloSubMarca = getTvTitulo("Submarca");
		TableRow rowSubMarca = new TableRow(context);
		tvValorSubMarca = getEtValor("Ej. Versa");
		rowSubMarca.addView(tvValorSubMarca);

		llInfoHSubMarca.addView(tvTituloSubMarca);
		llInfoHSubMarca.addView(getSeparador());
		llInfoHSubMarca.addView(rowSubMarca);

		llInfoVSubMarca.addView(llInfoHSubMarca);
		llInfoVSubMarca.addView(getCustomDivisor());

		return llInfoVSubMarca;
	}

	// LinearLayout horizontal para mostrar los hologramas disponibles 00 |
	// 0 | 1 | 2
	private LinearLayout getCustomHolograma() {
		// Unlike the other rows, this one builds its horizontal row by hand so the title can carry
		// a weight.
		llInfoVHolograma = getContenedorVertical();

		llInfoHHolograma = new LinearLayout(context);
		LinearLayout.LayoutParams paramsIH = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		llInfoHHolograma.setLayoutParams(paramsIH);
		llInfoHHolograma.setPadding(0, 1, 0, 1);
		llInfoHHolograma.setOrientation(LinearLayout.HORIZONTAL);

		tvTituloHolograma = new TextView(context);
		LinearLayout.LayoutParams paramsTitulo = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		// Weight 1 lets the title take the space left over, keeping the four buttons packed at the
		// right.
		paramsTitulo.weight = 1;
		tvTituloHolograma.setLayoutParams(paramsTitulo);
		tvTituloHolograma.setTypeface(fontRegular);
		tvTituloHolograma.setText(UIUtileria.capitalizar("Holograma Actual"));
		tvTituloHolograma.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvTituloHolograma.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
		tvTituloHolograma.setGravity(Gravity.CENTER_VERTICAL);

		// Holograma 00
		ivHolDobleCero = new ImageButton(context);
		ivHolDobleCero.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		ivHolDobleCero.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_00_inactivo));
		ivHolDobleCero.setBackgroundColor(Color.TRANSPARENT);
		ivHolDobleCero.setPadding((int) Screen.convertDpToPixel(-4, context), 0,
				(int) Screen.convertDpToPixel(-5, context), 0);

		// Holograma 0
		ivHolCero = new ImageButton(context);
		ivHolCero.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		ivHolCero.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_0_inactivo));
		ivHolCero.setBackgroundColor(Color.TRANSPARENT);
		ivHolCero.setPadding((int) Screen.convertDpToPixel(-4, context), 0, (int) Screen.convertDpToPixel(-5, context),
				0);

		// Holograma 2
		ivHolDos = new ImageButton(context);
		ivHolDos.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		ivHolDos.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_2_inactivo));
		ivHolDos.setBackgroundColor(Color.TRANSPARENT);
		ivHolDos.setPadding((int) Screen.convertDpToPixel(-4, context), 0, (int) Screen.convertDpToPixel(-5, context),
				0);

		// Holograma 1
		ivHolUno = new ImageButton(context);
		ivHolUno.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		ivHolUno.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_1_inactivo));
		ivHolUno.setBackgroundColor(Color.TRANSPARENT);
		ivHolUno.setPadding((int) Screen.convertDpToPixel(-4, context), 0, (int) Screen.convertDpToPixel(-5, context),
				0);

		// One listener for all four buttons; it tells them apart by comparing the clicked view
		// with each field.
		ivHolDobleCero.setOnClickListener(oclSeleccionarHolograma);
		ivHolCero.setOnClickListener(oclSeleccionarHolograma);
		ivHolDos.setOnClickListener(oclSeleccionarHolograma);
		ivHolUno.setOnClickListener(oclSeleccionarHolograma);

		// Buttons are shown as 00, 0, 1, 2, which differs from the order they are created in.
		llInfoHHolograma.addView(tvTituloHolograma);
		llInfoHHolograma.addView(ivHolDobleCero);
		llInfoHHolograma.addView(ivHolCero);
		llInfoHHolograma.addView(ivHolUno);
		llInfoHHolograma.addView(ivHolDos);

		llInfoVHolograma.addView(llInfoHHolograma);
		llInfoVHolograma.addView(getCustomDivisor());

		return llInfoVHolograma;
	}

	private LinearLayout getModelo() {
		llInfoVModelo = getContenedorVertical();
		// Habilitamos el click sobre el contenedor vertical del modelo y
		// abrimos el Picker Modelo
		llInfoVModelo.setOnClickListener(oclTogglePickerModelo);

		// Row height is fixed at 48 dp, converted to pixels.
		llInfoHModelo = new LinearLayout(context);
		LinearLayout.LayoutParams paramsIM = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) Screen.convertDpToPixel(48, context));
		llInfoHModelo.setLayoutParams(paramsIM);
		llInfoHModelo.setPadding(0, 0, 10, 0);
		llInfoHModelo.setOrientation(LinearLayout.HORIZONTAL);
		llInfoHModelo.setGravity(Gravity.CENTER_VERTICAL);

		tvTituloModelo = getTvTitulo("Modelo");
		TableRow rowModelo = new TableRow(context);
		// Plain text view with hint "Modelo"; the whole vertical container is the click target
		// that toggles the picker.
		tvValorModelo = new TextView(context);
		tvValorModelo.setTypeface(fontRegular);
		tvValorModelo.setHint("Modelo");
		tvValorModelo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tvValorModelo.setTextColor(getResources().getColor(R.color.text_detalle));
		tvValorModelo.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		rowModelo.addView(tvValorModelo);

		llInfoHModelo.addView(tvTituloModelo);
		llInfoHModelo.addView(getSeparador());
		llInfoHModelo.addView(rowModelo);

		llInfoVModelo.addView(llInfoHModelo);
		llInfoVModelo.addView(getCustomDivisor());

		return llInfoVModelo;
	}

	// Picker del modelo, inicia oculto
	private LinearLayout getCustomPickerModelo() {
		// Starts GONE; openPickerModelo makes it visible and grows its height, closePickerModelo
		// shrinks it and hides it again.
		llPickerModelo = new LinearLayout(context);
		llPickerModelo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llPickerModelo.setOrientation(LinearLayout.VERTICAL);
		llPickerModelo.setFocusable(true);
		llPickerModelo.setFocusableInTouchMode(true);
		llPickerModelo.setVisibility(View.GONE);

		customPicker = new LinearLayout(context);
		customPicker.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		int padding = (int) Screen.convertPixelsToDp(10, context);
		customPicker.setPadding(padding, padding, padding, padding);
		customPicker.setGravity(Gravity.CENTER);
		customPicker.setOrientation(LinearLayout.HORIZONTAL);
		customPicker.setBackgroundResource(R.drawable.wheel_bg);
		customPicker.setFocusable(true);
		customPicker.setFocusableInTouchMode(true);

		// The adapter is filled only to read the year bounds and the item count; it is never
		// attached to a view.
		ArrayAdapter<Integer> arrayAdapter = new ArrayAdapter<Integer>(context, R.layout.spinner_item_oscuro);
		UIUtileria.llenarListaAniosModelo(arrayAdapter);
		int count = arrayAdapter.getCount();
		// The last entry becomes the start year and the first the end year, so the list is read as
		// newest first; with eleven entries from 2000 down to 1990, START is 1990 and END is 2000.
		START_YEAR_MODELO = arrayAdapter.getItem(count - 1);
		END_YEAR_MODELO = arrayAdapter.getItem(0);
		// Rueda de años del modelo
		wvModelo = new WheelView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		wvModelo.setLayoutParams(params);
		// Wheel text size is 16 dp converted with dipToPixels.
		wvModelo.TEXT_SIZE = dipToPixels(context.getResources(), 16);
		wvModelo.setAdapter(new NumericWheelAdapter(START_YEAR_MODELO, END_YEAR_MODELO));
		wvModelo.addChangingListener(wheelListener_yearModelo);
		// Index count - 2 is the second-newest year of the range; in the eleven-year example it is
		// 9, i.e. 1990 + 9 = 1999. chooseModelo is still false here, so the wheel listener ignores
		// this move.
		wvModelo.setCurrentItem(count - 2);

		wvModelo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks every ancestor, the scroll view included, not to intercept this touch, so
				// vertical drags turn the wheel instead of scrolling the form; returning false
				// leaves the event to the wheel.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		customPicker.addView(wvModelo);
		llPickerModelo.addView(customPicker);
		llPickerModelo.addView(getCustomDivisor());

		return llPickerModelo;
	}

	/**
	 * Header for the optional coupon section.
	 */
	private LinearLayout getInfoBarra3() {
		llInfoVBarra3 = getBarraInfo();
		tvTextoBarra3 = getTextoBarra("Cupón de Descuento (Opcional)");
		llInfoVBarra3.addView(tvTextoBarra3);
		return llInfoVBarra3;
	}

	/**
	 * Coupon row; its hint routes back key and Next to enviarCuponServer when the text is
	 * non-empty.
	 */
	private LinearLayout getDatosCupon() {
		llInfoVCupon = getContenedorVertical();
		llInfoHCupon = getContenedorHorizontal();

		tvTituloCupon = getTvTitulo("Cupón");
		TableRow rowCupon = new TableRow(context);
		tvValorCupon = getEtValor("Cupón");
		rowCupon.addView(tvValorCupon);

		llInfoHCupon.addView(tvTituloCupon);
		llInfoHCupon.addView(getSeparador());
		llInfoHCupon.addView(rowCupon);

		llInfoVCupon.addView(llInfoHCupon);
		llInfoVCupon.addView(getCustomDivisor());

		return llInfoVCupon;
	}

	/**
	 * Line below the coupon showing the server's answer, up to two lines in 60 dp.
	 */
	private TextView getTvFooterCuponMensaje() {
		tvFooterCuponMensaje = new TextView(context);
		tvFooterCuponMensaje.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) Screen.convertDpToPixel(60, context)));
		tvFooterCuponMensaje.setGravity(Gravity.CENTER);
		tvFooterCuponMensaje.setMaxLines(2);
		tvFooterCuponMensaje.setTextColor(Color.WHITE);
		tvFooterCuponMensaje.setTypeface(fontRegular);
		tvFooterCuponMensaje.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tvFooterCuponMensaje;
	}

	/*
	 * ----- CUSTOM BARRAS -----
	 */

	/*
	 * ----- CUSTOM BOTONES -----
	 */

	private Button getBtnContextual() {
		// The single action button doubles as the prompt area: errorButton and continuarBoton
		// rewrite its text and background.
		btnContextual = new Button(context);
		btnContextual.setHeight((int) Screen.convertDpToPixel(48, context));
		btnContextual.setBackgroundColor(Color.parseColor("#474e4e"));
		// Starts with a prompt text, so a tap does nothing until continuarBoton sets "Enviar
		// Datos".
		btnContextual.setText("Captura la Placa");
		btnContextual.setTextColor(Color.WHITE);
		btnContextual.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		btnContextual.setTypeface(fontRegular);
		btnContextual.setFocusable(true);
		btnContextual.setOnClickListener(oclBotonContextual);
		return btnContextual;
	}
	/*
	 * ----- CUSTOM BOTONES -----
	 */

	/*
	 * ----- GENERADOR LEADS -----
	 */

	private void setInit() {

		// Buscar placaAuto en la base de datos
		if (placaAuto != "") {
			// A plate passed in the intent that matches exactly one stored car fills and locks the
			// vehicle fields before the contact data load.
			List<Auto> autos = consultarPlacaBD(placaAuto);
			if (autos.size() == 1) {
				preLlenarAuto(autos.get(0));
			}
		}

		// Inicializamos los campos que se pueden precargar
		tvValorNombre.setText(spToken.getString("nombreContacto", ""));
		// These keys are written by generarLead after a successful request, only while they are
		// still empty, so later visits start with those contact details.
		tvValorCorreo.setText(spToken.getString("correoContacto", ""));
		tvValorTel.setText(spToken.getString("telContacto", ""));

		// Validamos los datos precargados y marcamos el siguiente campo por
		// capturar
		llenarFormulario();

		// Foco al mView para remover de los editText
		mView.requestFocus();
	}

	/**
	 * Display mode for an existing request: fields get the intent values, the hologram is selected
	 * by clicking its button, and everything is then disabled.
	 */
	private void setInit2() {

		tvValorNombre.setText(nombreDP);
		tvValorCorreo.setText(correoDP);
		tvValorTel.setText(telefonoDP);
		tvValorPlaca.setText(placaDP);
		tvValorMarca.setText(marcaDP);
		tvValorSubMarca.setText(submarcaDP);
		tvValorModelo.setText(modeloDP);
		// A stored value other than the four names leaves the default 2 selection from onCreate in
		// place; performClick already runs infoHolograma through the listener, so the extra call
		// repeats the same mapping.
		if (ultimo_hologramaDP.equals("DOBLE CERO")) {
			ivHolDobleCero.performClick();
			infoHolograma();
		} else if (ultimo_hologramaDP.equals("CERO")) {
			ivHolCero.performClick();
			infoHolograma();
		} else if (ultimo_hologramaDP.equals("UNO")) {
			ivHolUno.performClick();
			infoHolograma();
		} else if (ultimo_hologramaDP.equals("DOS")) {
			ivHolDos.performClick();
			infoHolograma();
		}
		tvValorCupon.setText(cuponDP);

		// Disabling happens after the texts and the hologram selection are set.
		tvValorNombre.setEnabled(false);
		tvValorCorreo.setEnabled(false);
		tvValorTel.setEnabled(false);
		tvValorPlaca.setEnabled(false);
		tvValorMarca.setEnabled(false);
		tvValorSubMarca.setEnabled(false);
		llInfoVModelo.setEnabled(false);
		ivHolDobleCero.setEnabled(false);
		ivHolCero.setEnabled(false);
		ivHolUno.setEnabled(false);
		ivHolDos.setEnabled(false);
		tvValorCupon.setEnabled(false);
			// The button gets its own listener in place of oclBotonContextual, so in this mode a
			// tap closes the screen with the slide-out animation.
			btnContextual.setText("Regresar");
			btnContextual.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
					hide_keyboard(btnContextual);
					overridePendingTransition(0, R.anim.slide_out_right);
				}
			});
			btnContextual.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_driveme));
		
	}

	/**
	 * Re-evaluates the whole form after an edit: it checks name, email, phone, plate, make,
	 * submake and the model flag in that order, and at the first gap calls errorButton with a
	 * prompt and moves focus there. When all are present it checks the plate against the database
	 * and the email format, and only then calls continuarBoton to arm the submit button. Nothing
	 * is sent from here.
	 */
	private void llenarFormulario() {
		// Nombre completo
		if (tvValorNombre.getText().toString().trim().length() != 0) {
			// Correo
			if (tvValorCorreo.getText().toString().trim().length() != 0) {
				// Telefono
				if (tvValorTel.getText().toString().trim().length() != 0) {
					// Placa
					if (tvValorPlaca.getText().toString().trim().length() != 0) {
						// Marca
						if (tvValorMarca.getText().toString().trim().length() != 0) {
							// Submarca
							if (tvValorSubMarca.getText().toString().trim().length() != 0) {
								// Modelo
								if (chooseModelo) {// Modelo
									// Verifica si la placa ya se encuentra en
									// la base de datos
									if (tvValorPlaca.getText().toString().trim().length() != 0) {
										// Looked up again on each pass, so a plate typed to match
										// a stored car fills and locks the vehicle fields here
										// too.
										List<Auto> autos = consultarPlacaBD(tvValorPlaca.getText().toString());
										// With two or more stored cars for the same plate neither
										// branch runs and the button keeps its current text.
										if (autos.size() == 1) {
											preLlenarAuto(autos.get(0));
											// Se valida el correo
											if (tvValorCorreo.getText().toString().trim().length() != 0) {
												if (!isEmailValid(tvValorCorreo.getText().toString())) {// Validamos
																										// el
																										// correo
													errorButton("Email invalido");
													tvValorCorreo.requestFocus();
												} else {
													continuarBoton();
													hide_keyboard(btnContextual);
												}
											}
										} else if (autos.size() == 0) {
											// No stored car: the plate text is passed through
											// Adaptador.filtrarPlaca and the result checked by
											// Validador.validarPlaca.
											String placafiltrada = Adaptador.filtrarPlaca(tvValorPlaca.getText()
													.toString());
											if (!Validador.validarPlaca(context, placafiltrada)) {
												errorButton("Corrige tu placa");
												// errorButton paints the button grey; this second
												// call overrides that with red, so the order of the
												// two calls matters.
												btnContextual.setBackgroundColor(Color
														.parseColor("#810606"));
												tvValorPlaca.requestFocus();
											} else {
												// Correo
												if (tvValorCorreo.getText().toString().trim().length() != 0) {
													if (!isEmailValid(tvValorCorreo.getText().toString())) {// Validamos
																											// el
																											// correo
														errorButton("Email invalido");
														tvValorCorreo.requestFocus();
													} else {
														continuarBoton();
														hide_keyboard(btnContextual);
													}
												}
											}
										}
									} else {
										continuarBoton();
									}
								} else {// Capturar modelo
									// Model not chosen yet: the prompt is set and then the picker
									// opens so a year can be picked; opening it also sets
									// chooseModelo.
									errorButton("Captura el modelo");
									openPickerModelo();
									hide_keyboard(btnContextual);
								}
							} else {// Capturar Submarca
								errorButton("Captura la submarca");
								tvValorSubMarca.requestFocus();
							}
						} else {// Capturar Marca
							errorButton("Captura la marca");
							tvValorMarca.requestFocus();
						}
					} else {// Capturar tu placa
						errorButton("Captura la placa");
						tvValorPlaca.requestFocus();
					}
				} else { // tvValorTel || capturar el telefono
					errorButton("Captura tu teléfono");
					tvValorTel.requestFocus();
				}
			} else {// tvValorCorreo || ingresar el correo
				errorButton("Captura tu correo electrónico");
				tvValorCorreo.requestFocus();
			}
		} else {// tvValorNombre || ingresar tu nombre
			errorButton("Captura tu nombre");
			// A missing name moves focus to the container, not to the name field.
			mView.requestFocus();
		}
	}

	/**
	 * Returns every stored Auto whose placa column equals the text exactly as given, with no
	 * trimming; on SQLException the trace is printed and null is returned.
	 */
	private List<Auto> consultarPlacaBD(String placa) {
		QueryBuilder<Auto, Integer> queryPlaca = autoDao.queryBuilder();
		List<Auto> listaAutos = null;
		try {
			queryPlaca.where().eq("placa", placa);
			listaAutos = autoDao.query(queryPlaca.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return listaAutos;
	}

	/**
	 * Shows a prompt on the button with the grey background and collapses the model picker if it
	 * is open; since the text is no longer "Enviar Datos", taps stop submitting.
	 */
	private void errorButton(String texto) {
		btnContextual.setText(texto);
		btnContextual.setBackgroundColor(Color.parseColor("#474e4e"));
		closePickerModelo();
	}

	private void continuarBoton() {
		// The text is emptied before requestFocus, so any focus-loss handler that runs during that
		// call sees an empty text rather than "Enviar Datos"; the final text is what
		// oclBotonContextual and onFocusChangeListener look for.
		btnContextual.setText("");
		btnContextual.requestFocus();
		btnContextual.setText("Enviar Datos");

		// Fondo del botón para enviar
		btnContextual.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_contextualdm));
		// The form is complete at this point, so the picker is collapsed.
		closePickerModelo();
	}

	/**
	 * Copies the stored car into the form and disables plate, model and hologram, plus make and
	 * submake when the car has them, so they cannot be edited.
	 */
	private void preLlenarAuto(Auto auto) {
		// Llenado de informe del auto
		tvValorPlaca.setText(auto.getPlaca());
		tvValorPlaca.setEnabled(false);
		// The check also skips the literal text "null", so that value is not shown as a make.
		if (auto.getMarca() != null && !auto.getMarca().equals("null")) {
			tvValorMarca.setText(auto.getMarca());
			tvValorMarca.setEnabled(false);
		}
		if (auto.getSubmarca() != null && !auto.getSubmarca().equals("null")) {
			tvValorSubMarca.setText(auto.getSubmarca());
			tvValorSubMarca.setEnabled(false);
		}
		// Concatenating with "" turns the stored year into text.
		tvValorModelo.setText(auto.getModelo() + "");
		// Turns the year into a wheel index: with START 1990, a 1995 car gives index 5.
		wvModelo.setCurrentItem(auto.getModelo() - START_YEAR_MODELO);
		// On a first call chooseModelo is still false while the wheel moves above, so the wheel
		// listener neither rewrites the text nor calls sugerirHolograma; initHolograma below then
		// applies the stored hologram.
		chooseModelo = true;
		llInfoVModelo.setEnabled(false);
		initHolograma(auto);
		ivHolDobleCero.setEnabled(false);
		ivHolCero.setEnabled(false);
		ivHolUno.setEnabled(false);
		ivHolDos.setEnabled(false);
	}

	/*
	 * ----- GENERADOR LEADS -----
	 */

	/*
	 * ----- METODOS PROPIOS HOLOGRAMA -----
	 */

	private void hide_keyboard(View view) {
		// Closes the keyboard for the window the given view belongs to; any attached view serves,
		// which is why callers pass the button.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@SuppressWarnings("unused")
	private void show_keyboard(View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Selects the button whose constant equals the stored hologram and refreshes intHolograma; a
	 * value matching none leaves the current selection as it is.
	 */
	private void initHolograma(Auto auto) {
		final int holograma = auto.getHolograma();
		if (holograma == ConsHolograma.DOBLE_CERO) {
			// Inicializamos variables
			ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_activo);
			ivHolCero.setImageResource(R.drawable.ic_holograma_0_inactivo);
			ivHolDos.setImageResource(R.drawable.ic_holograma_2_inactivo);
			ivHolUno.setImageResource(R.drawable.ic_holograma_1_inactivo);
			ivHolDobleCero.setSelected(true);
			ivHolCero.setSelected(false);
			ivHolDos.setSelected(false);
			ivHolUno.setSelected(false);
			infoHolograma();
		}
		if (holograma == ConsHolograma.CERO) {
			// Inicializamos variables
			ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_inactivo);
			ivHolCero.setImageResource(R.drawable.ic_holograma_0_activo);
			ivHolDos.setImageResource(R.drawable.ic_holograma_2_inactivo);
			ivHolUno.setImageResource(R.drawable.ic_holograma_1_inactivo);
			ivHolDobleCero.setSelected(false);
			ivHolCero.setSelected(true);
			ivHolDos.setSelected(false);
			ivHolUno.setSelected(false);
			infoHolograma();
		}
		if (holograma == ConsHolograma.DOS) {
			// Inicializamos variables
			ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_inactivo);
			ivHolCero.setImageResource(R.drawable.ic_holograma_0_inactivo);
			ivHolDos.setImageResource(R.drawable.ic_holograma_2_activo);
			ivHolUno.setImageResource(R.drawable.ic_holograma_1_inactivo);
			ivHolDobleCero.setSelected(false);
			ivHolCero.setSelected(false);
			ivHolDos.setSelected(true);
			ivHolUno.setSelected(false);
			infoHolograma();
		}
		if (holograma == ConsHolograma.UNO) {
			// Inicializamos variables
			ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_inactivo);
			ivHolCero.setImageResource(R.drawable.ic_holograma_0_inactivo);
			ivHolDos.setImageResource(R.drawable.ic_holograma_2_inactivo);
			ivHolUno.setImageResource(R.drawable.ic_holograma_1_activo);
			ivHolDobleCero.setSelected(false);
			ivHolCero.setSelected(false);
			ivHolDos.setSelected(false);
			ivHolUno.setSelected(true);
			infoHolograma();
		}

	}

	/**
	 * Maps the selected button to its constant; the click listener keeps one button selected at a
	 * time, and with none selected intHolograma keeps its last value.
	 */
	private void infoHolograma() {
		if (ivHolDobleCero.isSelected()) {
			intHolograma = ConsHolograma.DOBLE_CERO;
		} else if (ivHolCero.isSelected()) {
			intHolograma = ConsHolograma.CERO;
		} else if (ivHolDos.isSelected()) {
			intHolograma = ConsHolograma.DOS;
		} else if (ivHolUno.isSelected()) {
			intHolograma = ConsHolograma.UNO;
		}
	}

	/**
	 * Converts dp to pixels rounding to nearest: 16 dp at density 1.3 gives 20.8 + 0.5 = 21.3,
	 * cast to 21.
	 */
	private int dipToPixels(Resources res, int size) {
		final float SCALE = res.getDisplayMetrics().density;
		return (int) (size * SCALE + 0.5f);
	}

	// SUGERENCIA HOLOGRAMA
	private void sugerirHolograma() {
		// Year shown by the wheel: index 5 with START 1990 gives "1995", which is parsed back to
		// an int for the suggestion.
		String anio = (wvModelo.getCurrentItem() + START_YEAR_MODELO) + "";
		if (anio != "") {
			// The suggested button is clicked programmatically, so the regular selection listener
			// updates images and intHolograma; a result matching none changes nothing.
			Integer holograma = NegocioAuto.sugerirHolograma(Integer.parseInt(anio));
			if (holograma == ConsHolograma.DOBLE_CERO) {
				ivHolDobleCero.performClick();
			} else if (holograma == ConsHolograma.CERO) {
				ivHolCero.performClick();
			} else if (holograma == ConsHolograma.DOS) {
				ivHolDos.performClick();
			} else if (holograma == ConsHolograma.UNO) {
				ivHolUno.performClick();
			}
		}
	}

	/*
	 * ----- METODOS PROPIOS HOLOGRAMA -----
	 */

	/*
	 * ----- SERVER -----
	 */

	private void enviarCuponServer(final String cupon) {

		// Variables
		final ServerDriveMe mServer = new ServerDriveMe(context);

		// A waiting dialog is created only if none is showing, so a call made while one is visible
		// reuses it.
		if (!dialogoActualizar.isShowing()) {
			// Dialog
			dialogoActualizar = new Dialog(UIDriveMeDatosPersonales.this);
			dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogoActualizar.setContentView(R.layout.dialogo_espera);
			dialogoActualizar.show();
		}

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Runs off the main thread; the same mServer is read again in onPostExecute for
				// the response details, which is why it is created outside the task.
				return mServer.infoCupon(cupon);
			}

			@SuppressLint("InflateParams")
			@Override
			protected void onPostExecute(Integer resul) {
				try {
					// Each branch dismisses the dialog first. 200 accepts the coupon, re-runs the
					// cascade and shows the discount from the first entry of the response list;
					// 404 and 400 show the server's text and keep submitting blocked; 0 and any
					// other code only show a toast.
					if (resul == 200) {
						dialogoActualizar.dismiss();
						llenarFormulario();
						// Descuento
						tvFooterCuponMensaje.setText("Cupón con un " + mServer.getDatosCupon().get(0).descuento
								+ "% de descuento");
					} else if (resul == 404) {
						dialogoActualizar.dismiss();
						tvFooterCuponMensaje.setText(mServer.getDatosCupon().get(0).detail);
						// The prompt "Captura un cupón" keeps submitting disabled until the coupon
						// is cleared or accepted.
						errorButton("Captura un cupón");
					} else if (resul == 400) {
						dialogoActualizar.dismiss();
						tvFooterCuponMensaje.setText(mServer.getDatosCupon().get(0).status);
						errorButton("Captura un cupón");
					} else if (resul == 0) {// Sin Conexion a Internet
						dialogoActualizar.dismiss();
						Toast.makeText(context, "Habilita tu conexión a Internet para validar el cupon",
								Toast.LENGTH_LONG).show();
					} else {
						// Error en el servidor
						dialogoActualizar.dismiss();
						Toast.makeText(context, "Falló la conexión con el servidor, reintente", Toast.LENGTH_LONG)
								.show();
					}
				} catch (NullPointerException nullexept) {
				}
			}

		}.execute();

	}

	/**
	 * Sends the request on a background task; on 200 it logs analytics, opens UIDriveMeRequisitos
	 * with the form values and the returned token, stores contact data, starts the document upload
	 * and finishes; on other codes it dismisses the dialog and shows a toast.
	 */
	private void generarLead(final String nombre, final String email, final String telefono, final String placa,
			final String marca, final String submarca, final String modelo, final String ultimo_holograma,
			final String coche_registrado, final String server_id, final String cupon) {
		// Variables
		final ServerDriveMe mServer = new ServerDriveMe(context);

		if (!dialogoActualizar.isShowing()) {
			// Dialog
			dialogoActualizar = new Dialog(UIDriveMeDatosPersonales.this);
			dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogoActualizar.setContentView(R.layout.dialogo_espera);
			dialogoActualizar.show();
		}

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Returns the status code handled below; the token and messages are read
				// afterwards from the same mServer.
				return mServer.generarLead(nombre, email, telefono, placa, marca, submarca, modelo, ultimo_holograma,
						coche_registrado, server_id, cupon);
			}

			@SuppressLint("InflateParams")
			@Override
			protected void onPostExecute(Integer resul) {
				try {
					if (resul == 200) {
						dialogoActualizar.dismiss();

						// Two Flurry events mark a generated request: one plain, one under "Valet"
						// with status "nueva solicitud".
						FlurryAgent.logEvent("Valet-Solicitud Generada");
						Map<String, String> params = new HashMap<String, String>();
						params.put("status", "nueva solicitud");
						FlurryAgent.logEvent("Valet", params);

						// The next screen receives the same ...DP keys this screen reads, plus the
						// token from the first lead entry and the server id.
						Intent intent = new Intent(context, UIDriveMeRequisitos.class);
						intent.putExtra("entrada", "1");
						intent.putExtra("nombreDP", nombre);
						intent.putExtra("correoDP", email);
						intent.putExtra("telefonoDP", telefono);
						intent.putExtra("placaDP", placa);
						intent.putExtra("marcaDP", marca);
						intent.putExtra("submarcaDP", submarca);
						intent.putExtra("modeloDP", modelo);
						intent.putExtra("ultimo_hologramaDP", ultimo_holograma);
						intent.putExtra("cuponDP", cupon);
						intent.putExtra("solicitudToken", mServer.getDatosLeads().get(0).solicitudToken);
						intent.putExtra("mServerID", server_id);
						// Variables de validacion
						intent.putExtra("direccionesSize", 0);
						// Passed as fixed starting values: both counts 0 and both dialog flags
						// true.
						intent.putExtra("documentosSize", 0);
						intent.putExtra("mostrarDialogoDir", true);
						intent.putExtra("mostrarDialogoDoc", true);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);

						// Each contact value is stored only if its key is still empty, so the
						// first successful request fixes what setInit prefills later.
						if (spToken.getString("nombreContacto", "").equals("")) {
							spToken.edit().putString("nombreContacto", nombre).commit();
						}
						if (spToken.getString("correoContacto", "").equals("")) {
							spToken.edit().putString("correoContacto", email).commit();
						}
						if (spToken.getString("telContacto", "").equals("")) {
							spToken.edit().putString("telContacto", telefono).commit();
						}
						// The upload runs in its own task and keeps going after finish() closes
						// this screen. It works on the new request and the plate just sent.
						solicitudToken = mServer.getDatosLeads().get(0).solicitudToken;
						placaDP = placa;
						enviarDocumentos();
						finish();
					} else if (resul == 0) {// Sin Conexion a Internet
						dialogoActualizar.dismiss();
						Toast.makeText(context, "Habilita tu conexión a Internet", Toast.LENGTH_LONG).show();
					} else {
						dialogoActualizar.dismiss();
						// Error en el servidor
						if (mServer.getDatosLeads().get(0).status != null) {
							Toast.makeText(context, mServer.getDatosLeads().get(0).status, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, "Falló la conexión con el servidor, reintente",
									Toast.LENGTH_LONG).show();
						}
					}
				} catch (NullPointerException nullexept) {
				}
			}

		}.execute();
	}

	/*
	 * ----- SERVER -----
	 */

	/*
	 * ---- WALLET ----
	 */

	private void getInfoBD() {
		// Runs on the background thread of enviarDocumentos and writes adeudos, seguro and
		// tarjeta; when the plate matches zero or several cars the three fields keep their current
		// values, initially "true", "false", "false".
		RuntimeExceptionDao<Auto, Integer> autoDao = OpenHelperManager.getHelper(context, DatabaseHelper.class)
				.getAutoRuntimeDao();

		QueryBuilder<Auto, Integer> queryPlaca = autoDao.queryBuilder();

		try {
			// Looks the car up by placaDP, which generarLead sets to the plate just sent.
			queryPlaca.where().eq("placa", placaDP);
			List<Auto> autos = autoDao.query(queryPlaca.prepare());
			// Se encontro el auto en nuestra base de datos
			if (autos.size() == 1) {

				// Any infraction or tenencia on the car sets adeudos to "true".
				if (autos.get(0).getInfracciones().size() > 0 || autos.get(0).getTenencias().size() > 0) {
					adeudos = "true";
				} else {
					adeudos = "false";
				}

				// Fecha actual sin hora
				GregorianCalendar hoy = new GregorianCalendar();
				// Today's date at midnight local time, built from year, month and day only.
				Date fechaHoy = new Date(new GregorianCalendar(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH),
						hoy.get(Calendar.DATE)).getTimeInMillis());

				// Verifica con la fecha del seguro
				if (autos.get(0).getSeguro() != null) {
					// The vigencia text is read by character position: 0-1 day, 3-4 month (minus 1
					// for Calendar's zero-based months), 6 onward year.
					String vigencia = autos.get(0).getSeguro().getVigencia();

					// Cambia a formato de la clase
					GregorianCalendar mFechaC = new GregorianCalendar(Integer.parseInt(vigencia.substring(6)),
							Integer.parseInt(vigencia.substring(3, 5)) - 1, Integer.parseInt(vigencia.substring(0, 2)), 0, 0, 0);
					Date fechaSeguro = new Date(new GregorianCalendar(mFechaC.get(Calendar.YEAR),
							mFechaC.get(Calendar.MONTH), mFechaC.get(Calendar.DATE)).getTimeInMillis());
					// Date.getTime - [Long] en milisegundos - 24hrs =
					// 86400000
					// mls
					long dias = (fechaHoy.getTime() - fechaSeguro.getTime()) / 86400000;
					// Integer division truncates toward zero: an expiry three days ahead gives -3
					// and seguro "true"; tomorrow gives -1 and today 0, both "false".
					if (Math.floor(dias) < -1.0) // Cubrimos las 24hrs
					{
						seguro = "true";
					} else {
						seguro = "false";
					}
					
				} else {
					seguro = "false";
				}

				// Verifica si existe una tarjeta de verificación
				// Con vigencia
				if (autos.get(0).getPermanente()) {
					// A permanent card counts as "true" without any date check.
					tarjeta = "true";
				} else if (autos.get(0).getVigencia_tarjeta() != null) {
					// Verifica con la fecha de vigencia
					// Cambia a formato de la clase
					GregorianCalendar mFechaC = new GregorianCalendar();
					// The card date is reduced to midnight the same way as today's date.
					mFechaC.setTime(autos.get(0).getVigencia_tarjeta());
					Date fechaVigencia = new Date(new GregorianCalendar(mFechaC.get(Calendar.YEAR),
							mFechaC.get(Calendar.MONTH), mFechaC.get(Calendar.DATE)).getTimeInMillis());
					// Date.getTime - [Long] en milisegundos - 24hrs =
					// 86400000
					// mls
					long dias = (fechaHoy.getTime() - fechaVigencia.getTime()) / 86400000;
					// Same rule as for insurance: the card counts only when its date is at least
					// two days ahead.
					if (Math.floor(dias) < -1.0) // Cubrimos las 24hrs
					{
						tarjeta = "true";
					} else {
						tarjeta = "false";
					}
				} else { // No existe tarjeta de verificación
					// Reached when the car has no card date and no permanent card.
					tarjeta = "false";
				}// Fin revisión tarjeta fisica
			}// Si encontro el único auto

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The returned code is not used and no dialog is shown; the task runs on after finish() closes
	 * the screen.
	 */
	private void enviarDocumentos() {
		final ServerDriveMe mServer = new ServerDriveMe(context);
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// getInfoBD must run before the call because it sets the three flags passed along;
				// the other two flags are fixed "true".
				getInfoBD();
				return mServer.enviarDocumentos(solicitudToken, "true", adeudos, "true", tarjeta, seguro);
			}

		}.execute();
	}

	/*
	 * ---- WALLET ----
	 */

	/*
	 * ----- IMPLEMENTS -----
	 */

	/*--- INICIO PICKER MODELO ----- */

	private OnWheelChangedListener wheelListener_yearModelo = new OnWheelChangedListener() {
		// Updates the model text from the wheel and asks for a hologram suggestion, but only once
		// chooseModelo is true; index 9 with START 1990 shows 1999.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (chooseModelo) {
				int year_num = newValue + START_YEAR_MODELO;
				tvValorModelo.setText("" + year_num);
				sugerirHolograma();
			}
		}
	};

	private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Next action is handled; the branches mirror the back-key logic in
			// getEtValor, except that the coupon also closes the keyboard here.
			if (actionId == EditorInfo.IME_ACTION_NEXT) {
				if (v == tvValorPlaca) {
					validarPlaca();
				} else if (v == tvValorCupon) {
					if (tvValorCupon.getText().toString().trim().length() != 0) {
						enviarCuponServer(tvValorCupon.getText().toString());
						hide_keyboard(btnContextual);
					} else {
						llenarFormulario();
						v.setHint("");
					}
				} else if (v == tvValorCorreo) {
					if (tvValorCorreo.getText().toString().trim().length() != 0) {
						if (!isEmailValid(tvValorCorreo.getText().toString())) {// Validamos
																				// el
																				// correo
							errorButton("Email invalido");
							v.setHint("");
						} else {
							llenarFormulario();
							v.setHint("");
						}
					}
				} else if (v.getText().toString().trim().length() != 0) {
					llenarFormulario();
					v.setHint("");
				}
			}
			// Returning true marks every action as consumed, so the keyboard's Next does not move
			// focus to the following field by itself.
			return true;
		}
	};

	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Runs when a field loses focus: the plate is checked by validarPlaca and the email by
			// format; for any other field, if the button reads "Enviar Datos" and holds focus, it
			// is clicked.
			if (!hasFocus) {
				if (v == tvValorPlaca) {
					validarPlaca();
				} else if (v == tvValorCorreo) {
					if (tvValorCorreo.getText().toString().trim().length() != 0) {
						if (!isEmailValid(tvValorCorreo.getText().toString())) {// Validamos
																				// el
																				// correo
							errorButton("Email invalido");
							tvValorCorreo.setHint("");
						} else {
							llenarFormulario();
							tvValorCorreo.setHint("");
						}
					}
				} else {
					if (!(v == tvValorCorreo || v == tvValorPlaca)) {
						if (btnContextual.getText().equals("Enviar Datos")) {
							if (btnContextual.hasFocus()) {
								btnContextual.performClick();
							}
						}
					}
				}
			}
		}
	};

	/* ----- FIN PICKER MODELO --- */

	/* ----- VALIDACION DE DATOS -----*/

	private View.OnClickListener oclSeleccionarHolograma = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tapped button shows its active image and is marked selected while the other
			// three are reset, so exactly one is selected afterwards.
			if (view.equals(ivHolDobleCero)) { // 00
				ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_activo);
				ivHolCero.setImageResource(R.drawable.ic_holograma_0_inactivo);
				ivHolDos.setImageResource(R.drawable.ic_holograma_2_inactivo);
				ivHolUno.setImageResource(R.drawable.ic_holograma_1_inactivo);
				ivHolDobleCero.setSelected(true);
				ivHolCero.setSelected(false);
				ivHolDos.setSelected(false);
				ivHolUno.setSelected(false);
			}
			if (view.equals(ivHolCero)) { // 0
				ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_inactivo);
				ivHolCero.setImageResource(R.drawable.ic_holograma_0_activo);
				ivHolDos.setImageResource(R.drawable.ic_holograma_2_inactivo);
				ivHolUno.setImageResource(R.drawable.ic_holograma_1_inactivo);
				ivHolDobleCero.setSelected(false);
				ivHolCero.setSelected(true);
				ivHolDos.setSelected(false);
				ivHolUno.setSelected(false);
			}
			if (view.equals(ivHolDos)) { // 2
				ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_inactivo);
				ivHolCero.setImageResource(R.drawable.ic_holograma_0_inactivo);
				ivHolDos.setImageResource(R.drawable.ic_holograma_2_activo);
				ivHolUno.setImageResource(R.drawable.ic_holograma_1_inactivo);
				ivHolDobleCero.setSelected(false);
				ivHolCero.setSelected(false);
				ivHolDos.setSelected(true);
				ivHolUno.setSelected(false);
			}
			if (view.equals(ivHolUno)) { // 1
				ivHolDobleCero.setImageResource(R.drawable.ic_holograma_00_inactivo);
				ivHolCero.setImageResource(R.drawable.ic_holograma_0_inactivo);
				ivHolDos.setImageResource(R.drawable.ic_holograma_2_inactivo);
				ivHolUno.setImageResource(R.drawable.ic_holograma_1_activo);
				ivHolDobleCero.setSelected(false);
				ivHolCero.setSelected(false);
				ivHolDos.setSelected(false);
				ivHolUno.setSelected(true);
			}
			// Copies the new selection into intHolograma.
			infoHolograma();
		}
	};

	private View.OnClickListener oclTogglePickerModelo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggle VISIBILITY
			if (llPickerModelo.getVisibility() == View.VISIBLE) {
				// Closing the picker is taken as confirming the year, so the cascade runs right
				// after.
				closePickerModelo();
				llenarFormulario();
			} else {
				// Opening sets chooseModelo at animation start and fills the text if empty.
				openPickerModelo();
			}
		}

	};

	/**
	 * One stored match fills and locks the vehicle fields and re-runs the cascade; no match checks
	 * the filtered plate and either marks the button red or re-runs the cascade; several matches
	 * change nothing.
	 */
	private void validarPlaca() {
		List<Auto> autos = consultarPlacaBD(tvValorPlaca.getText().toString());
		if (autos.size() == 1) {
			preLlenarAuto(autos.get(0));
			llenarFormulario();
			tvValorPlaca.setHint("");
		} else if (autos.size() == 0) {
			String placafiltrada = Adaptador.filtrarPlaca(tvValorPlaca.getText()
					.toString());
			if (!Validador.validarPlaca(context, placafiltrada)) {
				errorButton("Corrige tu placa");
				btnContextual.setBackgroundColor(Color
						.parseColor("#810606"));
			} else {
				llenarFormulario();
				tvValorPlaca.setHint("");
			}
		}
	}

	private void openPickerModelo() {

		AnimationListener listenerPicker = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Height is taken only on the first expansion; later expansions reuse it.
				if (heightPickerModelo == 0) {
					heightPickerModelo = llPickerModelo.getMeasuredHeight();
				}
				// The first opening marks the model as captured, which unblocks the cascade's
				// model step and the wheel listener.
				if (!chooseModelo) {
					chooseModelo = true;
				}
				// Inicializamos el modelo con la opcion seleccionada
				if (tvValorModelo.getText().toString().isEmpty()) {
					// A blank model takes the wheel's current year and gets a hologram suggestion;
					// a year already shown is left alone.
					tvValorModelo.setText((wvModelo.getCurrentItem() + START_YEAR_MODELO) + "");
					sugerirHolograma();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After expanding, the form scrolls down and the picker takes focus.
				sView.scrollTo(0, sView.getBottom());
				llPickerModelo.requestFocus();
			}

		};

		Animation expandAnim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Height grows linearly with interpolated time: a 300 px picker is 150 px tall
				// halfway through.
				llPickerModelo.getLayoutParams().height = (int) (heightPickerModelo * interpolatedTime);
				llPickerModelo.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		expandAnim.setDuration(ANIMATION_DURATION);
		expandAnim.setAnimationListener(listenerPicker);
		// Visibility is switched before the animation starts, so each step's height change is
		// shown.
		llPickerModelo.setVisibility(View.VISIBLE);
		llPickerModelo.startAnimation(expandAnim);

	}

	private void closePickerModelo() {

		// Does nothing when the picker is already hidden, so errorButton and continuarBoton can
		// call it in any state.
		if (llPickerModelo.getVisibility() == View.VISIBLE) {

			AnimationListener listenerPicker = new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// Inicializamos el modelo con la opcion seleccionada
					if (tvValorModelo.getText().toString().isEmpty()) {
						// Same fill as on opening, for a picker closed before any year was shown.
						tvValorModelo.setText((wvModelo.getCurrentItem() + START_YEAR_MODELO) + "");
						sugerirHolograma();
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hidden only when the collapse finishes, after the height has reached 0.
					llPickerModelo.setVisibility(View.GONE);
				}

			};

			Animation collapseAnim = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					// Height shrinks from the full value to 0: a 300 px picker is 225 px a quarter
					// of the way through.
					llPickerModelo.getLayoutParams().height = heightPickerModelo
							- (int) (heightPickerModelo * interpolatedTime);
					llPickerModelo.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};

			collapseAnim.setDuration(ANIMATION_DURATION);
			collapseAnim.setAnimationListener(listenerPicker);
			llPickerModelo.startAnimation(collapseAnim);

		}

	}

	private boolean isEmailValid(CharSequence email) {
		// Checks the whole text against Android's Patterns.EMAIL_ADDRESS; a partial match fails.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * Runs the same ordered checks as llenarFormulario, but instead of arming the button it
	 * returns early on an invalid plate or email and otherwise sends the request through
	 * generarLead.
	 */
	private void sendDatosPersonales() {
		// Nombre completo
		if (tvValorNombre.getText().toString().trim().length() != 0) {
			// Correo
			if (tvValorCorreo.getText().toString().trim().length() != 0) {
				// Telefono
				if (tvValorTel.getText().toString().trim().length() != 0) {
					// Placa
					if (tvValorPlaca.getText().toString().trim().length() != 0) {
						// Marca
						if (tvValorMarca.getText().toString().trim().length() != 0) {
							// Submarca
							if (tvValorSubMarca.getText().toString().trim().length() != 0) {
								// Modelo
								if (chooseModelo) {// Modelo
									// Defaults: a plate not found locally goes out with
									// coche_registrado "false" and an empty server_id and coupon.
									String nombre, correo, telefono, placa, marca, submarca, ultimo_holograma, modelo, server_id = "", coche_registrado = "false", cupon = "";

									// Verifica si la placa ya se encuentra en
									// la base de datos
									if (tvValorPlaca.getText().toString().trim().length() != 0) {
										List<Auto> autos = consultarPlacaBD(tvValorPlaca.getText().toString());
										if (autos.size() == 1) {
											preLlenarAuto(autos.get(0));
											// One stored match marks the car as registered.
											coche_registrado = "true";
											// A car not yet synced has no server id: sent as "".
											server_id = autos.get(0).getServer_id() == null ? "" : autos.get(0).getServer_id();
											// Se valida el correo
											if (tvValorCorreo.getText().toString().trim().length() != 0
													&& !isEmailValid(tvValorCorreo.getText().toString())) {
												errorButton("Email invalido");
												tvValorCorreo.requestFocus();
												// Each failed check returns before anything is sent,
												// leaving its prompt on the button.
												return;
											}
										} else if (autos.size() == 0) {
											String placafiltrada = Adaptador.filtrarPlaca(tvValorPlaca.getText()
													.toString());
											if (!Validador.validarPlaca(context, placafiltrada)) {
												errorButton("Corrige tu placa");
												btnContextual.setBackgroundColor(Color
														.parseColor("#810606"));
												tvValorPlaca.requestFocus();
												return;
											}
											// Correo
											if (tvValorCorreo.getText().toString().trim().length() != 0
													&& !isEmailValid(tvValorCorreo.getText().toString())) {
												errorButton("Email invalido");
												tvValorCorreo.requestFocus();
												return;
											}
										}
									}

									// Variables de solicitud (despues de prellenar el auto)
									nombre = tvValorNombre.getText().toString();
									// Values are read after preLlenarAuto has run, so a stored
									// car's plate, make, submake and model are what is sent.
									correo = tvValorCorreo.getText().toString();
									telefono = tvValorTel.getText().toString();
									placa = tvValorPlaca.getText().toString();
									marca = tvValorMarca.getText().toString();
									submarca = tvValorSubMarca.getText().toString();
									modelo = tvValorModelo.getText().toString();
									// Turns the hologram constant into the name sent to the
									// server, the same names setInit2 compares against; any other
									// value becomes "".
									ultimo_holograma = intHolograma == ConsHolograma.DOBLE_CERO ? "DOBLE CERO" : intHolograma == ConsHolograma.CERO ? "CERO"
											: intHolograma == ConsHolograma.UNO ? "UNO" : intHolograma == ConsHolograma.DOS ? "DOS" : "";

									// An empty coupon is sent as "".
									if (!tvValorCupon.getText().toString().equals("")) {
										cupon = tvValorCupon.getText().toString();
									}

									// generarLead shows the waiting dialog and does the network
									// work; this method ends here.
									generarLead(nombre, correo, telefono, placa, marca, submarca, modelo,
											ultimo_holograma, coche_registrado, server_id, cupon);
								} else {// Capturar modelo
									errorButton("Captura el modelo");
									openPickerModelo();
									hide_keyboard(btnContextual);
								}
							} else {// Capturar Submarca
								errorButton("Captura la submarca");
								tvValorSubMarca.requestFocus();
							}
						} else {// Capturar Marca
							errorButton("Captura la marca");
							tvValorMarca.requestFocus();
						}
					} else {// Capturar tu placa
						errorButton("Captura la placa");
						tvValorPlaca.requestFocus();
					}
				} else { // tvValorTel || capturar el telefono
					errorButton("Captura tu teléfono");
					tvValorTel.requestFocus();
				}
			} else {// tvValorCorreo || ingresar el correo
				errorButton("Captura tu correo electrónico");
				tvValorCorreo.requestFocus();
			}
		} else {// tvValorNombre || ingresar tu nombre
			errorButton("Captura tu nombre");
			mView.requestFocus();
			hide_keyboard(btnContextual);
		}
	}

	private View.OnClickListener oclBotonContextual = new View.OnClickListener() {
		public void onClick(View view) {
			// The tap proceeds to sendDatosPersonales only when the button's text is the "Enviar
			// Datos" set by continuarBoton; with a prompt shown, nothing happens.
			if (btnContextual.getText() == "Enviar Datos") {
				sendDatosPersonales();
			}
		}
	};

	/* ----- VALIDACION DE DATOS -----*/

	/*
	 * ----- IMPLEMENTS -----
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; the home arrow is the selection handled below.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The home arrow closes the screen with the same slide-out as the return button of display
		// mode.
		if (id == android.R.id.home) {
			finish();
			hide_keyboard(btnContextual);
			overridePendingTransition(0, R.anim.slide_out_right);
			// An empty token means a new request was being captured, so leaving is logged with
			// status "cancel"; display mode logs nothing.
			if (solicitudToken.equals("")) {
				FlurryAgent.logEvent("Valet-Caida Formulario");
				Map<String, String> params = new HashMap<String, String>();
				params.put("status", "cancel");
				FlurryAgent.logEvent("Valet", params);
			}
		}

		return super.onOptionsItemSelected(item);
	}

}
