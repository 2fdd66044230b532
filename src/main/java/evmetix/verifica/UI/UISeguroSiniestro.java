/*
 * Shows the claim-report screen for one insured car, with the insurer's details, a call button and
 * a map centred on the device. onCreate loads the Auto by id from saved state or the intent, looks
 * up the insurer's phone in a JSON asset and fills the views. The Play Services client connects on
 * each resume. onConnected, onMapLoaded and the my-location button each read the last known fix
 * and pass it to center_location, which writes the coordinates, starts a reverse-geocode request
 * and moves the camera. Both permission flows end in onRequestPermissionsResult, where a grant
 * reruns onMapReady.
 */
package evmetix.verifica.UI;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.io.InputStream;
import java.util.List;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Seguro;
import evmetix.verifica.Diccionario.DicAseguradoras;
import evmetix.verifica.Util.ImageUtils;
import evmetix.verifica.Util.JsonParser;
import evmetix.verifica.V4.OneSignalTest.MiAplicacion;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own map, connection, location and my-location-button listener, so every
 * callback below works on the fields of this one instance.
 */
public class UISeguroSiniestro extends AppCompatActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMapLoadedCallback {

    /**
     * Built in onCreate, connected on each resume and disconnected in onStop; callers outside
     * onConnected check isConnected before reading a location.
     */
    private GoogleApiClient mGoogleApiClient;

    private MapFragment mMapFragment;
    /**
     * Null until onMapReady runs; updateMap calls it without a null check, and the delayed camera
     * move catches the NullPointerException instead.
     */
    private GoogleMap mMap;
    private UiSettings mUiSettings;


    private RelativeLayout topViewLayout;
    private TextView tvCoords, tvDireccion;


    private Auto auto;
    /**
     * Set once in onCreate by buscarTelefono; it holds "000" when the insurer is not in the asset
     * list.
     */
    private String telAseguradora;
    /**
     * Filled by ImageUtils.setBitmapResult; setupViews reads its bitmap and accent colour from it.
     */
    private UIAutosFragment.InfoAutoSelected infoAuto;

    private final static String TAG = "Siniestro";

    /**
     * Static, so one queue is shared by every instance of this screen; getLocationInfo creates it
     * on first use.
     */
    private static RequestQueue queue;


    /**
     * Id to identify a location permission request.
     */
    private static final int REQUEST_LOCATION = 1;

    /**
     * Location permissions requested.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Must differ from REQUEST_LOCATION so that onRequestPermissionsResult can tell a call request
     * from a location request.
     */
    private static final int PERMISSIONS_CALL = 0;


