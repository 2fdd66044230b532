/*
 * Shows the user's open requests as a list built entirely in code, fetched through ServerDriveMe
 * on a background AsyncTask while a wait dialog covers the screen. onCreate builds the root, a
 * header strip and a button row but adds only the root to the screen; obtenerSolicitudes later
 * inserts one row per request, then the button row and the header, all by index. Tapping a row
 * sends every field of that request as extras to UIDriveMeRequisitos. An empty list or a result of
 * 0 sends the user to UIDriveMeInicial and closes this screen, and any other result closes it
 * after a toast. The dialogoActualizar field is shared by onCreate, obtenerSolicitudes, its
 * onPostExecute and onDestroy.
 */
package evmetix.verifica.UI;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.ServerDriveMe;

/**
 * No XML layout is used for the list; every view is built in code, and llFrame is the content view
 * set in onCreate.
 */
public class UILista_Solicitudes extends AppCompatActivity {
    //--------------------------------------i n j e c c i o n    d e    UI----------------------------------------------------
    private Context context;
    /**
     * Wait dialog shown during the fetch. obtenerSolicitudes replaces it with a new instance
     * whenever the current one is not showing, so this field may point to a different Dialog than
     * the one created in onCreate.
     */
    private Dialog dialogoActualizar;
    /**
     * Vertical root of the screen. It starts empty and is filled only in onPostExecute, where
     * children are inserted at explicit indexes rather than appended.
     */
    private LinearLayout llFrame;
    /**
     * Black strip holding the "Solicitudes Abiertas" label. It is placed at index 0 only after the
     * rows are added, which puts it above them.
     */
    private LinearLayout renglonSolicitudes;
    private TextView textView;
    /**
     * Holds the new-request button. It joins llFrame only when the server returns a non-empty
     * list, so the button never appears on its own.
     */
    LinearLayout renglonButton;
    private Button btnNuevaSolicitud;
    /**
     * Loaded once in onCreate and shared by the header label, the button and both text lines of
     * every row.
     */
    private Typeface fontRegular;



