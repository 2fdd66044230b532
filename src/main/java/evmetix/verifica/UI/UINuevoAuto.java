/*
 * Hosts UINuevoAutoFragment in a FrameLayout built in code, passing it an AutoPlaceholder that
 * describes the auto to create or edit. The MEditar and idAuto extras choose the placeholder: a
 * stored auto is loaded only when both mark an edit, otherwise an empty one is made, and either
 * way it carries both values. The fragment is added only when the container holds none yet, and
 * back navigation finishes with a custom exit animation.
 */
package evmetix.verifica.UI;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.flurry.android.FlurryAgent;

import evmetix.verifica.Util.Msg;

public class UINuevoAuto extends AppCompatActivity {

	private FrameLayout mView;

	private int mEditar = 0;
	private int idAuto;
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {

        // Window features must be requested before content is set, so this runs before
        // setContentView and here even before super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        mView = new FrameLayout(this);
        // The fixed id names the container for both the fragment transaction and findFragmentById,
        // so after recreation the restored fragment is found and not added a second time.
        mView.setId(131246);
        mView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(mView);

		Intent intent = getIntent();
		// Missing extras leave mEditar and idAuto at 0, which setFragment treats as a new auto.
		if(intent.hasExtra("MEditar")){
			Bundle extras = intent.getExtras();
			mEditar = extras.getInt("MEditar");
		}
		if(intent.hasExtra("idAuto")){
			Bundle extras = intent.getExtras();
			idAuto = extras.getInt("idAuto");
		}

		UINuevoAutoFragment fragment = (UINuevoAutoFragment) getSupportFragmentManager().findFragmentById(mView.getId());

		// 1. Añadir nueva fragment
		if (fragment == null) {
			// Enviamos información al fragment
			setFragment();
		}

        Log.d("onCreateUINuevoAuto", "onCreateUINuevoAuto");
    }
	
	@Override
	public void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FlurryAgent.onEndSession(this);
		
		Log.d("onResumeUINuevoAuto", "onResumeUINuevoAuto");
	}
	
	@Override
	public void onPause() {
		super.onPause();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Msg.cancelAll();
		}
		Log.d("onPauseUINuevoAuto", "onPauseUINuevoAuto");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		
		Log.d("onStopUINuevoAuto", "onStopUINuevoAuto");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d("onDestroyUINuevoAuto", "onDestroyUINuevoAuto");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

        // Runs after super.onBackPressed has started finishing; 0 gives no enter animation and
        // anim_out_nuevo_auto plays on the leaving screen.
        overridePendingTransition(0, R.anim.anim_out_nuevo_auto);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Tipo de eventos
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

		}
		return super.onKeyDown(keyCode, event);
	};

	@SuppressWarnings("deprecation")
    private void setFragment() {
		// 2. Configuramos un fragment como contenido principal
		UINuevoAutoFragment fragment = new UINuevoAutoFragment();
		AutoPlaceholder currentAutoPlaceholder;

		// Enviamos información al fragment
		Bundle arguments = new Bundle();

		// For example idAuto 12 with MEditar 1 loads auto 12; idAuto 12 with MEditar 0, or idAuto
		// 0 with any mode, gets an empty placeholder.
		if(idAuto!=0&&mEditar>0)
			currentAutoPlaceholder = AutoConvenience.createPlaceholderFromAutoID(idAuto, this);
		else
			currentAutoPlaceholder = new AutoPlaceholder();

		// Both values are stored even on an empty placeholder, so the fragment receives the mode
		// and id in every case.
		currentAutoPlaceholder.setmEditar(mEditar);
		currentAutoPlaceholder.setIdAuto(idAuto);

		arguments.putParcelable("parcelableObject", currentAutoPlaceholder);
		fragment.setArguments(arguments);
		
		// 3. Hacemos el reemplazo
		getSupportFragmentManager().beginTransaction().replace(mView.getId(), fragment).commit();
	}

}
