/*
 * Runs a screen where the user enters a vehicle (brand, sub-brand, model year), picks a version
 * from a list, and fills in contact data (name, email, phone, postal code) to request offers.
 * onCreate builds and prefills the views from intent extras and a GPS-derived postal code, then
 * wires a presenter and model through a StateMaintainer so both survive configuration changes.
 * Changes to brand, sub-brand or year are joined into one query string and passed to the
 * presenter. The presenter answers through the RequiredViewOper callbacks, which refresh the
 * version list, show the chosen version and flag the postal code. Each contact field gets a
 * validity flag from the presenter, and the quote button shows only while all four flags are true.
 */
package evmetix.verifica.V4.Interesse.vista;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import evmetix.verifica.UI.R;
import evmetix.verifica.V4.Interesse.IInteresseCotiza;
import evmetix.verifica.V4.Interesse.model.InteresseCotizaModel;
import evmetix.verifica.V4.Interesse.presentador.InteresseCotizaPresenter;
import evmetix.verifica.V4.Utils.StateMaintainer;

public class InteresseCotiza extends AppCompatActivity implements View.OnClickListener, IInteresseCotiza.RequiredViewOper
{
    private IInteresseCotiza.ProvidedPresenterOper mPresenter;

    /**
     * Keyed by the interface's class name; setupMVP uses it to tell a first creation from a
     * recreation and to get back the retained presenter.
     */
    private final StateMaintainer mStateMaintainer = new StateMaintainer(getFragmentManager(), IInteresseCotiza.class.getName());

    private EditText mTextMarca;
    private EditText mTextSubmarca;
    private EditText mTextNombre;
    private EditText mTextCorreo;
    private EditText mTextTelefono;
    private EditText mTextCP;
    private Button mButtonCotiza;
    private TextInputLayout mTextInputLayoutCP;

    private LinearLayout mLinearLayoutVersion;
    private TextView mTextTvVersiones;
    private TextView mTextViewVersion;
    private RecyclerView mRecyclerView;

    /**
     * Marca, sub-brand, alias and model come from the intent extras; mIdAuto stays null until
     * hideVersiones records the chosen version, and SolicitaOfertas sends it.
     */
    private String vMarca, vSubmarca, vAlias, vModelo,mIdAuto;
    /**
     * Text before the first space and then before the first underscore of the sub-brand, or of the
     * alias when the sub-brand is missing; shown in the sub-brand field.
     */
    private String firstWord;
    /**
     * Last query string sent to actualizaVersiones, kept so an unchanged query is not sent twice.
     */
    private String cadena;
    /**
     * Query string rebuilt on every brand, sub-brand or year event before it is compared with
     * cadena.
     */
    private String mCadena;


    private ListNotes mListAdapter;
    private ProgressBar mProgress;

    private int versionesCount;

    /**
     * All start false, so the quote button stays hidden until each field has been checked by the
     * presenter at least once.
     */
    private boolean isValidNombre = false , isValidCorreo = false, isValidTelefono = false, isValidCP = false;

