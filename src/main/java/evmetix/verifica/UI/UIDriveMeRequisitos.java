/*
 * Shows the status of a vehicle-verification service request as a vertical list of stages built
 * entirely in code, from requirements through payment, pickup, verification and rating. Request
 * data arrives as intent extras in onCreate and is refreshed from the server by two AsyncTask
 * fetchers, which overwrite the shared fields and then call setInit and setActionBar to repaint.
 * setInit reads the status string and drives the hide* methods, which toggle visibility and colors
 * of rows made by the getRenglon* and getImage* builders, so every builder must run before
 * setInit. The entrada value chooses the fetch, the exit animation and whether the first-run
 * prompts appear.
 */
package evmetix.verifica.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract.Events;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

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
import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Diccionario.DicSolicitudes;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.ServerDriveMe;

public class UIDriveMeRequisitos extends BaseActivityDriveMee {
	//Views
    private RelativeLayout llFrame;
	private TableLayout tlbtnView, tlView;
	private ScrollView sView;
	private LinearLayout mView;
	/**
	 * These containers are assigned by the row builders called from onCreate; setInit, the hide*
	 * methods and the picker animations dereference them without null checks, so the builders must
	 * run first.
	 */
	private LinearLayout llInfoContent, llVSolicitud, llHSolicitud, llVDatPerson, llHDatPerson, llVDireccion, llHDireccion, llVDocumentos, llHDocumentos, llVAtendiendo, llHAtendiendo,
						 llVPago, llHPago, llVVerificacion, llHVerificacion, llVRecoleccion, llHRecoleccion, llVVerificando, llHVerificando, llVEntrega, llHEntrega, llVCalificacion, llHCalificacion,
						 llContenedorReng_Img1, llContenedorReng_Img2, llContenedorReng_Img3, llContenedorReng_Img4, llContenedorReng_Img5, llContenedorReng_Img6, llContenedorAtendiendo, llContenedorVerif,
						 llContenedorHEstrell, llContenedorVEstrell, llContenedorReng_Pago, llContenedorPago, llVDireccionDialog, llVDocumentosDialog, llHDireccionDialog, llHDocumentosDialog,
						 llComentarios, llContenedorComentarios, llContenedorReng_Img2Dialog, llContenedorReng_Img3Dialog, llContenedorReng_Atendiendo;
	private ImageView ivSolicitud, ivDatPerson, ivDireccion, ivDocumentos, ivAtendiendo, ivVerificacion, ivRecoleccion, ivVerificando, ivEntrega, ivCalificacion, ivDocumentosDialog, ivPago, ivEstrella1, ivEstrella2, ivEstrella3,
					  ivEstrella4, ivEstrella5, ivDireccionDialog, iVVerif, ivPendientePago, ivAbrirPago, ivAbrirSolicitud;
	private TextView tvTituloSolicitud, tvTituloDatPerson, tvTituloDireccion, tvTituloDocumentos, tvTituloAtendiendo, tvTituloVerificacion, tvTituloRecoleccion, tvTituloVerificando,
					 tvTituloEntrega, tvTituloCalificacion, tvTituloDocumentosDialog, tvTituloDireccionDialog, footerAtendiendo, footerVerif, footerDudas, subFooterVerif, footerPago, tvFolioSolicitud,
					 tvTituloPago;
	private EditText etComentarios;
	/**
	 * btnContextual is the bottom action button: it starts as a close button, and its text,
	 * listener and enabled state are changed by hideVerificacion, the star listener and the
	 * comments watcher.
	 */
	private Button btnContextual, btnAgendar;
	//Variables de calificacion
	private	int calificacion = 0;
	/**
	 * Target height in pixels for the collapsible requirement rows; it stays 0 until openPicker
	 * reads a non-zero measured height from the personal data row.
	 */
	private int heightPicker = 0;

	//Fonts
	private Typeface fontRegular;
	
	//Layout
	private LayoutInflater mInflater;

	//Resources
	private Context context;
	
	//Datos de la solicitud
	private String entrada = "2";
	/**
	 * Request data: filled from extras, overwritten by each successful fetch and forwarded to the
	 * child screens as extras, so a change here reaches those screens on the next tap.
	 */
	private String nombreDP = "", correoDP = "", telefonoDP = "", placaDP = "", marcaDP = "", submarcaDP = "", modeloDP = "", ultimo_hologramaDP = "", cuponDP = "", mServerID = "", folio="", cita = "", operador ="";
	/**
	 * Drives setInit. "abierto" is the default and also the fetchers' fallback when the server
	 * sends no status; "cerrado", "cancelado", "caido" and "no_contratado" change back-key
	 * behavior and hide the home button.
	 */
	private String status = "abierto";
	private String solicitudToken = "";
	/**
	 * Used as flags: setInit only tests them against zero, and the fetchers set documentosSize to
	 * 1 or 0 by whether a documentos object exists, not by a count.
	 */
	private int direccionesSize = 0, documentosSize = 0;
	/**
	 * Two address slots passed to the address screen; the second set stays empty unless the server
	 * returned two or three addresses.
	 */
	private String calle = "", num_ext = "", num_int = "", colonia = "", delegacion = "", estado = "", cod_postal = "", referencias = "", latitud = "", longitud = "",
				   calle2 = "", num_ext2 = "", num_int2 = "", colonia2 = "", delegacion2 = "", estado2 = "", cod_postal2 = "", referencias2 = "", latitud2 = "", longitud2 = "";

	//Varialbles para Tarjeta
	private String adeudos = "true", seguro = "false", tarjeta = "false";

	//Variables de Dialogo
	private Dialog dialogoExito = null, dialogoActualizar;
	/**
	 * Flags for the first-run prompt chain; they only have an effect when entrada is "1".
	 */
	private boolean mostrarDialogoDir = false, mostrarDialogoDoc = false;

	//Variables Costo Servicio
	private int costoServicio = 0;

	//Variables Pago
	private String fechaRecibo = "", reciboStatus = "";
	
	//Preferencias
	private SharedPreferences spToken;

	//ANIMATION
	private static final int ANIMATION_DURATION = 200;

	/**
	 * OnCreate Method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        // Reads every extra the caller supplies, keeping field defaults for missing keys, then may
        // start a fetch, builds the whole view tree, applies the status and shows the first-run
        // prompts. The fetch starts before the views exist, but its results are applied in
        // onPostExecute on the main thread, which cannot run until onCreate returns, so the views
        // are built by then.
        super.onCreate(savedInstanceState);
        
        // The application context is used for views, preferences and server helpers; every Dialog
        // below is built with the activity itself, since a dialog window needs an activity
        // context.
        context = getApplicationContext();
        //Fuentes de Letra
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        //Inflar Layout
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Preferences
        spToken = PreferenceManager.getDefaultSharedPreferences(context);
        //Recibir Data
        Intent ii = getIntent();
        // entrada defaults to "2". From its uses here: "1" enables the first-run success prompt
        // and skips the analytics event, "3" fetches by mServerID, "4" fetches by solicitudToken,
        // and "2" versus the rest selects the exit animation.
        if(ii.hasExtra("entrada")){
        	entrada = ii.getExtras().getString("entrada");
        }
        if(ii.hasExtra("nombreDP")){
        	nombreDP = ii.getExtras().getString("nombreDP");
        }
        if(ii.hasExtra("correoDP")){
        	correoDP = ii.getExtras().getString("correoDP");
        }
        if(ii.hasExtra("telefonoDP")){
        	telefonoDP = ii.getExtras().getString("telefonoDP");
        }
        if(ii.hasExtra("placaDP")){
        	placaDP = ii.getExtras().getString("placaDP");
        }
        if(ii.hasExtra("marcaDP")){
        	marcaDP = ii.getExtras().getString("marcaDP");
        }
        if(ii.hasExtra("submarcaDP")){
        	submarcaDP = ii.getExtras().getString("submarcaDP");
        }
        if(ii.hasExtra("modeloDP")){
        	modeloDP = ii.getExtras().getString("modeloDP");
        }
        if(ii.hasExtra("ultimo_hologramaDP")){
        	ultimo_hologramaDP = ii.getExtras().getString("ultimo_hologramaDP");
        }
        if(ii.hasExtra("cuponDP")){
        	cuponDP = ii.getExtras().getString("cuponDP");
        }
        // solicitudToken keys the specific-request fetch, the documents upload, the evaluation and
        // several child screens; an empty token is passed along unchanged.
        if(ii.hasExtra("solicitudToken")){
        	solicitudToken = ii.getExtras().getString("solicitudToken");
        }
        // Both sizes are read with getInt, so a missing or differently typed value leaves or
        // yields 0, which setInit shows as a pending row.
        if(ii.hasExtra("direccionesSize")){
        	direccionesSize = ii.getExtras().getInt("direccionesSize");
        }
        if(ii.hasExtra("documentosSize")){
        	documentosSize = ii.getExtras().getInt("documentosSize");
        }
        if(ii.hasExtra("mServerID")){
        	mServerID = ii.getExtras().getString("mServerID");
        }
        if(ii.hasExtra("folio")){
        	folio = ii.getExtras().getString("folio");
        }
        if(ii.hasExtra("cita")){
        	cita = ii.getExtras().getString("cita");
        }
        if(ii.hasExtra("operador")){
        	operador = ii.getExtras().getString("operador");
        }
        if(ii.hasExtra("status")){
        	status = ii.getExtras().getString("status");
        }
        // Both dialog flags true makes mostrarDialogos show the success prompt; the address flag
        // is cleared again in onStop and the documents flag when the documents row is tapped.
        if(ii.hasExtra("mostrarDialogoDir")){
        	mostrarDialogoDir = ii.getExtras().getBoolean("mostrarDialogoDir");
        }
        if(ii.hasExtra("mostrarDialogoDoc")){
        	mostrarDialogoDoc = ii.getExtras().getBoolean("mostrarDialogoDoc");
        }
        if(ii.hasExtra("calle")){
        	calle = ii.getExtras().getString("calle");
        }
        if(ii.hasExtra("num_ext")){
        	num_ext = ii.getExtras().getString("num_ext");
        }
        if(ii.hasExtra("num_int")){
        	num_int = ii.getExtras().getString("num_int");
        }
        if(ii.hasExtra("colonia")){
        	colonia = ii.getExtras().getString("colonia");
        }
        if(ii.hasExtra("delegacion")){
        	delegacion = ii.getExtras().getString("delegacion");
        }
        if(ii.hasExtra("estado")){
        	estado = ii.getExtras().getString("estado");
        }
        if(ii.hasExtra("cod_postal")){
        	cod_postal = ii.getExtras().getString("cod_postal");
        }
        if(ii.hasExtra("referencias")){
        	referencias = ii.getExtras().getString("referencias");
        }
        if(ii.hasExtra("latitud")){
        	latitud = ii.getExtras().getString("latitud");
        }
        if(ii.hasExtra("longitud")){
        	longitud = ii.getExtras().getString("longitud");
        }
        if(ii.hasExtra("calle2")){
        	calle2 = ii.getExtras().getString("calle2");
        }
        if(ii.hasExtra("num_ext2")){
        	num_ext2 = ii.getExtras().getString("num_ext2");
        }
        if(ii.hasExtra("num_int2")){
        	num_int2 = ii.getExtras().getString("num_int2");
        }
        if(ii.hasExtra("colonia2")){
        	colonia2 = ii.getExtras().getString("colonia2");
        }
        if(ii.hasExtra("delegacion2")){
        	delegacion2 = ii.getExtras().getString("delegacion2");
        }
        if(ii.hasExtra("estado2")){
        	estado2 = ii.getExtras().getString("estado2");
        }
        if(ii.hasExtra("cod_postal2")){
        	cod_postal2 = ii.getExtras().getString("cod_postal2");
        }
        if(ii.hasExtra("referencias2")){
        	referencias2 = ii.getExtras().getString("referencias2");
        }
        if(ii.hasExtra("latitud2")){
        	latitud2 = ii.getExtras().getString("latitud2");
        }
        if(ii.hasExtra("longitud2")){
        	longitud2 = ii.getExtras().getString("longitud2");
        }
        // costo is read with getInt, so a value stored under another type yields 0 and the payment
        // footer then shows a total of $0.
        if(ii.hasExtra("costo")){
        	costoServicio = ii.getExtras().getInt("costo");
        }
        if(ii.hasExtra("fechaRecibo")){
        	fechaRecibo = ii.getExtras().getString("fechaRecibo");
        }
        if(ii.hasExtra("reciboStatus")){
        	reciboStatus = ii.getExtras().getString("reciboStatus");
        }

		//Dialogo en espera para actualizacion
		dialogoActualizar = new Dialog(UIDriveMeRequisitos.this);

        // Only "3" and "4" fetch here, and onResume also calls obtenerSolicitudEspecifica on every
        // resume, so a token-based refresh follows the first display for every entrada.
        if(entrada.equals("3")){
        	obtenerSolicitudes();
        }else if(entrada.equals("4")){
        	obtenerSolicitudEspecifica();
        }
        
        // Entries other than "1" log a Flurry "Valet" event with status "consulta"; the "1" entry
        // is the one that shows the success prompt instead.
        if(!entrada.equals("1")){
			Map<String,String> params = new HashMap<String,String>();
			params.put("status", "consulta");
			FlurryAgent.logEvent("Valet", params);
		}

		//*****************************************
		//	CONSTRUIR VISTA DE LA ACTIVITY
		//*****************************************

		//RelativeLayout(Contenedor principal(pantalla))
        llFrame = new RelativeLayout(context);
        // The root is a RelativeLayout so the contextual button can be pinned to the bottom while
        // the ScrollView takes the space above it.
        llFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        llFrame.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        
        //TableLayout para el Boton Contextual
        tlbtnView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_boton, null);
		//Parametros para el btnContenedor  
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tlbtnView.setLayoutParams(btnParams);
	    TableRow btnFrame = new TableRow(context);
	    btnFrame.addView(getBtnContextual());
	    tlbtnView.addView(btnFrame);
	    
	    //ScrollView(Contenedor de la Vista en Lineas)
	    sView = new ScrollView(context);
	    RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		sParams.addRule(RelativeLayout.ABOVE, tlbtnView.getId());
		sParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    sView.setLayoutParams(sParams);
	    sView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		// Making the scroll view and its inner layout focusable in touch mode lets them hold
		// focus, so the comments EditText further down is not the first focusable view when the
		// screen appears.
		sView.setFocusable(true);
		sView.setFocusableInTouchMode(true);
		sView.setScrollContainer(true);
	    
	    //LinearLayout(Contenedor de la Vista en Lineas)
	    mView = new LinearLayout(context);
	    mView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    mView.setOrientation(LinearLayout.VERTICAL);
	    mView.setFocusable(true);
	    mView.setFocusableInTouchMode(true);
	    
	    //LinearLayout(Todas las Lineas)
	    llInfoContent = new LinearLayout(context);
	    LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    llInfoContent.setLayoutParams(linParams);
	    llInfoContent.setBackgroundColor(getResources().getColor(R.color.background_vistas));
	    llInfoContent.setOrientation(LinearLayout.VERTICAL);
	    // The addView order is the on-screen order of stages. Every row is created here as built,
	    // and setInit then hides or shows them by status.
	    llInfoContent.addView(getRenglonSolicitud());
	    llInfoContent.addView(getRenglonDatPerson());        
	    llInfoContent.addView(getRenglonDirreccion());
	    llInfoContent.addView(getRenglonDocumentos());
	    llInfoContent.addView(getRenglonAtendiendo());
	    llInfoContent.addView(getImageAtendiendo());
	    llInfoContent.addView(getRenglonPago());
	    llInfoContent.addView(getImagePago());
	    llInfoContent.addView(getRenglonVerificacion());
	    llInfoContent.addView(getRenglonRecoleccion());
	    llInfoContent.addView(getRenglonVerificando());
	    llInfoContent.addView(getRenglonEntrega());
	    llInfoContent.addView(getRenglonCalificacion());
	    llInfoContent.addView(getImageRecoleccion());
	    llInfoContent.addView(getContenedorEstrellas());
	    llInfoContent.addView(getllComentarios());
	    llInfoContent.addView(getFooterDudas());
	    mView.addView(llInfoContent);
	    
	    //TableLayout(Contenedor para el LinearLayout, como parte de la Referencia de la Vista)
	    tlView = (TableLayout) mInflater.inflate(R.layout.uinuevoauto_fragment, null);
	    // The list goes into an inflated TableLayout first because the ScrollView accepts one
	    // direct child only.
	    tlView.addView(mView);
	    sView.addView(tlView);
	    
	    //Agregando las Vistas en la Activity
	    llFrame.addView(sView);
	    llFrame.addView(tlbtnView);
	    
        // setInit must follow the builders because it dereferences the row fields; mostrarDialogos
        // runs next, so the success prompt is shown before setContentView attaches the list.
        setInit();
        mostrarDialogos();
	    setContentView(llFrame);
	}

	/**
	 * OnStart Method
	 */
	@Override
	public void onStart()
	{
	     super.onStart();
	}

