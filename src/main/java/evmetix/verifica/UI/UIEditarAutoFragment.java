/*
 * Shows one car's header row above a ViewPager of detail pages, using a car loaded by id through
 * the ORMLite helper. onAttach binds the host activity as the close and delete callback. onCreate
 * restores heights, id, colour, detail text and position from saved state or from the arguments,
 * then loads the car and its image. onCreateView stacks the header and pager. onResume and onStop
 * install and remove a cancel action bar. The pager adapter creates pages lazily, one to three of
 * them depending on whether the car has tenencias, infracciones or both.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import evmetix.verifica.R;
import evmetix.verifica.Customs.ScrollViewCustom;
import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Util.ImageUtils;

/**
 * The last methods implement AutoDetalleInterface, so a page such as the summary page, which
 * receives this instance, can move the pager or forward a delete to the activity.
 */
public class UIEditarAutoFragment extends Fragment implements AutoDetalleInterface{

    private Context context;
    private RelativeLayout rlAutoView;
    private ViewPager mViewPager;

    private TextView tvAliasAuto;
    private TextView tvPlacaAuto;
    private TextView tvDetalleAuto;
    private TextView tvTipoDetalleAuto;

    private ImageView ivAdeudo;
    private View vSubrayado;

    private Auto auto;
    private int idAuto;
    private ImageView ivAuto;
    /**
     * Header height in pixels: it sizes the header row, is passed to every page and is handed back
     * to the activity for the closing animation.
     */
    private int heightAuto;
    /**
     * Only saved and restored here; nothing in this class reads it otherwise.
     */
    public int heightImagen = 0;
    private Typeface fontRegular;
    private Typeface fontBold;

    public VerificaPagerAdapter verificaPagerAdapter;

    private DetalleViewCallbacks detalleViewCallbacks;
    private LayoutInflater inflater;
    private UIAutosFragment.InfoAutoSelected infoAuto;

    /**
     * Passed to ImageUtils.setBitmapResult and to every page's arguments, and kept across saved
     * state.
     */
    private int positionSelected = 0;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        Log.d("onAttachUIEditarAuto","onAttachUIEditarAuto");
        try{
            // Any activity that does not implement DetalleViewCallbacks fails here at attach time,
            // with the class named in the message.
            detalleViewCallbacks = (DetalleViewCallbacks)activity;
        }catch(ClassCastException e){
            throw new ClassCastException(activity.toString() + " must implement Callback");
        }
        // A retained instance is attached again to each new activity, so the views it builds take that one.
        context = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The instance is kept across configuration changes, so onCreate, the database load and
        // the image work run once per instance rather than on each rotation.
        setRetainInstance(true);

        context = getActivity();

        fontRegular = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        fontBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");

        Bundle b;

        // Each OpenHelperManager.getHelper call raises a usage count that must be matched by one
        // releaseHelper.
        RuntimeExceptionDao<Auto,Integer> dao = OpenHelperManager.getHelper(context, DatabaseHelper.class).getAutoRuntimeDao();
        infoAuto = new UIAutosFragment.InfoAutoSelected();
        // Saved state wins over arguments; the saved id comes from auto.getID(), so the same row
        // is reloaded.
        if(savedInstanceState != null){
            heightImagen = savedInstanceState.getInt("heightImagen");
            heightAuto = savedInstanceState.getInt("heightAuto");
            idAuto = savedInstanceState.getInt("idAuto");
            auto = dao.queryForId(idAuto);
            infoAuto.colorSubrayado = savedInstanceState.getInt("colorSubrayado");
            infoAuto.detalleAuto = savedInstanceState.getString("detalleAuto");
            positionSelected = savedInstanceState.getInt("position");

            // setEstiloAuto later reads infoAuto.bitmapResult, and nothing else in this class sets
            // it.
            ImageUtils.setBitmapResult(context,auto,positionSelected,infoAuto,getActivity());
            takeImage = true;

        }else{
            // Missing keys read as 0 or null, so a caller must supply idAuto, heightAuto,
            // colorSubrayado, detalleAuto and position.
            b = getArguments();
            heightAuto = b.getInt("heightAuto");
            idAuto = b.getInt("idAuto");
            auto = dao.queryForId(idAuto);
            infoAuto.colorSubrayado = b.getInt("colorSubrayado");
            infoAuto.detalleAuto = b.getString("detalleAuto");
            positionSelected = b.getInt("position");


            ImageUtils.setBitmapResult(context,auto,positionSelected,infoAuto,getActivity());
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        Log.d("onCreateEditarAuto","onCreateEditarAuto");
    }

    boolean takeImage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The row is inflated without a parent, so its layout params come from addView below; id 1
        // lets the BELOW rule place the pager under it.
        rlAutoView = (RelativeLayout) inflater.inflate(R.layout.row_auto, null);
        rlAutoView.setId(1);

        setUIInterface();
        setEstiloAuto();


        RelativeLayout.LayoutParams params;

        mViewPager = new ViewPager(context);

        // FragmentStatePagerAdapter attaches pages to the container by its id, so a pager created
        // in code needs one set.
        mViewPager.setId(10);