    /**
     * Request code passed to requestPermissions when asking for fine location in getGeoCP.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION =0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews runs first so every view exists and is prefilled; setupMVP then assigns
        // mPresenter, which the listeners and the list adapter call when they fire.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_interesse_cotiza);
        this.setupViews();
        setupMVP();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Passes whether this destruction is a configuration change, the case in which setupMVP
        // later reuses the retained presenter instead of building a new one.
        mPresenter.onDestroy(isChangingConfigurations());

    }


    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.interesse_cotiza_bt_ofertas:

                // Only postal code, email and phone are checked for emptiness here; the button
                // itself is visible only after all four validity flags were true.
                if(mTextCP.getText().length() > 0 && mTextCorreo.getText().length() > 0 && mTextTelefono.getText().length() > 0)
                {
                    // mIdAuto is whatever hideVersiones last stored, or null if no version was
                    // chosen.
                    mPresenter.SolicitaOfertas(mIdAuto,mTextNombre.getText().toString(),mTextCorreo.getText().toString(), mTextTelefono.getText().toString(), mTextCP.getText().toString());
                }
                else
                {
                    Toast.makeText(getActivityContext(), "TODOS LOS CAMPOS SON OBLIGATORIOS", Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    private void fillFields(){
        // Assumes the launching intent carried extras; each value is read by key.
        Bundle received = getIntent().getExtras();

        this.vMarca = received.getString("vMarca");
        // The literal text "null", not a null reference, marks a missing brand and becomes an
        // empty field.
        if (this.vMarca.equals("null")){
            this.vMarca = "";
        }
        this.vSubmarca = received.getString("vSubmarca");
        this.vAlias = received.getString("vAlias");
        this.vModelo = received.getString("vModelo");

        this.mTextMarca.setText(this.vMarca);

        // When the sub-brand is the text "null" the alias is used instead. Example: "ABC_DEF GHI"
        // is cut at the space to "ABC_DEF", then at the underscore to "ABC".
        if(this.vSubmarca.equals("null"))
        {
            int index = this.vAlias.indexOf(" ");
            String firstTwoWords;

            if(index == -1)
            {
                firstTwoWords = this.vAlias;
            }
            else
            {
                firstTwoWords = this.vAlias.substring(0, index);
            }

            // Second cut, at the first underscore; with none the whole first word is kept.
            index= firstTwoWords.indexOf("_");

            if(index == -1)
            {
                firstWord = firstTwoWords;
            }
            else
            {
                firstWord = firstTwoWords.substring(0, index);
            }
        }
        else
        {

            // Same two cuts as above, applied to the sub-brand.
            int index = this.vSubmarca.indexOf(" ");
            String firstTwoWords;

            if(index == -1)
            {
                firstTwoWords = this.vSubmarca;
            }
            else
            {
                firstTwoWords = this.vSubmarca.substring(0, index);
            }

            index = firstTwoWords.indexOf("_");

            if(index == -1)
            {
                firstWord = firstTwoWords;
            }
            else
            {
                firstWord = firstTwoWords.substring(0, index);
            }
        }
        this.mTextSubmarca.setText(firstWord);
        // Reset to empty so the first complete query always differs and is sent.
        cadena = "";
        mTextNombre.setText("");
        mTextCorreo.setText("");
        mTextTelefono.setText("");
        // Empty when GPS is off, permission is missing, no fix exists or geocoding finds no postal
        // code.
        mTextCP.setText(getGeoCP());

        mTextTvVersiones.setText("INGRESA: Marca Submarca y Modelo");

    }

    /**
     * Perform initialization of all fields and objects.
     */
    private void setupViews()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.interesse_cotiza_toolbar);
        setSupportActionBar(toolbar);

        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        this.mTextMarca = (EditText) this.findViewById(R.id.interesse_cotiza_et_marca);
        this.mTextSubmarca = (EditText) this.findViewById(R.id.interesse_cotiza_et_submarca);
        this.mTextTvVersiones = (TextView) this.findViewById(R.id.interesse_cotiza_tv_versiones);
        this.mLinearLayoutVersion = (LinearLayout) this.findViewById(R.id.interesse_cotiza_ll_version);
        this.mRecyclerView = (RecyclerView) this.findViewById(R.id.interesse_cotiza_list_autos);
        this.mTextNombre = (EditText) this.findViewById(R.id.interesse_cotiza_et_nombre);
        this.mTextCorreo = (EditText) this.findViewById(R.id.interesse_cotiza_et_correo);
        this.mTextTelefono = (EditText) this.findViewById(R.id.interesse_cotiza_et_telefono);
        this.mTextCP = (EditText) this.findViewById(R.id.interesse_cotiza_et_cp);
        this.mTextInputLayoutCP = (TextInputLayout) this.findViewById(R.id.interesse_cotiza_txin_cp);
        this.mButtonCotiza = (Button) this.findViewById(R.id.interesse_cotiza_bt_ofertas);
        // The activity's onClick handles the quote button by its view id.
        this.mButtonCotiza.setOnClickListener(this);

        mListAdapter = new ListNotes();
        this.mProgress   = (ProgressBar) findViewById(R.id.interesse_cotiza_progressbar);
        this.mRecyclerView = (RecyclerView) findViewById(R.id.interesse_cotiza_list_autos);
        this.mTextViewVersion = (TextView) this.findViewById(R.id.interesse_cotiza_tv_version);

        // Focus starts on the list so no text field is focused on entry.
        mRecyclerView.requestFocus();


        // Hidden until all four validity flags are true.
        this.mButtonCotiza.setVisibility(View.GONE);

        // Must come before the spinner setup, because the default spinner position is looked up
        // from vModelo.
        fillFields();

        ArrayAdapter<String> adapterModelo = new ArrayAdapter<>(this,R.layout.spinner_textview_align , getYears());
        adapterModelo.setDropDownViewResource(R.layout.spinner_textview_align);

        final Spinner mTextModelo = (Spinner) this.findViewById(R.id.interesse_cotiza_et_modelo);
        mTextModelo.setAdapter(adapterModelo);

        // ArrayAdapter.getPosition returns -1 when vModelo is not one of the listed years.
        int defaultPosition = adapterModelo.getPosition(this.vModelo);
        mTextModelo.setSelection(defaultPosition);


        RecyclerView recycler = (RecyclerView) findViewById(R.id.interesse_cotiza_list_autos);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //Seteamos los elementos
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(mListAdapter);
        recycler.setItemAnimator(new DefaultItemAnimator());

        //Seteamos los eventos de foco para busqueda de verisones
        this.mTextMarca.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Query is brand, year and sub-brand joined by spaces. With an empty brand and
                // sub-brand and year "2020" it is " 2020 ", 6 characters, so nothing is sent;
                // brand "A" gives "A 2020 ", 7 characters, and is sent.
                mCadena = mTextMarca.getText().toString() + " " + mTextModelo.getSelectedItem().toString() + " " + mTextSubmarca.getText().toString();
                int iCount = mCadena.length();

                // Sent only when the field loses focus, the query changed since the last send, and
                // it is longer than 6 characters.
                if(!hasFocus && !cadena.contentEquals(mCadena) && iCount >  6)
                {
                    mPresenter.actualizaVersiones(mCadena);
                    cadena = mCadena;
                }
            }
        });

        this.mTextSubmarca.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                mCadena = mTextMarca.getText().toString() + " " + mTextModelo.getSelectedItem().toString() + " " + mTextSubmarca.getText().toString();
                int iCount = mCadena.length();

                // Same rule as the brand field, so editing either one refreshes the version list.
                if(!hasFocus && !cadena.contentEquals(mCadena) && iCount >  6)
                {
                    mPresenter.actualizaVersiones(mCadena);
                    cadena = mCadena;
                }

            }
        });

        mTextModelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                mCadena = mTextMarca.getText().toString() + " " + mTextModelo.getSelectedItem().toString() + " " + mTextSubmarca.getText().toString();
                int iCount = mCadena.length();

                // A spinner selection has no focus state, so only the change and length checks
                // apply; this also runs for the default selection made in setupViews.
                if (!cadena.contentEquals(mCadena) && iCount > 6) {
                    mPresenter.actualizaVersiones(mCadena);
                    cadena = mCadena;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        mTextModelo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Closes the keyboard when the year spinner is touched; returning false lets the
                // spinner still handle the touch and open.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });

        this.mLinearLayoutVersion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Touching the panel that shows the chosen version brings the version list back so
                // another one can be picked.
                showVersiones();
                return false;
            }
        });
        this.mTextNombre.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    isValidNombre = mPresenter.leaveNombre(mTextNombre.getText().toString());
                    // The quote button shows only when all four fields passed their last check;
                    // each flag updates when its field loses focus (the CP also on Enter/Done).
                    if(isValidNombre && isValidCorreo && isValidTelefono && isValidCP)
                    {
                        mButtonCotiza.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mButtonCotiza.setVisibility(View.GONE);
                    }

                }
            }
        });

        this.mTextCorreo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    isValidCorreo = mPresenter.leaveCorreo(mTextCorreo.getText().toString());
                    if(isValidNombre && isValidCorreo && isValidTelefono && isValidCP)
                    {
                        mButtonCotiza.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mButtonCotiza.setVisibility(View.GONE);
                    }

                }
            }
        });
        this.mTextTelefono.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    isValidTelefono = mPresenter.leaveTelefono(mTextTelefono.getText().toString());
                    if(isValidNombre && isValidCorreo && isValidTelefono && isValidCP)
                    {
                        mButtonCotiza.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mButtonCotiza.setVisibility(View.GONE);
                    }
                }
            }
        });
        this.mTextCP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                {
                    // The presenter decides validity; the resulting flag may also hide the button
                    // again if the code became invalid.
                    isValidCP = mPresenter.leaveCP(mTextCP.getText().toString());
                    if(isValidNombre && isValidCorreo && isValidTelefono && isValidCP)
                    {
                        mButtonCotiza.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mButtonCotiza.setVisibility(View.GONE);
                    }
                }
            }
        });
        this.mTextCP.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Enter or the keyboard's Done action checks the postal code without the field
                    // losing focus; returning false leaves the default editor action to run as
                    // well.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                            (actionId == EditorInfo.IME_ACTION_DONE)) {

                        isValidCP = mPresenter.leaveCP(mTextCP.getText().toString());
                        if(isValidNombre && isValidCorreo && isValidTelefono && isValidCP)
                        {
                            mButtonCotiza.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mButtonCotiza.setVisibility(View.GONE);
                        }
                    }
                return false;
            }
        });
    }

    private void setupMVP()
    {
        // True on the first creation; false when a presenter was kept from a previous instance of
        // this screen.
        if(mStateMaintainer.firstTimeIn())
        {
            // Presenter and model point to each other; the model is given the presenter at
            // construction and the presenter gets the model through setModel.
            InteresseCotizaPresenter presenter = new InteresseCotizaPresenter(this);

            InteresseCotizaModel model = new InteresseCotizaModel(presenter);

            // Set up the bidirectional link between Presenter and model.
            presenter.setModel(model);

            // Retain the Presenter and model instances.
            this.mStateMaintainer.put(presenter);
            this.mStateMaintainer.put(model);

            // Assign the Presenter instance to the ProvidedPresenterOper reference.
            this.mPresenter = presenter;
        }
        else
        {
            // Reuses the retained presenter and rebinds it to this new activity so its callbacks
            // reach the current views.
            this.mPresenter = mStateMaintainer.get(InteresseCotizaPresenter.class.getName());

            this.mPresenter.setViewAuto(this);
        }

    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public Context getActivityContext() {
        return this;
    }

    @Override
    public void showToast(Toast toast) {
        toast.show();
    }

    @Override
    public void showProgress() {
        // FLAG_NOT_TOUCHABLE blocks all touches on the window while loading; hideProgress clears
        // it, so every showProgress needs a matching hideProgress or the screen stays
        // unresponsive.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        mProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgress.setVisibility(View.GONE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void showAlert(AlertDialog alert) {
        alert.show();
    }

    @Override
    public void hideVersiones(String nombreVersion, String idAuto)
    {
        // Called with the chosen version: stores its id for the offer request, collapses the list,
        // shows the version name and moves focus to the name field.
        mIdAuto = idAuto;
        mRecyclerView.setVisibility(View.GONE);
        mTextViewVersion.setText(nombreVersion);
        mTextNombre.requestFocus();
        mLinearLayoutVersion.setVisibility(View.VISIBLE);
        // Re-runs the presenter's postal code check; the returned value is discarded, so isValidCP
        // does not change here.
        mPresenter.leaveCP(mTextCP.getText().toString());
    }

    @Override
    public void showVersiones()
    {
        mRecyclerView.setVisibility(View.VISIBLE);
        mLinearLayoutVersion.setVisibility(View.GONE);
    }

    @Override
    public void hideCotiza() {
        mButtonCotiza.setVisibility(View.GONE);
    }

    @Override
    public void notifyDataSetChangedAuto()
    {
        // The adapter's getItemCount reads the same presenter count, so the list and this message
        // agree.
        versionesCount = mPresenter.getVersionesCount();

        mListAdapter.notifyDataSetChanged();
        if(versionesCount > 0)
        {
            mTextTvVersiones.setText("Selecciona la versión:");
        }
        else
        {
            // With no versions there is nothing to quote, so the button is hidden and the user is
            // asked to check brand, sub-brand and model.
            mButtonCotiza.setVisibility(View.GONE);
            mTextTvVersiones.setText("ERROR: Valida Marca Submarca y Modelo");
        }
    }

    @Override
    public void notifyDataSetChangedCP()
    {
        // An empty first colonia from the presenter means the postal code matched nothing;
        // setError(null) clears an earlier error.
        if(!mPresenter.getColonia1().contentEquals(""))
        {
            mTextInputLayoutCP.setError(null);
        }
        else
        {
            mTextInputLayoutCP.setError("Código Postal inválido");
        }

    }

    private ArrayList getYears()
    {
        ArrayList years = new ArrayList();
        // For a current year Y the list is Y, Y-1 down to Y-20: 21 strings, newest first, stored
        // as strings so getPosition can match vModelo.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int firstYear = thisYear - 20;

        for(int i = thisYear; i>= firstYear; i--){
            years.add(Integer.toString(i));
        }
        return years;
    }

    private String getGeoCP()
    {
        String  codigoPostal = "";

        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // With the GPS provider off no location is tried and the postal code field starts empty.
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            return "";

        }

        // Without fine location permission nothing is read: the permission is requested unless a
        // rationale should be shown, and an empty code is returned either way.
        if (ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED)
        {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION))
            {

                // No explanation is shown and the permission is not requested again.

            } else {

                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return codigoPostal;
        }
        else
        {
            // Permission has already been granted

            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(location == null)
            {
                return "";

            }

            double lng = location.getLongitude();
            double lat = location.getLatitude();

            Geocoder coder = new Geocoder(this);
            List<Address> direcciones = null;
            try
            {
                // Asks for up to 10 addresses; an IOException leaves the list null, which returns
                // an empty code.
                direcciones = coder.getFromLocation(lat, lng, 10);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            if(direcciones == null)
            {
                return codigoPostal;
            }
            // Takes the first address that has both a locality and a postal code, and returns its
            // postal code.
            for(Address address : direcciones)
            {
                if(address.getLocality() != null && address.getPostalCode() != null)
                {
                    codigoPostal = address.getLocality();
                    codigoPostal = address.getPostalCode();
                    break;
                }
            }
            return codigoPostal;
        }
    }

    /**
     * True only when an active network exists, is available and is connected; any exception, such
     * as a missing service, yields false.
     */
    public static boolean checkInternetConnection(Context context)
    {

        // get Connectivity Manager object to check connection
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable()
                    && connectivityManager.getActiveNetworkInfo().isConnected();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Holds no data of its own: count, view holder creation and binding all go to the presenter,
     * which owns the version list; notifyDataSetChangedAuto triggers its refresh.
     */
    private class ListNotes extends RecyclerView.Adapter<InteresseCotizaAutosViewHolder>
    {
        @Override
        public int getItemCount() {
            // returns the number of elements the RecyclerView will display
            return mPresenter.getVersionesCount();
        }

        @Override
        public InteresseCotizaAutosViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return mPresenter.createViewHolder(parent,viewType);
        }

        // Replaces the content in the views that make up the item in the RecyclerView
        @Override
        public void onBindViewHolder(InteresseCotizaAutosViewHolder holder, int position) {
            mPresenter.bindViewHolder(holder, position);
        }
    }
}