	/**
	 * Resumen Activity
	 */
	@Override
	protected void onResume(){
		// Each resume re-applies the action bar, marks the screen visible in preferences,
		// registers the broadcast receiver that onStop unregisters, and refetches by token so
		// changes made in child screens appear.
		super.onResume();
        setActionBar();
        spToken.edit().putString("UIDriveMeRequisitos_isVisible", "true").commit();
		// The receiver listens for the action "unique_name" and is registered as not exported, so
		// other apps cannot deliver to it.
		ContextCompat.registerReceiver(context, mMessageReceiver, new IntentFilter("unique_name"), ContextCompat.RECEIVER_NOT_EXPORTED);
		// Returning with only the documents flag set offers the documents prompt;
		// mostrarSubDialogos itself still requires entrada "1".
		if(!mostrarDialogoDir && mostrarDialogoDoc){
			mostrarSubDialogos();
		}
		Log.d("DriveMee","Vista de Status");
		obtenerSolicitudEspecifica();
    }

	/**
	 * Detener Activity
	 */
    @Override
	public void onStop()
	{
	     super.onStop();
		 // Removing the key marks the screen not visible for code that reads it; the check below
		 // then finds the empty default and clears the address flag, so a later resume can show at
		 // most the documents prompt.
		 spToken.edit().remove("UIDriveMeRequisitos_isVisible").commit();
		 context.unregisterReceiver(mMessageReceiver);
		 if(spToken.getString("UIDriveMeRequisitos_isVisible", "").equals("")){
				mostrarDialogoDir = false;
		 }
		 Log.d("DriveMee","Stop vista de Status");
	}
    
    /**
     * Eventos de los botones
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back on an active request closes the screen with an exit animation chosen by entrada;
		// for "cerrado", "cancelado", "caido" or "no_contratado" it starts the home screen instead
		// and keeps this activity. super.onKeyDown still runs after either branch.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(!status.equals("cerrado") && !status.equals("cancelado") && !status.equals("caido") && !status.equals("no_contratado")){
				finish();
				if(entrada.equals("2")){
					overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
				}else if(entrada.equals("3") || entrada.equals("4")){
					// isTaskRoot true means no activity lies below this one in the task, so
					// UIAutos is started to give the user a screen to land on; otherwise the
					// previous screen is revealed with the exit animation.
					if (isTaskRoot()) {
					    //Si no hay tareas lanza la principal
					    Intent intent = new Intent(context, UIAutos.class);
					    startActivity(intent);
					} else {
						overridePendingTransition( 0, R.anim.anim_out_nuevo_auto);
					}
				}else{
					overridePendingTransition( 0, R.anim.slide_out_right);
				}
			}else{
				Intent i = new Intent();
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
			}
		}
		return super.onKeyDown( keyCode, event);
	}

	/** 
     * Metodo de Menu (CallBack)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_driveme, menu);
        return true;
    } 
    /** 
     * Boton para la navegacion de la App (Atrás, Menu, etc.)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item repeats the back logic for active requests without the terminal-status
        // branch; setActionBar disables the home button for those statuses.
        switch (item.getItemId()) {
        case android.R.id.home:
			finish();
			if (entrada.equals("2")) {
				overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
			} else if (entrada.equals("3") || entrada.equals("4")) {
				if (isTaskRoot()) {
					// Si no hay tareas lanza la principal
					Intent intent = new Intent(context, UIAutos.class);
					startActivity(intent);
				} else {
					overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
				}
			} else {
				overridePendingTransition(0, R.anim.slide_out_right);
			}
            break;
		// Opens the initial service screen for this plate with entrada "2".
		case R.id.menu_info:
			Intent iInfo = new Intent(context, UIDriveMeInicial.class);
			iInfo.putExtra("placaAuto", placaDP);
			iInfo.putExtra("entrada", "2");
			startActivity(iInfo);
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
			break;
		case R.id.menu_ayuda:
			// Opens the service terms page in the in-app browser screen.
			Intent iAyuda = new Intent(context, UINavegador.class);
			iAyuda.putExtra("URL_Noticias", "http://legal.example/terminos-servicio-domicilio/");
			startActivity(iAyuda);
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
			break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    //*****************************************
    //	METODOS PARA CREACIÓN DINAMICA
    //*****************************************
    
    /**
     * Esta es la linea para cuando se encuentra espacios vacios
     */
    private LinearLayout getContenedorRenglon_Espacio(){
    	// A horizontal row that holds an invisible spacer icon followed by a stage column, giving
    	// sub-rows an indent the width of one icon.
    	LinearLayout ll = new LinearLayout(context);
    	ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	ll.setOrientation(LinearLayout.HORIZONTAL);
    	ll.setGravity(Gravity.CENTER_VERTICAL);
    	return ll;
    }
    
    /**
     * Contenedor vertical del renglon
     */
    private LinearLayout getContenedorVertical(){
    	LinearLayout ll = new LinearLayout(context);
    	ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	// These paddings are raw pixels, unlike the 48 dp row height, so they shrink visually on
    	// denser screens.
    	ll.setPadding(16, 0, 6, 0);
    	ll.setOrientation(LinearLayout.VERTICAL);
    	return ll;
    }
    
