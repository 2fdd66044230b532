/*
 * Lets the user pick an address by dragging a map under a fixed center pin, then hands the picked
 * address back to UIDriveMeDomicilio. Each camera move sends the camera target to the geocoding
 * web service through a shared Volley queue. getAddressInformation parses the reply into static
 * fields and shows a short address on the top button. The Confirmar button copies those fields
 * into either the first or the second address slot of the return intent, chosen by entrega_recol,
 * and passes every other received extra along unchanged. The client connection, map load, the
 * center-map menu item and the My Location button each call goToLastLocation, which centers the
 * camera on the last known location.
 */
package evmetix.verifica.UI;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.UIUtileria;
import evmetix.verifica.V4.OneSignalTest.MiAplicacion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself for map, marker, client-connection, location and My Location callbacks. The
 * marker, info-window, suspension and failure callbacks have empty bodies or return the default
 * result.
 */
public class UIDriveMeMapaDomicilio extends BaseActivityDriveMee implements
        OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMapLoadedCallback {

    /**
     * Log tag for the permission messages below.
     */
    public static final String TAG = "DriveMeeMapActivity";
    /**
     * Looked up in onCreate, so a recreated activity reuses the map fragment the fragment manager
     * restored instead of adding a second one.
     */
    private static final String MAP_FRAGMENT_TAG = "map";
    /**
     * Request code for location permission request.
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int REQUEST_LOCATION = 0;
    /**
     * Permissions required to access the user's location.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The application context, not the activity. It is used for the font, the views built in
     * onCreate, the toast and the back/Up intents.
     */
    private Context context;
    /**
     * Built in onCreate, connected in onStart and onResume, and disconnected in onStop. When it
     * connects, onConnected calls goToLastLocation, which needs it for the last known location.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Null until onMapReady runs. setUpMapIfNeeded, changeCamera and setMarkers test it before
     * use.
     */
    private GoogleMap mMap;
    private SupportMapFragment mMapFragment;

    /**
     * Assigned in setUpMap before updateMap enables the My Location button through it.
     */
    private UiSettings mUiSettings;

    /**
     * Passed through untouched to UIDriveMeDomicilio on every exit path.
     */
    private String solicitudToken;

    /**
     * The first address exactly as received. It goes back unchanged when this screen edits the
     * second slot, and on Back or Up.
     */
    private String calleDM;
    private String num_extDM;
    private String num_intDM;
    private String coloniaDM;
    private String delegacionDM;
    private String estadoDM;
    private String cod_postalDM;
    private String referenciasDM;
    /**
     * The second address exactly as received. It goes back unchanged when this screen edits the
     * first slot, and on Back or Up.
     */
    private String calle2DM;
    private String num_ext2DM;
    private String num_int2DM;
    private String colonia2DM;
    private String delegacion2DM;
    private String estado2DM;
    private String cod_postal2DM;
    private String referencias2DM;
    /**
     * Received coordinates of the first address, kept as strings and only forwarded.
     */
    private String latitud;
    private String longitud;
    /**
     * Received coordinates of the second address, kept as strings and only forwarded.
     */
    private String latitud2;
    private String longitud2;
    /**
     * Received values that are only forwarded to the next screen.
     */
    private String entrada, mServerID;

    /**
     * These are static, so they are shared by every instance and outlive this activity.
     * getAddressInformation writes them and the Confirmar handler reads them. Each OK geocode sets
     * all of them, a component missing from it as empty; until the first one they keep the last
     * geocode, even one made in a previous visit to this screen.
     */
    private static String num_calle = "";
    private static String calle = "";
    private static String colonia = "";
    private static String delegacion = "";
    private static String estado = "";
    private static String cod_post = "";
    private static String num_calleCorto = "";
    private static String calleCorto = "";
    private static String coloniaCorto = "";
    private static String delegacionCorto = "";
    private static String estadoCorto = "";
    private static String cod_postCorto = "";

    /**
     * Scratch values for the component currently being read in getAddressInformation's loop. They
     * are static like the fields above.
     */
    private static String long_name = "";
    private static String short_name = "";
    private static String type = "";
    /**
     * Written by getLocationInfo when a request is sent, not when its answer arrives. They are the
     * coordinates that Confirmar sends as the picked point.
     */
    private static String lati = "";
    private static String longt = "";
    /** One queue for every geocode request, started on the first one. */
    private static RequestQueue queue;

    /**
     * "1" puts the picked point in the first address slot; any other value puts it in the second.
     * It is compared with equals, so the caller must always supply it.
     */
    private String entrega_recol;

    /**
     * Contact and vehicle data received from the previous screen and only forwarded.
     */
    private String nombreDP;
    private String correoDP;
    private String telefonoDP;
    private String placaDP;
    private String marcaDP;
    private String submarcaDP;
    private String modeloDP;
    private String ultimo_hologramaDP;


    /**
     * Read with getInt, so a missing key gives 0. Both are forwarded unchanged.
     */
    private int direccionesSize;
    private int documentosSize;

    /**
     * Loaded once per onCreate and applied to both buttons.
     */
    private Typeface fontRegular;
    /**
     * Last point center_location aimed the camera at.
     */
    private LatLng center = null;
    /**
     * Top bar that shows the latest geocoded address. It gets no click listener here.
     */
    private Button btTexto;

    /**
     * Root view that the permission Snackbars attach to.
     */
    private View mLayout;

    /**
     * Turns true on the first camera change. After that, onLocationChanged stops re-centering the
     * map and overriding the user's choice.
     */
    private boolean didMoveToLocation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later code uses this application context for views and intents.
        context = getApplicationContext();

        // Create a Typeface from the .ttf font file.
        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");

        // The client is only built here; connecting waits for onStart and onResume.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Every launch must carry extras, because each lookup below reads from b directly.
        Bundle b = getIntent().getExtras();

        // Chooses which address slot the Confirmar button fills.
        entrega_recol = b.getString("entrega_recol");
        entrada = b.getString("entrada");
        mServerID = b.getString("mServerID");
        nombreDP = b.getString("nombreDP");
        correoDP = b.getString("correoDP");
        telefonoDP = b.getString("telefonoDP");
        placaDP = b.getString("placaDP");
        marcaDP = b.getString("marcaDP");
        submarcaDP = b.getString("submarcaDP");
        modeloDP = b.getString("modeloDP");
        ultimo_hologramaDP = b.getString("ultimo_hologramaDP");
        solicitudToken = b.getString("solicitudToken");
        direccionesSize = b.getInt("direccionesSize");
        documentosSize = b.getInt("documentosSize");

        // First address slot, under the keys that UIDriveMeDomicilio uses for it.
        calleDM = b.getString("calle");
        num_extDM = b.getString("num_ext");
        num_intDM = b.getString("num_int");
        coloniaDM = b.getString("colonia");
        delegacionDM = b.getString("delegacion");
        estadoDM = b.getString("estado");
        cod_postalDM = b.getString("cod_postal");
        referenciasDM = b.getString("referencias");
        latitud = b.getString("latitud");
        longitud = b.getString("longitud");

        // Second address slot, under the same keys with a "2" suffix.
        calle2DM = b.getString("calle2");
        num_ext2DM = b.getString("num_ext2");
        num_int2DM = b.getString("num_int2");
        colonia2DM = b.getString("colonia2");
        delegacion2DM = b.getString("delegacion2");
        estado2DM = b.getString("estado2");
        cod_postal2DM = b.getString("cod_postal2");
        referencias2DM = b.getString("referencias2");
        latitud2 = b.getString("latitud2");
        longitud2 = b.getString("longitud2");





        // The whole layout is built in code. The Confirmar button is added to this root after the
        // map content, so it draws on top of the map at the bottom.
        RelativeLayout mainLayout = new RelativeLayout(this);
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        mLayout = mainLayout;

        // The map fragment is added into the view with this id. The commit below runs
        // asynchronously, after setContentView has put this frame in the hierarchy.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(121212);
        frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Holds the map frame, the pin and the address bar, stacked in that order.
        RelativeLayout contenidoLayout = new RelativeLayout(this);
        contenidoLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        //CrearUI para DriveMee Mapa
        //Button principal
        Button btDirecciones = new Button(getApplicationContext());
        //Configuracion RL.Params
        RelativeLayout.LayoutParams layoutBtSolicitar = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) Screen.convertDpToPixel(48, context));
        // A full-width bar 48 dp high at the bottom edge.
        layoutBtSolicitar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btDirecciones.setLayoutParams(layoutBtSolicitar);
        btDirecciones.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_contextualdm));
        btDirecciones.setText("Confirmar");
        btDirecciones.setTextColor(Color.WHITE);
        btDirecciones.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        btDirecciones.setTypeface(fontRegular);
        // Confirmar: builds the return intent from the received extras plus the static geocoding
        // fields, then closes this screen.
        btDirecciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intento = new Intent(v.getContext(), UIDriveMeDomicilio.class);

                // Slot one gets street, number, colonia, delegacion, postal code and coordinates
                // from the last geocode. Interior number and references keep their received
                // values, and slot two is sent back as received. For example, a geocode of street
                // "Juarez" with number "5" sends calle="Juarez" and num_ext="5".
                if (entrega_recol.equals("1")) {
                    intento.putExtra("entrada", entrada);
                    intento.putExtra("mServerID", mServerID);
                    intento.putExtra("nombreDP", nombreDP);
                    intento.putExtra("correoDP", correoDP);
                    intento.putExtra("telefonoDP", telefonoDP);
                    intento.putExtra("placaDP", placaDP);
                    intento.putExtra("marcaDP", marcaDP);
                    intento.putExtra("submarcaDP", submarcaDP);
                    intento.putExtra("modeloDP", modeloDP);
                    intento.putExtra("ultimo_hologramaDP", ultimo_hologramaDP);
                    intento.putExtra("solicitudToken", solicitudToken);
                    intento.putExtra("direccionesSize", direccionesSize);
                    intento.putExtra("documentosSize", documentosSize);
                    intento.putExtra("calle", calle);
                    intento.putExtra("num_ext", num_calle);
                    intento.putExtra("num_int", num_intDM);
                    intento.putExtra("colonia", colonia);
                    intento.putExtra("delegacion", delegacion);
                    // The state goes out as the short name, while street, colonia, delegacion and
                    // postal code go out as long names.
                    intento.putExtra("estado", estadoCorto);
                    intento.putExtra("cod_postal", cod_post);
                    intento.putExtra("referencias", referenciasDM);
                    intento.putExtra("latitud", lati);
                    intento.putExtra("longitud", longt);

                    intento.putExtra("calle2", calle2DM);
                    intento.putExtra("num_ext2", num_ext2DM);
                    intento.putExtra("num_int2", num_int2DM);
                    intento.putExtra("colonia2", colonia2DM);
                    intento.putExtra("delegacion2", delegacion2DM);
                    intento.putExtra("estado2", estado2DM);
                    intento.putExtra("cod_postal2", cod_postal2DM);
                    intento.putExtra("referencias2", referencias2DM);
                    intento.putExtra("latitud2", latitud2);
                    intento.putExtra("longitud2", longitud2);

                    // Tells UIDriveMeDomicilio that the map step has been shown.
                    intento.putExtra("didShowMapa", true);
                } else {
                    intento.putExtra("entrada", entrada);
                    intento.putExtra("mServerID", mServerID);
                    intento.putExtra("nombreDP", nombreDP);
                    intento.putExtra("correoDP", correoDP);
                    intento.putExtra("telefonoDP", telefonoDP);
                    intento.putExtra("placaDP", placaDP);
                    intento.putExtra("marcaDP", marcaDP);
                    intento.putExtra("submarcaDP", submarcaDP);
                    intento.putExtra("modeloDP", modeloDP);
                    intento.putExtra("ultimo_hologramaDP", ultimo_hologramaDP);
                    intento.putExtra("solicitudToken", solicitudToken);
                    intento.putExtra("direccionesSize", direccionesSize);
                    intento.putExtra("documentosSize", documentosSize);
                    intento.putExtra("calle", calleDM);
                    intento.putExtra("num_ext", num_extDM);
                    intento.putExtra("num_int", num_intDM);
                    intento.putExtra("colonia", coloniaDM);
                    intento.putExtra("delegacion", delegacionDM);
                    intento.putExtra("estado", estadoDM);
                    intento.putExtra("cod_postal", cod_postalDM);
                    intento.putExtra("referencias", referenciasDM);
                    intento.putExtra("latitud", latitud);
                    intento.putExtra("longitud", longitud);

                    intento.putExtra("calle2", calle);
                    intento.putExtra("num_ext2", num_calle);
                    intento.putExtra("num_int2", num_int2DM);
                    intento.putExtra("colonia2", colonia);
                    intento.putExtra("delegacion2", delegacion);
                    intento.putExtra("estado2", estadoCorto);
                    intento.putExtra("cod_postal2", cod_post);
                    intento.putExtra("referencias2", referencias2DM);
                    intento.putExtra("latitud2", lati);
                    intento.putExtra("longitud2", longt);

                    intento.putExtra("didShowMapa", true);
                }
                // Starts the next screen, then finishes, so this map screen does not stay on the
                // back stack.
                startActivity(intento);
                overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
                finish();
            }
        });
        //btCalle
        btTexto = new Button(context);
        //Configuracion RL.Params
        RelativeLayout.LayoutParams layoutCalle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) Screen.convertDpToPixel(52, context));
        layoutCalle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // setMargins takes pixels, unlike the dp heights computed with Screen.convertDpToPixel.
        layoutCalle.setMargins(10, 10, 10, 0);
        btTexto.setLayoutParams(layoutCalle);
        btTexto.setBackgroundColor(Color.parseColor("#3FA6D0"));
        btTexto.setTextColor(Color.WHITE);
        btTexto.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        btTexto.setTypeface(fontRegular);

        // Fixed pin centered over the map. The map moves under it, so the camera target that the
        // camera-change listener geocodes is the point under the pin.
        ImageView mipin = new ImageView(context);
        RelativeLayout.LayoutParams layoutPin = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) Screen.convertDpToPixel(48, context));
        layoutPin.addRule(RelativeLayout.CENTER_IN_PARENT);

        mipin.setLayoutParams(layoutPin);
        mipin.setImageDrawable(getResources().getDrawable(R.drawable.gmaps_pin));
        // Reuses a map fragment that survived recreation. A new one is added only when none exists
        // under the tag.
        mMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentByTag(MAP_FRAGMENT_TAG);
        if (mMapFragment == null) {
            mMapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(frameLayout.getId(), mMapFragment, MAP_FRAGMENT_TAG);
            fragmentTransaction.commit();
        }
        //Inicializamos GMaps
        MapsInitializer.initialize(getApplicationContext());
        // mMap is still null here, so this only asks for the map asynchronously and may show the
        // offline toast.
        setUpMapIfNeeded();

        //Añadimos el componentes al contenedor
        contenidoLayout.addView(frameLayout);
        // Views added later draw over earlier ones, so the pin and address bar sit above the map.
        contenidoLayout.addView(mipin);
        contenidoLayout.addView(btTexto);

        //Añadimos el contenido al contenedor principal
        mainLayout.addView(contenidoLayout);
        mainLayout.addView(btDirecciones);

        // The frame with id 121212 must be in the content view before the pending fragment
        // transaction runs.
        setContentView(mainLayout);

    }
    @Override
    public void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this);

        // Connecting triggers onConnected, which then centers the map on the last location.
        mGoogleApiClient.connect();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the title and Up button on every resume.
        setActionBar();
        // Calls getMapAsync and the connectivity check again only while mMap is still null.
        setUpMapIfNeeded();
        // Now lets connect to the API
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mGoogleApiClient.connect();
            }
        });
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
        // Balances the connect calls in onStart and onResume.
        if(mGoogleApiClient != null){
            mGoogleApiClient.disconnect();
        }
        FlurryAgent.onEndSession(this);
        super.onStop();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back leaves this screen and reopens UIDriveMeDomicilio with every extra as received, so
        // the point picked on the map is not sent back.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            /**
             * Android Back button is pressed. This is handled as you would
             * expect
             */
            finish();
            overridePendingTransition(0, R.anim.slide_out_right);

            Intent intento = new Intent(context, UIDriveMeDomicilio.class);

            intento.putExtra("entrada", entrada);

            intento.putExtra("mServerID", mServerID);
            intento.putExtra("nombreDP", nombreDP);
            intento.putExtra("correoDP", correoDP);
            intento.putExtra("telefonoDP", telefonoDP);
            intento.putExtra("placaDP", placaDP);
            intento.putExtra("marcaDP", marcaDP);
            intento.putExtra("submarcaDP", submarcaDP);
            intento.putExtra("modeloDP", modeloDP);
            intento.putExtra("ultimo_hologramaDP", ultimo_hologramaDP);
            intento.putExtra("solicitudToken", solicitudToken);
            intento.putExtra("direccionesSize", direccionesSize);
            intento.putExtra("documentosSize", documentosSize);
            intento.putExtra("calle", calleDM);
            intento.putExtra("num_ext", num_extDM);
            intento.putExtra("num_int", num_intDM);
            intento.putExtra("colonia", coloniaDM);
            intento.putExtra("delegacion", delegacionDM);
            intento.putExtra("estado", estadoDM);
            intento.putExtra("cod_postal", cod_postalDM);
            intento.putExtra("referencias", referenciasDM);
            intento.putExtra("latitud", latitud);
            intento.putExtra("longitud", longitud);
            intento.putExtra("calle2", calle2DM);
            intento.putExtra("num_ext2", num_ext2DM);
            intento.putExtra("num_int2", num_int2DM);
            intento.putExtra("colonia2", colonia2DM);
            intento.putExtra("delegacion2", delegacion2DM);
            intento.putExtra("estado2", estado2DM);
            intento.putExtra("cod_postal2", cod_postal2DM);
            intento.putExtra("referencias2", referencias2DM);
            intento.putExtra("latitud2", latitud2);
            intento.putExtra("longitud2", longitud2);

            intento.putExtra("didShowMapa", true);

            startActivity(intento);
        }
        // Keys other than Back get the default handling here; Back also reaches the superclass
        // after the steps above.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mapa_verificentros, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here, including the Home/Up button.
        int id = item.getItemId();
        switch (id) {
            // Re-centers on the last known location, which also sends a new geocode request.
            case R.id.action_centrar_mapa:
                goToLastLocation();
                break;
            // Up in the action bar behaves like Back: it returns the received extras without the
            // picked point.
            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.slide_out_right);

                Intent intento = new Intent(context, UIDriveMeDomicilio.class);

                intento.putExtra("entrada", entrada);

                intento.putExtra("mServerID", mServerID);
                intento.putExtra("nombreDP", nombreDP);
                intento.putExtra("correoDP", correoDP);
                intento.putExtra("telefonoDP", telefonoDP);
                intento.putExtra("placaDP", placaDP);
                intento.putExtra("marcaDP", marcaDP);
                intento.putExtra("submarcaDP", submarcaDP);
                intento.putExtra("modeloDP", modeloDP);
                intento.putExtra("ultimo_hologramaDP", ultimo_hologramaDP);
                intento.putExtra("solicitudToken", solicitudToken);
                intento.putExtra("direccionesSize", direccionesSize);
                intento.putExtra("documentosSize", documentosSize);
                intento.putExtra("calle", calleDM);
                intento.putExtra("num_ext", num_extDM);
                intento.putExtra("num_int", num_intDM);
                intento.putExtra("colonia", coloniaDM);
                intento.putExtra("delegacion", delegacionDM);
                intento.putExtra("estado", estadoDM);
                intento.putExtra("cod_postal", cod_postalDM);
                intento.putExtra("referencias", referenciasDM);
                intento.putExtra("latitud", latitud);
                intento.putExtra("longitud", longitud);
                intento.putExtra("calle2", calle2DM);
                intento.putExtra("num_ext2", num_ext2DM);
                intento.putExtra("num_int2", num_int2DM);
                intento.putExtra("colonia2", colonia2DM);
                intento.putExtra("delegacion2", delegacion2DM);
                intento.putExtra("estado2", estado2DM);
                intento.putExtra("cod_postal2", cod_postal2DM);
                intento.putExtra("referencias2", referencias2DM);
                intento.putExtra("latitud2", latitud2);
                intento.putExtra("longitud2", longitud2);

                intento.putExtra("didShowMapa", true);

                startActivity(intento);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Waits 500 ms, then animates to zoom 17.5, bearing 3 and tilt 0 around the given point. The
     * animation moves the camera, so the camera-change listener geocodes the new center again. A
     * NullPointerException raised in the delayed step is printed and ignored.
     */
    private void center_location(final double latitud, final double longitud) {

        //Centrar el mapa
        new Handler().postDelayed(new Runnable() {
            public void run() {
                try {
                    // Recorded even when changeCamera then skips the move because mMap is null.
                    center = new LatLng(latitud, longitud);
                    //Generar el nuevo zoom del Mapa
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(center).zoom(17.5f).bearing(3).tilt(0).build();

                    // Animate the change in camera view over 2 seconds
                    changeCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }
    /**
     * Animates with no completion callback.
     */
    private void changeCamera(CameraUpdate update) {
        changeCamera(update, null);
    }
    private void changeCamera(CameraUpdate update, GoogleMap.CancelableCallback callback) {

        if (mMap != null){
            // Math.max(2000, 1) gives 2000, so each animated move takes 2000 ms. The call is
            // skipped until onMapReady has set mMap.
            mMap.animateCamera(update, Math.max(2000, 1), callback);
        }

    }
    /**
     * getMapAsync answers later through onMapReady, which then calls setUpMap. The mMap check at
     * the end only passes if that callback has already set the map.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mMapFragment.getMapAsync(this);
            // Without a connection, a long custom toast asks the user to turn on Wi-Fi and GPS.
            // The map request above has already been made either way.
            boolean conexionDisponible = UIUtileria.getConexionDisponible(getApplicationContext());
            if (conexionDisponible == false) {
                // The loop body runs exactly once.
                for (int i=0; i<1; i++) {
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.toast_layout,(ViewGroup) findViewById(R.id.toast_layout));

                    // set a message
                    TextView texto = ((TextView) layout.findViewById(R.id.textToShow));
                    texto.setText("Activa el WIFI y GPS para \nuna mejor definición del mapa");
                    texto.setTextSize(15);

                    // Toast...
                    Toast toast = new Toast(getApplicationContext());
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                }
            }
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
    }

    // Shows the location of the user on the map according to the permission status.
    private void updateMap() {
        // If the permission for location has been granted, enable the location layer
        // and the my location button.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // No location permission granted; nothing to enable.
        }else {

            //This should enable My Location
            mMap.setMyLocationEnabled(true);

            //Setting an onclick listeners for the My Location button
            mMap.setOnMyLocationButtonClickListener(this);

            //User can set it to false to hide the My Location button.
            mUiSettings.setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Needs mMap set, so it runs from onMapReady. It asks for location permission or enables the
     * My Location layer, then wires the listeners. Zoom buttons and compass are hidden, while
     * every gesture stays on.
     */
    private void setUpMap() {

        mUiSettings = mMap.getUiSettings();

        // does the app have the permission to show the user's location?
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // The answer arrives in onRequestPermissionsResult. On a grant, that callback calls
            // goToLastLocation.
            requestPermissions();

        } else {

            // Access to the location has been granted to the app.
            updateMap();

        }

        // These handlers do nothing beyond the default marker behavior.
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        mUiSettings = mMap.getUiSettings();
        // Once the tiles finish loading, onMapLoaded centers on the last known location.
        mMap.setOnMapLoadedCallback(this);
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);
        // Starts the geocode-on-move behavior.
        setMarkers();
    }
    /**
     * Clears the map, then registers, one message later, a camera-change listener. Every move
     * after that, by drag or animation, marks the user as having moved and geocodes the new
     * target.
     */
    private void setMarkers() {
        if(mMap != null){
            // Removes the default marker that onMapReady added.
            mMap.clear();
            // Registration is posted, so the moveCamera in onMapReady happens before any listener
            // exists and is not geocoded.
            new Handler().post(new Runnable() {
                public void run() {
                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            didMoveToLocation = true;
                            getLocationInfo(cameraPosition.target.latitude, cameraPosition.target.longitude);
                        }

                    });

                }
            });
        }
    }
    /**
     * Sets the title and shows the Up arrow, which arrives in onOptionsItemSelected as
     * android.R.id.home.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Domicilio");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }
    /**
     * Records the point, then queues a reverse-geocode GET for it. The doubles are concatenated as
     * Java prints them. For example, 20.5 and -100.25 give latlng=20.5,-100.25 and store lati
     * "20.5" and longt "-100.25".
     */
    public void getLocationInfo(double latitud, double longitud) {
        // Every camera change adds its request to the same queue.
        if (queue == null) queue = Volley.newRequestQueue(MiAplicacion.getAppContext());

        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitud+","+longitud+"&sensor=true";

        lati = latitud + "";
        longt = longitud + "";

        // Parses the reply into the static fields. A null result, from a non-OK status or bad
        // JSON, leaves the button text as it was.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final String address = getAddressInformation(response);
                if (address != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btTexto.setText(address);
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            // A failed request changes nothing, so the button and the static fields keep their
            // previous values.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        queue.add(request);
    }

    /**
     * Only a status of "OK", in any case, is parsed, and only the first result is read. The return
     * value is the short-name summary of that result. Any other status or a JSONException returns
     * null. An OK reply whose first result has no components returns "", and the caller shows that
     * empty text.
     */
    public static String getAddressInformation(JSONObject jsonObject){
        String status = "";
        String address ="";

        try {
            status = jsonObject.getString("status");
            if(status.equalsIgnoreCase("OK")){
                JSONArray results = jsonObject.getJSONArray("results");
                // An empty results array makes getJSONObject(0) throw, so the method returns null.
                JSONObject result = results.getJSONObject(0);

                JSONArray address_components = result.getJSONArray("address_components");

                // A component this result lacks stays empty, not the earlier point's.
                num_calle = calle = colonia = delegacion = estado = cod_post = "";
                num_calleCorto = calleCorto = coloniaCorto = delegacionCorto = estadoCorto = cod_postCorto = "";


                for (int i=0; i<address_components.length(); i++) {
                    JSONObject component = address_components.getJSONObject(i);
                    long_name = component.getString("long_name");
                    short_name = component.getString("short_name");
                    JSONArray mtypes = component.getJSONArray("types");
                    // Only the first entry of types is matched. A component whose first type is
                    // none of the six below is ignored, even if a later type would match.
                    type = mtypes.getString(0);

                    if(!TextUtils.isEmpty(long_name) || !long_name.equals(null) || long_name.length() > 0 || long_name != "") {
                        // Each type fills one long/short pair. If two components share a type, the
                        // later one wins.
                        if (type.equalsIgnoreCase("street_number")) {
                            num_calle = long_name;
                            num_calleCorto = short_name;
                        } else if (type.equalsIgnoreCase("route")) {
                            calle = long_name;
                            calleCorto = short_name;
                        } else if (type.equalsIgnoreCase("sublocality_level_1")) {
                            colonia = long_name;
                            coloniaCorto = short_name;
                        } else if (type.equalsIgnoreCase("administrative_area_level_3")) {
                            delegacion = long_name;
                            delegacionCorto = short_name;
                        } else if (type.equalsIgnoreCase("administrative_area_level_1")) {
                            estado = long_name;
                            estadoCorto = short_name;
                        } else if (type.equalsIgnoreCase("postal_code")) {
                            cod_post = long_name;
                            cod_postCorto = short_name;
                        }
                    }

                    // The address is rebuilt after every component, so only the string from the
                    // last pass is returned. Fields not found in this response are empty.
                    address = calleCorto + " " + num_calleCorto + ", " +coloniaCorto+", "+ delegacionCorto+" " + estadoCorto +" " + cod_postCorto;

                }
                // For example, route "Juarez", street_number "5" and postal_code "06000", with
                // nothing else, give "Juarez 5, ,   06000".
                return address;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached on a non-OK status or a parse failure.
        return null;
    }
    /**
     * Called when the map is ready to be used.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map. The default marker is removed again almost at once by setMarkers, called
        // from setUpMap.
        mMap = googleMap;

        // Add a default marker and move the camera
        LatLng defaultPoint = new LatLng(19.440311826530742,-99.15481941250005);
        mMap.addMarker(new MarkerOptions()
                .position(defaultPoint)
                .title("Marker in Mexico"));

        // An instant move with no animation, made before the camera-change listener is registered.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(defaultPoint));
        // Runs the permission check, listener wiring and UI settings now that mMap exists.
        setUpMap();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default marker-click behavior.
        return false;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation needs a connected client, so this is the first moment the last location
        // can be read.
        goToLastLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is ignored. After the first camera change, didMoveToLocation stops the
        // re-centering too.
        boolean isLocationReady = location != null;
        if(!didMoveToLocation & isLocationReady )
        {
            center_location(location.getLatitude(), location.getLongitude());
            getLocationInfo(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    public void onDisconnected() {
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Centers on the last location and geocodes it before the default My Location animation
        // also runs.
        goToLastLocation();

        // Return false so that we don't consume the event and the default behavior still occurs
        // (the camera animates to the user's current position).
        return false;
    }
    @Override
    public void onMapLoaded() {
        // Runs once the map has finished rendering, which gives the camera animation a loaded map
        // to move over.
        goToLastLocation();
    }

    /**
     * Acts only when fine location is granted; coarse alone does nothing here. If no last location
     * is known, it returns without moving. Otherwise it geocodes the point right away, and the 500
     * ms delayed camera animation later triggers more geocodes through the camera listener.
     */
    public void goToLastLocation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                center_location(location.getLatitude(), location.getLongitude());
                getLocationInfo(location.getLatitude(), location.getLongitude());
            }
        }
    }

    /**
     * Requests the fine location permission. If a rationale with a context is necessary a Snackbar
     * is shown to provide context.
     */
    private void requestPermissions() {
        // Shows a rationale Snackbar only after an earlier denial; otherwise the system dialog
        // opens directly.
        Log.i(TAG, "LOCATION permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Provide an additional rationale to the user if ACCESS_FINE_LOCATION has previously
            // been denied by the user.

            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
            // The indefinite Snackbar stays up until OK is tapped, and only then is the permission
            // requested.
            Snackbar.make(mLayout, "Se necesita permiso para obtener tu ubicación",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(UIDriveMeMapaDomicilio.this,
                                    PERMISSIONS_LOCATION,
                                    REQUEST_LOCATION);
                        }
                    })
                    .show();

        } else {

            // Location permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only REQUEST_LOCATION is handled here; other codes go to the superclass.
        if (requestCode == REQUEST_LOCATION) {
            Log.i(TAG, "Received response for Camera permission request.");

            // An interrupted request returns no results; treat it as not granted.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "LOCATION permission has now been granted. Showing preview.");

                // A grant moves the camera to the last location. The My Location layer stays off
                // until setUpMap runs again.
                goToLastLocation();

            } else {
                Log.i(TAG, "LOCATION permission was NOT granted.");

                // A denial or a cancelled request leaves the map where it is and only shows this
                // message.
                Snackbar.make(mLayout, "No se obtuvo permiso de ubicación para mostrar verificentros cercanos", Snackbar.LENGTH_LONG).show();

            }
        } else {
            // Lets the superclass deliver results for request codes it owns.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