    //--------------------------------------M E T O D O S   d e l      C I C L O    d e    V I D A--------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view and intent here is built from this application context, while startActivity
        // and overridePendingTransition are still called on the activity.
        context = getApplicationContext();
        //-----------------i n i t      F o n t s------------------------
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        //------------------Crear  frameLayout---------------------------------------
        llFrame = new LinearLayout(context);
        llFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        llFrame.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        llFrame.setOrientation(LinearLayout.VERTICAL);
        //-----------------------Renglon Solicitudes--------------------------------
        renglonSolicitudes = new LinearLayout(context);
        // Height is the result of Screen.convertDpToPixel for 24, cast to int, so any fraction is
        // dropped (a result of 37.5 becomes 37).
        renglonSolicitudes.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(24, context)));
        renglonSolicitudes.setBackgroundColor(Color.BLACK);
        // setPadding takes raw pixels, so this 10 px left inset does not scale with screen
        // density, unlike the dp-based heights.
        renglonSolicitudes.setPadding(10, 0, 0, 0);
        renglonSolicitudes.setOrientation(LinearLayout.VERTICAL);
        renglonSolicitudes.setGravity(Gravity.CENTER);
        //-----------------------Text Solicitudes Abiertas---------------------------------------
        textView = new TextView(context);
        textView.setText("Solicitudes Abiertas");
        textView.setTypeface(fontRegular);
        // COMPLEX_UNIT_SP makes the size follow the user's font-scale setting as well as density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(Color.WHITE);
        //---------------------------------renglon Button-------------------------
        renglonButton = new LinearLayout(context);
        renglonButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Raw 10 px gap between the last request row and the button.
        renglonButton.setPadding(0, 10, 0, 0);
        renglonButton.setGravity(Gravity.CENTER);
        //----------------------------------Nueva Solicitud button-------------
        btnNuevaSolicitud = new Button(context);
        // The width wraps the text, and the height is 48 converted through Screen.convertDpToPixel
        // and truncated to int.
        btnNuevaSolicitud.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)Screen.convertDpToPixel(48, context)));
        btnNuevaSolicitud.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        btnNuevaSolicitud.setTypeface(fontRegular);
        btnNuevaSolicitud.setText("Nueva Solicitud");
        btnNuevaSolicitud.setTextColor(Color.WHITE);
        btnNuevaSolicitud.setBackgroundDrawable(getResources().getDrawable(R.drawable.contorno_ovalo));
        btnNuevaSolicitud.setGravity(Gravity.CENTER);
        // Logs two analytics events and opens UIDriveMeInicial with an empty placaAuto and entrada
        // "1", the same extras the empty-list and offline paths send. Unlike those paths it does
        // not call finish, so Back returns to this list.
        btnNuevaSolicitud.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                FlurryAgent.logEvent("Valet-Nuevo-Selector");
                FlurryAgent.logEvent("Valet-Consulta Tarifas");
                Intent intent = new Intent(context, UIDriveMeInicial.class);
                intent.putExtra("placaAuto", "");
                intent.putExtra("entrada", "1");
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
            }
        });
        // The button is attached to its row here, but that row reaches the screen only in
        // onPostExecute.
        renglonButton.addView(btnNuevaSolicitud);
        //-----------------------------a g r e g a r     a    t o d o s----------------------------------------------------------------
        renglonSolicitudes.addView(textView);
        // A placeholder that is never shown. It must exist before obtenerSolicitudes, because that
        // method calls isShowing on this field, and onDestroy dismisses it. Because it is not
        // showing, obtenerSolicitudes replaces it with a fresh, configured dialog.
        dialogoActualizar = new Dialog(UILista_Solicitudes.this);
        // Starts the fetch before the content view is set. The screen first appears with an empty
        // llFrame under the wait dialog, and rows are added only when the task returns.
        obtenerSolicitudes();
        // Only llFrame is set as the content view. The header and button rows are inserted into it
        // later.
        setContentView(llFrame);
    }

    @Override public void onStart() {
        super.onStart();
        // The analytics session is opened here and closed in onStop, so the two calls stay paired
        // across each visible period.
        FlurryAgent.onStartSession(this);
    }

    @Override protected void onResume() {
        super.onResume();
        // Runs on every resume, not only once. getSupportActionBar must return a bar, so the
        // activity's theme has to provide one.
        setActionBar();
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override protected void onDestroy() {
        // A wait dialog still open when the screen goes (rotation, leaving before the list
        // arrives) goes with it; the later dismiss in onPostExecute then does nothing.
        dialogoActualizar.dismiss();
        super.onDestroy();
    }

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes this screen. The item is still passed to super, and super's result
        // is returned.
        if (menuItem.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(menuItem);
    }

    //--------------------------------------private methods---------------------------------------------------
    private ImageView getCustomFlecha() {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(R.drawable.ic_detalle);
        return imageView;
    }

    /**
     * Builds a spacer with zero width and weight 1 that takes all leftover width in the horizontal
     * row, pushing the arrow to the right edge. A new View is built for each row because a view
     * can have only one parent.
     */
    private View getSeparador() {
        View view = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Builds the 1 dp divider drawn under each row. A new instance is built per row for the same
     * single-parent reason as the spacer.
     */
    private View getCustomDivisor() {
        View divisor = new View(context);
        divisor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(1, context)));
        divisor.setBackgroundColor(getResources().getColor(R.color.divisor));
        return divisor;
    }

    /**
     * Sets the title and turns on the home-as-up arrow with a custom back drawable. That arrow is
     * handled in onOptionsItemSelected.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle("Solicitudes");
    }

    /**
     * Builds one request row, with two text lines, the spacer and the arrow, followed by a
     * divider. It wires a click that forwards every argument unchanged as an extra. All parameters
     * are final because the anonymous click listener captures them, and they are read only when
     * the user taps.
     */
    private LinearLayout getRenglon(String textLabel1, String textLabel2, final String entrada,
                                    final String nombreDP , final String correoDP , final String telefonoDP,
                                    final String placaDP , final String marcaDP , final String submarcaDP,
                                    final String modeloDP, final String ultimo_hologramaDP, final String cuponDP,
                                    final String solicitudToken,
                                    final String mServerID, final String folio, final String cita, final String status, final int costo,
                                    final String fechaRecibo, final String reciboStatus,
                                    final int documentosSize, final int direccionesSize,
                                    final String calle, final String num_ext, final String num_int,
                                    final String colonia, final String delegacion, final String estado, final String cod_postal,
                                    final String referencias, final String latitud, final String longitud,
                                    final String calle2, final String num_ext2, final String num_int2,
                                    final String colonia2, final String delegacion2, final String estado2, final String cod_postal2,
                                    final String referencias2, final String latitud2, final String longitud2) {
        //-------------------------------------------------------------Contenedor contorno-------------------------------------------------------------
        LinearLayout renglon = new LinearLayout(context);
        renglon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        renglon.setOrientation(LinearLayout.VERTICAL);
        renglon.setPadding(10, 0, 0, 0);
        //----------------------Contenedor info y flecha------------------
        LinearLayout infoFlecha = new LinearLayout(context);
        // The row has a fixed height of 48 dp, so the 16 sp and 14 sp text lines together must fit
        // in it at the user's font scale.
        infoFlecha.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) Screen.convertDpToPixel(48, context)));
        infoFlecha.setOrientation(LinearLayout.HORIZONTAL);
        //----------------------Contenedor info------------------
        LinearLayout info = new LinearLayout(context);
        info.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        info.setOrientation(LinearLayout.VERTICAL);
        //----------------------text1------------------
        TextView textLabel1View = new TextView(context);
        // textLabel1 is the folio, or "Solicitud Pendiente" when there is none. textLabel2 is the
        // "submarca / Placa placa" line built in onPostExecute.
        textLabel1View.setText(textLabel1);
        textLabel1View.setTypeface(fontRegular);
        textLabel1View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textLabel1View.setGravity(Gravity.LEFT);
        textLabel1View.setTextColor(Color.WHITE);
        //----------------------text2------------------
        TextView textLabel2View = new TextView(context);
        textLabel2View.setText(textLabel2);
        textLabel2View.setTypeface(fontRegular);
        textLabel2View.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textLabel2View.setGravity(Gravity.LEFT);
        textLabel2View.setTextColor(getResources().getColor(R.color.text_detalle_verificentros));
        //--------------a g r e g a---textos----------
        info.addView(textLabel1View);
        info.addView(textLabel2View);
        // Order sets the layout from left to right: text block, then the flexible spacer, then the
        // arrow.
        infoFlecha.addView(info);
        infoFlecha.addView(getSeparador());
        infoFlecha.addView(getCustomFlecha());
        // Only the 48 dp info-and-arrow area is clickable. The divider below it does not react to
        // taps.
        infoFlecha.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Logs two analytics events before opening the detail screen, for each tapped row.
                FlurryAgent.logEvent("Valet-Selector");
                FlurryAgent.logEvent("Valet-Consulta Solicitud");
                Intent intent = new Intent(context, UIDriveMeRequisitos.class);
                // The extra key names must match what UIDriveMeRequisitos reads.
                intent.putExtra("entrada", entrada);
                intent.putExtra("nombreDP", nombreDP);
                intent.putExtra("correoDP", correoDP);
                intent.putExtra("telefonoDP", telefonoDP);
                intent.putExtra("placaDP", placaDP);
                intent.putExtra("marcaDP", marcaDP);
                intent.putExtra("submarcaDP", submarcaDP);
                intent.putExtra("modeloDP", modeloDP);
                intent.putExtra("ultimo_hologramaDP", ultimo_hologramaDP);
                intent.putExtra("cuponDP", cuponDP);
                intent.putExtra("solicitudToken", solicitudToken);
                intent.putExtra("mServerID", mServerID);
                intent.putExtra("folio", folio);
                intent.putExtra("cita", cita);
                intent.putExtra("status", status);
                // costo, direccionesSize and documentosSize are put as int extras, while every
                // other value is put as a String.
                intent.putExtra("costo", costo);
                intent.putExtra("fechaRecibo", fechaRecibo);
                intent.putExtra("reciboStatus", reciboStatus);
                intent.putExtra("direccionesSize", direccionesSize);
                intent.putExtra("documentosSize", documentosSize);
                intent.putExtra("calle", calle);
                intent.putExtra("num_ext", num_ext);
                intent.putExtra("num_int", num_int);
                intent.putExtra("colonia", colonia);
                intent.putExtra("delegacion", delegacion);
                intent.putExtra("estado", estado);
                intent.putExtra("cod_postal", cod_postal);
                intent.putExtra("referencias", referencias);
                intent.putExtra("latitud", latitud);
                intent.putExtra("longitud", longitud);
                intent.putExtra("calle2", calle2);
                intent.putExtra("num_ext2", num_ext2);
                intent.putExtra("num_int2", num_int2);
                intent.putExtra("colonia2", colonia2);
                intent.putExtra("delegacion2", delegacion2);
                intent.putExtra("estado2", estado2);
                intent.putExtra("cod_postal2", cod_postal2);
                intent.putExtra("referencias2", referencias2);
                intent.putExtra("latitud2", latitud2);
                intent.putExtra("longitud2", longitud2);
                // Each tap starts a new UIDriveMeRequisitos and leaves this list on the back stack
                // beneath it.
                startActivity(intent);
                overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
            }
        });
        //------------------a g r e g a  -------info-flecha---renglon-------------
        renglon.addView(infoFlecha);
        renglon.addView(getCustomDivisor());
        return renglon;
    }

    /**
     * Shows the wait dialog, calls the server off the main thread, and then builds the list or
     * redirects on the main thread. The final Server instance is captured by the task and carries
     * the parsed requests from doInBackground to onPostExecute, where getDatosSolicitudes is read.
     */
    private void obtenerSolicitudes() {
        final ServerDriveMe Server = new ServerDriveMe(context);
        // The check on the field avoids stacking a second dialog over one already visible. On the
        // call from onCreate the placeholder is not showing, so this branch always runs.
        if (!dialogoActualizar.isShowing()) {
            dialogoActualizar = new Dialog(UILista_Solicitudes.this);
            // requestWindowFeature has to come before setContentView, because Android rejects
            // window features once the dialog's content is set.
            dialogoActualizar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogoActualizar.setContentView(R.layout.dialogo_espera);
            dialogoActualizar.show();
        }
        new AsyncTask<Void, Void, Integer>() {
            @Override protected Integer doInBackground(Void... voids) {
                // The returned Integer is treated as a status code in onPostExecute: 200 means the
                // list is ready, 0 means no connection, and any other value means failure.
                return Server.getSolicitudes("");
            }
            @Override protected void onPostExecute(Integer result) {
                try {
                    if (result == 200) {
                        // Dismissed before the rows are built, so the wait dialog is already gone
                        // whether the list is filled or the screen redirects.
                        dialogoActualizar.dismiss();
                        if (Server.getDatosSolicitudes().size() != 0) {
                            for (int i = 0; i < Server.getDatosSolicitudes().size() ; i++) {
                                // A null folio shows "Solicitud Pendiente" as the title, but the
                                // folio extra for the same request becomes "", so the two fields
                                // differ on purpose.
                                String linea1 = (Server.getDatosSolicitudes().get(i).folio != null)?Server.getDatosSolicitudes().get(i).folio:"Solicitud Pendiente";
                                // Plain string concatenation is used, so a null submarca or placa
                                // prints as the word null. For example, "S1" and "P1" give "S1 /
                                // Placa P1".
                                String linea2 = Server.getDatosSolicitudes().get(i).submarca + " / Placa " + Server.getDatosSolicitudes().get(i).placa;
                                String nombreDP = Server.getDatosSolicitudes().get(i).nombre;
                                String correoDP = Server.getDatosSolicitudes().get(i).email;
                                String telefonoDP = Server.getDatosSolicitudes().get(i).telefono;
                                String placaDP = Server.getDatosSolicitudes().get(i).placa;
                                String marcaDP = Server.getDatosSolicitudes().get(i).marca;
                                String submarcaDP = Server.getDatosSolicitudes().get(i).submarca;
                                String modeloDP = Server.getDatosSolicitudes().get(i).modelo;
                                String ultimo_hologramaDP = Server.getDatosSolicitudes().get(i).ultimo_holograma;
                                // Null cupon and cita become "", and a null status becomes
                                // "abierto". The detail screen therefore gets a non-null value for
                                // these three.
                                String cuponDP = (Server.getDatosSolicitudes().get(i).cupon != null)?Server.getDatosSolicitudes().get(i).cupon:"";
                                String solicitudToken = Server.getDatosSolicitudes().get(i).solicitudToken;
                                String mServerID = Server.getDatosSolicitudes().get(i).vehiculo;
                                String folio = (Server.getDatosSolicitudes().get(i).folio != null)?Server.getDatosSolicitudes().get(i).folio:"";
                                String cita = (Server.getDatosSolicitudes().get(i).cita != null)?Server.getDatosSolicitudes().get(i).cita:"";
                                String status = (Server.getDatosSolicitudes().get(i).status != null)?Server.getDatosSolicitudes().get(i).status:"abierto";
                                int costo = Server.getDatosSolicitudes().get(i).costo;
                                String fechaRecibo = Server.getDatosSolicitudes().get(i).recibo_timestamp;
                                String reciboStatus = Server.getDatosSolicitudes().get(i).recibo_status;
                                // This is a flag, not a count: it is 1 when documentos is non-null
                                // and 0 otherwise, whatever that object holds.
                                int documentosSize = (Server.getDatosSolicitudes().get(i).documentos != null)?1:0;
                                // The real number of addresses is passed on, even in the fallback
                                // branch where no address fields are filled.
                                int direccionesSize = Server.getDatosSolicitudes().get(i).direcciones.size();
                                // These twenty locals have no initial value. Each of the four
                                // branches below assigns every one, which Java's
                                // definite-assignment rule requires before they are passed to
                                // getRenglon.
                                String calle;
                                String num_ext;
                                String num_int;
                                String colonia;
                                String delegacion;
                                String estado;
                                String cod_postal;
                                String referencias;
                                String latitud;
                                String longitud;
                                String calle2;
                                String num_ext2;
                                String num_int2;
                                String colonia2;
                                String delegacion2;
                                String estado2;
                                String cod_postal2;
                                String referencias2;
                                String latitud2;
                                String longitud2;
                                // With one address, it fills the first set from index 0 and sends
                                // the whole second set as empty strings.
                                if (Server.getDatosSolicitudes().get(i).direcciones.size() == 1) {
                                    calle = Server.getDatosSolicitudes().get(i).direcciones.get(0).calle;
                                    num_ext = Server.getDatosSolicitudes().get(i).direcciones.get(0).numero_exterior;
                                    num_int = Server.getDatosSolicitudes().get(i).direcciones.get(0).numero_interior;
                                    colonia = Server.getDatosSolicitudes().get(i).direcciones.get(0).colonia;
                                    delegacion = Server.getDatosSolicitudes().get(i).direcciones.get(0).municipio;
                                    estado = Server.getDatosSolicitudes().get(i).direcciones.get(0).estado;
                                    cod_postal = Server.getDatosSolicitudes().get(i).direcciones.get(0).codigo_postal;
                                    referencias = Server.getDatosSolicitudes().get(i).direcciones.get(0).referencias;
                                    latitud = Server.getDatosSolicitudes().get(i).direcciones.get(0).latitud;
                                    longitud = Server.getDatosSolicitudes().get(i).direcciones.get(0).longitud;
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
                                }
                                else if (Server.getDatosSolicitudes().get(i).direcciones.size() == 2) {
                                    calle = Server.getDatosSolicitudes().get(i).direcciones.get(0).calle;
                                    num_ext = Server.getDatosSolicitudes().get(i).direcciones.get(0).numero_exterior;
                                    num_int = Server.getDatosSolicitudes().get(i).direcciones.get(0).numero_interior;
                                    colonia = Server.getDatosSolicitudes().get(i).direcciones.get(0).colonia;
                                    delegacion = Server.getDatosSolicitudes().get(i).direcciones.get(0).municipio;
                                    estado = Server.getDatosSolicitudes().get(i).direcciones.get(0).estado;
                                    cod_postal = Server.getDatosSolicitudes().get(i).direcciones.get(0).codigo_postal;
                                    referencias = Server.getDatosSolicitudes().get(i).direcciones.get(0).referencias;
                                    latitud = Server.getDatosSolicitudes().get(i).direcciones.get(0).latitud;
                                    longitud = Server.getDatosSolicitudes().get(i).direcciones.get(0).longitud;
                                    calle2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).calle;
                                    num_ext2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).numero_exterior;
                                    num_int2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).numero_interior;
                                    colonia2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).colonia;
                                    delegacion2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).municipio;
                                    estado2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).estado;
                                    cod_postal2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).codigo_postal;
                                    referencias2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).referencias;
                                    latitud2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).latitud;
                                    longitud2 = Server.getDatosSolicitudes().get(i).direcciones.get(1).longitud;
                                }
                                else if (Server.getDatosSolicitudes().get(i).direcciones.size() == 3) {
                                    calle = Server.getDatosSolicitudes().get(i).direcciones.get(1).calle;
                                    num_ext = Server.getDatosSolicitudes().get(i).direcciones.get(1).numero_exterior;
                                    num_int = Server.getDatosSolicitudes().get(i).direcciones.get(1).numero_interior;
                                    colonia = Server.getDatosSolicitudes().get(i).direcciones.get(1).colonia;
                                    delegacion = Server.getDatosSolicitudes().get(i).direcciones.get(1).municipio;
                                    estado = Server.getDatosSolicitudes().get(i).direcciones.get(1).estado;
                                    cod_postal = Server.getDatosSolicitudes().get(i).direcciones.get(1).codigo_postal;
                                    referencias = Server.getDatosSolicitudes().get(i).direcciones.get(1).referencias;
                                    latitud = Server.getDatosSolicitudes().get(i).direcciones.get(1).latitud;
                                    longitud = Server.getDatosSolicitudes().get(i).direcciones.get(1).longitud;
                                    calle2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).calle;
                                    num_ext2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).numero_exterior;
                                    num_int2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).numero_interior;
                                    colonia2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).colonia;
                                    delegacion2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).municipio;
                                    estado2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).estado;
                                    cod_postal2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).codigo_postal;
                                    referencias2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).referencias;
                                    latitud2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).latitud;
                                    longitud2 = Server.getDatosSolicitudes().get(i).direcciones.get(2).longitud;
                                }
                                else {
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
                                }
                                // Existing requests open with entrada "2", whereas every
                                // new-request path sends "1". Row i is inserted at index i, so
                                // rows keep the server's order.
                                llFrame.addView(getRenglon(linea1, linea2, "2",
                                                nombreDP , correoDP , telefonoDP, placaDP , marcaDP , submarcaDP, modeloDP, ultimo_hologramaDP, cuponDP,
                                                solicitudToken,
                                                mServerID, folio, cita, status, costo, fechaRecibo, reciboStatus,
                                                documentosSize, direccionesSize,
                                                calle, num_ext, num_int,
                                                colonia, delegacion, estado, cod_postal,
                                                referencias, latitud, longitud,
                                                calle2, num_ext2, num_int2,
                                                colonia2, delegacion2, estado2, cod_postal2,
                                                referencias2, latitud2, longitud2),
                                        i);
                            }
                            // Placed at index equal to the row count, directly after the last row.
                            // For two requests, the rows sit at 0 and 1 and the button at 2. The
                            // header then inserted at 0 shifts everything down, giving header, row
                            // 0, row 1, button.
                            llFrame.addView(renglonButton, Server.getDatosSolicitudes().size());
                            llFrame.addView(renglonSolicitudes, 0);
                        }
                        else if (Server.getDatosSolicitudes().size() == 0) {
                            //--------f l u r r y-----------
                            FlurryAgent.logEvent("Valet-Nuevo-Info");
                            FlurryAgent.logEvent("Valet-Consulta Tarifas");
                            Intent intent = new Intent(context, UIDriveMeInicial.class);
                            intent.putExtra("placaAuto", "");
                            intent.putExtra("entrada", "1");
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
                            // finish removes this empty list from the back stack, so Back from
                            // UIDriveMeInicial does not return to a blank screen.
                            finish();
                        }
                    }
                    //------------Sin conexión-----------------
                    else if (result == 0) {
                        // A result of 0 is handled as no connectivity: it shows a toast and then
                        // redirects to UIDriveMeInicial, exactly as the empty-list case does.
                        dialogoActualizar.dismiss();
                        Toast.makeText(context, "Habilita tu conexión a Internet", Toast.LENGTH_LONG).show();
                        //--------f l u r r y-----------
                        FlurryAgent.logEvent("Valet-Nuevo-Info");
                        FlurryAgent.logEvent("Valet-Consulta Tarifas");
                        Intent intent = new Intent(context, UIDriveMeInicial.class);
                        intent.putExtra("placaAuto", "");
                        intent.putExtra("entrada", "1");
                        startActivity(intent);
                        overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
                        finish();
                    }
                    //-----error------
                    else {
                        // Any other result shows a retry toast and closes this screen without
                        // opening another one, returning the user to the previous screen.
                        dialogoActualizar.dismiss();
                        Toast.makeText(context, "Falló la conexión con el servidor, reintente", Toast.LENGTH_LONG).show();
                        finish();
                    }
                } //try
                catch (NullPointerException e) {}
            }//Termina onPostExecute
        }.execute();
    }//Termina obtenerSolicitudes
}
