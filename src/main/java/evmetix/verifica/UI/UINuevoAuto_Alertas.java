/*
 * Hosts UINuevoAuto_AlertasFragment in a FrameLayout built in code, handing it an AutoPlaceholder
 * under the parcelableObject argument. The placeholder normally comes from the intent's
 * parcelableObject extra; when the MEditar and idAuto extras mark an edit, one loaded from the
 * stored auto replaces it. As in UINuevoAuto, the fragment is added only if the container holds
 * none, and back navigation finishes with a slide-out animation.
 */
package evmetix.verifica.UI;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import evmetix.verifica.Util.Msg;

public class UINuevoAuto_Alertas extends AppCompatActivity{

	private FrameLayout mView;

	AutoPlaceholder autoPlaceholder;

	private int mEditar = 0;
	private int idAuto;
	@Override
    public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested after super.onCreate but still before setContentView, which is where window
		// features must come.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		mView = new FrameLayout(this);
		// Fixed container id, also used by findFragmentById so a restored fragment is kept instead
		// of a second one being added.
		mView.setId(21213130);
		mView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		setContentView(mView);

		Intent intent = getIntent();
		if(intent.hasExtra("MEditar")){
			Bundle extras = intent.getExtras();
			mEditar = extras.getInt("MEditar");
		}
		if(intent.hasExtra("idAuto")){
			Bundle extras = intent.getExtras();
			idAuto = extras.getInt("idAuto");
		}
		// getParcelableExtra gives null when the extra is absent, and that null becomes the
		// fragment argument unless the edit branch in setFragment replaces it.
		autoPlaceholder = intent.getParcelableExtra("parcelableObject");

		UINuevoAuto_AlertasFragment fragment = (UINuevoAuto_AlertasFragment) getSupportFragmentManager().findFragmentById(mView.getId());

		// 1. Añadir nueva fragment
		if (fragment == null) {
			// Enviamos información al fragment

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
	
	@Override
	public void onPause() {
		super.onPause();
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Plays slide_out_right on the leaving screen with no enter animation.
		overridePendingTransition(0, R.anim.slide_out_right);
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
		UINuevoAuto_AlertasFragment fragment = new UINuevoAuto_AlertasFragment();

		// For example idAuto 12 with MEditar 2 discards the intent's placeholder, loads auto 12
		// and sets mode 2; any other pair keeps the intent's placeholder unchanged.
		if(idAuto!=0&&mEditar>0) {
			autoPlaceholder = AutoConvenience.createPlaceholderFromAutoID(idAuto, this);
			autoPlaceholder.setmEditar(mEditar);
		}

		// Enviamos información al fragment
		Bundle arguments = new Bundle();
		arguments.putParcelable("parcelableObject", autoPlaceholder);

		fragment.setArguments(arguments);


		// 3. Hacemos el reemplazo
		getSupportFragmentManager().beginTransaction().replace(mView.getId(), fragment).commit();
	}
}
