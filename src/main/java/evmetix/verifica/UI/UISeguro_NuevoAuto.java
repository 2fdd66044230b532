/*
 * Hosts UISeguro_NuevoAutoFragment in a FrameLayout built in code, and hands it an AutoPlaceholder
 * through its arguments. When both the "MEditar" and "idAuto" extras are nonzero, the placeholder
 * is rebuilt from the stored car in edit mode; otherwise the intent's "parcelableObject" is passed
 * through. The fragment is added only when the container is empty, so after recreation the
 * restored fragment is kept.
 */
package evmetix.verifica.UI;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import evmetix.verifica.Util.Msg;

public class UISeguro_NuevoAuto extends AppCompatActivity {

    AutoPlaceholder autoPlaceholder;
    private FrameLayout mView;

    /**
     * Stays 0 unless the intent carries "MEditar"; a value above zero, together with a nonzero
     * idAuto, selects edit mode in setFragment.
     */
    private int mEditar = 0;
    private int idAuto;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mView = new FrameLayout(this);
        // This fixed id is used both to look up and to replace the fragment, so it must be the
        // same after recreation for findFragmentById to find the restored fragment.
        mView.setId(21213131);
        mView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setContentView(mView);

        Intent intent = getIntent();

        if(intent.hasExtra("MEditar")) {
            mEditar = intent.getExtras().getInt("MEditar");
        }

        if(intent.hasExtra("idAuto")) {
            idAuto = intent.getExtras().getInt("idAuto");
        }

        autoPlaceholder = intent.getParcelableExtra("parcelableObject");


        UISeguro_NuevoAutoFragment fragment = (UISeguro_NuevoAutoFragment) getSupportFragmentManager().findFragmentById(mView.getId());
        if (fragment == null) {
            setFragment();
        }
    }



    @Override
    public void onRestart() {
        super.onRestart();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Msg.cancelAll runs only on API levels below ICE_CREAM_SANDWICH.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Msg.cancelAll();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The exit animation is set after the superclass handles the back press, so the screen leaves
     * by sliding out to the right.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_right);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.getRepeatCount();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * For example, MEditar=1 and idAuto=7 rebuild the placeholder from car 7 with mEditar set to
     * 1, while idAuto=0 passes the intent's placeholder through unchanged. replace() swaps out
     * anything already in the container.
     */
    private void setFragment() {

        Fragment fragment = new UISeguro_NuevoAutoFragment();
        if (idAuto != 0 && mEditar > 0) {
            autoPlaceholder = AutoConvenience.createPlaceholderFromAutoID(idAuto, this);
            autoPlaceholder.setmEditar(mEditar);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("parcelableObject", autoPlaceholder);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(mView.getId(), fragment).commit();

    }

}