    /**
     * The order matters: auto and infoAuto must be set before buscarTelefono, fillSeguroDetails
     * and setupViews, all of which read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_seguro_siniestro);

        topViewLayout = findViewById(R.id.topRelativeLayout);

        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.siniestroMapView);
        mMapFragment.getMapAsync(this);


        tvCoords = findViewById(R.id.tvCoordenadasSubtitle);
        tvDireccion = findViewById(R.id.tvDireccion);


        tvCoords.setText("");

        // RuntimeExceptionDao raises unchecked exceptions instead of SQLException, so no try block
        // is needed here.
        RuntimeExceptionDao<Auto, Integer> daoAuto = OpenHelperManager.getHelper(UISeguroSiniestro.this, DatabaseHelper.class).getAutoRuntimeDao();
        infoAuto = new UIAutosFragment.InfoAutoSelected();
        // After recreation, the id comes from onSaveInstanceState; on a first launch it comes from
        // the intent extras, where a missing extra gives 0.
        if (savedInstanceState != null) {
            auto = daoAuto.queryForId(savedInstanceState.getInt("idAuto"));
            int position = savedInstanceState.getInt("position");
            ImageUtils.setBitmapResult(UISeguroSiniestro.this, auto, position, infoAuto, this);
        } else {
            Intent intent = getIntent();
            int idAuto = intent.getIntExtra("idAuto", 0);
            int position = intent.getIntExtra("position", 0);
            auto = daoAuto.queryForId(idAuto);
            ImageUtils.setBitmapResult(UISeguroSiniestro.this, auto, position, infoAuto, this);
        }

        // The insurer name stored on the car's Seguro is the key that is matched against the names
        // in the asset file.
        String nombreAseguradora = auto.getSeguro().getAseguradora();
        telAseguradora = buscarTelefono(nombreAseguradora);

        // Only the LocationServices API is added; connect() is deferred to onResume.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        MapsInitializer.initialize(getApplicationContext());

        fillSeguroDetails();
        mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.siniestroMapView);
        mMapFragment.getMapAsync(this);



        setupViews();
    }


    /**
     * Saves the car id and the launching intent's position, so the restore branch of onCreate
     * reloads the same car and image.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("idAuto", auto.getID());
        outState.putInt("position", getIntent().getIntExtra("position", 0));
    }

    /**
     * updateMap either turns on the my-location layer or starts a permission request, so it runs
     * before the load callback is registered.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mUiSettings = mMap.getUiSettings();

        updateMap();

        mMap.setOnMapLoadedCallback(this);


        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setTiltGesturesEnabled(true);
        mUiSettings.setRotateGesturesEnabled(true);

    }


    @Override
    public void onStart() {
        super.onStart();
        // The Flurry session and the timed event "Seguro-Siniestro" span from onStart to onStop,
        // where both are ended.
        FlurryAgent.onStartSession(UISeguroSiniestro.this);
        FlurryAgent.logEvent("Seguro-Siniestro", true);
    }


    @Override
    public void onStop() {
        super.onStop();

        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();

        FlurryAgent.endTimedEvent("Seguro-Siniestro");
        FlurryAgent.onEndSession(UISeguroSiniestro.this);
    }

    /**
     * The connect call is posted to the main looper, so it runs after onResume returns; the
     * outcome arrives in onConnected or onConnectionFailed.
     */
    @Override
    public void onResume() {
        super.onResume();
        setActionBar();

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mGoogleApiClient.connect();
            }
        });
    }

    /**
     * Returns true without inflating any items, so the action bar shows only the up button set in
     * setActionBar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The up button (android.R.id.home) closes the screen with an exit animation; other items are
     * left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * A location result breaks out to the shared check, and an unknown code returns at once. A
     * granted call result first places the call and then also reaches the shared check. In that
     * check, any grant in slot 0 reruns onMapReady with the stored map.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_LOCATION:
                break;

            case PERMISSIONS_CALL:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //call me
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telAseguradora)));
                }
                break;

            default:
                return;
        }
        // Check if the only required permission has been granted
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Location permission has been granted
            onMapReady(mMap);
        } else {
            Log.i(TAG, "No Location Permission");
        }

    }





    /**
     * Runs only with fine-location permission. getLastLocation can return null when no fix is
     * cached, and in that case the camera is not moved.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient );

            if (mLastLocation != null) {
                center_location(mLastLocation);
            }
        }
    }





    /**
     * Nothing happens on a failed connection; later reads see isConnected as false and use a null
     * location.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Null fixes are skipped, so the coordinates text keeps its last value.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            center_location(location);
        }
    }



    /**
     * Called from onResume, so the title and the cancel-style up icon are applied again on every
     * resume.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setTitle("Reportar Siniestro");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_cancel);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);


        }


    }

    /**
     * Parses the asset "aseguradoras.txt" with JsonParser and returns the telnumber of the first
     * entry whose name is exactly equal (case-sensitive). Any exception leaves the list null; a
     * null list or no match returns "000". For example, a stored name that differs only in letter
     * case gives "000".
     */
    private String buscarTelefono(String nombreAseguradora) {
        InputStream inputStream;
        List<DicAseguradoras> listAseguradoras = null;
        try {

            inputStream = getAssets().open("aseguradoras.txt");
            JsonParser parser = new JsonParser();
            listAseguradoras = parser.leerFlujoJsonAseguradoras(inputStream);

            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listAseguradoras != null) {
            for (DicAseguradoras dicAseguradoras : listAseguradoras) {
                if (dicAseguradoras.name.equals(nombreAseguradora)) {
                    return dicAseguradoras.telnumber;
                }
            }
        }
        return "000";
    }

    /**
     * Copies the car's alias and plate and the policy holder and number into the views; the
     * insurer name is used as the title of the call section.
     */
    private void fillSeguroDetails() {
        TextView tvTitular, tvPoliza, tvAlias, tvPlaca, tvCallTitle;
        tvTitular = findViewById(R.id.tvTitularSubtitle);
        tvPoliza = findViewById(R.id.tvPolizaSubtitle);

        tvCallTitle = findViewById(R.id.tvCallTitle);
        tvPlaca = findViewById(R.id.tvPlaca);
        tvAlias = findViewById(R.id.tvAlias);


        Seguro seguro = auto.getSeguro();
        tvAlias.setText(auto.getAlias());
        tvPlaca.setText(auto.getPlaca());
        tvCallTitle.setText(seguro.getAseguradora());
        tvTitular.setText(seguro.getTitular());
        tvPoliza.setText(seguro.getPoliza());
    }

    /**
     * The colorSubrayado from infoAuto tints the header image in OVERLAY mode and paints the
     * underline view, so both share one accent colour.
     */
    private void setupViews() {
        ImageView ivSiniestroHeader;

        ivSiniestroHeader = findViewById(R.id.ivSiniestroHeader);
        ivSiniestroHeader.setColorFilter(infoAuto.colorSubrayado, PorterDuff.Mode.OVERLAY);
        (findViewById(R.id.vSubrayadoImage)).setBackgroundColor(infoAuto.colorSubrayado);
        ivSiniestroHeader.setImageBitmap(infoAuto.bitmapResult);


        Button btnCall = findViewById(R.id.btnCallSiniestro);
        // Without CALL_PHONE, the click only requests that permission and returns; the call is
        // then placed from onRequestPermissionsResult, which builds a "tel:" URI itself. With the
        // permission, the number is the string resource prefix followed by telAseguradora.
        btnCall.setOnClickListener(view -> {

            FlurryAgent.logEvent("Seguro-Siniestro-Call");

            if (ActivityCompat.checkSelfPermission(UISeguroSiniestro.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(UISeguroSiniestro.this, new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSIONS_CALL);
                return;
            }

            startActivity( new Intent(Intent.ACTION_CALL, Uri.parse(getResources().getString(R.string.parametroAbreviadoTelefono)+telAseguradora)));
        });
    }


    /**
     * Either fine or coarse permission is enough to turn on the my-location layer and button;
     * otherwise a request is made, and its grant later reruns onMapReady, which calls this method
     * again.
     */
    private void updateMap() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED )
        {
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationButtonClickListener(this);
            mUiSettings.setMyLocationButtonEnabled(true);
        }
        else
        {
            requestPermissions();
        }




    }

    /**
     * This needs fine permission. It may pass a null location, which clears the coordinates; it
     * then calls updateMap again to turn on the location button.
     */
    @Override
    public void onMapLoaded() {
        //get location
        if (ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {

            // Null when the client is not connected yet (onConnected centres the camera later) or
            // no fix exists; center_location then clears the coordinates text, and the delayed
            // camera move hits a NullPointerException that is caught.
            Location mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient ) : null;

            //center camera
            center_location(mLastLocation);

            //  enable the user location to the map button
            updateMap();

        }
    }


    /**
     * Requests fine and coarse location together under REQUEST_LOCATION. When a rationale is due,
     * the request waits until OK is tapped on a snackbar that stays on screen.
     */
    private void requestPermissions(){
        Log.i(TAG, "LOCATION permission has NOT been granted. Requesting permission.");

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            Log.i(TAG, "Displaying location permission rationale to provide additional context.");

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(topViewLayout, "Se necesita permiso para obtener tu ubicación", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(UISeguroSiniestro.this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
                        }
                    })
                    .show();


        }
        else {

            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION );
        }
    }


    /**
     * A non-null fix starts the address lookup and writes "lat, lng"; for example, 19.5 and -99.25
     * give "19.5, -99.25". A null fix clears the text. In both cases the camera move is posted 500
     * ms later, at zoom 17.25, bearing 3 and tilt 0.
     */
    private void center_location( final Location location ) {

        if (location != null) {
            //update direccion
            getLocationInfo(location);

            // actualizamos las coordenadas
            String geolocaText = String.valueOf( location.getLatitude() ) + ", " + String.valueOf(location.getLongitude());
            tvCoords.setText(geolocaText);

        } else {
            //limpiamos los textos
            tvCoords.setText("");
        }

        final int duracionMaxima = 2000;
        final int duracionMinima = 1;

        //center the camera
        Handler handler = new Handler();
        // A null location or map throws inside this block, and the exception is caught so the app
        // does not crash.
        handler.postDelayed(() -> {
            try {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target( new LatLng( location.getLatitude(), location.getLongitude() ) )
                        .zoom(17.25f)
                        .bearing(3)
                        .tilt(0)
                        .build();
                CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition( cameraPosition );
                // The larger of 2000 and 1 is taken, so the animation always lasts 2000 ms.
                int duracion = Math.max( duracionMaxima, duracionMinima);
                mMap.animateCamera( cameraUpdate, duracion , null );
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }, 500);

    }

    /**
     * Returning false lets the map also run its default my-location camera move after this
     * centring.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        if (ContextCompat.checkSelfPermission( this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {


            Location mLastLocation = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation( mGoogleApiClient ) : null;

            if (mLastLocation != null) {
                center_location(mLastLocation);
            }
        }
        return false;
    }


    /**
     * Sends a GET reverse-geocode request for the fix's coordinates. A null address from
     * getAddressInformation leaves tvDireccion unchanged, and network errors are ignored.
     */
    public void getLocationInfo(Location location) {
        // One Volley queue serves every lookup, bound to the application context so it does not
        // hold this activity.
        if (queue == null)
            queue = Volley.newRequestQueue(MiAplicacion.getAppContext());
        String url="https://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude()
                +","+location.getLongitude()+"&sensor=true";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    String direccion = getAddressInformation(response);
                    if (direccion != null){
                        runOnUiThread(() -> {
                            // actualizamos la interfaz de usuario con la dirección
                            tvDireccion.setText(direccion);
                        });
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

        queue.add(jsonObjectRequest);
    }


    /**
     * Returns the first result's formatted_address only when the status equals "OK", ignoring
     * letter case. Any other status, or missing keys (which raise JSONException), gives null.
     */
    public static String getAddressInformation(JSONObject response){
        try {
            if(response.getString("status").equalsIgnoreCase("OK")){
                return response.getJSONArray("results")
                                        .getJSONObject(0).getString("formatted_address");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
