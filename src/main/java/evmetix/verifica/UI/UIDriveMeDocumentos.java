/*
 * Lists the fixed set of documents needed for the home verification service. The screen is built
 * in code: one bulleted text view per entry of DOCUMENTOS, inside a padded vertical layout wrapped
 * in a scroll view. The up arrow closes it with a slide-out-right animation.
 */
package evmetix.verifica.UI;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import evmetix.verifica.Util.Screen;

/**
 * Documentos que el auto debe llevar para la verificación a domicilio (sin extras; abre desde UIDriveMeRequisitos).
 */
public class UIDriveMeDocumentos extends BaseActivityDriveMee {

	/**
	 * The array order is the display order, and each entry becomes one row with no other change
	 * needed.
	 */
	private static final String[] DOCUMENTOS = {
			"Certificado de la verificación anterior (original).",
			"Tarjeta de circulación vigente (original).",
			"Póliza de seguro vigente.",
			"Sin adeudos de infracciones ni tenencias.",
			"Identificación oficial de quien entrega el auto." };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Documentos");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Typeface fontRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		// 16 dp, converted to pixels, is the outer padding. Half of it, 8 dp, is the gap above and
		// below each item.
		int margen = (int) Screen.convertDpToPixel(16, this);
		LinearLayout llDocumentos = new LinearLayout(this);
		llDocumentos.setOrientation(LinearLayout.VERTICAL);
		llDocumentos.setPadding(margen, margen, margen, margen);
		for (String documento : DOCUMENTOS) {
			TextView tv = new TextView(this);
			tv.setText("• " + documento);
			tv.setTypeface(fontRegular);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(getResources().getColor(R.color.text_detalle));
			tv.setPadding(0, margen / 2, 0, margen / 2);
			llDocumentos.addView(tv);
		}
		ScrollView sView = new ScrollView(this);
		sView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		sView.addView(llDocumentos);
		setContentView(sView);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The exit animation is set right after finish, so it replaces the default transition.
			finish();
			overridePendingTransition(0, R.anim.slide_out_right);
		}
		return super.onOptionsItemSelected(item);
	}
}