        // The child fragment manager nests the pages under this fragment.
        verificaPagerAdapter = new VerificaPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(verificaPagerAdapter);
        mViewPager.setBackgroundColor(getResources().getColor(R.color.background_vistas));

        RelativeLayout v = new RelativeLayout(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The header keeps exactly heightAuto pixels; the pager takes the remaining space beneath
        // it.
        v.addView(rlAutoView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightAuto));

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        params.addRule(RelativeLayout.BELOW, rlAutoView.getId());
        v.addView(mViewPager, params);

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mViewPager.setCurrentItem(0);
        Log.d("onCreateViewEditarAuto", "onCreateViewEditarAuto");
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("onActivityCreatdEditCar", "deviceToken");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("onStartEditarAuto","onStartEditarAuto");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with deleteCustomActionBar in onStop, so the cancel bar shows only while this
        // fragment is started.
        setActionBar();
        Log.d("onResumeEditarAuto","onResumeEditarAuto");
    }

    @Override
    public void onStop() {
        super.onStop();
        deleteCustomActionBar();
        Log.d("onStopEditarAuto","onStopEditarAuto");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("onDestroyViewEditarAuto","onDestroyViewEditarAuto");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper onCreate acquired.
        OpenHelperManager.releaseHelper();
        Log.d("onDestroyViewEditarAuto","onDestroyViewEditarAuto");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("heightImagen", heightImagen);
        outState.putInt("heightAuto", heightAuto);
        // Saves the loaded car's id, which onCreate uses to query the row again.
        outState.putInt("idAuto", auto.getID());
        outState.putInt("colorSubrayado",infoAuto.colorSubrayado);
        outState.putString("detalleAuto",infoAuto.detalleAuto);
        outState.putInt("position",positionSelected);
        Log.d("UI","onSaveInstanceStateEditarAuto");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the add and refresh items, leaving edit, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_verifica_detalle_auto, menu);

        MenuItem mi = menu.findItem(R.id.action_agregar_auto);
        if(mi != null) mi.setVisible(false);
        mi = menu.findItem(R.id.action_actualizar);
        if(mi != null) mi.setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case R.id.action_edit:
                editarAuto();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens UINuevoAuto in edit mode (MEditar 1) for the same car id, with a custom transition.
     */
    private void editarAuto() {
        Intent edit =  new Intent(getActivity(),UINuevoAuto.class);
        edit.putExtra("MEditar", 1);
        edit.putExtra("idAuto",auto.getID());
        startActivity(edit);
        getActivity().overridePendingTransition(R.anim.anim_in_auto, R.anim.anim_out_auto);
    }

    /**
     * Not a framework override; the host activity has to call it for back presses to close this
     * view.
     */
    public void onBackPressed(){
        closeViewEditarAuto();
    }

    public interface DetalleViewCallbacks{
        void closeAnimation(int heightAuto);
        void deleteAuto(int idAuto);
    }

    public void closeViewEditarAuto() {
        if(detalleViewCallbacks != null){
            detalleViewCallbacks.closeAnimation(heightAuto);
        }
    }

    /**
     * Must run before setEstiloAuto, which writes into these views; the detail texts and the debt
     * icon start hidden.
     */
    private void setUIInterface(){
        ivAuto = (ImageView) rlAutoView.findViewById(R.id.ivAuto);
        vSubrayado = rlAutoView.findViewById(R.id.vSubrayadoImage);
        tvAliasAuto = (TextView) rlAutoView.findViewById(R.id.tvAlias);
        tvAliasAuto.setTypeface(fontBold);
        tvPlacaAuto = (TextView) rlAutoView.findViewById(R.id.tvPlaca);
        tvPlacaAuto.setTypeface(fontRegular);
        tvDetalleAuto = (TextView) rlAutoView.findViewById(R.id.tvDetalleVerificacion);
        tvDetalleAuto.setTypeface(fontRegular);
        tvDetalleAuto.setVisibility(View.INVISIBLE);
        tvTipoDetalleAuto = (TextView) rlAutoView.findViewById(R.id.tvTipoDetalleAuto);
        tvTipoDetalleAuto.setTypeface(fontRegular);
        tvTipoDetalleAuto.setVisibility(View.INVISIBLE);

        ivAdeudo = (ImageView) rlAutoView.findViewById(R.id.ivAdeudo);
        ivAdeudo.setVisibility(View.INVISIBLE);
    }

    private void setEstiloAuto() {
        ivAuto.setImageBitmap(infoAuto.bitmapResult);
        // Tints the car image with the underline colour in OVERLAY mode, so the image and its
        // underline share one colour.
        ivAuto.setColorFilter(infoAuto.colorSubrayado, PorterDuff.Mode.OVERLAY);
        ivAdeudo.setVisibility(View.INVISIBLE);
        vSubrayado.setBackgroundColor(infoAuto.colorSubrayado);
        tvAliasAuto.setText(auto.getAlias().toUpperCase());
        tvPlacaAuto.setText(auto.getPlaca());
        tvDetalleAuto.setVisibility(View.INVISIBLE);
        tvTipoDetalleAuto.setVisibility(View.INVISIBLE);
        tvTipoDetalleAuto.setText("");
    }

    private void setActionBar(){
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        // DISPLAY_SHOW_CUSTOM alone hides the title and home items, leaving only the cancel view.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LinearLayout vg = (LinearLayout) inflater.inflate(R.layout.ui_cancel_action, null);
        vg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageButton ibCancel = (ImageButton) vg.findViewById(R.id.id_action_cancelar);
        ibCancel.setOnClickListener(oclCancelar);
        actionBar.setCustomView(vg);
    }

    /** Actions **/

    View.OnClickListener oclCancelar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeViewEditarAuto();
        }
    };

    private void deleteCustomActionBar(){
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setCustomView(null);
        // Restores title, home and up display that setActionBar removed.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public void deleteAuto(int idAuto) {
        // Forwards a page's delete request straight to the activity.
        detalleViewCallbacks.deleteAuto(idAuto);
    }

    public class VerificaPagerAdapter extends FragmentStatePagerAdapter{

        /**
         * Caches page fragments by position; instantiateItem overwrites an entry with whatever
         * instance the base adapter actually uses, including one it restored.
         */
        SparseArray<Fragment> mFragment = new SparseArray<>();
        FragmentManager mFragmentManager;

        /**
         * Computed once, when the adapter is built in onCreateView, so the page count does not
         * follow later changes to the car's lists; auto must already be loaded.
         */
        int numFragments = calcularNumFragments();

        public VerificaPagerAdapter(FragmentManager fm) {
            super(fm);
            Log.d("VerificaPagerAdapter", "VerificaPagerAdapter");
            mFragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {

            // A cached page is returned as is, so its arguments are not rebuilt.
            if(mFragment.get(position) != null){
                Log.d("no paso", "no paso");
                return mFragment.get(position);
            }

            Fragment f;
            // Every page gets the same bundle of car id, debt flag, height, colour, detail text
            // and position.
            Bundle b = new Bundle();
            b.putInt("idAuto",auto.getID());
            b.putBoolean("adeudo",infoAuto.adeudo);
            b.putInt("heightAuto",heightAuto);
            b.putInt("colorSubrayado",infoAuto.colorSubrayado);
            b.putString("detalleAuto",infoAuto.detalleAuto);
            b.putInt("position",positionSelected);

            Log.d("paso","paso");
            // Page 0 is always the summary. Page 1 is tenencias only when there are tenencias and
            // no infracciones; otherwise it is infracciones. With both lists non-empty,
            // infracciones is page 1 and tenencias page 2.
            switch(position){
                case 0:
                    f = new UIDetalleResumenAutoFragment(UIEditarAutoFragment.this);
                    f.setArguments(b);
                    mFragment.put(0, f);
                    break;
                case 1:
                    f = new UITenenciasFragment();
                    f.setArguments(b);

                    Fragment infrac = new UIInfraccionesFragment();
                    infrac.setArguments(b);

                    // Example: 2 infracciones and 0 tenencias puts infracciones at page 1 with a
                    // count of 2; 0 infracciones and 3 tenencias puts tenencias there instead.
                    if(auto.getInfracciones().size() > 0 && auto.getTenencias().size() == 0){
                        mFragment.put(1, infrac);
                    }else
                    if(auto.getInfracciones().size() == 0 && auto.getTenencias().size() > 0){
                        mFragment.put(1, f);
                    }else{
                        // Reached when both lists are non-empty, and also when both are empty,
                        // though then the count of 1 keeps position 1 from being requested.
                        mFragment.put(1, infrac);
                    }
                    break;
                case 2:
                    f = new UITenenciasFragment();
                    f.setArguments(b);
                    mFragment.put(2, f);
                    break;
            }
            return mFragment.get(position);
        }

        @Override
        public int getCount() {
            return numFragments;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter either reuses a fragment it restored from state or calls getItem,
            // so the cache holds the instance actually shown.
            Fragment f = (Fragment)super.instantiateItem(container,position);
            mFragment.put(position,f);
            return f;
        }

        /**
         * Both lists non-empty gives 3, exactly one gives 2, neither gives 1; e.g. 1 tenencia and
         * 0 infracciones gives 2.
         */
        public int calcularNumFragments(){
            return  auto.getTenencias().size() > 0 && auto.getInfracciones().size() > 0 ? 3 :
                    auto.getTenencias().size() > 0 || auto.getInfracciones().size() > 0 ? 2 : 1;
        }
    }

    /**
     * Scroll events from pages need no handling here.
     */
    @Override
    public void OnScrollChange(ScrollViewCustom v, int l, final int t, int oldl, int oldt) {
    }

    @Override
    public void irFragmentDos() {
        // ViewPager clamps the index to its last page, so with a single page this stays on page 0.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void irFragmentTres() {
        // Reaches the tenencias page only when both lists are non-empty; with two pages the clamp
        // lands on page 1.
        mViewPager.setCurrentItem(2);
    }

}