    /**
     * Contenedor horizontal de 48dp de alto
     */
    private LinearLayout getContenedorHorizontal(){
    	LinearLayout ll = new LinearLayout(context);
    	// Rows have a fixed 48 dp height converted to pixels, which is also the height openPicker
    	// later measures from the personal data row.
    	ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(48, context)));
    	ll.setOrientation(LinearLayout.HORIZONTAL);
    	ll.setGravity(Gravity.CENTER_VERTICAL);
    	return ll;
    }
    
    /**
     * Aqui va el texto que solo queremos un renglon
     */
    private TextView getTvTitulo(String tex)
    {
        // Shared text factory: 16 sp regular font, vertically centered in a full-height row.
        // Callers override size, color, padding and layout, and pass titles with three leading
        // spaces to gap them from the icon.
        TextView tvTitulo = new TextView(context);
        tvTitulo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        tvTitulo.setTypeface(fontRegular);
        tvTitulo.setText(tex);
        tvTitulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvTitulo.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
        tvTitulo.setGravity(Gravity.CENTER_VERTICAL);
        return tvTitulo;
    }
    
    /**
     * Acen el espacio y separa las imagenes del Texto
     */
    private View getSeparador(){
    	View v = new View(context);
    	// Zero width with weight 1 makes this view take all spare width, pushing anything added
    	// after it to the right end of the row.
    	LinearLayout.LayoutParams paramsSep = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
    	paramsSep.weight = 1f;
    	v.setLayoutParams(paramsSep);
    	return v;
    }
    
    /**
     * Linea Separadora
     */
    private View getCustomDivisor(){
    	View v = new View(context);
    	// A full-width line one dp tall placed under each stage row.
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(1, context));
    	v.setLayoutParams(params);
    	v.setBackgroundColor(getResources().getColor(R.color.divisor));
    	return v;
    }
    
    /**
     * Circulo Gris
     */
    private ImageView getImagen_Pendiente(){
    	ImageView iVC = new ImageView(context);
    	iVC.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    	iVC.setImageResource(R.drawable.icono_pendiente_gris);
    	return iVC;
    }
    
    /**
     * Imagen para el Picker Despegable
     */
    private ImageView getImagen_Flecha(){
    	ImageView iVC = new ImageView(context);
    	iVC.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    	iVC.setImageResource(R.drawable.ic_detalle);
    	return iVC;
    }
    
    /**
     * An invisible copy of the pending icon; INVISIBLE still takes layout space, and that space is
     * what indents the sub-rows.
     */
    private ImageView getEspacioVacio(){
    	ImageView iVC = new ImageView(context);
    	iVC.setImageResource(R.drawable.icono_pendiente_gris);
    	iVC.setVisibility(View.INVISIBLE);
    	return iVC;
    }
    
    /**
     * Estrella deshabilitada
     */
    private ImageView getImagen_Estrella(){
    	// Every star shares oclEstrellas, which tells them apart by comparing the clicked view
    	// with the five star fields.
    	ImageView iconSt = new ImageView(context);
    	iconSt.setImageResource(R.drawable.estrella_off);
    	iconSt.setOnClickListener(oclEstrellas);
    	return iconSt;
    }
    
    /**
     * Shows the back arrow only while the request is active; it is called again after each fetch
     * because status may change. getSupportActionBar is used without a null check, so the theme
     * must supply an action bar.
     */
    private void setActionBar(){
		ActionBar actionBar = getSupportActionBar();
		if(!status.equals("cerrado") && !status.equals("cancelado") && !status.equals("caido") && !status.equals("no_contratado")){
	        actionBar.setHomeAsUpIndicator(R.drawable.back);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}else{
			actionBar.setDisplayHomeAsUpEnabled(false); // show or hide the default home button
			actionBar.setHomeButtonEnabled(false);
		}
    }
    
    //*****************************************
    //	LINEAS DE LA ACTIVITY
    //*****************************************
    /**
     * Renglon de Solicitud
     *
     */
    private LinearLayout getRenglonSolicitud(){
		// Header of the requirements stage. The folio label and expand arrow start hidden;
		// hideRequisitos shows them once the request is past "abierto", and the header then
		// toggles the collapsed rows.
		llVSolicitud = getContenedorVertical();
		
		llHSolicitud = getContenedorHorizontal();

		tvTituloSolicitud = getTvTitulo("   Solicitud");
		tvTituloSolicitud.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTituloSolicitud.setTextColor(Color.parseColor("#F3C000"));

		ivSolicitud = getImagen_Pendiente();
		ivSolicitud.setImageResource(R.drawable.icono_pendiente_amarillo);
		
		ivAbrirSolicitud = getImagen_Pendiente();
		ivAbrirSolicitud.setImageResource(R.drawable.ic_detalle_abajo);
		ivAbrirSolicitud.setVisibility(View.GONE);

		// The folio comes from the extra here; the fetchers replace the text only when the server
		// returns a non-null folio.
		tvFolioSolicitud = getTvTitulo("Folio: " + folio);
		tvFolioSolicitud.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvFolioSolicitud.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
		tvFolioSolicitud.setVisibility(View.GONE);
		
		llHSolicitud.addView(ivSolicitud);
		llHSolicitud.addView(tvTituloSolicitud);
		llHSolicitud.addView(getSeparador());
		llHSolicitud.addView(tvFolioSolicitud);
		llHSolicitud.addView(ivAbrirSolicitud);
		llVSolicitud.addView(llHSolicitud);
		llVSolicitud.addView(getCustomDivisor());
		return llVSolicitud;
    }
    
    /**
     * Renglon para Datos Personales
     */
    private LinearLayout getRenglonDatPerson(){
    	
    	// The personal data row is always painted done and opens the personal data screen; it is
    	// one of the three rows the picker animations expand and collapse.
    	llContenedorReng_Img1 = getContenedorRenglon_Espacio();
    	
		llVDatPerson = getContenedorVertical();
		
		llHDatPerson = getContenedorHorizontal();

		tvTituloDatPerson = getTvTitulo("   Datos Personales");
		tvTituloDatPerson.setTextColor(Color.parseColor("#F3C000"));

		ivDatPerson = getImagen_Pendiente();
		ivDatPerson.setImageResource(R.drawable.icono_realizado_amarillo);
		
		llHDatPerson.addView(ivDatPerson);
		llHDatPerson.addView(tvTituloDatPerson);
		llHDatPerson.addView(getSeparador());
		llHDatPerson.addView(getImagen_Flecha());
		llVDatPerson.addView(llHDatPerson);
		llVDatPerson.addView(getCustomDivisor());
		
		llContenedorReng_Img1.addView(getEspacioVacio());
		llContenedorReng_Img1.addView(llVDatPerson);
		llContenedorReng_Img1.setOnClickListener(oclDatPerson);
		llContenedorReng_Img1.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_holo_dark));
		return llContenedorReng_Img1;
    }
    
    /**
     * Renglon para Direccion
     */
    private LinearLayout getRenglonDirreccion(){
    	
    	// Starts pending in gray; setInit turns it yellow when direccionesSize is above zero, and
    	// a tap opens the address screen through oclDomicilio.
    	llContenedorReng_Img2 = getContenedorRenglon_Espacio();
    	
		llVDireccion = getContenedorVertical();
		
		llHDireccion = getContenedorHorizontal();

		tvTituloDireccion = getTvTitulo("   Dirección");

		ivDireccion = getImagen_Pendiente();

		llHDireccion.addView(ivDireccion);
		llHDireccion.addView(tvTituloDireccion);
		llHDireccion.addView(getSeparador());
		llHDireccion.addView(getImagen_Flecha());
		llVDireccion.addView(llHDireccion);
		llVDireccion.addView(getCustomDivisor());

		llContenedorReng_Img2.addView(getEspacioVacio());
		llContenedorReng_Img2.addView(llVDireccion);
		llContenedorReng_Img2.setOnClickListener(oclDomicilio);
		llContenedorReng_Img2.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_holo_dark));
		return llContenedorReng_Img2;
    }

	/**
	 * Renglon para Direccion en Dialog
	 */
	private LinearLayout getRenglonDirreccionDialog(){
		// Copy of the address row for the floating prompt, with its own fields and no divider; it
		// shares oclDomicilio, which dismisses the prompt before leaving.
		llContenedorReng_Img2Dialog = getContenedorRenglon_Espacio();

		llVDireccionDialog = getContenedorVertical();

		llHDireccionDialog = getContenedorHorizontal();

		tvTituloDireccionDialog = getTvTitulo("   Dirección");
		tvTituloDireccionDialog.setTextColor(Color.WHITE);

		ivDireccionDialog = getImagen_Pendiente();

		llHDireccionDialog.addView(ivDireccionDialog);
		llHDireccionDialog.addView(tvTituloDireccionDialog);
		llHDireccionDialog.addView(getSeparador());
		llHDireccionDialog.addView(getImagen_Flecha());
		llVDireccionDialog.addView(llHDireccionDialog);

		llContenedorReng_Img2Dialog.addView(getEspacioVacio());
		llContenedorReng_Img2Dialog.addView(llVDireccionDialog);
		llContenedorReng_Img2Dialog.setOnClickListener(oclDomicilio);
		llContenedorReng_Img2Dialog.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		return llContenedorReng_Img2Dialog;
	}

	/**
	 * Renglon para Documentos
	 */
	private LinearLayout getRenglonDocumentos(){
		
		// Starts pending; setInit marks it done when documentosSize is above zero, and a tap sends
		// the document flags and opens the documents screen.
		llContenedorReng_Img3 = getContenedorRenglon_Espacio();

		llVDocumentos = getContenedorVertical();

		llHDocumentos = getContenedorHorizontal();

		tvTituloDocumentos = getTvTitulo("   Documentos");

		ivDocumentos = getImagen_Pendiente();

		llHDocumentos.addView(ivDocumentos);
		llHDocumentos.addView(tvTituloDocumentos);
		llHDocumentos.addView(getSeparador());
		llHDocumentos.addView(getImagen_Flecha());
		llVDocumentos.addView(llHDocumentos);
		llVDocumentos.addView(getCustomDivisor());

		llContenedorReng_Img3.addView(getEspacioVacio());
		llContenedorReng_Img3.addView(llVDocumentos);
		llContenedorReng_Img3.setOnClickListener(oclDocumentos);
		llContenedorReng_Img3.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_holo_dark));
		return llContenedorReng_Img3;
	}

	/**
	 * Renglon para Documentos en Dialog
	 */
	private LinearLayout getRenglonDocumentosDialog(){
		// Copy of the documents row for the floating prompt; it shares oclDocumentos, so a tap
		// dismisses the prompt and clears the documents flag.
		llContenedorReng_Img3Dialog = getContenedorRenglon_Espacio();

		llVDocumentosDialog = getContenedorVertical();

		llHDocumentosDialog = getContenedorHorizontal();

		tvTituloDocumentosDialog = getTvTitulo("   Documentos");
		tvTituloDocumentosDialog.setTextColor(Color.WHITE);

		ivDocumentosDialog = getImagen_Pendiente();

		llHDocumentosDialog.addView(ivDocumentosDialog);
		llHDocumentosDialog.addView(tvTituloDocumentosDialog);
		llHDocumentosDialog.addView(getSeparador());
		llHDocumentosDialog.addView(getImagen_Flecha());
		llVDocumentosDialog.addView(llHDocumentosDialog);

		llContenedorReng_Img3Dialog.addView(getEspacioVacio());
		llContenedorReng_Img3Dialog.addView(llVDocumentosDialog);
		llContenedorReng_Img3Dialog.setOnClickListener(oclDocumentos);
		llContenedorReng_Img3Dialog.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		return llContenedorReng_Img3Dialog;
	}
	/**
	 * Renglon para Atendiendo
	 */
	private LinearLayout getRenglonAtendiendo(){
		
		// Row for the attending stage with no click listener; hideAtencion shows it, together with
		// its image block, only in "abierto".
		llContenedorReng_Atendiendo = getContenedorRenglon_Espacio();
		
		llVAtendiendo = getContenedorVertical();

		llHAtendiendo = getContenedorHorizontal();

		tvTituloAtendiendo = getTvTitulo("   Atendiendo");
		tvTituloAtendiendo.setTextColor(Color.WHITE);

		ivAtendiendo = getImagen_Pendiente();
		
		llHAtendiendo.addView(ivAtendiendo);
		llHAtendiendo.addView(tvTituloAtendiendo);
		llHAtendiendo.addView(getSeparador());
		llVAtendiendo.addView(llHAtendiendo);
		
		llContenedorReng_Atendiendo.addView(getEspacioVacio());
		llContenedorReng_Atendiendo.addView(llVAtendiendo);
		return llContenedorReng_Atendiendo;
	}

	/**
	 * Renglon Pago
	 */
	private LinearLayout getRenglonPago(){
		// The payment header is clickable in any status where it shows: oclRenglonPago opens the
		// card screen as unpaid in "porpagar" and as paid otherwise, while hidePago decides
		// whether it shows and whether it is grayed.
		llVPago = getContenedorVertical();

		llHPago = getContenedorHorizontal();

		tvTituloPago = getTvTitulo("   Pago");
		tvTituloPago.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTituloPago.setTextColor(Color.parseColor("#F3C000"));

		ivPendientePago = getImagen_Pendiente();
		ivPendientePago.setImageResource(R.drawable.icono_pendiente_amarillo);

		ivAbrirPago = getImagen_Pendiente();
		ivAbrirPago.setImageResource(R.drawable.ic_detalle);

		llHPago.addView(ivPendientePago);
		llHPago.addView(tvTituloPago);
		llHPago.addView(getSeparador());
		llHPago.addView(ivAbrirPago);
		llVPago.addView(llHPago);
		llVPago.addView(getCustomDivisor());
		llVPago.setOnClickListener(oclRenglonPago);
		llVPago.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_holo_dark));
		return llVPago;
	}
	
	/**
	 * Renglon para Verificacion
	 */
	private LinearLayout getRenglonVerificacion(){
		// Header of the pickup, verify and return stage; hideVerificacion shows it from "agendado"
		// on and grays it for terminal statuses.
		llVVerificacion = getContenedorVertical();

		llHVerificacion = getContenedorHorizontal();

		tvTituloVerificacion = getTvTitulo("   Verificación");
		tvTituloVerificacion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTituloVerificacion.setTextColor(Color.parseColor("#F3C000"));

		ivVerificacion = getImagen_Pendiente();
		ivVerificacion.setImageResource(R.drawable.icono_pendiente_amarillo);
		
		llHVerificacion.addView(ivVerificacion);
		llHVerificacion.addView(tvTituloVerificacion);
		llHVerificacion.addView(getSeparador());
		llVVerificacion.addView(llHVerificacion);
		llVVerificacion.addView(getCustomDivisor());
		return llVVerificacion;
	}
	
	/**
	 * Renglon de Recoleccion
	 */
	private LinearLayout getRenglonRecoleccion(){
		
		// First verification sub-row; marked done from "proceso" on and hidden for terminal
		// statuses.
		llContenedorReng_Img4 = getContenedorRenglon_Espacio();
		
		llVRecoleccion = getContenedorVertical();

		llHRecoleccion = getContenedorHorizontal();

		tvTituloRecoleccion = getTvTitulo("   Recoleccion");

		ivRecoleccion = getImagen_Pendiente();

		llHRecoleccion.addView(ivRecoleccion);
		llHRecoleccion.addView(tvTituloRecoleccion);
		llHRecoleccion.addView(getSeparador());
		llVRecoleccion.addView(llHRecoleccion);
		llVRecoleccion.addView(getCustomDivisor());

		llContenedorReng_Img4.addView(getEspacioVacio());
		llContenedorReng_Img4.addView(llVRecoleccion);
		return llContenedorReng_Img4;
	}
	
	/**
	 * Renglon de Verificando
	 */
	private LinearLayout getRenglonVerificando(){
		// Second verification sub-row; visible from "proceso" and marked done in "verificado".
		llContenedorReng_Img5 = getContenedorRenglon_Espacio();
		
		llVVerificando = getContenedorVertical();
		
		llHVerificando = getContenedorHorizontal();
		
		tvTituloVerificando = getTvTitulo("   Verficando");

		ivVerificando = getImagen_Pendiente();

		llHVerificando.addView(ivVerificando);
		llHVerificando.addView(tvTituloVerificando);
		llHVerificando.addView(getSeparador());
		llVVerificando.addView(llHVerificando);
		llVVerificando.addView(getCustomDivisor());

		llContenedorReng_Img5.addView(getEspacioVacio());
		llContenedorReng_Img5.addView(llVVerificando);
		return llContenedorReng_Img5;
	}
	
	/**
	 * Renglon de Entrega
	 */
	private LinearLayout getRenglonEntrega(){
		
		// Third verification sub-row; visible only in "verificado", and its icon keeps the pending
		// look because nothing here changes it.
		llContenedorReng_Img6 = getContenedorRenglon_Espacio();
		
		llVEntrega = getContenedorVertical();

		llHEntrega = getContenedorHorizontal();

		tvTituloEntrega = getTvTitulo("   Entrega");

		ivEntrega = getImagen_Pendiente();

		llHEntrega.addView(ivEntrega);
		llHEntrega.addView(tvTituloEntrega);
		llHEntrega.addView(getSeparador());
		llVEntrega.addView(llHEntrega);
		llVEntrega.addView(getCustomDivisor());

		llContenedorReng_Img6.addView(getEspacioVacio());
		llContenedorReng_Img6.addView(llVEntrega);
		return llContenedorReng_Img6;
	}
	
	/**
	 * Header of the rating stage; hideCalificacion shows it for "cerrado" and the cancel statuses.
	 */
	private LinearLayout getRenglonCalificacion(){
		llVCalificacion = getContenedorVertical();

		llHCalificacion = getContenedorHorizontal();

		tvTituloCalificacion = getTvTitulo("   Calificación");
		tvTituloCalificacion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTituloCalificacion.setTextColor(Color.parseColor("#F3C000"));
		
		ivCalificacion = getImagen_Pendiente();
		ivCalificacion.setImageResource(R.drawable.icono_pendiente_amarillo);

		llHCalificacion.addView(ivCalificacion);
		llHCalificacion.addView(tvTituloCalificacion);
		llHCalificacion.addView(getSeparador());
		llVCalificacion.addView(llHCalificacion);
		llVCalificacion.addView(getCustomDivisor());
		return llVCalificacion;
	}

	/**
	 * Imagen en Atendiendo
	 */
	private LinearLayout getImageAtendiendo(){
		//Contenedor de la imagen
		llContenedorAtendiendo = new LinearLayout(context);
		llContenedorAtendiendo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llContenedorAtendiendo.setOrientation(LinearLayout.VERTICAL);
		llContenedorAtendiendo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
	    //Imagen
		ivAtendiendo = new ImageView(context);
		ivAtendiendo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ivAtendiendo.setImageResource(R.drawable.proceso_linea_1);
		//Titulo de la imagen
		footerAtendiendo = getTvTitulo("Recibirás una llamada para agendar tu cita");
		footerAtendiendo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		footerAtendiendo.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		footerAtendiendo.setTextColor(Color.WHITE);
		footerAtendiendo.setPadding(10, 0, 10, 10);
		
		llContenedorAtendiendo.addView(ivAtendiendo);
		llContenedorAtendiendo.addView(footerAtendiendo);
		return llContenedorAtendiendo;
	}

	/**
	 * Imagen en Pago
	 */
	private LinearLayout getImagePago(){
		//Contenedor de la imagen
		llContenedorPago = new LinearLayout(context);
		llContenedorPago.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llContenedorPago.setOrientation(LinearLayout.VERTICAL);
		llContenedorPago.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		//Imagen
		ivPago = new ImageView(context);
		ivPago.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ivPago.setImageResource(R.drawable.proceso_linea_pago);
		//Titulo de la imagen
		footerPago = getTvTitulo("Total a pagar: $" + Integer.toString(costoServicio));
		footerPago.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		footerPago.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		footerPago.setTextColor(Color.WHITE);
		footerPago.setPadding(10, 0, 10, 10);
		//Subtime de la imagen
		TextView tvFooterSubPago = getTvTitulo("Realiza el pago para confirmar tu cita");
		tvFooterSubPago.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		tvFooterSubPago.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		tvFooterSubPago.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
		tvFooterSubPago.setPadding(10, 10, 0, 10);
		tvFooterSubPago.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		llContenedorPago.addView(ivPago);
		llContenedorPago.addView(tvFooterSubPago);
		llContenedorPago.addView(footerPago);
		return llContenedorPago;
	}
	
	/**
	 * Imagen de Recoleccion y Footer
	 */
	private LinearLayout getImageRecoleccion(){
		//Contenedor de la imagen y footer
		llContenedorVerif = new LinearLayout(context);
		llContenedorVerif.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llContenedorVerif.setOrientation(LinearLayout.VERTICAL);
		llContenedorVerif.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// Shared image and footer block of the verification stage; hideVerificacion swaps its
		// drawable, the footer and sub-footer texts and the calendar button for each status.
		llContenedorVerif.setPadding(0, 15, 0, 0);
		//Imagen
		iVVerif = new ImageView(context);
		iVVerif.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		iVVerif.setImageResource(R.drawable.proceso_linea_2);
		//Footer
		footerVerif = getTvTitulo("No hay fecha agendada");
		footerVerif.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		footerVerif.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		footerVerif.setTextColor(Color.WHITE);
		footerVerif.setPadding(10, 5, 0, 10);
		
		subFooterVerif = getTvTitulo("Recibirás la visita del operador el día");
		subFooterVerif.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		subFooterVerif.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		subFooterVerif.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
		subFooterVerif.setPadding(10, 10, 0, 10);
		subFooterVerif.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

		// The calendar button starts with no listener; hideVerificacion("1") attaches one only
		// when a cita string is present and hides the button in every other case.
		btnAgendar = new Button(context);
        btnAgendar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		btnAgendar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		btnAgendar.setTypeface(fontRegular);
		btnAgendar.setText("Agregar a Calendario");
		btnAgendar.setTextColor(Color.WHITE);
		btnAgendar.setBackgroundDrawable(getResources().getDrawable(R.drawable.contorno_ovalo));

		llContenedorVerif.addView(iVVerif);
		llContenedorVerif.addView(subFooterVerif);
		llContenedorVerif.addView(footerVerif);
		llContenedorVerif.addView(btnAgendar);
		return llContenedorVerif;
	}


	/**
	 * Estrellas de Calificación
	 */
	private LinearLayout getContenedorEstrellas(){

		// Five stars in a centered row, all off at start; calificacion stays 0 until one is
		// tapped.
		llContenedorVEstrell = new LinearLayout(context);
		llContenedorVEstrell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		llContenedorHEstrell = new LinearLayout(context);
		llContenedorHEstrell.setOrientation(LinearLayout.HORIZONTAL);
		llContenedorHEstrell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llContenedorHEstrell.setGravity(Gravity.CENTER);
		ivEstrella1 = getImagen_Estrella();
		ivEstrella2 = getImagen_Estrella();
		ivEstrella3 = getImagen_Estrella();
		ivEstrella4 = getImagen_Estrella();
		ivEstrella5 = getImagen_Estrella();
		llContenedorHEstrell.addView(ivEstrella1);
		llContenedorHEstrell.addView(ivEstrella2);
		llContenedorHEstrell.addView(ivEstrella3);
		llContenedorHEstrell.addView(ivEstrella4);
		llContenedorHEstrell.addView(ivEstrella5);

		llContenedorVEstrell.addView(llContenedorHEstrell);
		return llContenedorVEstrell;
	}
	
	/**
	 * Caja de comentarios para la evaluacion
	 * @return llContenedorComentarios
	 */
	private LinearLayout getllComentarios(){
		
		llContenedorComentarios = new LinearLayout(context);
		llContenedorComentarios.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llContenedorComentarios.setOrientation(LinearLayout.VERTICAL);
		llContenedorComentarios.setGravity(Gravity.CENTER);
		llContenedorComentarios.setPadding(15, 15, 10, 15);

		llComentarios = new LinearLayout(context);
		llComentarios.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		llComentarios.setBackgroundDrawable(getResources().getDrawable(R.drawable.contorno_ovalo2));
		llComentarios.setPadding(5, 5, 5, 5);
		llComentarios.setMinimumHeight(100);
		
		TableRow trEdittextComents = new TableRow(context);
		trEdittextComents.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The comment text is read when the evaluation is sent and, for cancel statuses, watched
		// by the TextWatcher added in setInit to enable the send button.
		etComentarios = new EditText(context);
		etComentarios.setTypeface(fontRegular);
		etComentarios.setBackgroundDrawable(getResources().getDrawable(R.drawable.contorno_ovalo2));
		etComentarios.setHint("Comentarios");
		etComentarios.setWidth(LayoutParams.MATCH_PARENT);
		etComentarios.setMinHeight(100);
		etComentarios.setTextColor(Color.DKGRAY);
		etComentarios.setImeOptions(EditorInfo.IME_ACTION_DONE);
		etComentarios.setRawInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		trEdittextComents.addView(etComentarios);
		llComentarios.addView(trEdittextComents);
		llContenedorComentarios.addView(llComentarios);

		return llContenedorComentarios;
	}
	
	/**
	 * Footer de la Activity para Ayuda
	 */
	private TextView getFooterDudas(){
		// Tapping this footer starts a phone call through FooterDudasOnClickListener.
		footerDudas = getTvTitulo("¿Dudas? Contactanos");
		footerDudas.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		footerDudas.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		footerDudas.setTextColor(Color.parseColor("#F3C000"));
		footerDudas.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		footerDudas.setOnClickListener(new FooterDudasOnClickListener());
		footerDudas.setPadding(0, 10, 0, 15);
		return footerDudas;
	}
	
	/**
	 * Starts as a close button; the star listener and the comments watcher later swap its listener
	 * to send the evaluation, and hideVerificacion("4") disables it until one of them runs.
	 */
	private Button getBtnContextual(){
		btnContextual = new Button(context);
		btnContextual.setHeight((int) Screen.convertDpToPixel(48, context));
		btnContextual.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_driveme));
		btnContextual.setText("Cerrar");
		btnContextual.setTextColor(Color.WHITE);
		btnContextual.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		btnContextual.setTypeface(fontRegular);
		btnContextual.setFocusable(true);
		btnContextual.setOnClickListener(new BtnContextualOnClickListener());
		return btnContextual;
	}
	
	//*****************************************
    //	METODOS
    //*****************************************
	
	private void setInit(){
		// Maps status to stage visibility: each listed status calls all five hide* methods so the
		// screen is fully defined for it. A status string not listed leaves every row as the
		// builders made it.
		if(status.equals("abierto")){
			hideRequisitos(false);
			hideAtencion(false);
			hidePago(true);
			hideVerificacion("0");
			hideCalificacion("0");
		}
		// Runs for every status, but for each listed status after "abierto" the
		// hideRequisitos(true) call that follows repaints these rows gray, so the yellow done
		// marks only show in "abierto".
		if(direccionesSize > 0){
			ivDireccion.setImageResource(R.drawable.icono_realizado_amarillo);
			tvTituloDireccion.setTextColor(Color.parseColor("#F3C000"));
		}
		if(documentosSize > 0){
			ivDocumentos.setImageResource(R.drawable.icono_realizado_amarillo);
			tvTituloDocumentos.setTextColor(Color.parseColor("#F3C000"));
		}
		if(status.equals("porpagar")){
			hideRequisitos(true);
			hideAtencion(true);
			hidePago(false);
			hideVerificacion("0");
			hideCalificacion("0");
		}
		if(status.equals("agendado")){
			hideRequisitos(true);
			hideAtencion(true);
			hidePago(true);
			hideVerificacion("1");
			hideCalificacion("0");
		}
		if(status.equals("proceso")){
			hideRequisitos(true);
			hideAtencion(true);
			hidePago(true);
			hideVerificacion("2");
			hideCalificacion("0");
		}
		if(status.equals("verificado")){
			hideRequisitos(true);
			hideAtencion(true);
			hidePago(true);
			hideVerificacion("3");
			hideCalificacion("0");
		}
		if(status.equals("cerrado")){
			hideRequisitos(true);
			hideAtencion(true);
			hidePago(true);
			hideVerificacion("4");
			hideCalificacion("1");
		}
		// Cancel statuses get no stars, since hideCalificacion("2") hides them, so the send button
		// can only be enabled through this watcher on the comments text.
		if(status.equals("cancelado") || status.equals("caido") || status.equals("no_contratado")){
			hideRequisitos(true);
			hideAtencion(true);
			hidePago(true);
			hideVerificacion("4");
			hideCalificacion("2");
			etComentarios.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// before is the count of replaced characters. Deleting the only character
					// gives before 1 and an empty result, which disables sending; any pure
					// insertion gives before 0 and enables it. Example: typing "a" enables,
					// deleting it disables, and a paste over two characters has before 2 and
					// changes nothing.
					if(before == 1){
						if(s.length() == 0){
							btnContextual.setText("Por favor captura una evaluación");
							btnContextual.setBackgroundColor(Color.parseColor("#474e4e"));
							btnContextual.setEnabled(false);
						}
					}else if(before == 0){
						btnContextual.setEnabled(true);
						btnContextual.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_driveme));
						btnContextual.setText("Enviar Calificación");
						// The send listener reads calificacion at click time; for cancel statuses
						// it stays 0, so the evaluation is sent as "0" with the comment and
						// noquiso "false".
						btnContextual.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String valCalff = "", valComenta = "";
								valCalff = valCalff.concat(calificacion + "");
								valComenta = valComenta.concat(etComentarios.getText().toString());
								enviarEvaluacion(valCalff,valComenta,"false");
							}
						});
					}
				}
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				public void afterTextChanged(Editable s) {}
			});
		}
	}

	/**
	 * Only for entrada "1" with both flags set: builds the success prompt, whose touch handler
	 * dismisses it on any touch and opens the next prompt. Returning false tells the dialog the
	 * touch was not handled.
	 */
	private void mostrarDialogos(){
		if(entrada.equals("1")){
			if(mostrarDialogoDir && mostrarDialogoDoc){
				dialogoExito = new Dialog(UIDriveMeRequisitos.this){
					@Override
					public boolean dispatchTouchEvent(MotionEvent ev) {
						dismiss();
						mostrarSubDialogos();
						return false;
					}
				};
				LinearLayout llExito = getContenedorRenglon_Espacio();
				llExito.setBackgroundColor(getResources().getColor(R.color.background_vistas));

				LinearLayout llTextos = getContenedorVertical();

				TextView tvTituloExito = getTvTitulo("Éxito");
				tvTituloExito.setTextColor(Color.WHITE);
				tvTituloExito.setPadding(0, 0, 0, 10);
				tvTituloExito.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

				TextView tvMsgExito = getTvTitulo("Recibimos tu solicitud y en breve nos" +
						" pondremos en contacto");
				tvMsgExito.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				tvMsgExito.setTextColor(Color.WHITE);

				ImageView ivSimbolo = new ImageView(context);
				ivSimbolo.setLayoutParams(new LinearLayout.LayoutParams((int)Screen.convertDpToPixel(80, context)
						, (int)Screen.convertDpToPixel(80,context)));
				ivSimbolo.setImageResource(R.drawable.ic_launcher);

				llTextos.addView(tvTituloExito);
				llTextos.addView(tvMsgExito);
				llExito.addView(ivSimbolo);
				llExito.addView(llTextos);
				dialogoExito.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogoExito.setContentView(llExito);
				dialogoExito.show();

			}
		}
	}

	/**
	 * Chains the prompts: with the address flag set it floats the address row 140 dp from the top;
	 * otherwise, with the documents flag set, it floats the documents row 190 dp down, but only if
	 * no prompt was created earlier in this activity.
	 */
	private void mostrarSubDialogos(){
		if(entrada.equals("1")){
			if(mostrarDialogoDir){
				// This reads dialogoExito.isShowing, so dialogoExito must be non-null; both paths
				// that reach this branch, the success prompt's touch and onResume, only do so
				// after mostrarDialogos built it.
				if(!dialogoExito.isShowing()) {
					dialogoExito = new Dialog(UIDriveMeRequisitos.this);
					dialogoExito.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogoExito.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
					// Gravity TOP|LEFT makes the y attribute an offset from the top edge, placing
					// the floating row that many pixels down.
					dialogoExito.getWindow().getAttributes().y = (int) Screen.convertDpToPixel(140, context);
					dialogoExito.setContentView(getRenglonDirreccionDialog());
					dialogoExito.setCanceledOnTouchOutside(true);
					dialogoExito.show();
				}
			}else if(mostrarDialogoDoc && dialogoExito == null){
				dialogoExito = new Dialog(UIDriveMeRequisitos.this);
				dialogoExito.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogoExito.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
				dialogoExito.getWindow().getAttributes().y = (int) Screen.convertDpToPixel(190, context);
				dialogoExito.setContentView(getRenglonDocumentosDialog());
				dialogoExito.setCanceledOnTouchOutside(true);
				dialogoExito.show();
			}
		}
	}

	/**
	 * true hides both the attending row and its image block; false shows them.
	 */
	private void hideAtencion(boolean opt){
		if(opt){
			//Ocultar vista
			llContenedorAtendiendo.setVisibility(View.GONE);
			llContenedorReng_Atendiendo.setVisibility(View.GONE);
		}else{
			llContenedorAtendiendo.setVisibility(View.VISIBLE);
			llContenedorReng_Atendiendo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * true hides the payment row entirely in "abierto", and in later statuses keeps it visible as
	 * a grayed, completed row while hiding the image block; false shows both with the builder's
	 * yellow pending look.
	 */
	private void hidePago(boolean opt){
		if(opt){
			if(status.equals("abierto")){
				llContenedorPago.setVisibility(View.GONE);
				llVPago.setVisibility(View.GONE);
			}else{
				llContenedorPago.setVisibility(View.GONE);
				llVPago.setVisibility(View.VISIBLE);
				ivPendientePago.setImageResource(R.drawable.icono_realizado_gris);
				tvTituloPago.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
			}
		}else{
			llContenedorPago.setVisibility(View.VISIBLE);
			llVPago.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stage codes: "0" hidden, "1" scheduled, "2" in process, "3" verified, "4" closed or
	 * cancelled. opt is compared with ==, which matches because every caller passes a string
	 * literal and identical literals share one interned object.
	 */
	private void hideVerificacion(String opt){
		if(opt == "0"){
			//Ocultar vista
			llVVerificacion.setVisibility(View.GONE);
			llContenedorReng_Img4.setVisibility(View.GONE);
			llContenedorReng_Img5.setVisibility(View.GONE);
			llContenedorReng_Img6.setVisibility(View.GONE);
			llContenedorVerif.setVisibility(View.GONE);
			btnAgendar.setVisibility(View.GONE);
		}else if(opt == "1"){
			//agendado
			llVVerificacion.setVisibility(View.VISIBLE);
			llContenedorReng_Img4.setVisibility(View.VISIBLE);
			llContenedorReng_Img5.setVisibility(View.GONE);
			llContenedorReng_Img6.setVisibility(View.GONE);
			llContenedorVerif.setVisibility(View.VISIBLE);
			btnAgendar.setVisibility(View.GONE);
			// cita is read by fixed positions: year chars 0-3, month 5-6, day 8-9, hour 11-12 and
			// minutes 14-15, so it needs at least 16 characters in that layout; the month is made
			// 0-based for GregorianCalendar.
			if(!cita.equals("")){
				int anoCita = Integer.parseInt(cita.substring(0, 4));
				int mesCita = Integer.parseInt(cita.substring(5, 7)) - 1;
				int diaCita = Integer.parseInt(cita.substring(8, 10));
				int horaCita = Integer.parseInt(cita.substring(11, 13));
				int minutosCita = Integer.parseInt(cita.substring(14, 16));
							
				final GregorianCalendar gcintent = new GregorianCalendar(anoCita, mesCita, diaCita, horaCita, minutosCita);
				// The appointment is shifted back six hours before display and before the calendar
				// event is built. Example: hour 15 and minutes 30 show as 9:30; hour 03 shows as
				// 21 on the previous day, and the day name and day of month follow the shifted
				// date.
				gcintent.add(Calendar.HOUR, -6);
				
				String diaRealCita = diaRealCita(gcintent.get(Calendar.DAY_OF_WEEK));
				// Minutes 0 to 9 get a leading zero, so 5 prints ":05". The shift is whole hours,
				// so the raw minutes equal the shifted ones; hours are not padded, so 9 prints as
				// "9".
				if(minutosCita == 0 || minutosCita ==1 || minutosCita ==2 ||minutosCita ==3 ||minutosCita ==4
						|| minutosCita ==5 || minutosCita ==6 || minutosCita ==7 || minutosCita ==8||minutosCita ==9 ){
					footerVerif.setText(diaRealCita + " " + gcintent.get(Calendar.DAY_OF_MONTH) + " a las " + gcintent.get(Calendar.HOUR_OF_DAY) + ":" + "0" +minutosCita);
				}else{
					footerVerif.setText(diaRealCita + " " + gcintent.get(Calendar.DAY_OF_MONTH) + " a las " + gcintent.get(Calendar.HOUR_OF_DAY) +":"+ gcintent.get(Calendar.MINUTE));
				}
				
				btnAgendar.setVisibility(View.VISIBLE);
				btnAgendar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// allDay is put twice and the later false replaces the earlier true, so
						// the calendar receives a timed one-hour event starting at the shifted
						// time, with an alarm.
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("title", "Verificación con Verifica y Drive Mee");
						intent.putExtra("eventLocation", calle + " " + num_ext + " " + colonia);
						intent.putExtra("description", "Recolección del automóvil para llevarlo a verificación");
						intent.putExtra("availability", Events.AVAILABILITY_FREE );
						intent.putExtra("allDay", true);
						intent.putExtra("beginTime", gcintent.getTimeInMillis());
						intent.putExtra("endTime", gcintent.getTimeInMillis() + 1000 * 60 * 60); // 1 hora de duración
						intent.putExtra("allDay", false);
						intent.putExtra("hasAlarm", true);
						startActivity(intent);
					}
				});
			}
		}else if(opt == "2"){
			//proceso
			llVVerificacion.setVisibility(View.VISIBLE);
			llContenedorReng_Img4.setVisibility(View.VISIBLE);
			llContenedorReng_Img5.setVisibility(View.VISIBLE);
			llContenedorReng_Img6.setVisibility(View.GONE);
			llContenedorVerif.setVisibility(View.VISIBLE);
			ivRecoleccion.setImageResource(R.drawable.icono_realizado_amarillo);
			tvTituloRecoleccion.setTextColor(Color.parseColor("#F3C000"));
			footerVerif.setText("Estamos verificando tu automóvil");
			iVVerif.setImageResource(R.drawable.proceso_linea_3);
			subFooterVerif.setVisibility(View.GONE);
			btnAgendar.setVisibility(View.GONE);
		}else if(opt == "3"){
			//verificado
			llVVerificacion.setVisibility(View.VISIBLE);
			llContenedorReng_Img4.setVisibility(View.VISIBLE);
			llContenedorReng_Img5.setVisibility(View.VISIBLE);
			llContenedorReng_Img6.setVisibility(View.VISIBLE);
			llContenedorVerif.setVisibility(View.VISIBLE);
			ivRecoleccion.setImageResource(R.drawable.icono_realizado_amarillo);
			tvTituloRecoleccion.setTextColor(Color.parseColor("#F3C000"));
			ivVerificando.setImageResource(R.drawable.icono_realizado_amarillo);
			tvTituloVerificando.setTextColor(Color.parseColor("#F3C000"));
			footerVerif.setText("Regresamos el automóvil a tu domicilio");
			iVVerif.setImageResource(R.drawable.proceso_linea_4);
			subFooterVerif.setVisibility(View.GONE);
			btnAgendar.setVisibility(View.GONE);
		}else if(opt == "4"){
			//cerrado
			llVVerificacion.setVisibility(View.VISIBLE);
			llContenedorReng_Img4.setVisibility(View.GONE);
			llContenedorReng_Img5.setVisibility(View.GONE);
			llContenedorReng_Img6.setVisibility(View.GONE);
			llContenedorVerif.setVisibility(View.VISIBLE);
			btnAgendar.setVisibility(View.GONE);

			// In the closed state the header is disabled, so oclPicker no longer toggles the
			// requirement rows, and the send button stays disabled until a star tap or, for cancel
			// statuses, typed text enables it.
			llHSolicitud.setEnabled(false);
			tvTituloVerificacion.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
			ivAbrirSolicitud.setVisibility(View.GONE);
			ivVerificacion.setImageResource(R.drawable.icono_realizado_gris);

			btnContextual.setText("Enviar Calificación");
			btnContextual.setBackgroundColor(Color.parseColor("#474e4e"));
			btnContextual.setEnabled(false);

			subFooterVerif.setPadding(0, 0, 0, 0);
			subFooterVerif.setText("Auto: " + submarcaDP + " Placa: " + placaDP);
			subFooterVerif.setVisibility(View.VISIBLE);

			footerVerif.setText("Tus comentarios nos ayudan a mejorar");
			iVVerif.setVisibility(View.GONE);

			// The scroll is posted so it runs after the pending layout pass, when the rating block
			// has its final height.
			sView.post(new Runnable() {
		        @Override
		        public void run() {
		        	sView.fullScroll(View.FOCUS_DOWN);
				}
			});
		}			
	}
	
	/**
	 * true collapses the requirements: paints the header and three rows as done in gray, shows the
	 * folio and down arrow, hides the three rows and makes the header the picker toggle. false
	 * does nothing, so the rows keep their current state.
	 */
	private void hideRequisitos(boolean opt){
		if(opt){
			llHSolicitud.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_selector_holo_dark));
			llHSolicitud.setOnClickListener(oclPicker);

			ivSolicitud.setImageResource(R.drawable.icono_realizado_gris);
			tvTituloSolicitud.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));

			ivDatPerson.setImageResource(R.drawable.icono_realizado_gris);
			tvTituloDatPerson.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));

			ivDireccion.setImageResource(R.drawable.icono_realizado_gris);
			tvTituloDireccion.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));

			ivDocumentos.setImageResource(R.drawable.icono_realizado_gris);
			tvTituloDocumentos.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));

			ivAbrirSolicitud.setImageResource(R.drawable.ic_detalle_abajo);
			ivAbrirSolicitud.setVisibility(View.VISIBLE);

			tvFolioSolicitud.setVisibility(View.VISIBLE);

			llContenedorReng_Img1.setVisibility(View.GONE);
			llContenedorReng_Img2.setVisibility(View.GONE);
			llContenedorReng_Img3.setVisibility(View.GONE);
		}
	}
	
	/**
	 * "0" hides the whole rating stage, "1" shows stars and comments, "2" shows comments only; opt
	 * follows the same literal comparison rule as hideVerificacion.
	 */
	private void hideCalificacion(String opt){
		if(opt == "0"){
			llContenedorVEstrell.setVisibility(View.GONE);
			llContenedorComentarios.setVisibility(View.GONE);
			llVCalificacion.setVisibility(View.GONE);
		}else if(opt == "1"){
			//habilita la vista
			llContenedorVEstrell.setVisibility(View.VISIBLE);
			llContenedorComentarios.setVisibility(View.VISIBLE);
			llVCalificacion.setVisibility(View.VISIBLE);
		}else if(opt == "2"){
			llContenedorVEstrell.setVisibility(View.GONE);
			llContenedorComentarios.setVisibility(View.VISIBLE);
			llVCalificacion.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs on the AsyncTask worker thread and sets adeudos, seguro and tarjeta for the vehicle
	 * whose placa equals placaDP. With zero or several matches the flags keep their previous
	 * values, initially "true", "false" and "false". A SQLException is printed and the helper is
	 * still released.
	 */
	private void getInfoBD(){
		RuntimeExceptionDao<Auto, Integer> AutoDao;
		List<Auto> AutoList;
		DatabaseHelper dataBaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
		AutoDao = dataBaseHelper.getAutoRuntimeDao();
		// CONSULTA PARA BUSCAR EL VEHICULO ASOCIADO
		QueryBuilder<Auto, Integer> queryBuilder = AutoDao.queryBuilder();
		try {
			queryBuilder.where().eq("placa", placaDP);
			AutoList = AutoDao.query(queryBuilder.prepare());
			if(AutoList.size() == 1){
				// Any stored record in getInfracciones or getTenencias sets adeudos to "true";
				// both empty sets it to "false".
				if(AutoList.get(0).getInfracciones().size() > 0 || AutoList.get(0).getTenencias().size() > 0){
					adeudos = "true";
				}else{
					adeudos = "false";
				}
				// gc0 is today at midnight, so the differences below count whole days.
				GregorianCalendar gcFechaActual = new GregorianCalendar();
				GregorianCalendar gc0 = new GregorianCalendar(gcFechaActual.get(Calendar.YEAR), gcFechaActual.get(Calendar.MONTH), gcFechaActual.get(Calendar.DAY_OF_MONTH));
				Date Fecha0 = new Date(gc0.getTimeInMillis());
				if(AutoList.get(0).getSeguro() != null){
					String vigencia = AutoList.get(0).getSeguro().getVigencia();
					// The vigencia text is read by position. Day is chars 0-1, month chars 3-4 and
					// year from char 6 to the end. The calendar's month is 0-based.
					GregorianCalendar gc1 = new GregorianCalendar(Integer.parseInt(vigencia.substring(6)), Integer.parseInt(vigencia.substring(3, 5)) - 1, Integer.parseInt(vigencia.substring(0, 2)), 0 , 0 , 0);
					Date Fecha1 = new Date(gc1.getTimeInMillis());
					// Whole-day difference, today minus expiry, truncated toward zero by the long
					// division. Example: expiry three days ahead gives -3, which is below -1, so
					// seguro is "true"; expiry tomorrow gives -1 and today gives 0, both "false".
					long diferencia1 = (Fecha0.getTime() - Fecha1.getTime())/(86400000L);
					double DiasDif1 = Math.floor(diferencia1);
					if (DiasDif1 < -1) {
						seguro = "true";
					}else{
						seguro = "false";
					}
				}else{
					seguro = "false";
				}
				// A permanent card is valid; with no card date stored the flag falls back to "false".
				if(AutoList.get(0).getPermanente()){
					tarjeta = "true";
				}else if(AutoList.get(0).getVigencia_tarjeta() != null){
					GregorianCalendar gc1 = new GregorianCalendar();
					gc1.setTime(AutoList.get(0).getVigencia_tarjeta());
					Date Fecha1 = new Date(gc1.getTimeInMillis());
					// Same rule for the card date: it counts as valid only when it ends at least
					// two days after today.
					long diferencia1 = (Fecha0.getTime() - Fecha1.getTime())/(86400000L);
					double DiasDif1 = Math.floor(diferencia1);
					if (DiasDif1 < -1) {
						tarjeta = "true";
					}else{
						tarjeta = "false";
					}
				}else{
					tarjeta = "false";
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// releaseHelper balances the getHelper call at the top of the method.
		OpenHelperManager.releaseHelper();
	}
	
	/**
	 * Reads the local vehicle record and posts the document flags for solicitudToken in the
	 * background, with the first and third flags passed as "true". On HTTP 200 it marks documents
	 * present and repaints only while ivAbrirSolicitud is not visible, which is the "abierto"
	 * layout.
	 */
	private void enviarDocumentos(){
		final ServerDriveMe serverDriveMe = new ServerDriveMe(context);
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				//Obtener Info de BD
				getInfoBD();
				return serverDriveMe.enviarDocumentos(solicitudToken, "true", adeudos, "true", tarjeta, seguro);
			}

			@Override
			protected void onPostExecute(Integer result){
				try{
					if (result == 200){
						if(documentosSize == 0){
							documentosSize = 1;
						}
						if(ivAbrirSolicitud.getVisibility() != View.VISIBLE){
							setInit();
						}
					}
				}catch (NullPointerException ex){
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Fetches the requests for vehicle id mServerID. On 200 with exactly one request it copies
	 * every field, including the token, and repaints; a 200 with zero or several requests only
	 * dismisses the wait dialog. Result 0 offers a reload and other codes show a toast.
	 */
	private void obtenerSolicitudes(){
		final ServerDriveMe serverDriveMe = new ServerDriveMe(context);
	    // Only one wait dialog shows at a time: concurrent calls reuse it, and the first one to
	    // finish dismisses it.
	    if(!dialogoActualizar.isShowing()) {
	    	dialogoActualizar = new Dialog(UIDriveMeRequisitos.this);
	    	dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialogoActualizar.setContentView(R.layout.dialogo_espera);
	    	dialogoActualizar.show();
	    }
		// En hilo secundario
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				return serverDriveMe.getSolicitudes(mServerID);
				}

			@Override
			protected void onPostExecute(Integer result){
				try{
					if (result == 200){
						dialogoActualizar.dismiss();
						if(serverDriveMe.getDatosSolicitudes().size() == 1){
							nombreDP = serverDriveMe.getDatosSolicitudes().get(0).nombre;
							correoDP = serverDriveMe.getDatosSolicitudes().get(0).email;
							telefonoDP = serverDriveMe.getDatosSolicitudes().get(0).telefono;
							placaDP = serverDriveMe.getDatosSolicitudes().get(0).placa;
							marcaDP = serverDriveMe.getDatosSolicitudes().get(0).marca;
							submarcaDP = serverDriveMe.getDatosSolicitudes().get(0).submarca;
							modeloDP = serverDriveMe.getDatosSolicitudes().get(0).modelo;
							ultimo_hologramaDP = serverDriveMe.getDatosSolicitudes().get(0).ultimo_holograma;
							if(serverDriveMe.getDatosSolicitudes().get(0).cupon == null){
								cuponDP = "";
							}else{
								cuponDP = serverDriveMe.getDatosSolicitudes().get(0).cupon;
							}
							solicitudToken = serverDriveMe.getDatosSolicitudes().get(0).solicitudToken;
							direccionesSize = serverDriveMe.getDatosSolicitudes().get(0).direcciones.size();
							// documentosSize is a presence flag: 1 when the server sent any
							// documentos object, 0 when it is null.
							if(serverDriveMe.getDatosSolicitudes().get(0).documentos == null){
								documentosSize = 0;
							}else{
								documentosSize = 1;
							}

							// With no folio the label keeps its previous text; only a non-null
							// folio updates it.
							if(serverDriveMe.getDatosSolicitudes().get(0).folio == null){
								folio = "";
							}else{
								folio = serverDriveMe.getDatosSolicitudes().get(0).folio;
								tvFolioSolicitud.setText("Folio: " + folio);
							}

							costoServicio = serverDriveMe.getDatosSolicitudes().get(0).costo;
							fechaRecibo = serverDriveMe.getDatosSolicitudes().get(0).recibo_timestamp;
							reciboStatus = serverDriveMe.getDatosSolicitudes().get(0).recibo_status;
							footerPago.setText("Total a pagar: $" + Integer.toString(costoServicio));

							if(serverDriveMe.getDatosSolicitudes().get(0).cita == null){
								cita = "";
							}else{
								cita = serverDriveMe.getDatosSolicitudes().get(0).cita;
							}
							if(serverDriveMe.getDatosSolicitudes().get(0).status == null){
								status = "abierto";
							}else{
								status = serverDriveMe.getDatosSolicitudes().get(0).status;
							}


							// Address slots: 0 clears both, 1 fills the first and clears the
							// second, 2 fills both in order, and 3 fills them from entries 1 and
							// 2, skipping entry 0. Any other count leaves the previous address
							// fields in place.
							if(serverDriveMe.getDatosSolicitudes().get(0).direcciones.size() == 0){
								calle = "";
								num_ext = "";
								num_int = "";
								colonia = "";
								delegacion = "";
								estado = "";
								cod_postal = "";
								referencias = "";
								latitud = "";
								longitud = "";
								calle2 = "";
								num_ext2 = "";
								num_int2 = "";
								colonia2 = "";
								delegacion2 = "";
								estado2 = "";
								cod_postal2 = "";
								referencias2 = "";
								latitud2 = "";
								longitud2 = "";
							}else if(serverDriveMe.getDatosSolicitudes().get(0).direcciones.size()== 1){
								calle = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).calle;
								num_ext = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).numero_exterior;
								num_int = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).numero_interior;
								colonia = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).colonia;
								delegacion = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).municipio;
								estado = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).estado;
								cod_postal = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).codigo_postal;
								referencias = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).referencias;
								latitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).latitud;
								longitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).longitud;
								calle2 = "";
								num_ext2 = "";
								num_int2 = "";
								colonia2 = "";
								delegacion2 = "";
								estado2 = "";
								cod_postal2 = "";
								referencias2 = "";
								latitud2 = "";
								longitud2 = "";
							}else if(serverDriveMe.getDatosSolicitudes().get(0).direcciones.size()== 2){
								calle = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).calle;
								num_ext = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).numero_exterior;
								num_int = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).numero_interior;
								colonia = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).colonia;
								delegacion = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).municipio;
								estado = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).estado;
								cod_postal = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).codigo_postal;
								referencias = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).referencias;
								latitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).latitud;
								longitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).longitud;
								calle2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).calle;
								num_ext2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).numero_exterior;
								num_int2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).numero_interior;
								colonia2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).colonia;
								delegacion2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).municipio;
								estado2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).estado;
								cod_postal2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).codigo_postal;
								referencias2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).referencias;
								latitud2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).latitud;
								longitud2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).longitud;
							}else if(serverDriveMe.getDatosSolicitudes().get(0).direcciones.size()== 3){
								calle = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).calle;
								num_ext = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).numero_exterior;
								num_int = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).numero_interior;
								colonia = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).colonia;
								delegacion = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).municipio;
								estado = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).estado;
								cod_postal = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).codigo_postal;
								referencias = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).referencias;
								latitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).latitud;
								longitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).longitud;
								calle2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).calle;
								num_ext2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).numero_exterior;
								num_int2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).numero_interior;
								colonia2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).colonia;
								delegacion2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).municipio;
								estado2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).estado;
								cod_postal2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).codigo_postal;
								referencias2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).referencias;
								latitud2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).latitud;
								longitud2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).longitud;
							}

							// Repaint runs after every field is set, since setInit reads status,
							// sizes and cita, and setActionBar reads status.
							setInit();
							setActionBar();
							}
					}else if(result == 0){
						dialogoActualizar.dismiss();
						dialogoRecarga();
					}else{
						dialogoActualizar.dismiss();
						Toast.makeText(context, "Falló la conexión con el servidor, reintente", Toast.LENGTH_LONG).show();
					}
				}catch (NullPointerException ex){
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Same flow as obtenerSolicitudes but keyed by solicitudToken, and it takes mServerID from the
	 * response's vehiculo field instead of reading the token back. It is the refresh run on every
	 * onResume and on broadcasts under entrada "4".
	 */
	private void obtenerSolicitudEspecifica(){
		final ServerDriveMe serverDriveMe = new ServerDriveMe(context);

	    if(!dialogoActualizar.isShowing()) {
	    	dialogoActualizar = new Dialog(UIDriveMeRequisitos.this);
	    	dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	dialogoActualizar.setContentView(R.layout.dialogo_espera);
	    	dialogoActualizar.show();
	    }

		// En hilo secundario
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				return serverDriveMe.getSolicitudEspecificia(solicitudToken);
				}

			@Override
			protected void onPostExecute(Integer result){
				try{
					if (result == 200){
						dialogoActualizar.dismiss();
						if(serverDriveMe.getDatosSolicitudes().size() == 1){
							nombreDP = serverDriveMe.getDatosSolicitudes().get(0).nombre;
							correoDP = serverDriveMe.getDatosSolicitudes().get(0).email;
							telefonoDP = serverDriveMe.getDatosSolicitudes().get(0).telefono;
							placaDP = serverDriveMe.getDatosSolicitudes().get(0).placa;
							marcaDP = serverDriveMe.getDatosSolicitudes().get(0).marca;
							submarcaDP = serverDriveMe.getDatosSolicitudes().get(0).submarca;
							modeloDP = serverDriveMe.getDatosSolicitudes().get(0).modelo;
							ultimo_hologramaDP = serverDriveMe.getDatosSolicitudes().get(0).ultimo_holograma;
							if(serverDriveMe.getDatosSolicitudes().get(0).cupon == null){
								cuponDP = "";
							}else{
								cuponDP = serverDriveMe.getDatosSolicitudes().get(0).cupon;
							}
							// mServerID is updated so a later fetch by vehicle id, or the address
							// screen, uses the value the server returned.
							mServerID = serverDriveMe.getDatosSolicitudes().get(0).vehiculo;
							direccionesSize = serverDriveMe.getDatosSolicitudes().get(0).direcciones.size();
							if(serverDriveMe.getDatosSolicitudes().get(0).documentos == null){
								documentosSize = 0;
							}else{
								documentosSize = 1;
							}

							if(serverDriveMe.getDatosSolicitudes().get(0).folio == null){
								folio = "";
							}else{
								folio = serverDriveMe.getDatosSolicitudes().get(0).folio;
								tvFolioSolicitud.setText("Folio: " + folio);
							}

							costoServicio = serverDriveMe.getDatosSolicitudes().get(0).costo;
							fechaRecibo = serverDriveMe.getDatosSolicitudes().get(0).recibo_timestamp;
							reciboStatus = serverDriveMe.getDatosSolicitudes().get(0).recibo_status;
							footerPago.setText("Total a pagar: $" + Integer.toString(costoServicio));

							if(serverDriveMe.getDatosSolicitudes().get(0).cita == null){
								cita = "";
							}else{
								cita = serverDriveMe.getDatosSolicitudes().get(0).cita;
							}
							if(serverDriveMe.getDatosSolicitudes().get(0).status == null){
								status = "abierto";
							}else{
								status = serverDriveMe.getDatosSolicitudes().get(0).status;
							}

							// Same slot mapping as in obtenerSolicitudes, so with three addresses
							// entries 1 and 2 are used.
							if(serverDriveMe.getDatosSolicitudes().get(0).direcciones.size() == 0){
								calle = "";
								num_ext = "";
								num_int = "";
								colonia = "";
								delegacion = "";
								estado = "";
								cod_postal = "";
								referencias = "";
								latitud = "";
								longitud = "";
								calle2 = "";
								num_ext2 = "";
								num_int2 = "";
								colonia2 = "";
								delegacion2 = "";
								estado2 = "";
								cod_postal2 = "";
								referencias2 = "";
								latitud2 = "";
								longitud2 = "";
							}else if(serverDriveMe.getDatosSolicitudes().get(0).direcciones.size()== 1){
								calle = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).calle;
								num_ext = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).numero_exterior;
								num_int = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).numero_interior;
								colonia = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).colonia;
								delegacion = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).municipio;
								estado = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).estado;
								cod_postal = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).codigo_postal;
								referencias = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).referencias;
								latitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).latitud;
								longitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).longitud;
								calle2 = "";
								num_ext2 = "";
								num_int2 = "";
								colonia2 = "";
								delegacion2 = "";
								estado2 = "";
								cod_postal2 = "";
								referencias2 = "";
								latitud2 = "";
								longitud2 = "";
							}else if(serverDriveMe.getDatosSolicitudes().get(0).direcciones.size()== 2){
								calle = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).calle;
								num_ext = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).numero_exterior;
								num_int = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).numero_interior;
								colonia = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).colonia;
								delegacion = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).municipio;
								estado = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).estado;
								cod_postal = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).codigo_postal;
								referencias = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).referencias;
								latitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).latitud;
								longitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(0).longitud;
								calle2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).calle;
								num_ext2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).numero_exterior;
								num_int2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).numero_interior;
								colonia2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).colonia;
								delegacion2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).municipio;
								estado2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).estado;
								cod_postal2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).codigo_postal;
								referencias2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).referencias;
								latitud2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).latitud;
								longitud2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).longitud;
							}else if(serverDriveMe.getDatosSolicitudes().get(0).direcciones.size()== 3){
								calle = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).calle;
								num_ext = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).numero_exterior;
								num_int = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).numero_interior;
								colonia = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).colonia;
								delegacion = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).municipio;
								estado = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).estado;
								cod_postal = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).codigo_postal;
								referencias = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).referencias;
								latitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).latitud;
								longitud = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(1).longitud;
								calle2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).calle;
								num_ext2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).numero_exterior;
								num_int2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).numero_interior;
								colonia2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).colonia;
								delegacion2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).municipio;
								estado2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).estado;
								cod_postal2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).codigo_postal;
								referencias2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).referencias;
								latitud2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).latitud;
								longitud2 = serverDriveMe.getDatosSolicitudes().get(0).direcciones.get(2).longitud;
							}

							setInit();
							setActionBar();
							}
					}else if(result == 0){
						dialogoActualizar.dismiss();
						dialogoRecarga();
					}else{
						dialogoActualizar.dismiss();
						Toast.makeText(context, "Falló la conexión con el servidor, reintente", Toast.LENGTH_LONG).show();
					}
				}catch (NullPointerException ex){
				}
			}
		};
		task.execute();
	}

	/**
	 * Posts the rating, comment and noquiso flag for solicitudToken; both callers pass "false" for
	 * noquiso. On 200 it logs two analytics events and closes the screen, starting UIAutos when
	 * the task would otherwise be empty.
	 */
	private void enviarEvaluacion(final String califica, final String comenta, final String noquiso){
		// DIALOGO EN ESPERA DE RESPUESTA
		if(!dialogoActualizar.isShowing()) {
			dialogoActualizar = new Dialog(UIDriveMeRequisitos.this);
			dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogoActualizar.setContentView(R.layout.dialogo_espera);
			dialogoActualizar.show();
		}

		final ServerDriveMe serverDriveMe = new ServerDriveMe(context);
		// En hilo secundario
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params)
			{
				return serverDriveMe.enviarEvaluacion(solicitudToken, califica, comenta, noquiso);
			}

			@Override
			protected void onPostExecute(Integer result){
				try{
					if (result == 200){
						Map<String,String> paramsEv = new HashMap<String,String>();
						paramsEv.put("status", "evaluo");
						FlurryAgent.logEvent("Valet", paramsEv);

						Map<String,String> paramsEvaluacion = new HashMap<String,String>();
						paramsEvaluacion.put("calificacion", califica);
						paramsEvaluacion.put("quiso_evaluar", "true");
						// Only whether a non-blank comment exists is logged, never its text.
						if(comenta.trim().length() == 0){
							paramsEvaluacion.put("comentarios", "false");
						}else{
							paramsEvaluacion.put("comentarios", "true");
						}
						FlurryAgent.logEvent("Valet-Evaluacion", paramsEvaluacion);

						dialogoActualizar.dismiss();
						finish();
						if (isTaskRoot()) {
							//Si no hay tareas lanza la principal
							Intent intent = new Intent(context, UIAutos.class);
							startActivity(intent);
						}
					}else if(result == 0){
						dialogoActualizar.dismiss();
						Toast.makeText(context, "Habilita tu conexión a Internet", Toast.LENGTH_LONG).show();
					}else{
						dialogoActualizar.dismiss();
						Toast.makeText(context, "Falló la conexión con el servidor, reintente", Toast.LENGTH_LONG).show();
					}
				}catch (NullPointerException ex){
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Yes retries the fetch matching entrada, "3" by vehicle and "4" by token, and does nothing
	 * for other entries; Exit closes the screen with the same task check as back.
	 */
	private void dialogoRecarga()
	{
		AlertDialog.Builder dialogo = new AlertDialog.Builder(UIDriveMeRequisitos.this);
		dialogo.setTitle("No se cargaron los datos del servidor, debido a la conexión de Internet");
		dialogo.setMessage("¿Deseas recargar los datos?").setPositiveButton("Si", new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog, int id)
			{
				if(entrada.equals("3")){
					obtenerSolicitudes();
				}else if(entrada.equals("4")){
					obtenerSolicitudEspecifica();
				}
			}

				}).setNegativeButton("Salir", new DialogInterface.OnClickListener()
				{
			public void onClick(DialogInterface dialog, int id)
			{
				finish();
				if (isTaskRoot()) {
				    //Si no hay tareas lanza la principal
				    Intent intent = new Intent(context, UIAutos.class);
				    startActivity(intent);
				} else {
					overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
				}
			}

				});
		dialogo.create();
		dialogo.show();
	}
	
	/**
	 * Expands the three requirement rows under the header. One Animation object is started on all
	 * three rows, but its transformation resizes only row 3, from 0 up to heightPicker. Example:
	 * with heightPicker at 144 px, halfway through the 200 ms duration row 3 is 72 px tall.
	 */
	private void openPicker(){

		Animation.AnimationListener openListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
				//Medir altura y mostrar renglones
				if(heightPicker == 0){
					// heightPicker is taken from row 1's measured height on the first start where
					// it is non-zero, then reused as row 3's target height.
					heightPicker = llContenedorReng_Img1.getMeasuredHeight();
				}

				// Row 1 is made visible just before the animation starts, and rows 2 and 3 when it
				// starts.
				llContenedorReng_Img2.setVisibility(View.VISIBLE);
				llContenedorReng_Img3.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				//flecha
				ivAbrirSolicitud.setImageResource(R.drawable.ic_detalle_arriba);
			}
		};

		Animation heightAnime = new Animation() {
			@Override
			protected void applyTransformation(float time, Transformation t) {
				llContenedorReng_Img3.getLayoutParams().height = (int)(heightPicker * time);
				llContenedorReng_Img3.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		heightAnime.setDuration(ANIMATION_DURATION);
		heightAnime.setAnimationListener(openListener);
		llContenedorReng_Img1.setVisibility(View.VISIBLE);
		llContenedorReng_Img1.startAnimation(heightAnime);
		llContenedorReng_Img2.startAnimation(heightAnime);
		llContenedorReng_Img3.startAnimation(heightAnime);
	}
	
	/**
	 * Reverses the expansion: row 3 shrinks from heightPicker to 0, so 144 px gives 108 px a
	 * quarter of the way through; at the end the arrow points down and all three rows are set
	 * GONE. Row 3's layout height is left at 0, and openPicker grows it from there.
	 */
	private void closePicker(){
		Animation.AnimationListener closeListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				//flecha
				ivAbrirSolicitud.setImageResource(R.drawable.ic_detalle_abajo);
				// oclPicker reads row 1's visibility, so the rows must be GONE here for the next
				// tap to open them.
				llContenedorReng_Img1.setVisibility(View.GONE);
				llContenedorReng_Img2.setVisibility(View.GONE);
				llContenedorReng_Img3.setVisibility(View.GONE);
			}
		};

		Animation heightAnime = new Animation() {
			@Override
			protected void applyTransformation(float time, Transformation t) {
				llContenedorReng_Img3.getLayoutParams().height = heightPicker - (int)(heightPicker * time);
				llContenedorReng_Img3.requestLayout();
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};

		heightAnime.setDuration(ANIMATION_DURATION);
		heightAnime.setAnimationListener(closeListener);
		llContenedorReng_Img1.startAnimation(heightAnime);
		llContenedorReng_Img2.startAnimation(heightAnime);
		llContenedorReng_Img3.startAnimation(heightAnime);
	}

	//*****************************************
	//	LISTENERS
	//*****************************************
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		  // Push-driven refresh: entrada2 may switch entrada, and clave2 carries an id. Under "3"
		  // it refetches by vehicle only when an id came; under "4" it stores a non-empty id as
		  // the token and refetches either way; other entries ignore the broadcast.
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  if(intent.hasExtra("entrada2")){
					entrada = intent.getStringExtra("entrada2");
				}
				String claveGCM = "";
				if(intent.hasExtra("clave2")){
					claveGCM = intent.getStringExtra("clave2");
				}
				
				if(entrada.equals("3")){
					if(!claveGCM.equals("")){
						mServerID = claveGCM;
						obtenerSolicitudes();
					}
				}else if(entrada.equals("4")){
					if(!claveGCM.equals("")){
						solicitudToken = claveGCM;
					}
					obtenerSolicitudEspecifica();
				}
		  }
	};
	
	//*******************************
	// LISTENERS
	//*******************************
	private OnClickListener oclDatPerson = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens personal data with an empty placaAuto and the current request data; this
			// screen stays open underneath.
			Intent ii = new Intent(v.getContext(),UIDriveMeDatosPersonales.class);
			ii.putExtra("placaAuto", "");
			ii.putExtra("nombreDP", nombreDP);
			ii.putExtra("correoDP", correoDP);
			ii.putExtra("telefonoDP", telefonoDP);
			ii.putExtra("placaDP",placaDP);
			ii.putExtra("marcaDP", marcaDP);
			ii.putExtra("submarcaDP", submarcaDP);
			ii.putExtra("modeloDP", modeloDP);
			ii.putExtra("ultimo_hologramaDP", ultimo_hologramaDP);
			ii.putExtra("cuponDP", cuponDP);
			ii.putExtra("solicitudToken", solicitudToken);
			startActivity(ii);
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
		}
	};

	/**
	 * Only "porpagar" opens the card screen as unpaid; every other status opens it as paid with
	 * the stored receipt date and status.
	 */
	private OnClickListener oclRenglonPago = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Intent ii = new Intent(v.getContext(),UIDriveMeeTarjeta.class);
			ii.putExtra("costo", costoServicio);
			ii.putExtra("solicitudToken", solicitudToken);
			if(status.equals("porpagar")){
				ii.putExtra("pagado", false);
			}else{
				ii.putExtra("pagado", true);
				ii.putExtra("fechaRecibo", fechaRecibo);
				ii.putExtra("reciboStatus", reciboStatus);
			}

			startActivity(ii);
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
		}
	};
	
	private OnClickListener oclDocumentos = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// enviarDocumentos starts before the documents screen opens, and clearing
			// mostrarDialogoDoc keeps onResume from offering the documents prompt again.
			if(dialogoExito != null && dialogoExito.isShowing()){
				dialogoExito.dismiss();
			}
			enviarDocumentos();
			mostrarDialogoDoc = false;
			Intent ii = new Intent(v.getContext(),UIDriveMeDocumentos.class);
			startActivity(ii);
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
		}
	};
	private OnClickListener oclDomicilio = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Dismissing first keeps a floating prompt from remaining over this screen after the
			// user returns.
			if(dialogoExito != null && dialogoExito.isShowing()){
				dialogoExito.dismiss();
			}
			
			Intent ii = new Intent(v.getContext(),UIDriveMeDomicilio.class);
			ii.putExtra("entrada", entrada);
			ii.putExtra("nombreDP", nombreDP);
			ii.putExtra("correoDP", correoDP);
			ii.putExtra("telefonoDP", telefonoDP);
			ii.putExtra("placaDP",placaDP);
			ii.putExtra("marcaDP", marcaDP);
			ii.putExtra("submarcaDP", submarcaDP);
			ii.putExtra("modeloDP", modeloDP);
			ii.putExtra("ultimo_hologramaDP", ultimo_hologramaDP);
			ii.putExtra("solicitudToken", solicitudToken);
			ii.putExtra("direccionesSize", direccionesSize);
			ii.putExtra("documentosSize", documentosSize);
			ii.putExtra("mServerID", mServerID);
			// A visible expand arrow means the request is past "abierto", so the address screen is
			// told to lock editing.
			if(ivAbrirSolicitud.getVisibility() == View.VISIBLE){
				ii.putExtra("bloquearDom", "1");
			}
			
			// A stored street means an address already exists, so the map is flagged as shown.
			if(!calle.equals("")){
				ii.putExtra("didShowMapa", true);
			}
			
			ii.putExtra("calle", calle);
			ii.putExtra("num_ext", num_ext);
			ii.putExtra("num_int", num_int);
			ii.putExtra("colonia", colonia);
			ii.putExtra("delegacion", delegacion);
			ii.putExtra("estado", estado);
			ii.putExtra("cod_postal", cod_postal);
			ii.putExtra("referencias", referencias);
			ii.putExtra("latitud", latitud);
			ii.putExtra("longitud", longitud);
			ii.putExtra("calle2", calle2);
			ii.putExtra("num_ext2", num_ext2);
			ii.putExtra("num_int2", num_int2);
			ii.putExtra("colonia2", colonia2);
			ii.putExtra("delegacion2", delegacion2);
			ii.putExtra("estado2", estado2);
			ii.putExtra("cod_postal2", cod_postal2);
			ii.putExtra("referencias2", referencias2);
			ii.putExtra("latitud2", latitud2);
			ii.putExtra("longitud2", longitud2);
			startActivity(ii);
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
			// In "abierto" the arrow is GONE and this screen finishes, so the address screen
			// replaces it; in later statuses it stays below.
			if(ivAbrirSolicitud.getVisibility() == View.GONE){
				finish();
			}
		}
	};
	
	private OnClickListener oclPicker = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Row 1's visibility is the open state: visible collapses, anything else expands.
			if(llContenedorReng_Img1.getVisibility() == View.VISIBLE){
				closePicker();				
			}else{
				openPicker();				
			}
		}
	};
	
	private OnClickListener oclEstrellas = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each tap enables the send button and binds it to send the evaluation with the
			// calificacion and comment text current at click time.
			btnContextual.setEnabled(true);
			btnContextual.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_driveme));
			btnContextual.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String valCalff = "", valComenta = "";
					valCalff = valCalff.concat(calificacion + "");
					valComenta = valComenta.concat(etComentarios.getText().toString());
					enviarEvaluacion(valCalff,valComenta,"false");
				}
			});
			// Stars light from the first up to the tapped one. Example: tapping ivEstrella3 turns
			// stars 1 to 3 on and 4 to 5 off, and sets calificacion to 3.
			if(v.equals(ivEstrella1)){
				ivEstrella1.setImageResource(R.drawable.estrella_on);
				ivEstrella2.setImageResource(R.drawable.estrella_off);
				ivEstrella3.setImageResource(R.drawable.estrella_off);
				ivEstrella4.setImageResource(R.drawable.estrella_off);
				ivEstrella5.setImageResource(R.drawable.estrella_off);
				calificacion = 1;
			}else if(v.equals(ivEstrella2)){
				ivEstrella1.setImageResource(R.drawable.estrella_on);
				ivEstrella2.setImageResource(R.drawable.estrella_on);
				ivEstrella3.setImageResource(R.drawable.estrella_off);
				ivEstrella4.setImageResource(R.drawable.estrella_off);
				ivEstrella5.setImageResource(R.drawable.estrella_off);
				calificacion = 2;
			}else if(v.equals(ivEstrella3)){
				ivEstrella1.setImageResource(R.drawable.estrella_on);
				ivEstrella2.setImageResource(R.drawable.estrella_on);
				ivEstrella3.setImageResource(R.drawable.estrella_on);
				ivEstrella4.setImageResource(R.drawable.estrella_off);
				ivEstrella5.setImageResource(R.drawable.estrella_off);
				calificacion = 3;
			}else if(v.equals(ivEstrella4)){
				ivEstrella1.setImageResource(R.drawable.estrella_on);
				ivEstrella2.setImageResource(R.drawable.estrella_on);
				ivEstrella3.setImageResource(R.drawable.estrella_on);
				ivEstrella4.setImageResource(R.drawable.estrella_on);
				ivEstrella5.setImageResource(R.drawable.estrella_off);
				calificacion = 4;
			}else if(v.equals(ivEstrella5)){
				ivEstrella1.setImageResource(R.drawable.estrella_on);
				ivEstrella2.setImageResource(R.drawable.estrella_on);
				ivEstrella3.setImageResource(R.drawable.estrella_on);
				ivEstrella4.setImageResource(R.drawable.estrella_on);
				ivEstrella5.setImageResource(R.drawable.estrella_on);
				calificacion = 5;
			}
		}
	};

	private class FooterDudasOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v){
			// The URI prefix comes from a string resource and is joined with a fixed number;
			// ACTION_CALL dials directly, which the platform allows only when the app holds the
			// call permission.
			Resources mResources = v.getContext().getResources();
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(mResources.getString(R.string.parametroAbreviadoTelefono)+"5500000000"));
			startActivity(callIntent);
		}
	}
	
	private class BtnContextualOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Default action of the bottom button: close with the same exit animation logic as
			// back and home.
			finish();
			if (entrada.equals("2")) {
				overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
			} else if (entrada.equals("3") || entrada.equals("4")) {
				if (isTaskRoot()) {
					// Si no hay tareas lanza la principal
					Intent intent = new Intent(context, UIAutos.class);
					startActivity(intent);
				} else {
					overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
				}
			} else {
				overridePendingTransition(0, R.anim.slide_out_right);
			}
		}
	}
	
	private String diaRealCita(int diaCita){
		// Maps Calendar day constants to Spanish names. There is no FRIDAY case, so Friday gets
		// the default "Viernes", as would any value outside the listed cases.
		String diaRealCita = "Viernes";
		switch (diaCita) {
		case Calendar.SUNDAY:
			diaRealCita = "Domingo";
		    break;
		case Calendar.MONDAY:
			diaRealCita = "Lunes";
		    break;
		case Calendar.TUESDAY:
			diaRealCita = "Martes";
		    break;
		case Calendar.WEDNESDAY:
			diaRealCita = "Miercoles";
		    break;
		case Calendar.THURSDAY:
			diaRealCita = "Jueves";
		    break;
		case Calendar.SATURDAY:
			diaRealCita = "Sabado";
		    break;
		}
		return diaRealCita;
	}
}
