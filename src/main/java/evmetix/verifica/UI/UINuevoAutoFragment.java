/*
 * Builds a form in code for registering or editing one vehicle: a photo, the plate, an alias, the
 * model year, a holograma, the last verification and, in edit mode, the next verification. It
 * walks the user field by field until the bottom button can continue. When the user leaves the
 * plate field with a valid plate, a Volley GET runs; its JSON fills the model, holograma and dates
 * and locks those inputs, while a miss unlocks them for manual entry. All choices build up in one
 * AutoPlaceholder, which onCreate restores, onSaveInstanceState saves and nextAuto hands to
 * UINuevoAuto_Alertas. The flags chooseModelo, chooseFechaUltVerif, calcAutProxVer and fetchPlaca,
 * together with proxMesVerif and proxAnioVerif, coordinate the listeners, pickers and lookups, and
 * the five holograma buttons act as one radio group whose choice is stored as a ConsHolograma
 * value.
 */
package evmetix.verifica.UI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import evmetix.verifica.Customs.MonthWheelAdapter;
import evmetix.verifica.Customs.NumericWheelAdapter;
import evmetix.verifica.Customs.OnWheelChangedListener;
import evmetix.verifica.Customs.PeriodoWheelAdapter;
import evmetix.verifica.Customs.WheelView;
import evmetix.verifica.Diccionario.ConsHolograma;
import evmetix.verifica.Negocio.NegocioAuto;
import evmetix.verifica.R;
import evmetix.verifica.Util.Adaptador;
import evmetix.verifica.Util.Msg;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.UIUtileria;
import evmetix.verifica.Util.Validador;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment form for one vehicle. An mEditar of 1 on the placeholder switches it to edit mode,
 * which adds the próxima-verificación row and picker and the delete menu. It implements
 * AutoConvenience.AutoTaskInterface so the delete request can report back through
 * autoDeletedCallback.
 */
public class UINuevoAutoFragment extends Fragment implements AutoConvenience.AutoTaskInterface{
    public static final String TAG = "AutoActivity";
    private static final int ANIMATION_DURATION = 200;
    /**
     * Request code for the camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Both permissions are requested together, and onRequestPermissionsResult goes on only when
     * both results are granted, although oclTomarFoto checks only CAMERA before asking.
     */
    private static String[] PERMISSIONS_CAMERA = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * The three distinct activity request codes let onActivityResult tell a gallery pick, a camera
     * capture and a crop result apart.
     */
    private static final int GALLERY_IMAGE_FRAGMENT_REQUEST_CODE = 200;
    private static final int CAPTURE_IMAGE_FRAGMENT_REQUEST_CODE = 100;
    private static final int CROPPER_IMAGE_REQUEST_CODE = 300;
    /**
     * Height in pixels of the photo ImageView, captured just before the camera or gallery is
     * launched and forwarded to UICropperImagen. Being static it outlives this instance, and it is
     * also saved to and restored from the instance state.
     */
    public static int heightImagen = 0;


    private Activity actividad;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Progress dialog shown during the plate lookup and during deletion. Null means none is open,
     * which openProgressBar relies on so that dialogs do not stack.
     */
    private Dialog dialogoActualizar;
    private Typeface fontRegular, fontBold;
    private View vSubrayado;
    private CheckBox cbExentoHoyNoCircula;
    private EditText etPlaca, etAlias;
    private ImageButton ibtHolDobleCero, ibtHolCero, ibtHolDos, ibtHolExento, ibtHolUno;
    private ImageView ivFoto;
    private LinearLayout  llModelo, llUltVerif, llProxVerif, llPickerModelo, llPickerUltVerif, llPickerProxVerif, llContentAuto, llDesactivarAlertas, mView;
    private RelativeLayout rlFrame, rlContentFoto;
    private ScrollView sView;
    private TableLayout tlbtnView, tlView;
    private TextView tvModelo, tvFechaUltVerif, tvFechaProxVerif, tvFooterUltVerif;
    private WheelView wvModelo, wvMesUltVerif, wvAnioUltVerif, wvPeriodoProxVerif, wvAnioProxVerif;
    /**
     * Last decoded crop result; nextAuto writes it again to a new file when the placeholder's
     * image path is an empty string.
     */
    private Bitmap cropperBitmap;
    private Button btnNuevoAutoseguro, bTomarFoto;
    /**
     * True once a model year counts as chosen: the picker was opened, a lookup returned a year, or
     * a stored next date was restored. While false, wheelListener_yearModelo ignores wheel moves
     * and nextAuto refuses to continue.
     */
    private boolean chooseModelo = false;
    /**
     * Same role for the última-verificación wheels: their listeners rebuild the date only while
     * this is true, and nextAuto requires it before continuing.
     */
    private boolean chooseFechaUltVerif = false;
    /**
     * True when the plate lookup supplied the dates. nextAuto copies it into the placeholder and
     * keeps proxMesVerif and proxAnioVerif afterwards only in that case or in edit mode.
     */
    private boolean calcAutProxVer = false;
    /**
     * Allows one lookup per plate edit: a focus loss clears it before calling valdirarView, and
     * the plate's afterTextChanged watcher sets it again.
     */
    private boolean fetchPlaca = true;
    /**
     * Month (0-based, Calendar style) and year of the next verification. A -1 in either means not
     * known yet, and nextAuto then computes both through NegocioAuto.calcularProximaFecha.
     */
    private int proxMesVerif = -1;
    private int proxAnioVerif = -1;
    /**
     * Day of month of the last date passed to updateUltimaVerificacion.
     */
    private int ultVerifDia = 0;
    private AutoPlaceholder autoPlaceholder;
    /**
     * Wheel bounds. The picker builders overwrite these static values from UIUtileria's year
     * lists, and each wheel index becomes a year by adding the START value; for example,
     * START_YEAR_MODELO 1990 and index 5 give 1995.
     */
    private static int START_YEAR_MODELO = 1970, END_YEAR_MODELO = 2014;
    private static int START_YEAR_ULT_VERIF = 1970, END_YEAR_ULT_VERIF = 2014;
    private static int START_YEAR_PROX_VERIF = 1970, END_YEAR_PROX_VERIF = 2014;
    /**
     * Full heights of the three pickers, measured when each first opens; 0 means not measured yet.
     * The close animations shrink from these values, so a picker must have been opened once before
     * its close can animate.
     */
    private int heightPickerModelo = 0, heightPickerUltVerif = 0, heightPickerProxVerif = 0;


    /**
     * Only CAMERA is checked here. If it is missing, both permissions in PERMISSIONS_CAMERA are
     * requested, and the media dialog is shown from onRequestPermissionsResult instead.
     */
    private View.OnClickListener oclTomarFoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                requestPermissions();
            }else{
                showMediaDialog();
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so that eliminarAuto and autoDeletedCallback can reach the Activity without calling
        // getActivity().
        actividad = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the hosting Activity; every view built in onCreateView and the pickers is
        // created with it.
        context = getActivity();
        // Both typefaces are loaded once from the app's assets and reused by every text view the
        // builder methods create.
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        fontBold    = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A saved placeholder takes priority over the arguments, so changes made before a
        // recreation survive. When there is no saved state, getArguments() must not be null.
        if(savedInstanceState != null){
            autoPlaceholder = savedInstanceState.getParcelable("parcelableObject");
        }else{
            autoPlaceholder = getArguments().getParcelable("parcelableObject");
        }
        // A missing placeholder is replaced by a fresh one, so every later getter call,
        // getmEditar() included, has an object to read.
        if(autoPlaceholder == null){
            autoPlaceholder = new AutoPlaceholder();
        }
        // The options menu depends on edit mode, so it is invalidated to make onCreateOptionsMenu
        // run against this placeholder.
        setHasOptionsMenu(true);
        getActivity().invalidateOptionsMenu();
        Log.d("Fragments", "onCreateUINuevoAutoFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is a RelativeLayout that holds the scrollable form and, pinned to its bottom, a
        // table with the single action button.
        rlFrame = new RelativeLayout(context);
        rlFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        // The button table comes from a layout resource, while the button itself is created in
        // code and added in its own TableRow.
        tlbtnView = (TableLayout)mInflater.inflate(R.layout.uinuevoauto_boton, null);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tlbtnView.setLayoutParams(relativeParams);
        // btnNuevoAutoseguro doubles as a prompt. llenarFormulario, nextAuto and the validators
        // rewrite its text and colour to name the next missing or wrong field, and only the final
        // "Continuar" state makes it focusable in touch mode.
        btnNuevoAutoseguro = new Button(context);
        btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
        btnNuevoAutoseguro.setHeight((int) Screen.convertDpToPixel(48, context));
        btnNuevoAutoseguro.setText("Captura tu placa");
        btnNuevoAutoseguro.setTextColor(Color.WHITE);
        btnNuevoAutoseguro.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        btnNuevoAutoseguro.setTypeface(fontBold);
        btnNuevoAutoseguro.setFocusable(true);
        TableRow tableRow_0 = new TableRow(context);
        tableRow_0.addView(btnNuevoAutoseguro);
        tlbtnView.addView(tableRow_0);

        sView = new ScrollView(context);
        relativeParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The scroll view is placed above the button table, so the button stays visible while the
        // form scrolls.
        relativeParams.addRule(RelativeLayout.ABOVE, tlbtnView.getId());
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        sView.setLayoutParams(relativeParams);
        sView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        // The containers are focusable so that focus can rest on them, as mView.requestFocus does
        // below, instead of landing on a text field.
        sView.setFocusable(true);
        sView.setFocusableInTouchMode(true);

        sView.setScrollContainer(true);

        mView = new LinearLayout(context);
        mView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setFocusable(true);
        mView.setFocusableInTouchMode(true);

        // A 145 dp photo header: the ImageView fills it, a 4 dp underline sits at its bottom, and
        // a transparent full-size button on top catches taps to change the photo.
        rlContentFoto = new RelativeLayout(context);
        rlContentFoto.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(145, context)));
        rlContentFoto.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        rlContentFoto.setFocusable(true);
        rlContentFoto.setFocusableInTouchMode(true);


        ivFoto = new ImageView(context);
        ivFoto.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ivFoto.setBackgroundColor(getResources().getColor(R.color.background_ivFoto));
        ivFoto.setAdjustViewBounds(true);
        ivFoto.setScaleType(ImageView.ScaleType.FIT_XY);

        bTomarFoto = new Button(context);
        bTomarFoto.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        bTomarFoto.setBackgroundColor(Color.TRANSPARENT);
        bTomarFoto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        bTomarFoto.setText("SELECCIONAR FOTO");
        bTomarFoto.setTypeface(fontRegular);
        bTomarFoto.setTextColor(Color.WHITE);
        bTomarFoto.setOnClickListener(oclTomarFoto);


        vSubrayado = new View(context);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(4, context));
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vSubrayado.setLayoutParams(relativeParams);
        vSubrayado.setBackgroundColor(getResources().getColor(R.color.background_vSubrayado));

        // The children are added in this order so the transparent button is the top child and
        // receives taps over the image.
        rlContentFoto.addView(ivFoto);
        rlContentFoto.addView(vSubrayado);
        rlContentFoto.addView(bTomarFoto);

        llContentAuto = new LinearLayout(context);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 16 dp margins at the sides and bottom of the data section; there is no top margin
        // because the section title adds its own.
        linearParams.setMargins((int) Screen.convertDpToPixel(16, context), 0, (int) Screen.convertDpToPixel(16, context), (int) Screen.convertDpToPixel(16, context));
        llContentAuto.setLayoutParams(linearParams);
        llContentAuto.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        llContentAuto.setOrientation(LinearLayout.VERTICAL);
        llContentAuto.setFocusable(true);
        llContentAuto.setFocusableInTouchMode(true);

        TextView tvTituloSeccion = getCustomTituloSeccion("DATOS DEL VEHICULO");
        View vDivisor_0 = getCustomDivisorSeccion();

        // 320 becomes the EditText's id, and getCustomEditText also uses it to recognise the alias
        // field in its back-key handling.
        LinearLayout llCelda_0 = getCustomEditText("Alias", "Alias",320);
        etAlias = (EditText)llCelda_0.findViewById(320);
        etAlias.setText("");
        etAlias.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        // Resets the button prompt only when deleting a single character empties the field. For
        // example, deleting the last letter of "A" gives before = 1 and length 0, while clearing
        // several characters at once does not match.
        etAlias.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(before ==1 &&charSequence.length() == 0) {
                    btnNuevoAutoseguro.setText("Captura el Alias");
                    btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
                    btnNuevoAutoseguro.setFocusableInTouchMode(false);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        View vDivisor_1 = getCustomDivisor();

        // 321 marks the plate field in the same way that 320 marks the alias.
        LinearLayout llCelda_1 = getCustomEditText("Placa", "Placa", 321);
        etPlaca = (EditText)llCelda_1.findViewById(321);
        etPlaca.setText("");
        // AllCaps turns typed letters into capitals as they are entered, so the plate text stays
        // upper-case.
        etPlaca.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etPlaca.setImeOptions(EditorInfo.IME_ACTION_DONE);


        // Same empty-field reset as the alias watcher. A second watcher added in setListeners sets
        // fetchPlaca again after each edit.
        etPlaca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(before ==1 &&charSequence.length() == 0) {
                    btnNuevoAutoseguro.setText("Captura tu Placa");
                    btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
                    btnNuevoAutoseguro.setFocusableInTouchMode(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        View vDivisor_2 = getCustomDivisor();

        llModelo = getCustomTextView("Modelo", "Modelo");
        // Every row built by getCustomTextView gives its value TextView id 42. Searching inside
        // the row returns that row's own label, so the shared id does not clash.
        tvModelo = (TextView)llModelo.findViewById(42);
        View vDivisor_2_2 = getCustomDivisor();
        llPickerModelo = getCustomPickerModelo();
        // Pickers start as GONE, and their open methods show them with a height animation.
        llPickerModelo.setVisibility(View.GONE);

        LinearLayout llHolograma = getCustomHolograma("Holograma");
        // The ids are the ones assigned in getCustomHolograma, looked up inside that row.
        ibtHolDobleCero = (ImageButton)llHolograma.findViewById(52);
        ibtHolCero      = (ImageButton)llHolograma.findViewById(53);
        ibtHolDos       = (ImageButton)llHolograma.findViewById(54);
        ibtHolExento    = (ImageButton)llHolograma.findViewById(55);
        ibtHolUno       = (ImageButton)llHolograma.findViewById(56);

        View vDivisor_3 = getCustomDivisor();

        llDesactivarAlertas = getCustomDesactivarAlertas("Exento Hoy No Circula");
        cbExentoHoyNoCircula = (CheckBox)llDesactivarAlertas.findViewById(72);
        // The Hoy No Circula row starts hidden; selecting any holograma other than EXENTO expands
        // it.
        llDesactivarAlertas.setVisibility(View.GONE);

        llUltVerif = getCustomTextView("Ultima Verif.", "Fecha");
        tvFechaUltVerif = (TextView)llUltVerif.findViewById(42);
        View vDivisor_5 = getCustomDivisor();
        llPickerUltVerif = getCustomPickerUltimaVerif();
        llPickerUltVerif.setVisibility(View.GONE);

        // Footer notice under the date rows. It is shown when a lookup finds no record and hidden
        // in edit mode or once a lookup fills the dates.
        tvFooterUltVerif = getCustomFooter(getResources().getString(R.string.vehiculoFormularioAvisoRenuncia));// footer

        // Visual order: title, plate, alias, model, holograma, Hoy No Circula row, last
        // verification, optional next verification, footer. The alias row is created first but
        // shown after the plate.
        llContentAuto.addView(tvTituloSeccion);
        llContentAuto.addView(vDivisor_0);
        llContentAuto.addView(llCelda_1);
        llContentAuto.addView(vDivisor_1);
        llContentAuto.addView(llCelda_0);
        llContentAuto.addView(vDivisor_2);
        llContentAuto.addView(llModelo);
        llContentAuto.addView(vDivisor_2_2);
        llContentAuto.addView(llPickerModelo);
        llContentAuto.addView(llHolograma);
        llContentAuto.addView(vDivisor_3);
        llContentAuto.addView(llDesactivarAlertas);
        llContentAuto.addView(llUltVerif);
        llContentAuto.addView(vDivisor_5);
        llContentAuto.addView(llPickerUltVerif);
        // Only edit mode gets the próxima-verificación row and picker. Otherwise llProxVerif,
        // tvFechaProxVerif, llPickerProxVerif and both próxima wheels stay null, so code that uses
        // them checks mEditar == 1.
        if(autoPlaceholder.getmEditar() == 1){
            llProxVerif = getCustomTextView("Prox. Verif.", "Fecha");
            tvFechaProxVerif = (TextView)llProxVerif.findViewById(42);
            View vDivisor_6 = getCustomDivisor();
            llPickerProxVerif = getCustomPickerProxVerif();
            llPickerProxVerif.setVisibility(View.GONE);

            llContentAuto.addView(llProxVerif);
            llContentAuto.addView(vDivisor_6);
            llContentAuto.addView(llPickerProxVerif);
        }
        llContentAuto.addView(tvFooterUltVerif);

        tlView = (TableLayout)mInflater.inflate(R.layout.uinuevoauto_fragment, null);

        mView.addView(rlContentFoto);
        mView.addView(llContentAuto);

        // The inflated table wraps the form before it goes into the scroll view.
        tlView.addView(mView);
        sView.addView(tlView);

        // Order matters. Listeners must be attached before cargarDatosAuto_Editar, because it
        // restores the holograma with performClick.
        setActionBar();
        setListeners();
        llenarFormulario();

        // Focus moves to the container here. cargarDatosAuto_Editar then runs llenarFormulario
        // again with the restored values, which may focus a field once more.
        mView.requestFocus();
        Log.d("Fragments", "onCreateViewUINuevoAutoFragment");
        rlFrame.addView(sView);
        rlFrame.addView(tlbtnView);
        // Replays the placeholder into the views once all of them exist and their listeners are
        // set.
        cargarDatosAuto_Editar();
        return rlFrame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores heightImagen from the saved state; in a new process the static field would
        // otherwise start at 0.
        if(savedInstanceState != null){
            heightImagen = savedInstanceState.getInt("heightImagen");
        }
        Log.d("Fragments", "onActivityCreatedUINuevoAutoFragment");
    }
    @Override
    public void onResume() {super.onResume(); Log.d("Fragments", "onResumeUINuevoAutoFragment");}
    @Override
    public void onPause() {
        super.onPause();
        Log.d("Fragments", "onPauseUINuevoAutoFragment");
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d("Fragments", "onStopUINuevoAutoFragment");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView(); Log.d("Fragments", "onDestroyViewUINuevoAutoFragment");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("Fragments", "onDestroyUINuevoAutoFragment");
    }

    /**
     * Gallery and camera results both go to UICropperImagen. The gallery path passes the content
     * URI string and the "gallery" flag, while the camera path passes its photo saved to a file. The
     * cropper's result returns a file path that is decoded for preview and recorded in
     * autoPlaceholder.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Fragments", "onActivityResultUINuevoAutoFragment");
        if (requestCode == GALLERY_IMAGE_FRAGMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Gallery path: the selected content URI is passed on as a string, together with the
            // ImageView height captured earlier.
            Uri pathUriContent = data.getData();
            Intent intent = new Intent(getActivity(), UICropperImagen.class);
            Bundle bundle = new Bundle();
            bundle.putString("pathFoto", pathUriContent.toString());
            bundle.putInt("heightImagen", heightImagen);
            bundle.putBoolean("gallery", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, CROPPER_IMAGE_REQUEST_CODE);
        }
        if (requestCode == CAPTURE_IMAGE_FRAGMENT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                Intent intent =  new Intent(getActivity(), UICropperImagen.class);
                Bundle bundle = new Bundle();
                // The camera result's "data" extra is a Bitmap. It is written as PNG, which
                // ignores the quality argument, to the file from UIUtileria.getUriFoto, and the
                // cropper receives that file's URI. Any exception here is only logged, and the
                // cropper is then not launched.
                Uri uriFoto = UIUtileria.getUriFoto(context);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(uriFoto.getPath()));
                bundle.putString("pathFoto", uriFoto.toString());
                bundle.putInt("heightImagen", heightImagen);
                intent.putExtras(bundle);
                startActivityForResult(intent, CROPPER_IMAGE_REQUEST_CODE);
            } catch (Exception e) {
                Log.d("exception", e.toString());
            }
        }
        if (requestCode == CROPPER_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            String pathCropImagen = data.getStringExtra("pathCropImagen");
            // The crop path is recorded before decoding, so the placeholder points at the file
            // even if decoding fails; the preview changes only when decoding yields a bitmap.
            autoPlaceholder.setPathCropperImagen(pathCropImagen);
            Uri uriBitmap = Uri.fromFile(new File(pathCropImagen));
            Bitmap bmp = BitmapFactory.decodeFile(uriBitmap.getPath());
            cropperBitmap = bmp;
            if(bmp != null){
                ivFoto.setImageBitmap(bmp);
            }
        }
    }

    /**
     * The placeholder is saved under the key onCreate restores it from.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("parcelableObject", autoPlaceholder);
        outState.putInt("heightImagen", heightImagen);
        outState.putInt("mEditar", autoPlaceholder.getmEditar());
        outState.putInt("idAuto", autoPlaceholder.getIdAuto());
        super.onSaveInstanceState(outState);
        Log.d("Fragments", "onSaveInstanceStateUINuevoAutoFragment");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Edit mode gets the menu with the delete action, and new vehicles get an empty menu.
        if(autoPlaceholder.getmEditar() == 1){
            inflater.inflate(R.menu.menu_verifica_nuevo_auto, menu);
        }else{
            inflater.inflate(R.menu.menu_vacio, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedId = item.getItemId();
        switch (selectedId){
            // Deletion needs confirmation. Both dialog buttons share dclEliminarAuto, which acts
            // only on the positive one.
            case R.id.menu_eliminar:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                alertDialogBuilder.setMessage("¿Esta seguro que desea eliminar este auto?");
                alertDialogBuilder.setPositiveButton("Aceptar", dclEliminarAuto);
                alertDialogBuilder.setNegativeButton("Cancelar", dclEliminarAuto);
                alertDialogBuilder.show();
                return true;
            // The up arrow finishes the host activity with an exit animation instead of popping
            // the fragment.
            case android.R.id.home:
                getActivity().finish();
                getActivity().overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
                return true;
            default:return super.onOptionsItemSelected(item);
        }
    }

    private void styleMenuButton() {
        // The delete item is looked up as a view in the activity. It is coloured only when it is
        // shown as a TextView, and nothing happens when it is not on screen.
        View deleteItem = getActivity().findViewById(R.id.menu_eliminar);
        if (deleteItem != null && deleteItem instanceof TextView) {
            ((TextView) deleteItem).setTextColor(Color.RED);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the delete item is coloured again whenever the
        // menu is rebuilt.
        super.onPrepareOptionsMenu(menu);
        styleMenuButton();//formato al boton eliminar
    }

    private void openProgressBar() {
        // Only one progress dialog exists at a time; a call while one is open does nothing.
        if (dialogoActualizar == null) {
            dialogoActualizar = new Dialog(context);
            dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogoActualizar.setContentView(R.layout.dialogo_espera_texto);
            dialogoActualizar.show();
        }
    }

    private void closeProgressBar() {
        // Skips dismissal once the fragment has no activity. Clearing the field lets the next
        // openProgressBar create a new dialog.
        if (getActivity() != null && dialogoActualizar != null) {
            dialogoActualizar.dismiss();
            dialogoActualizar = null;
        }
    }

    private void setActionBar() {
        // The cast requires the host to be an AppCompatActivity with a support action bar; the
        // title follows the mode.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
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

    private void setListeners(){
        // All five holograma buttons share one listener that behaves like a radio group.
        ibtHolDobleCero.setOnClickListener(oclSeleccionarHolograma);
        ibtHolCero.setOnClickListener(oclSeleccionarHolograma);
        ibtHolDos.setOnClickListener(oclSeleccionarHolograma);
        ibtHolExento.setOnClickListener(oclSeleccionarHolograma);
        ibtHolUno.setOnClickListener(oclSeleccionarHolograma);
        // etAlias also uses ofclValidarPlaca below; that listener explains how the shared
        // fetchPlaca flag then behaves.
        etPlaca.setOnFocusChangeListener(ofclValidarPlaca);
        etPlaca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any plate edit sets fetchPlaca again, so the next focus loss looks the plate up
                // again.
                fetchPlaca = true;
            }
        });
        etPlaca.setOnEditorActionListener(onEditorActionListenerPlaca);
        etAlias.setOnEditorActionListener(onEditorActionListenerAlias);
        etAlias.setOnFocusChangeListener(ofclValidarPlaca);
        llModelo.setOnClickListener(oclTogglePickerModelo);
        llUltVerif.setOnClickListener(oclToggleUltVerif);
        // llProxVerif exists only in edit mode.
        if(autoPlaceholder.getmEditar() == 1){
            llProxVerif.setOnClickListener(oclToggleProxVerif);
        }
        // The bottom button always runs nextAuto, whatever prompt it shows.
        btnNuevoAutoseguro.setOnClickListener(oclBotonFlotante);
    }


    /**
     * Sets every button to its inactive icon and unselected state, then activates the clicked one,
     * so it ends up as the only selected button. EXENTO collapses the Hoy No Circula row and the
     * others expand it. The chosen ConsHolograma value goes into the placeholder, where
     * llenarFormulario and nextAuto read it (-1 means none). Restores, suggestions and lookups
     * reuse this listener through performClick.
     */
    View.OnClickListener oclSeleccionarHolograma = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ibtHolDobleCero.setImageResource(R.drawable.ic_holograma_00_inactivo);
            ibtHolCero.setImageResource(R.drawable.ic_holograma_0_inactivo);
            ibtHolDos.setImageResource(R.drawable.ic_holograma_2_inactivo);
            ibtHolExento.setImageResource(R.drawable.ic_holograma_x_inactivo);
            ibtHolUno.setImageResource(R.drawable.ic_holograma_1_inactivo);
            ibtHolDobleCero.setSelected(false);
            ibtHolCero.setSelected(false);
            ibtHolDos.setSelected(false);
            ibtHolExento.setSelected(false);
            ibtHolUno.setSelected(false);
            if(v.equals(ibtHolDobleCero)){
                ibtHolDobleCero.setImageResource(R.drawable.ic_holograma_00_activo);
                ibtHolDobleCero.setSelected(true);
                openCeldaDesactivarAlarmaHoyNoCircula();

                autoPlaceholder.setHolograma(ConsHolograma.DOBLE_CERO);
            }
            else if(v.equals(ibtHolCero)){
                ibtHolCero.setImageResource(R.drawable.ic_holograma_0_activo);
                ibtHolCero.setSelected(true);
                openCeldaDesactivarAlarmaHoyNoCircula();
                autoPlaceholder.setHolograma(ConsHolograma.CERO);
            }
            else if(v.equals(ibtHolDos)){
                ibtHolDos.setImageResource(R.drawable.ic_holograma_2_activo);
                ibtHolDos.setSelected(true);
                openCeldaDesactivarAlarmaHoyNoCircula();
                autoPlaceholder.setHolograma(ConsHolograma.DOS);

            }
            else if(v.equals(ibtHolExento)){
                ibtHolExento.setImageResource(R.drawable.ic_holograma_x_activo);
                ibtHolExento.setSelected(true);
                closeCeldaDesactivarAlarmaHoyNoCircula();
                autoPlaceholder.setHolograma(ConsHolograma.EXENTO);
            }
            else if(v.equals(ibtHolUno)){
                ibtHolUno.setImageResource(R.drawable.ic_holograma_1_activo);
                ibtHolUno.setSelected(true);
                openCeldaDesactivarAlarmaHoyNoCircula();
                autoPlaceholder.setHolograma(ConsHolograma.UNO);
            }
        }
    };
    /**
     * On focus gain, closes any open picker and makes the button not focusable in touch mode. On
     * focus loss, filters the plate through Adaptador.filtrarPlaca; only when Validador accepts it
     * and fetchPlaca is set does it clear fetchPlaca and call valdirarView with the field that
     * lost focus. For etAlias that call only refreshes the prompt, yet it still clears fetchPlaca,
     * so a later plate focus loss does not fetch until the plate text changes.
     */
    private View.OnFocusChangeListener ofclValidarPlaca = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus){
                btnNuevoAutoseguro.setFocusableInTouchMode(false);
                if(llPickerUltVerif.getVisibility() == View.VISIBLE)
                    closePickerUltVerif();
                if(llPickerModelo.getVisibility() == View.VISIBLE)
                    closePickerModelo();
                if(autoPlaceholder.getmEditar() == 1 && llPickerProxVerif.getVisibility() == View.VISIBLE)
                    closePickerProxVerif();
            }else{
                Log.w("tag", "Consultar Placa");
                String placaFiltrada = Adaptador.filtrarPlaca(etPlaca.getText().toString());
                if(Validador.validarPlaca(context, placaFiltrada)){
                    if(fetchPlaca) {
                        fetchPlaca = false;
                        valdirarView(v, placaFiltrada);
                    }
                }
            }
        }
    };
    /**
     * Turns the wheel index into a year (index 5 with START_YEAR_MODELO 1990 shows 1995) and asks
     * sugerirHolograma for a matching holograma. Changes are ignored while chooseModelo is false.
     */
    private OnWheelChangedListener wheelListener_yearModelo = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            if(chooseModelo){
                int yearText = newValue + START_YEAR_MODELO;
                tvModelo.setText(yearText + "");
                sugerirHolograma();
            }
        }
    };
    /**
     * Year wheel change: the new year and the current month wheel (0-based) are combined into a
     * first-of-month date through makeFechaUltimaVerificacion.
     */
    private OnWheelChangedListener wheelListener_yearUltVerif = new OnWheelChangedListener() {

        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            if(chooseFechaUltVerif){
                int yearUltVerif = newValue + START_YEAR_ULT_VERIF;
                int monthUltVerif = wvMesUltVerif.getCurrentItem();
                makeFechaUltimaVerificacion(monthUltVerif, yearUltVerif );
            }

        }
    };
    /**
     * Month wheel change: the new index is the 0-based month, paired with the year wheel's current
     * year.
     */
    private OnWheelChangedListener wheelListener_mesUltVerif = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            if(chooseFechaUltVerif){
                int yearUltVerif = wvAnioUltVerif.getCurrentItem() + START_YEAR_ULT_VERIF;
                int monthUltVerif = newValue;
                makeFechaUltimaVerificacion(monthUltVerif, yearUltVerif);
            }
        }
    };
    /**
     * Both row listeners defer to validacionesPickers, which decides from focus and visibility
     * whether to open a picker, switch to it or confirm it.
     */
    private View.OnClickListener oclTogglePickerModelo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            validacionesPickers(v);
        }
    };
    private View.OnClickListener oclToggleUltVerif = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            validacionesPickers(v);
        }
    };
    /**
     * Returning true for every action marks it as consumed, so the IME's own handling of Done does
     * not run; validacionesFormulario decides focus and the next prompt instead.
     */
    private TextView.OnEditorActionListener onEditorActionListenerPlaca = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch(actionId){
                case EditorInfo.IME_ACTION_DONE:
                    validacionesFormulario(v);
                    return true;
            }
            return true;
        }
    };
    /**
     * Same for the alias field's Next action, which would otherwise move focus by itself.
     */
    private TextView.OnEditorActionListener onEditorActionListenerAlias = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch(actionId){
                case EditorInfo.IME_ACTION_NEXT:
                    validacionesFormulario(v);
                    return true;
            }
            return true;
        }
    };
    /**
     * Uses the given view's window token; any attached view of this window works.
     */
    private void hide_keyboard(View view){
        InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * SHOW_IMPLICIT makes a non-forced request for the keyboard.
     */
    private void show_keyboard(View view){
        InputMethodManager mgr = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
    /**
     * Handles the model, last-verification and next-verification rows. If a text field has focus,
     * the keyboard is hidden and the row's picker opened. Otherwise a closed picker is opened
     * after any other open picker is closed, and a tap on a row whose picker is already open runs
     * validacionesFormulario, which closes it and refreshes the prompt. The próxima branch applies
     * only in edit mode.
     */
    private void validacionesPickers(View v){
        if(v.equals(llModelo)){
            if(etPlaca.hasFocus() || etAlias.hasFocus()){
                hide_keyboard(tvModelo);
                openPickerModelo();
                llPickerModelo.requestFocus();
                btnNuevoAutoseguro.setFocusableInTouchMode(false);
            }else{
                if(llPickerModelo.getVisibility() != View.VISIBLE){
                    if(llPickerUltVerif.getVisibility() == View.VISIBLE)
                        closePickerUltVerif();
                    openPickerModelo();
                    llPickerModelo.requestFocus();
                    btnNuevoAutoseguro.setFocusableInTouchMode(false);
                    if(autoPlaceholder.getmEditar() == 1){
                        if(llPickerProxVerif.getVisibility() == View.VISIBLE)
                            closePickerProxVerif();
                    }
                }else{
                    validacionesFormulario(v);
                }
            }
        }else if(v.equals(llUltVerif)){
            if(etPlaca.hasFocus() || etAlias.hasFocus()){
                hide_keyboard(tvFechaUltVerif);
                openPickerUltVerif();
                llPickerUltVerif.requestFocus();
                btnNuevoAutoseguro.setFocusableInTouchMode(false);
            }else{
                if(llPickerUltVerif.getVisibility() != View.VISIBLE){
                    if(llPickerModelo.getVisibility() == View.VISIBLE)
                        closePickerModelo();
                    openPickerUltVerif();
                    llPickerUltVerif.requestFocus();
                    btnNuevoAutoseguro.setFocusableInTouchMode(false);
                    if(autoPlaceholder.getmEditar() == 1){
                        if(llPickerProxVerif.getVisibility() == View.VISIBLE)
                            closePickerProxVerif();
                    }
                }else{
                    validacionesFormulario(v);
                }
            }
        }else{
            if(autoPlaceholder.getmEditar() == 1 && v.equals(llProxVerif)){
                if(etPlaca.hasFocus() || etAlias.hasFocus()){
                    hide_keyboard(tvFechaProxVerif);
                    openPickerProxVerif();
                    llPickerProxVerif.requestFocus();
                    btnNuevoAutoseguro.setFocusableInTouchMode(false);
                }else{
                    if(llPickerProxVerif.getVisibility() != View.VISIBLE){
                        if(llPickerModelo.getVisibility() == View.VISIBLE)
                            closePickerModelo();
                        openPickerProxVerif();
                        llPickerProxVerif.requestFocus();
                        btnNuevoAutoseguro.setFocusableInTouchMode(false);
                        if(llPickerUltVerif.getVisibility() == View.VISIBLE)
                            closePickerUltVerif();
                    }else{
                        validacionesFormulario(v);
                    }
                }

            }
        }
    }
    /**
     * Checks the last-verification date with Validador first, then the filtered plate. A valid
     * plate, or an unchanged plate in edit mode, goes to valdirarView for the view that triggered
     * the check. An invalid plate refocuses the plate field with a red "Corrige tu placa" prompt.
     * An invalid date closes the other pickers and opens the date picker, unless the trigger was
     * the date row itself.
     */
    private void validacionesFormulario(View v){
        // The date is read from the wheels, not from the placeholder, using index +
        // START_YEAR_ULT_VERIF for the year and the raw index as the 0-based month, the same
        // mapping that updateUltimaVerificacion writes.
        int yearUltVerif = wvAnioUltVerif.getCurrentItem() + START_YEAR_ULT_VERIF;
        int monthUltVerif = wvMesUltVerif.getCurrentItem();
        String placaFiltrada = Adaptador.filtrarPlaca(etPlaca.getText().toString());
        if(Validador.validarFechaUltimaVerificacion(yearUltVerif, monthUltVerif)){
            if(Validador.validarPlaca(context, placaFiltrada)){
                valdirarView(v, placaFiltrada);
            }else{
                if(autoPlaceholder.getmEditar()==1 && placaFiltrada.equals(autoPlaceholder.getPlaca())){
                    valdirarView(v, placaFiltrada);
                }else{
                    etPlaca.requestFocus();
                    show_keyboard(etPlaca);
                    btnNuevoAutoseguro.setText("Corrige tu placa");
                    btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#810606"));
                    btnNuevoAutoseguro.setFocusableInTouchMode(false);
                }
            }
        }else{
            hide_keyboard(tvFechaUltVerif);
            btnNuevoAutoseguro.setText("Corrige la fecha de verificación");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#810606"));
            btnNuevoAutoseguro.setFocusableInTouchMode(false);
            closePickerModelo();
            if(autoPlaceholder.getmEditar() == 1)
                closePickerProxVerif();
            if(!v.equals(llUltVerif)){
                openPickerUltVerif();
                llPickerUltVerif.requestFocus();
            }
        }

    }
    /**
     * Finds the first missing input in a fixed order: plate, alias, model, holograma, last
     * verification, then next verification in edit mode. It sets the grey button prompt for that
     * input and focuses the field or opens its picker. A whitespace-only alias counts as missing,
     * and so does a holograma while the placeholder reports -1. When nothing is missing, the
     * button becomes "Continuar", gets the contextual selector background and focus, and the
     * keyboard is hidden.
     */
    private void llenarFormulario(){
        String placa = etPlaca.getText().toString();
        String alias = etAlias.getText().toString();
        if(placa.equals("")){
            btnNuevoAutoseguro.setText("Captura tu Placa");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            btnNuevoAutoseguro.setFocusableInTouchMode(false);
            etPlaca.requestFocus();
            show_keyboard(etPlaca);
        }else if(alias.equals("") || alias.trim().length()==0){
            btnNuevoAutoseguro.setText("Captura el Alias");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            btnNuevoAutoseguro.setFocusableInTouchMode(false);
            etAlias.requestFocus();
            show_keyboard(etAlias);
        }
        else if(tvModelo.getText() == ""){
            btnNuevoAutoseguro.setText("Captura el Modelo");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            btnNuevoAutoseguro.setFocusableInTouchMode(false);
            openPickerModelo();
            llPickerModelo.requestFocus();
            hide_keyboard(tvModelo);
        }
        else if(autoPlaceholder.getHolograma() == -1){
            btnNuevoAutoseguro.setText("Selecciona el holograma");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            btnNuevoAutoseguro.setFocusableInTouchMode(false);
            hide_keyboard(tvModelo);
        }
        else if(tvFechaUltVerif.getText() == ""){
            btnNuevoAutoseguro.setText("Selecciona la fecha de verificación");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            btnNuevoAutoseguro.setFocusableInTouchMode(false);
            openPickerUltVerif();
            llPickerUltVerif.requestFocus();
            hide_keyboard(tvFechaUltVerif);
        }
        else if(autoPlaceholder.getmEditar() == 1 && tvFechaProxVerif.getText() == ""){
            btnNuevoAutoseguro.setText("Selecciona la fecha de la próxima verificación");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            btnNuevoAutoseguro.setFocusableInTouchMode(false);
            openPickerProxVerif();
            llPickerProxVerif.requestFocus();
            hide_keyboard(tvFechaProxVerif);
        }
        else{
            btnNuevoAutoseguro.setFocusableInTouchMode(true);
            btnNuevoAutoseguro.setText("Continuar");
            btnNuevoAutoseguro.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_contextualdm));
            btnNuevoAutoseguro.requestFocus();
            hide_keyboard(etAlias);
        }
    }

    /**
     * Acts on the view that triggered validation. An unchanged plate in edit mode reloads the
     * stored data and re-enables the inputs a lookup may have disabled. Any other plate gets a
     * suggested last-verification date and starts the lookup, and in edit mode the próxima wheels
     * are rebuilt for the new plate and reset to index 0. The alias only refreshes the prompt, and
     * a picker row closes its picker, refreshing the prompt in the non-empty branch.
     */
    private void valdirarView(View v, String placaFiltrada){
        if(v.equals(etPlaca)){
            if(autoPlaceholder.getmEditar()==1 && placaFiltrada.equals(autoPlaceholder.getPlaca())){
                cargarDatosAuto_Editar();
                calcAutProxVer = false;
                llModelo.setEnabled(true);
                llUltVerif.setEnabled(true);
                ibtHolDobleCero.setEnabled(true);
                ibtHolCero.setEnabled(true);
                ibtHolUno.setEnabled(true);
                ibtHolDos.setEnabled(true);
                ibtHolExento.setEnabled(true);
            }else{
                // The suggestion runs before the lookup, so the date picker has a value even if
                // the lookup fails; a record that is found overwrites it in parseJSONResponse.
                sugerirFechaUltVerif();
                requestPlaca(placaFiltrada);
                if(autoPlaceholder.getmEditar() == 1){
                    if(!etPlaca.getText().toString().equals(autoPlaceholder.getPlaca())){
                        // The period labels depend on the plate's last digit, so the wheel
                        // adapters are rebuilt for a new plate in edit mode.
                        setWVProxVerif(etPlaca.getText().toString());
                        wvPeriodoProxVerif.setCurrentItem(0);
                        wvAnioProxVerif.setCurrentItem(0);
                    }
                }
            }
        }else if(v.equals(etAlias)){
            llenarFormulario();
        }else if(v.equals(llModelo)){
            if(tvModelo.getText() == ""){
                closePickerModelo();
            }else{
                closePickerModelo();
                llenarFormulario();
            }
        }else if( v.equals(llUltVerif) ){
            if(tvFechaUltVerif.getText() == ""){
                closePickerUltVerif();
            }else{
                closePickerUltVerif();
                llenarFormulario();
            }
        }else if( v.equals(llProxVerif) ){
            if(tvFechaProxVerif.getText() == ""){
                closePickerProxVerif();
            }else{
                closePickerProxVerif();
                llenarFormulario();
            }
        }
    }

    /**
     * Copies the stored values into the views: plate and alias when not null, model when not 0,
     * and holograma when not -1. The holograma goes through performClick so the icons, the Hoy No
     * Circula row and the placeholder agree. Next, the checkbox and the next and last verification
     * dates are applied, the dates only when set and after the epoch. Edit mode hides the footer,
     * and llenarFormulario finally sets the prompt for whatever is still missing.
     */
    private void cargarDatosAuto_Editar(){

        if(autoPlaceholder.getPlaca()!=null){
            etPlaca.setText(autoPlaceholder.getPlaca());
        }
        if(autoPlaceholder.getAlias()!=null){
            etAlias.setText(autoPlaceholder.getAlias());
        }
        if(autoPlaceholder.getModelo()!=0){
            tvModelo.setText(Integer.toString(autoPlaceholder.getModelo()));
            // chooseModelo is false while the wheel moves, so wheelListener_yearModelo does not
            // rewrite the label or suggest a holograma over the stored one.
            chooseModelo = false;
            // Wheel index = year − START_YEAR_MODELO; for example, 1998 with a start of 1990 gives
            // index 8.
            wvModelo.setCurrentItem(autoPlaceholder.getModelo() - START_YEAR_MODELO);
            closePickerModelo();
        }
        if(autoPlaceholder.getHolograma()!=-1){
            if(autoPlaceholder.getHolograma()==ConsHolograma.DOBLE_CERO){
                ibtHolDobleCero.performClick();
            }else if(autoPlaceholder.getHolograma()==ConsHolograma.CERO){
                ibtHolCero.performClick();
            }else if(autoPlaceholder.getHolograma()==ConsHolograma.DOS){
                ibtHolDos.performClick();
            }else if(autoPlaceholder.getHolograma()==ConsHolograma.EXENTO){
                ibtHolExento.performClick();
            }else if(autoPlaceholder.getHolograma()==ConsHolograma.UNO){
                ibtHolUno.performClick();
            }
        }
        cbExentoHoyNoCircula.setChecked(autoPlaceholder.getExentoHoyNoCircula());
        if (autoPlaceholder.getFechaProximaVerificacion()!= null &&
                autoPlaceholder.getFechaProximaVerificacion().getTime() > 0) {
            // updatePeriodoVerificacion writes tvFechaProxVerif, which exists only in edit mode.
            // It also sets chooseModelo and chooseFechaUltVerif to true and fills proxMesVerif and
            // proxAnioVerif.
            updatePeriodoVerificacion(autoPlaceholder.getFechaProximaVerificacion());
        }
        if(autoPlaceholder.getFechaUltimaVerificacion() != null &&
                autoPlaceholder.getFechaUltimaVerificacion().getTime() > 0 ){
            updateUltimaVerificacion(autoPlaceholder.getFechaUltimaVerificacion());
        }
        if(autoPlaceholder.getmEditar()==1){
            mostrarFooterUltVerif(false);
        }
        llenarFormulario();
    }

    /**
     * Month and year are replaced and the day pinned to 1, as closePickerUltVerif does. The time
     * stays at "now".
     */
    private void makeFechaUltimaVerificacion(int mes, int anio ){
        GregorianCalendar c = new GregorianCalendar();
        c.set(GregorianCalendar.DAY_OF_MONTH, 1);
        c.set(GregorianCalendar.MONTH, mes);
        c.set(GregorianCalendar.YEAR, anio);
        updateUltimaVerificacion(c.getTime());
    }
    /**
     * Shows the full month name and year in the device locale, moves both wheels to the date (year
     * index = year − START_YEAR_ULT_VERIF, month index = 0-based month) and stores the date in the
     * placeholder. The wheel listeners, the suggestion, the lookup, the picker close and the
     * restore all end here.
     */
    private void updateUltimaVerificacion(Date utlVerif){
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(utlVerif);
        ultVerifDia = c.get(GregorianCalendar.DAY_OF_MONTH);
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        tvFechaUltVerif.setText(sdf.format(utlVerif));
        wvAnioUltVerif.setCurrentItem(c.get(GregorianCalendar.YEAR)-START_YEAR_ULT_VERIF);
        wvMesUltVerif.setCurrentItem(c.get(GregorianCalendar.MONTH));
        autoPlaceholder.setFechaUltimaVerificacion(utlVerif);
    }
    /**
     * Produces the last day of the month after mes: the month is moved two ahead to day 1 and one
     * day is subtracted. For example, mes 3 (April) becomes day 1 of month 5 (June), and one day
     * back is the last day of May. mes 10 becomes month 12, which the lenient calendar reads as
     * January of anio + 1, so the result is the last day of December of anio.
     */
    private void makeFechaProximaVerificacion(int mes, int anio) {
        GregorianCalendar c = new GregorianCalendar();
        c.set(GregorianCalendar.MONTH, mes + 2);
        c.set(GregorianCalendar.YEAR, anio);
        c.set(GregorianCalendar.DAY_OF_MONTH, 1);
        c.add(GregorianCalendar.DAY_OF_MONTH, -1);//lo ponemos un dia antes(ultimo dia del mes anterior)

        updatePeriodoVerificacion(c.getTime());
    }

    /**
     * Stores the date's month and year in proxMesVerif and proxAnioVerif, marks model and last
     * date as chosen, and shows a two-month period ending in the date's month. For example, a date
     * in May shows the abbreviations of April and May and the year. For a January date the year
     * shown is that of the preceding December, because the year is read after stepping back one
     * month.
     */
    private void updatePeriodoVerificacion(Date periodoVerificacion) {
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(periodoVerificacion);
        proxMesVerif = c.get(GregorianCalendar.MONTH);
        proxAnioVerif = c.get(GregorianCalendar.YEAR);
        chooseModelo = true;
        chooseFechaUltVerif = true;

        // texto del periodo: mes anterior - mes de la fecha y año
        SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
        String lastMonth = sdf.format(periodoVerificacion);
        c.add(GregorianCalendar.MONTH,-1);
        String firstMonth = sdf.format(c.getTime());
        String periodoVerif = firstMonth +" - "+ lastMonth + " "
                + Integer.toString(c.get(GregorianCalendar.YEAR));
        tvFechaProxVerif.setText(periodoVerif);
        autoPlaceholder.setFechaProximaVerificacion(periodoVerificacion);

    }
    /**
     * Runs from the photo button when CAMERA is not granted. The fragment's own requestPermissions
     * delivers the answer to onRequestPermissionsResult in this class.
     */
    private void requestPermissions() {
        Log.i(TAG, "LOCATION permission has NOT been granted. Requesting permission.");

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't check the "Don't ask again" checkbox.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.CAMERA)) {
            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
            Snackbar.make(mView, "Se necesita permiso para tomar fotos",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request Camera permission
                            requestPermissions(PERMISSIONS_CAMERA, REQUEST_CAMERA);
                        }
                    })
                    .show();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the permission
            // previously and checked "Never ask again".
            requestPermissions(PERMISSIONS_CAMERA, REQUEST_CAMERA);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // Received permission result for camera permission.
            Log.i(TAG, "Received response for Camera permission request.");

            // Both entries must be granted; a partial grant falls through to the "not granted"
            // message.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Camera permission has been granted
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                showMediaDialog();
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                Snackbar.make(mView, "No se obtuvo permiso para tomar fotos",
                        Snackbar.LENGTH_SHORT).show();

            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Item 0 launches the camera, and any other index the gallery.
     */
    private void showMediaDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Cambia la foto de tu auto");

        final CharSequence[] dialog_items = {"Tomar Foto", "Galeria"};
        builder.setItems(dialog_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    tomarFoto();
                } else {
                    galeriaFoto();
                }
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    private void tomarFoto(){
        // The ImageView height is recorded before leaving, so onActivityResult can pass it on to
        // the cropper.
        heightImagen = ivFoto.getHeight();
        // ACTION_IMAGE_CAPTURE without EXTRA_OUTPUT returns a small bitmap in the "data" extra,
        // which onActivityResult reads.
        Intent capturePhotoFragment = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(capturePhotoFragment, CAPTURE_IMAGE_FRAGMENT_REQUEST_CODE);
    }
    private void galeriaFoto(){
        heightImagen = ivFoto.getHeight();
        // ACTION_PICK on external images returns a content URI as the result's data.
        Intent getPhotoFragment = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getPhotoFragment, GALLERY_IMAGE_FRAGMENT_REQUEST_CODE);
    }
    /**
     * Returns the file path stored in MediaStore's DATA column for a content URI, read from the
     * first row. The cursor is closed in finally even when the lookup throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(
                    contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }

    }

    /**
     * Shows or hides the footer notice under the última-verificación field.
     */
    private void mostrarFooterUltVerif(boolean mostrar){
        tvFooterUltVerif.setVisibility(mostrar?View.VISIBLE:View.GONE);

    }
    /**
     * Asks NegocioAuto for a last-verification date from the model year currently on the wheel and
     * the raw plate text, marks the date as chosen and applies it. An empty plate leaves
     * everything unchanged. The model year comes from the wheel even when no model has been picked
     * yet.
     */
    private void sugerirFechaUltVerif(){
        String placa = etPlaca.getText().toString();
        String modelo =(wvModelo.getCurrentItem() + START_YEAR_MODELO)+"";

        if (placa.length() > 0) {
            GregorianCalendar calendar = NegocioAuto.sugerirUltimaVerificacion(Integer.parseInt(modelo), placa);
            chooseFechaUltVerif=true;
            updateUltimaVerificacion(calendar.getTime());
        }
    }

    /**
     * Maps the wheel's model year through NegocioAuto.sugerirHolograma and clicks the matching
     * button. A result of EXENTO, or any value other than DOBLE_CERO, CERO, DOS and UNO, leaves
     * the current selection.
     */
    private void sugerirHolograma(){
        String modelo = (wvModelo.getCurrentItem() + START_YEAR_MODELO)+"";
        if(!modelo.equals("")){
            Integer selectHolograma = NegocioAuto.sugerirHolograma(Integer.parseInt(modelo));
            if(selectHolograma == ConsHolograma.DOBLE_CERO)
                ibtHolDobleCero.performClick();
            else if(selectHolograma == ConsHolograma.CERO) {
                ibtHolCero.performClick();
            }
            else if(selectHolograma == ConsHolograma.DOS){
                ibtHolDos.performClick();
            }
            else if(selectHolograma == ConsHolograma.UNO){
                ibtHolUno.performClick();
            }
        }
    }
    /**
     * Opens the progress dialog, builds a new Volley queue whose HurlStack gets its connections
     * from UIUtileria.conectaS, and queues a GET for the plate with full detail. On success, with
     * the fragment still attached, it closes the dialog and parses the result; on failure it logs
     * and closes the dialog. llenarFormulario runs right after queuing, before any response, and
     * parseJSONResponse runs it again with the result.
     */
    private void requestPlaca(String placa){
        openProgressBar();
        HurlStack hurlStack = new HurlStack(){
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                return UIUtileria.conectaS(context, String.valueOf(url), "GET");
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(context, hurlStack);
        String JsonURL = getString(R.string.webRaizReal) + "verifica/v1/verificacion/?placa=" + placa + "&type=full";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                JsonURL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the user has left; with no activity
                        // attached, the result is dropped.
                        if(getActivity() != null) {
                            closeProgressBar();
                            parseJSONResponse(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("onErrorResponse", (error.getMessage() == null) ? "failed onErrorRespone" : error.getMessage());
                closeProgressBar();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Basic authentication: the credential string resource is Base64-encoded with
                // NO_WRAP, so the header value has no line breaks.
                String credentials = context.getString(R.string.credencialesApi);
                String auth = "Basic "
                        + Base64.encodeToString(credentials.getBytes(),
                        Base64.NO_WRAP);
                headers.put("Content-Type", "application/json");
                headers.put("Authorization", auth);
                return headers;
            }
        };

        // 10 s socket timeout, with Volley's default retry count and backoff multiplier.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        requestQueue.add(jsonObjReq);
        llenarFormulario();
    }

    /**
     * Among the "verificaciones" entries whose resultado is not RECHAZO, picks the one with the
     * latest fecha_verificacion (yyyy-MM-dd); on equal dates the first wins, and entries whose
     * date fails to parse are skipped. For example, entries RECHAZO, B and a later C give C. With
     * a record, the brand, sub-brand, vin, model and both dates go into the placeholder and the
     * views, the holograma is clicked from resultado, and the filled inputs are disabled. Without
     * one, the inputs are enabled, the next month and year are cleared to -1, and a message asks
     * for manual entry.
     */
    private void parseJSONResponse(JSONObject response){
        try {
            String marca = "";
            String submarca = "";
            String vin = "";
            int modelo;
            String resultado = "";
            Date fecha_verificacion = null;
            String fecha_ultimaVerificacion = "";
            String fecha_vigencia = "";
            calcAutProxVer = false;
            JSONObject data = response.getJSONObject("consulta");
            JSONArray result = data.getJSONArray("verificaciones");
            JSONObject jsonObj = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
             for (int i = 0; i < result.length(); i++) {
                JSONObject c = result.getJSONObject(i);
                 String resultadoAux = c.getString("resultado");
                 String fecha_ultimaVerificacionAux = c.getString("fecha_verificacion");
                 if(!resultadoAux.contentEquals("RECHAZO")) {
                     try {
                         Date auxDate = sdf.parse(fecha_ultimaVerificacionAux);
                         // The first accepted entry seeds the comparison, and the after() test
                         // then replaces it only with strictly later dates.
                         if (fecha_verificacion == null) {
                             jsonObj = c;
                             fecha_verificacion = auxDate;
                         }
                         if (auxDate.after(fecha_verificacion)) {
                             fecha_verificacion = auxDate;
                             jsonObj = c;
                         }
                     } catch (ParseException e) {
                         e.printStackTrace();
                     }
                 }
            }
            if(jsonObj != null){
                 // Underscores in the brand and sub-brand become spaces.
                 submarca = jsonObj.getString("submarca").replace("_", " ");
                 marca = jsonObj.getString("marca").replace("_", " ");
                 vin = jsonObj.getString("vin");
                 modelo = jsonObj.getInt("modelo");
                 resultado = jsonObj.getString("resultado");
                 fecha_ultimaVerificacion = jsonObj.getString("fecha_verificacion");
                 fecha_vigencia = jsonObj.getString("vigencia");
                 if(marca != null && marca.trim().length() != 0){
                     autoPlaceholder.setMarca(marca);
                 }
                 if(submarca != null && submarca.trim().length() != 0){
                     autoPlaceholder.setSubmarca(submarca);
                 }

                // chooseModelo is false while the wheel moves, so its listener does not suggest a
                // holograma. The label is set directly and the flag turned back on afterwards,
                // because the lookup's resultado decides the holograma.
                chooseModelo = false;
                chooseFechaUltVerif = true;
                // The sub-brand becomes the alias only when the user has not typed one.
                if(etAlias.getText().toString().trim().length() == 0){
                    etAlias.setText(submarca);
                    autoPlaceholder.setAlias(submarca);
                }
                autoPlaceholder.setVin(vin);
                autoPlaceholder.setModelo(modelo);
                // posModelo + START_YEAR_MODELO gives back the returned modelo, so the label shows
                // exactly the year from the lookup.
                int posModelo = modelo - START_YEAR_MODELO;
                wvModelo.setCurrentItem(posModelo);
                tvModelo.setText((posModelo + START_YEAR_MODELO) + "");
                chooseModelo = true;

                // holograma
                if(resultado.contentEquals("DOBLE CERO")){
                    ibtHolDobleCero.performClick();
                }else if(resultado.contentEquals("CERO")){
                    ibtHolCero.performClick();
                }else if(resultado.contentEquals("DOS")){
                    ibtHolDos.performClick();
                }else if(resultado.contentEquals("UNO")){
                    ibtHolUno.performClick();
                }else{
                    // Any resultado other than the four strings above, including an empty one,
                    // selects EXENTO.
                    ibtHolExento.performClick();
                }
                //obtiene la fecha de la ultima verificación
                try {
                    // Both dates are parsed before either is applied, so a bad one leaves both
                    // unchanged while the rest of the record stays applied.
                    Date fecha_verf = sdf.parse(fecha_ultimaVerificacion);
                    Date fecha_prox = sdf.parse(fecha_vigencia);
                    updateUltimaVerificacion(fecha_verf);
                    // The próxima-verificación row exists only in edit mode (mEditar == 1).
                    // tvFechaProxVerif is null otherwise, so the period text is updated only
                    // there. The date and its period are kept in both modes, so nextAuto does
                    // not recompute them.
                    if (autoPlaceholder.getmEditar() == 1) {
                        updatePeriodoVerificacion(fecha_prox);
                    } else {
                        GregorianCalendar gcProx = new GregorianCalendar();
                        gcProx.setTime(fecha_prox);
                        proxMesVerif = gcProx.get(GregorianCalendar.MONTH);
                        proxAnioVerif = gcProx.get(GregorianCalendar.YEAR);
                    }
                    autoPlaceholder.setFechaUltimaVerificacion(fecha_verf);
                    autoPlaceholder.setFechaProximaVerificacion(fecha_prox);
                } catch (ParseException e) {
                    Log.d("ParseEx", e.getMessage());
                }
                mostrarFooterUltVerif(false);
                closePickerModelo();
                closePickerUltVerif();
                if (autoPlaceholder.getmEditar() == 1)
                    closePickerProxVerif();

                //desactivar clicks
                calcAutProxVer = true;
                // Together with calcAutProxVer set just above, this marks the dates as supplied by
                // the lookup and disables the model and date rows and all holograma buttons for
                // taps.
                llModelo.setEnabled(false);
                llUltVerif.setEnabled(false);
                ibtHolDobleCero.setEnabled(false);
                ibtHolCero.setEnabled(false);
                ibtHolUno.setEnabled(false);
                ibtHolDos.setEnabled(false);
                ibtHolExento.setEnabled(false);
                llenarFormulario();
            }else{
                mostrarFooterUltVerif(true);
                // -1 makes nextAuto compute the next date from the data entered by hand.
                proxMesVerif  = -1;
                proxAnioVerif = -1;
                calcAutProxVer = false;
                llModelo.setEnabled(true);
                llUltVerif.setEnabled(true);
                ibtHolDobleCero.setEnabled(true);
                ibtHolCero.setEnabled(true);
                ibtHolUno.setEnabled(true);
                ibtHolDos.setEnabled(true);
                ibtHolExento.setEnabled(true);
                // The message is posted to the main looper's queue.
                Handler mHandler = new Handler(context.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Msg.cancelAll();
                        Msg.showMsg(getActivity(), "Placa no encontrada, Llena los campos manualmente");
                    }
                });
                // In edit mode, a plate different from the stored one clears both date labels, so
                // the stored vehicle's dates are no longer shown.
                if(autoPlaceholder.getmEditar()==1 && !etPlaca.getText().toString().equals(autoPlaceholder.getPlaca())) {
                    tvFechaUltVerif.setText("");
                    tvFechaProxVerif.setText("");
                }
                llenarFormulario();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after every path, including a JSON error, so the progress dialog is closed in
        // each case.
        closeProgressBar();
    }

    /**
     * Closes all pickers, then checks in order the plate, alias, chosen model, holograma and
     * chosen last date, stopping at the first gap with a grey prompt. It then validates the date
     * and plate as validacionesFormulario does and makes sure a next-verification month and year
     * exist. Finally it saves the crop image if needed, writes the form into the placeholder and
     * starts UINuevoAuto_Alertas with it.
     */
    public void nextAuto(){
        closePickerModelo();
        closePickerUltVerif();
        if(autoPlaceholder.getmEditar() == 1){
            closePickerProxVerif();
        }
        String placa = etPlaca.getText().toString();
        if(placa.trim().length() == 0 ) {
            btnNuevoAutoseguro.setText("Captura tu Placa");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            etPlaca.requestFocus();
            show_keyboard(etPlaca);
            return;
        }
        String alias = etAlias.getText().toString();
        if(alias.trim().length() == 0 ) {
            btnNuevoAutoseguro.setText("Captura el Alias");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            etAlias.requestFocus();
            show_keyboard(etAlias);
            return;
        }
        // From here on, the filtered plate is used for validation and saving.
        placa = Adaptador.filtrarPlaca(placa);
        int modelo = 0;
        boolean exentoHoyNoCircula = false;
        if(!chooseModelo) {
            btnNuevoAutoseguro.setText("Captura el Modelo");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            openPickerModelo();
            llPickerModelo.requestFocus();
            hide_keyboard(tvModelo);
            return;
        }else{
            modelo = wvModelo.getCurrentItem() + START_YEAR_MODELO;
        }
        if(autoPlaceholder.getHolograma()==-1){
            btnNuevoAutoseguro.setText("Selecciona el holograma");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            btnNuevoAutoseguro.setFocusableInTouchMode(false);
            hide_keyboard(tvModelo);
            return;
        }else{
            exentoHoyNoCircula = cbExentoHoyNoCircula.isChecked();
        }
        if(!chooseFechaUltVerif){
            btnNuevoAutoseguro.setText("Selecciona la fecha de verificación");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#474e4e"));
            openPickerUltVerif();
            llPickerUltVerif.requestFocus();
            hide_keyboard(tvFechaUltVerif);
            return;
        }
        int yearUltVerif = wvAnioUltVerif.getCurrentItem() + START_YEAR_ULT_VERIF;
        int monthUltVerif = wvMesUltVerif.getCurrentItem();
        if(Validador.validarFechaUltimaVerificacion(yearUltVerif, monthUltVerif)){
            if(Validador.validarPlaca(context, placa)){
                // With no next date yet, NegocioAuto.calcularProximaFecha returns [year, month],
                // and the stored date is the last day of the month after that month, at 23:59. For
                // example, month 3 gives day 1 of month 3, two months later month 5, and one day
                // back the last day of month 4. This step runs only when the plate passes
                // validation.
                if(proxMesVerif == -1 || proxAnioVerif == -1){
                    int [] periodos = NegocioAuto.calcularProximaFecha(true, modelo, placa, autoPlaceholder.getHolograma(), monthUltVerif, yearUltVerif);
                    proxAnioVerif = periodos[0];
                    proxMesVerif = periodos[1];
                    Calendar c = Calendar.getInstance();
                    // The UTC time zone is set before the fields, so the stored instant is 23:59
                    // UTC rather than local time.
                    c.setTimeZone(TimeZone.getTimeZone("UTC"));
                    c.set(Calendar.YEAR, proxAnioVerif);
                    c.set(Calendar.MONTH, proxMesVerif);
                    c.set(Calendar.DAY_OF_MONTH, 1);
                    c.add(Calendar.MONTH, 2);
                    c.add(Calendar.DAY_OF_MONTH, -1);
                    c.set(Calendar.HOUR_OF_DAY, 23);
                    c.set(Calendar.MINUTE, 59);
                    autoPlaceholder.setFechaProximaVerificacion(c.getTime());
                }
            }else{
                // Editing with the unchanged plate continues even when Validador rejects it, but
                // no next date is computed here in that case.
                if(autoPlaceholder.getmEditar()==1 && placa.equals(autoPlaceholder.getPlaca())){
                    // al editar con la misma placa se continúa sin validarla
                }
                else{
                    etPlaca.requestFocus();
                    show_keyboard(etPlaca);
                    btnNuevoAutoseguro.setText("Corrige tu placa");
                    btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#810606"));
                    return;
                }
            }
            // If the month or year is still missing, for instance with an unchanged edit plate and
            // no restored next date, the flow stops with a red error prompt.
            if(proxMesVerif == -1 || proxAnioVerif == -1){
                btnNuevoAutoseguro.setText("Error al calcular prox. verificación");
                btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#810606"));
                return;
            }
            // An image path that is set but empty is filled by writing cropperBitmap as PNG to a
            // new file from UIUtileria.getUriFoto. Without a bitmap, or if the file cannot be
            // opened, it stays empty; a null path is left as it is.
            if(autoPlaceholder.getPathCropperImagen() != null && autoPlaceholder.getPathCropperImagen().isEmpty()) {
                String saveImagePath = "";
                if (cropperBitmap != null) {
                    Uri uriFoto = UIUtileria.getUriFoto(context);
                    try {
                        FileOutputStream out = new FileOutputStream(uriFoto.getPath());
                        cropperBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        saveImagePath = uriFoto.getPath();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                autoPlaceholder.setPathCropperImagen(saveImagePath);
            }
            autoPlaceholder.setAlias(alias);
            autoPlaceholder.setPlaca(placa);
            autoPlaceholder.setModelo(modelo);
            autoPlaceholder.setExentoHoyNoCircula(exentoHoyNoCircula);
            // Marks the next date as not changed by the user and records whether it came from the
            // lookup; the next screen receives the placeholder as a parcelable extra.
            autoPlaceholder.setModifico_prox_verif(false);
            autoPlaceholder.setCalcAutProxVer(calcAutProxVer);
            final Intent intent = new Intent(getActivity(), UINuevoAuto_Alertas.class);
            intent.putExtra("parcelableObject", autoPlaceholder);
            // A new vehicle without lookup dates drops the computed month and year, so returning
            // here and changing data computes them again.
            if(!calcAutProxVer && autoPlaceholder.getmEditar()==0){
                proxMesVerif = -1;
                proxAnioVerif = -1;
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
        }else{
            // Invalid last-verification date: the model picker closes and the date picker opens
            // under a red prompt.
            hide_keyboard(tvFechaUltVerif);
            btnNuevoAutoseguro.setText("Corrige la fecha de verificación");
            btnNuevoAutoseguro.setBackgroundColor(Color.parseColor("#810606"));
            closePickerModelo();
            openPickerUltVerif();
            llPickerUltVerif.requestFocus();
        }
    }

    private View.OnClickListener oclBotonFlotante = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nextAuto();
        }
    };
    /**
     * Converts dp to pixels with rounding. Example: at density 2.0, 16 gives
     * 32.5 and becomes 32.
     */
    private int dipToPixels(Resources resources, int dip) {
        return (int) (dip * resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Chooses a period label array by the plate's last digit (5/6, 1/2, 3/4, 7/8 or 0/9; any other
     * character gets the same array as 1/2). It returns that array's first two labels followed by
     * three empty strings, five entries for the period wheel.
     */
    private String[] getPeriodos(String placa) {
        String[] periodos;
        Resources resources = getResources();
        char lastNumberOfPlate = Adaptador.obtenerUltimoDigitoPlaca(placa);
        switch (lastNumberOfPlate) {
            case '5':
            case '6':
                periodos = resources.getStringArray(R.array.periodoAbreviadoAmarillo);
                break;
            case '1':
            case '2':
                periodos = context.getResources().getStringArray(R.array.periodoAbreviadoVerde);
                break;
            case '3':
            case '4':
                periodos = resources.getStringArray(R.array.periodoAbreviadoRojo);
                break;
            case '7':
            case '8':
                periodos = resources.getStringArray(R.array.periodoAbreviadoRosa);
                break;
            case '0':
            case '9':
                periodos = resources.getStringArray(R.array.periodoAbreviadoAzul);
                break;
            default:
                periodos = resources.getStringArray(R.array.periodoAbreviadoVerde);
        }
        return new String[]{ periodos[0], periodos[1], "", "", "" };
    }

    /**
     * Splits the 0-based month into halves: 0 to 4 gives period 0 and 5 or more gives period 1, so
     * mes 4 gives 0 and mes 5 gives 1.
     */
    private int getPeriodoProxVerif(int mes) {
        int periodo = 0;
        if (mes >= 5) periodo = 1;
        return periodo;
    }


    /**
     * Maps the plate's last digit and a period index (0 first, 1 second) to a 0-based month: 5/6
     * give 0 or 6, 1/2 give 3 or 9, 3/4 give 2 or 8, 7/8 give 1 or 7, 0/9 give 4 or 10, and any
     * other character gives 0. makeFechaProximaVerificacion then ends the period in the following
     * month; a plate ending in 1 with period 0 gives month 3 and a date at the end of month 4.
     */
    private int obtenerMesVerificacion(int periodoSeleccionado, String placa) {
        int nextMonth = 0;

        char lastNumberOfPlate = Adaptador.obtenerUltimoDigitoPlaca(placa);
        switch (lastNumberOfPlate) {
            case '5':
            case '6':
                if (periodoSeleccionado == 0) nextMonth = 0;
                else nextMonth = 6;
                break;
            case '1':
            case '2':
                if (periodoSeleccionado == 0) nextMonth = 3;
                else nextMonth = 9;
                break;
            case '3':
            case '4':
                if (periodoSeleccionado == 0) nextMonth = 2;
                else nextMonth = 8;
                break;
            case '7':
            case '8':
                if (periodoSeleccionado == 0) nextMonth = 1;
                else nextMonth = 7;
                break;
            case '0':
            case '9':
                if (periodoSeleccionado == 0) nextMonth = 4;
                else nextMonth = 10;
                break;
        }
        return nextMonth;
    }

    /**
     * Rebuilds both próxima wheels for a new plate: period labels from getPeriodos, and year
     * labels START, START + 1 and END padded with two blanks.
     */
    private void setWVProxVerif(String placa) {
        String[] periodos = getPeriodos(placa);
        wvPeriodoProxVerif.setAdapter(new PeriodoWheelAdapter(1, 5, periodos));
        int[] liAnios = UIUtileria.llenarListaAniosProxVerif();
        // As in getCustomPickerProxVerif, the list's last element becomes START and its first
        // element END.
        START_YEAR_PROX_VERIF = liAnios[liAnios.length - 1];
        END_YEAR_PROX_VERIF = liAnios[0];
        String[] plazo_verf_adapter = {START_YEAR_PROX_VERIF+"", (START_YEAR_PROX_VERIF + 1) + "", END_YEAR_PROX_VERIF+"", "", ""};
        wvAnioProxVerif.setAdapter(new PeriodoWheelAdapter(1, 5, plazo_verf_adapter));

    }

    private View.OnClickListener oclToggleProxVerif = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            validacionesPickers(v);
        }
    };
    /**
     * Keeps the period wheel on index 0 or 1; any other index snaps back (3 becomes 1, -1 becomes
     * 0) and the method returns. A valid index recomputes proxMesVerif from the plate's last digit
     * and proxAnioVerif from the year wheel, then rebuilds the next date and its label.
     */
    private OnWheelChangedListener wheelListener_periodoProxVerif = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            if (newValue > 1 || newValue < 0) {
                wheel.setCurrentItem(newValue > 1 ? 1 : (newValue < 0 ? 0 : newValue));
                return;
            }
            String placa = etPlaca.getText().toString();
            proxMesVerif = obtenerMesVerificacion(newValue, placa);
            proxAnioVerif = wvAnioProxVerif.getCurrentItem() + START_YEAR_PROX_VERIF;
            makeFechaProximaVerificacion(proxMesVerif, proxAnioVerif);

        }
    };
    /**
     * Same clamping for the year wheel, limited to indexes 0 to 2; index i stands for year
     * START_YEAR_PROX_VERIF + i.
     */
    private OnWheelChangedListener wheelListener_anioProxVerif = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {

            if (newValue> 2 || newValue < 0) {
                wheel.setCurrentItem(newValue > 2 ? 2 : (newValue < 0 ? 0 : newValue));
                return;
            }
            String placa = etPlaca.getText().toString();
            proxMesVerif = obtenerMesVerificacion(wvPeriodoProxVerif.getCurrentItem(), placa);
            proxAnioVerif = newValue + START_YEAR_PROX_VERIF;
            makeFechaProximaVerificacion(proxMesVerif, proxAnioVerif);
        }
    };

    /**
     * Opens the progress dialog and passes this fragment as the AutoTaskInterface, which holds
     * autoDeletedCallback, with actividad as the Activity.
     */
    private void eliminarAuto() {
        openProgressBar();
        AutoConvenience.eliminarAutoWithPlaceholder(autoPlaceholder, actividad, this);
    }

    /**
     * CLEAR_TOP returns to an existing UIAutos instance instead of stacking a new one on top of
     * it. It uses actividad, as this instance may have been detached (device turned) meanwhile.
     */
    @Override
    public void autoDeletedCallback() {
        closeProgressBar();
        actividad.finish();
        Intent intent = new Intent(actividad, UIAutos.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        actividad.startActivity(intent);
    }

    @Override
    public void autoUpdateCallback() {

    }


    /**
     * Both dialog buttons use this listener, and only BUTTON_POSITIVE deletes; the negative button
     * just lets the dialog close.
     */
    DialogInterface.OnClickListener dclEliminarAuto = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE){
                eliminarAuto();
            }
        }
    };

    /**
     * Expands the Hoy No Circula row from 0 to 49 dp (a 48 dp row plus a 1 dp divisor) over
     * ANIMATION_DURATION ms, making it visible when the animation starts; at density 2 the height
     * ends at 96 + 2 = 98 px. Does nothing if the row is already visible.
     */
    private void openCeldaDesactivarAlarmaHoyNoCircula(){
        if(llDesactivarAlertas.getVisibility() != View.VISIBLE){//si no esta visible solo los desplegamos

            Animation.AnimationListener listener = new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                    llDesactivarAlertas.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            final int height = (int)Screen.convertDpToPixel(48, context) + (int)Screen.convertDpToPixel(1, context) ;

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    llDesactivarAlertas.getLayoutParams().height = (int) (height * interpolatedTime);
                    llDesactivarAlertas.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(listener);
            llDesactivarAlertas.startAnimation(animation);
        }
    }

    /**
     * Reverse of the expansion: shrinks from the same 49 dp to 0 and sets GONE when done. A hidden
     * row is left alone.
     */
    private void closeCeldaDesactivarAlarmaHoyNoCircula() {

        if(llDesactivarAlertas.getVisibility() == View.VISIBLE){

            Animation.AnimationListener listener = new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llDesactivarAlertas.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            final int height = (int)Screen.convertDpToPixel(48, context) + (int)Screen.convertDpToPixel(1, context) ;

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    llDesactivarAlertas.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    llDesactivarAlertas.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(listener);
            llDesactivarAlertas.startAnimation(animation);
        }
    }

    /**
     * Makes the picker visible and grows it from 0 to its full height. The height is measured when
     * the animation first starts and cached in heightPickerModelo. The same start step marks the
     * model as chosen and, if the label is empty, shows the wheel's year and suggests a holograma.
     */
    private void openPickerModelo() {

        Animation.AnimationListener listener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if(heightPickerModelo == 0)
                    heightPickerModelo = llPickerModelo.getMeasuredHeight();

                if(!chooseModelo ){
                    chooseModelo = true;
                }
                if(tvModelo.getText().toString().isEmpty()){
                    tvModelo.setText( (wvModelo.getCurrentItem() + START_YEAR_MODELO) + "");
                    sugerirHolograma();
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                llPickerModelo.getLayoutParams().height = (int) (heightPickerModelo * interpolatedTime);
                llPickerModelo.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(listener);
        llPickerModelo.setVisibility(View.VISIBLE);
        llPickerModelo.startAnimation(animation);
    }

    /**
     * Shrinks the picker to 0 using the cached height and sets GONE at the end. An empty label is
     * filled from the wheel at the start, so closing also commits the wheel's year.
     */
    private void closePickerModelo(){

        if(llPickerModelo.getVisibility() == View.VISIBLE){

            Animation.AnimationListener listener = new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {
                    if(tvModelo.getText().toString().isEmpty()){
                        tvModelo.setText((wvModelo.getCurrentItem() + START_YEAR_MODELO) + "");
                        sugerirHolograma();
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llPickerModelo.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    llPickerModelo.getLayoutParams().height = heightPickerModelo - (int) (heightPickerModelo * interpolatedTime);
                    llPickerModelo.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(listener);
            llPickerModelo.startAnimation(animation);
        }
    }

    /**
     * Works like openPickerModelo for the date picker: it caches the height, marks the date as
     * chosen, and builds a first-of-month date from the wheels when the label is blank. After
     * growing, it scrolls the ScrollView to the bottom.
     */
    private void openPickerUltVerif(){

        Animation.AnimationListener listener = new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

                if(heightPickerUltVerif == 0 )
                    heightPickerUltVerif = llPickerUltVerif.getMeasuredHeight();

                if(!chooseFechaUltVerif ){
                    chooseFechaUltVerif = true;
                }
                if(tvFechaUltVerif.getText().toString().trim().length() == 0 ){
                    int yearUltVerif = wvAnioUltVerif.getCurrentItem() + START_YEAR_ULT_VERIF;
                    int monthUltVerif = wvMesUltVerif.getCurrentItem();
                    makeFechaUltimaVerificacion(monthUltVerif, yearUltVerif);
                }


            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Posted, so the scroll happens after the new height has been laid out.
                sView.post(new Runnable() {
                    @Override
                    public void run() {

                        sView.scrollTo(0, sView.getBottom());
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {

                llPickerUltVerif.getLayoutParams().height = (int) (heightPickerUltVerif * interpolatedTime);
                llPickerUltVerif.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(listener);
        llPickerUltVerif.setVisibility(View.VISIBLE);
        llPickerUltVerif.startAnimation(animation);

    }
    /**
     * Shrinks and hides the date picker, filling a blank label from the wheels at the start and
     * hiding the footer notice at the end.
     */
    private void closePickerUltVerif(){

        if(llPickerUltVerif.getVisibility() == View.VISIBLE){

            Animation.AnimationListener listener = new Animation.AnimationListener(){

                @Override
                public void onAnimationStart(Animation animation) {

                    if(tvFechaUltVerif.getText().toString().trim().length() == 0 ){
                        int yearUltVerif = wvAnioUltVerif.getCurrentItem() + START_YEAR_ULT_VERIF;
                        int monthUltVerif = wvMesUltVerif.getCurrentItem();
                        // Like makeFechaUltimaVerificacion, this path pins the day to 1, so a
                        // short month cannot roll the date into the next month.
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.set(GregorianCalendar.YEAR, yearUltVerif);
                        gc.set(GregorianCalendar.MONTH, monthUltVerif);
                        gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
                        updateUltimaVerificacion(gc.getTime());
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llPickerUltVerif.setVisibility(View.GONE);
                    if(tvFechaUltVerif.getText().toString().trim().length() != 0 ||
                            tvFechaUltVerif.getText().toString() != null ||
                            !tvFechaUltVerif.getText().toString().equals(null)){
                        mostrarFooterUltVerif(false);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {

                    llPickerUltVerif.getLayoutParams().height = heightPickerUltVerif - (int) (heightPickerUltVerif * interpolatedTime);
                    llPickerUltVerif.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(listener);
            llPickerUltVerif.startAnimation(animation);
        }

    }

    /**
     * Grows the próxima picker to its cached height and scrolls to the bottom afterwards. It
     * leaves the label alone; closePickerProxVerif fills it.
     */
    private void openPickerProxVerif(){

        Animation.AnimationListener listener = new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {

                if(heightPickerProxVerif == 0 )
                    heightPickerProxVerif = llPickerProxVerif.getMeasuredHeight();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                sView.post(new Runnable() {
                    @Override
                    public void run() {
                        sView.scrollTo(0, sView.getBottom());
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                llPickerProxVerif.getLayoutParams().height = (int) (heightPickerProxVerif * interpolatedTime);
                llPickerProxVerif.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(ANIMATION_DURATION);
        animation.setAnimationListener(listener);
        llPickerProxVerif.setVisibility(View.VISIBLE);
        llPickerProxVerif.startAnimation(animation);

    }
    /**
     * When the label is blank or shows "Vencido", the start step reads the period label and year
     * from the wheels and shows them. It then derives proxMesVerif and proxAnioVerif and calls
     * makeFechaProximaVerificacion, whose period text replaces that label.
     */
    private void closePickerProxVerif(){

        if(llPickerProxVerif.getVisibility() == View.VISIBLE) {

            Animation.AnimationListener listener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (tvFechaProxVerif.getText().toString().isEmpty() || tvFechaProxVerif.getText().toString().equals("Vencido")) {
                        // The text is the adapter's label for the current period index.
                        String periodo = wvPeriodoProxVerif.getAdapter().getItem(wvPeriodoProxVerif.getCurrentItem());
                        int anio = wvAnioProxVerif.getCurrentItem() + START_YEAR_PROX_VERIF;
                        tvFechaProxVerif.setText(periodo + " " + anio);
                        proxMesVerif = obtenerMesVerificacion(wvPeriodoProxVerif.getCurrentItem(), etPlaca.getText().toString());
                        proxAnioVerif = wvAnioProxVerif.getCurrentItem() + START_YEAR_PROX_VERIF;
                        makeFechaProximaVerificacion(proxMesVerif, proxAnioVerif);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    llPickerProxVerif.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    llPickerProxVerif.getLayoutParams().height = heightPickerProxVerif - (int) (heightPickerProxVerif * interpolatedTime);
                    llPickerProxVerif.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            animation.setDuration(ANIMATION_DURATION);
            animation.setAnimationListener(listener);
            llPickerProxVerif.startAnimation(animation);
        }
    }

    /**
     * Bold 14 sp section title with a 16 dp top margin.
     */
    private TextView getCustomTituloSeccion(String text){
        TextView titulo_seccion = new TextView(context);
        LinearLayout.LayoutParams listParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.topMargin = (int)Screen.convertDpToPixel(16 , context);
        titulo_seccion.setLayoutParams(listParams);
        titulo_seccion.setText(text);
        titulo_seccion.setTypeface(fontBold);
        titulo_seccion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titulo_seccion.setTextColor(getResources().getColor(R.color.text_titulo_seccion));
        return (titulo_seccion);
    }

    private View getCustomDivisorSeccion(){
        View divisor_seccion = new View(context);
        divisor_seccion.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(2, context)));
        divisor_seccion.setBackgroundColor(getResources().getColor(R.color.background_vSubrayado));
        return divisor_seccion;
    }

    /**
     * A 48 dp horizontal row: a title on the left, a spacer with weight 1, and a right-aligned
     * AppCompatEditText between 100 and 200 dp wide carrying the given id. The EditText subclass
     * catches the back key's release in onKeyPreIme. For a non-empty plate (321) or alias (320) it
     * runs validacionesFormulario before passing the key on to the default handling.
     */
    private LinearLayout getCustomEditText(String titulo, String textHint, final int idEditText){
        LinearLayout celda_layout = new LinearLayout(context);
        celda_layout.setId(30);
        celda_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(48, context)));
        celda_layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView_0 = new TextView(context);
        textView_0.setId(31);
        LinearLayout.LayoutParams listParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.rightMargin = (int) Screen.convertDpToPixel(10, context);
        textView_0.setLayoutParams(listParams);
        textView_0.setText(titulo);
        textView_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView_0.setTypeface(fontRegular);
        textView_0.setTextColor(getResources().getColor(R.color.text_titulo));
        textView_0.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        View view_0 = new View(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        viewParams.weight = 1;
        view_0.setLayoutParams(viewParams);

        TableRow tableRow = new TableRow(context);
        EditText editText =  new AppCompatEditText(context){
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                if (idEditText == 321){
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if(!etPlaca.getText().toString().equals("")){
                            validacionesFormulario(etPlaca);
                        }
                    }
                }else if(idEditText == 320){
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if(!etAlias.getText().toString().equals("")){
                            validacionesFormulario(etAlias);
                        }
                    }
                }
                return super.onKeyPreIme(keyCode, event);
            }
        };
        editText.setId(idEditText);
        editText.setHint(textHint);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        editText.setTypeface(fontRegular);
        editText.setTextColor(getResources().getColor(R.color.text_detalle));
        editText.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_text_holo_dark));
        editText.setMinWidth((int)Screen.convertDpToPixel(100,context));
        editText.setMaxWidth((int)Screen.convertDpToPixel(200,context));
        tableRow.addView(editText);

        celda_layout.addView(textView_0);
        celda_layout.addView(view_0);
        celda_layout.addView(tableRow);

        return celda_layout;
    }

    private View getCustomDivisor(){
        View divisor = new View(context);
        divisor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(1, context)));
        divisor.setBackgroundColor(getResources().getColor(R.color.divisor));
        return divisor;
    }

    /**
     * Same row shape as getCustomEditText, but the value is a read-only TextView with id 42 and
     * the cell has a selector background. The caller attaches a click listener that toggles a
     * picker.
     */
    private LinearLayout getCustomTextView(String titulo, String textHint){
        LinearLayout celda_layout = new LinearLayout(context);
        celda_layout.setId(40);
        celda_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(48, context)));
        celda_layout.setOrientation(LinearLayout.HORIZONTAL);
        celda_layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_celda));

        TextView textView_0 = new TextView(context);
        textView_0.setId(41);
        LinearLayout.LayoutParams listParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.rightMargin = (int) Screen.convertDpToPixel(10, context);
        textView_0.setLayoutParams(listParams);
        textView_0.setText(titulo);
        textView_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView_0.setTypeface(fontRegular);
        textView_0.setTextColor(getResources().getColor(R.color.text_titulo));
        textView_0.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        View view_0 = new View(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        viewParams.weight = 1;
        view_0.setLayoutParams(viewParams);

        TextView textView_1 = new TextView(context);
        textView_1.setId(42);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, (int)Screen.convertDpToPixel(5,context), 0);
        textView_1.setLayoutParams(layoutParams);
        textView_1.setHint(textHint);
        textView_1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView_1.setTypeface(fontRegular);
        textView_1.setTextColor(getResources().getColor(R.color.text_detalle));
        textView_1.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        textView_1.setMinWidth((int)Screen.convertDpToPixel(100,context));
        textView_1.setMaxWidth((int)Screen.convertDpToPixel(200,context));
        celda_layout.addView(textView_0);
        celda_layout.addView(view_0);
        celda_layout.addView(textView_1);
        return celda_layout;
    }

    /**
     * A 48 dp row with the label, weighted to take the spare width, followed by five transparent
     * image buttons in the order EXENTO, DOBLE_CERO, CERO, UNO, DOS, each starting with its
     * inactive icon. onCreateView looks up the ids 52 to 56.
     */
    private LinearLayout getCustomHolograma(String text){
        LinearLayout celda_layout = new LinearLayout(context);
        celda_layout.setId(50);
        celda_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(48, context)));
        celda_layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView_0 = new TextView(context);
        textView_0.setId(51);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewParams.weight = 1;
        textView_0.setLayoutParams(viewParams);
        textView_0.setText(text);
        textView_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView_0.setTypeface(fontRegular);
        textView_0.setTextColor(getResources().getColor(R.color.text_titulo));
        textView_0.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        textView_0.setEllipsize(TextUtils.TruncateAt.END);

        ImageButton imageButton_ExentoHoy = new ImageButton(context);
        imageButton_ExentoHoy.setId(55);
        imageButton_ExentoHoy.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageButton_ExentoHoy.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_x_inactivo));
        imageButton_ExentoHoy.setBackgroundColor(Color.TRANSPARENT);
        imageButton_ExentoHoy.setPadding((int) Screen.convertDpToPixel(-4, context), 0, (int) Screen.convertDpToPixel(-5, context), 0);

        ImageButton imageButton_DoblCero = new ImageButton(context);
        imageButton_DoblCero.setId(52);
        imageButton_DoblCero.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageButton_DoblCero.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_00_inactivo));
        imageButton_DoblCero.setBackgroundColor(Color.TRANSPARENT);
        imageButton_DoblCero.setPadding((int) Screen.convertDpToPixel(-4, context), 0, (int) Screen.convertDpToPixel(-5, context), 0);

        ImageButton imageButton_Cero = new ImageButton(context);
        imageButton_Cero.setId(53);
        imageButton_Cero.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageButton_Cero.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_0_inactivo));
        imageButton_Cero.setBackgroundColor(Color.TRANSPARENT);
        imageButton_Cero.setPadding((int) Screen.convertDpToPixel(-4, context), 0, (int) Screen.convertDpToPixel(-5, context), 0);

        ImageButton imageButton_Dos = new ImageButton(context);
        imageButton_Dos.setId(54);
        imageButton_Dos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageButton_Dos.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_2_inactivo));
        imageButton_Dos.setBackgroundColor(Color.TRANSPARENT);
        imageButton_Dos.setPadding((int) Screen.convertDpToPixel(-4, context), 0, (int) Screen.convertDpToPixel(-5, context), 0);

        ImageButton imageButton_Uno = new ImageButton(context);
        imageButton_Uno.setId(56);
        imageButton_Uno.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageButton_Uno.setImageDrawable(getResources().getDrawable(R.drawable.ic_holograma_1_inactivo));
        imageButton_Uno.setBackgroundColor(Color.TRANSPARENT);
        imageButton_Uno.setPadding((int) Screen.convertDpToPixel(-4, context), 0, (int) Screen.convertDpToPixel(-5, context), 0);

        celda_layout.addView(textView_0);
        celda_layout.addView(imageButton_ExentoHoy);
        celda_layout.addView(imageButton_DoblCero);
        celda_layout.addView(imageButton_Cero);
        celda_layout.addView(imageButton_Uno);
        celda_layout.addView(imageButton_Dos);

        return celda_layout;
    }

    /**
     * Footer text of 14 sp: white, centred, at most two lines, in a 60 dp high view.
     */
    private TextView getCustomFooter(String text){
        TextView footer = new TextView(context);
        footer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(60, context)));
        footer.setGravity(Gravity.CENTER);
        footer.setMaxLines(2);
        footer.setTextColor(Color.WHITE);
        footer.setTypeface(fontRegular);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footer.setText(text);
        return footer;
    }

    /**
     * Vertical wrapper holding a 48 dp row (label, spacer and a 48 dp checkbox with id 72) with a
     * 1 dp divisor below it, which is why the expand animation targets 48 + 1 dp.
     */
    private LinearLayout getCustomDesactivarAlertas(String text){

        LinearLayout act = new LinearLayout(context);
        act.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        act.setOrientation(LinearLayout.VERTICAL);

        LinearLayout celda_layout = new LinearLayout(context);
        celda_layout.setId(70);
        celda_layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Screen.convertDpToPixel(48, context)));
        celda_layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView_0 = new TextView(context);
        textView_0.setId(71);
        LinearLayout.LayoutParams listParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.rightMargin = (int) Screen.convertDpToPixel(10, context);
        textView_0.setLayoutParams(listParams);
        textView_0.setText(text);
        textView_0.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView_0.setTypeface(fontRegular);
        textView_0.setTextColor(getResources().getColor(R.color.text_titulo));
        textView_0.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        textView_0.setSingleLine();
        textView_0.setEllipsize(TextUtils.TruncateAt.END);
        View view_0 = new View(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        viewParams.weight = 1;
        view_0.setLayoutParams(viewParams);

        CheckBox cb = new CheckBox(context);
        cb.setId(72);
        cb.setLayoutParams(new LinearLayout.LayoutParams((int)Screen.convertDpToPixel(48, context), (int)Screen.convertDpToPixel(48, context)));
        cb.setButtonDrawable(getResources().getDrawable(R.drawable.btn_check_holo_dark));
        cb.setGravity(Gravity.CENTER_VERTICAL);

        //Colocamos todo en su sitio
        celda_layout.addView(textView_0);
        celda_layout.addView(view_0);
        celda_layout.addView(cb);

        View divisor = getCustomDivisor();

        act.addView(celda_layout);
        act.addView(divisor);

        return act;
    }

    /**
     * Builds the model picker as a wheel over the years from UIUtileria.llenarListaAniosModelo.
     * The adapter's last entry becomes START_YEAR_MODELO and its first END_YEAR_MODELO. The wheel
     * starts at index lastIndexInt − 1, so with 30 entries it starts at index 28, year START + 28.
     */
    private LinearLayout getCustomPickerModelo() {

        LinearLayout llVistaPickerModelo = new LinearLayout(context);
        llVistaPickerModelo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llVistaPickerModelo.setOrientation(LinearLayout.VERTICAL);
        llVistaPickerModelo.setId(80);
        llVistaPickerModelo.setFocusable(true);
        llVistaPickerModelo.setFocusableInTouchMode(true);

        LinearLayout llWheelPickerModelo = new LinearLayout(context);
        ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llWheelPickerModelo.setLayoutParams(viewParams);
        int padding = (int) Screen.convertPixelsToDp(10, context);
        llWheelPickerModelo.setPadding(padding, padding, padding, padding);
        llWheelPickerModelo.setGravity(Gravity.CENTER);
        llWheelPickerModelo.setOrientation(LinearLayout.HORIZONTAL);
        llWheelPickerModelo.setBackgroundResource(R.drawable.wheel_bg);
        ArrayAdapter<Integer> integerArrayAdapter = new ArrayAdapter<Integer>(context, R.layout.spinner_item_oscuro);
        UIUtileria.llenarListaAniosModelo(integerArrayAdapter);
        int lastIndexInt = integerArrayAdapter.getCount() - 1;
        START_YEAR_MODELO = integerArrayAdapter.getItem(lastIndexInt);
        END_YEAR_MODELO = integerArrayAdapter.getItem(0);
        wvModelo = new WheelView(context);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wvModelo.setLayoutParams(listParams);
        wvModelo.TEXT_SIZE = dipToPixels(context.getResources(), 16);
        wvModelo.setAdapter(new NumericWheelAdapter(START_YEAR_MODELO,END_YEAR_MODELO));
        wvModelo.addChangingListener(wheelListener_yearModelo);
        wvModelo.setCurrentItem(lastIndexInt - 1);
        // Touching the wheel tells its parents, the ScrollView among them, not to intercept the
        // gesture, so vertical drags turn the wheel instead of scrolling the form. Returning false
        // leaves the event to the wheel.
        wvModelo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        wvModelo.setId(81);
        llWheelPickerModelo.addView(wvModelo);

        View divisor = getCustomDivisor();
        llVistaPickerModelo.addView(llWheelPickerModelo);
        llVistaPickerModelo.addView(divisor);

        return llVistaPickerModelo;

    }

    /**
     * Builds the last-verification picker from a month wheel and a year wheel. The years come from
     * UIUtileria.llenarListaAniosPresente, whose last entry becomes START_YEAR_ULT_VERIF and first
     * entry END_YEAR_ULT_VERIF. The month wheel starts at index 0 and the year wheel at
     * lastIndexInt − 1.
     */
    private LinearLayout getCustomPickerUltimaVerif() {
        LinearLayout llVistaPickerUltVerif = new LinearLayout(context);
        llVistaPickerUltVerif.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llVistaPickerUltVerif.setOrientation(LinearLayout.VERTICAL);
        llVistaPickerUltVerif.setId(90);
        llVistaPickerUltVerif.setFocusable(true);
        llVistaPickerUltVerif.setFocusableInTouchMode(true);

        LinearLayout llWheelPickerUltVerif = new LinearLayout(context);
        ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llWheelPickerUltVerif.setLayoutParams(listParams);
        int padding = (int) Screen.convertPixelsToDp(10, context);
        llWheelPickerUltVerif.setPadding(padding, padding, padding, padding);
        llWheelPickerUltVerif.setGravity(Gravity.CENTER);
        llWheelPickerUltVerif.setOrientation(LinearLayout.HORIZONTAL);
        llWheelPickerUltVerif.setBackgroundResource(R.drawable.wheel_bg);
        // Width split: two thirds go to the month wheel and the rest to the year wheel, which also
        // takes any rounding remainder. For example, 1000 px gives thirds of 333, 3 × 333 = 999 <
        // 1000, so the year wheel gets 334 and 666 + 334 = 1000.
        int maxWidth = Screen.getWidthScreen(getActivity()) - (int) Screen.convertDpToPixel(16, context);
        int defaultWeight = maxWidth / 3;
        int w = (defaultWeight * 2 + defaultWeight);
        int rightWeight;
        if (w < maxWidth) {
            rightWeight = (defaultWeight + (maxWidth - w)); // para mantener tamaños siempre de forma
        } else {
            rightWeight = defaultWeight;
        }
        wvMesUltVerif = new WheelView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultWeight * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        wvMesUltVerif.setLayoutParams(params);
        wvMesUltVerif.TEXT_SIZE = dipToPixels(context.getResources(), 16);
        wvMesUltVerif.setAdapter(new MonthWheelAdapter(1, 12));
        wvMesUltVerif.addChangingListener(wheelListener_mesUltVerif);
        wvMesUltVerif.setCurrentItem(0);
        wvMesUltVerif.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        wvMesUltVerif.setId(92);


        ArrayAdapter<Integer> integerArrayAdapter = new ArrayAdapter<Integer>(context, R.layout.spinner_item_oscuro);
        UIUtileria.llenarListaAniosPresente(integerArrayAdapter);
        int lastIndexInt = integerArrayAdapter.getCount() - 1;
        START_YEAR_ULT_VERIF = integerArrayAdapter.getItem(lastIndexInt);
        END_YEAR_ULT_VERIF = integerArrayAdapter.getItem(0);
        wvAnioUltVerif = new WheelView(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(rightWeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        wvAnioUltVerif.setLayoutParams(viewParams);
        wvAnioUltVerif.TEXT_SIZE = dipToPixels(context.getResources(), 16);
        wvAnioUltVerif.setAdapter(new NumericWheelAdapter(START_YEAR_ULT_VERIF, END_YEAR_ULT_VERIF));
        wvAnioUltVerif.addChangingListener(wheelListener_yearUltVerif);
        wvAnioUltVerif.setCurrentItem(lastIndexInt - 1);
        wvAnioUltVerif.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        wvAnioUltVerif.setId(91);
        llWheelPickerUltVerif.addView(wvMesUltVerif);
        llWheelPickerUltVerif.addView(wvAnioUltVerif);

        View divisor = getCustomDivisor();

        llVistaPickerUltVerif.addView(llWheelPickerUltVerif);
        llVistaPickerUltVerif.addView(divisor);

        return llVistaPickerUltVerif;
    }

    /**
     * Builds the próxima picker, used only in edit mode, with the same width split. It has a
     * non-cyclic period wheel labelled from getPeriodos for the stored plate. It also has a
     * non-cyclic year wheel labelled START, START + 1 and END from
     * UIUtileria.llenarListaAniosProxVerif. Their change listeners clamp the indexes to the
     * labelled entries.
     */
    private LinearLayout getCustomPickerProxVerif(){
        LinearLayout llVistaPickerProxVerif = new LinearLayout(context);
        llVistaPickerProxVerif.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llVistaPickerProxVerif.setOrientation(LinearLayout.VERTICAL);
        llVistaPickerProxVerif.setId(110);
        llVistaPickerProxVerif.setFocusable(true);
        llVistaPickerProxVerif.setFocusableInTouchMode(true);

        LinearLayout llWheelPickerProxVerif = new LinearLayout(context);
        ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llWheelPickerProxVerif.setLayoutParams(listParams);
        int padding = (int) Screen.convertPixelsToDp(10, context);
        llWheelPickerProxVerif.setPadding(padding, padding, padding, padding);
        llWheelPickerProxVerif.setGravity(Gravity.CENTER);
        llWheelPickerProxVerif.setOrientation(LinearLayout.HORIZONTAL);
        llWheelPickerProxVerif.setBackgroundResource(R.drawable.wheel_bg);
        int maxWidth =  Screen.getWidthScreen(getActivity()) - (int)Screen.convertDpToPixel(16, context);
        int defaultWeight = maxWidth/3;
        int w = (defaultWeight*2+defaultWeight);
        int rightWeight;
        if(w<maxWidth){
            rightWeight = (defaultWeight + (maxWidth -w)); // para mantener tamaños siempre de forma
        }else{
            rightWeight = defaultWeight;
        }
        String[] periodos_menu = getPeriodos(autoPlaceholder.getPlaca());
        wvPeriodoProxVerif = new WheelView(context);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(defaultWeight*2, ViewGroup.LayoutParams.WRAP_CONTENT);
        wvPeriodoProxVerif.setLayoutParams(viewParams);
        wvPeriodoProxVerif.TEXT_SIZE = dipToPixels(context.getResources(), 16);
        wvPeriodoProxVerif.setAdapter(new PeriodoWheelAdapter(1, 2, periodos_menu));
        wvPeriodoProxVerif.addChangingListener(wheelListener_periodoProxVerif);
        wvPeriodoProxVerif.setCurrentItem(0);
        wvPeriodoProxVerif.setCyclic(false);
        wvPeriodoProxVerif.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        wvPeriodoProxVerif.setId(111);
        int[] liAnios = UIUtileria.llenarListaAniosProxVerif();
        START_YEAR_PROX_VERIF = liAnios[liAnios.length - 1];
        END_YEAR_PROX_VERIF = liAnios[0];
        String[] plazo_verf_adapter = {START_YEAR_PROX_VERIF+"", (START_YEAR_PROX_VERIF + 1) + "", END_YEAR_PROX_VERIF+"", "", ""};
        wvAnioProxVerif = new WheelView(context);
        viewParams = new LinearLayout.LayoutParams(rightWeight, ViewGroup.LayoutParams.WRAP_CONTENT);
        wvAnioProxVerif.setLayoutParams(viewParams);
        wvAnioProxVerif.TEXT_SIZE = dipToPixels(context.getResources(), 16);
        wvAnioProxVerif.setAdapter(new PeriodoWheelAdapter(1, 3, plazo_verf_adapter));
        wvAnioProxVerif.addChangingListener(wheelListener_anioProxVerif);
        wvAnioProxVerif.setCurrentItem(0);
        wvAnioProxVerif.setCyclic(false);
        wvAnioProxVerif.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        wvAnioProxVerif.setId(112);

        llWheelPickerProxVerif.addView(wvPeriodoProxVerif);
        llWheelPickerProxVerif.addView(wvAnioProxVerif);

        View divisor = getCustomDivisor();

        llVistaPickerProxVerif.addView(llWheelPickerProxVerif);
        llVistaPickerProxVerif.addView(divisor);

        return llVistaPickerProxVerif;
    }

}
