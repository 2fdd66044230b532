/*
 * Shows the home verification service's costs and verification fees. Both are downloaded from the
 * server when the screen opens and appended as text rows under two headings. The layout is built
 * in code in onCreate before the download starts, so the rows land in containers that already
 * exist. The plate and entry mode come from the intent extras. Only entry "1" shows the request
 * button, which opens the personal data form with the plate and closes this screen.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import evmetix.verifica.Diccionario.DicDriveMeeCostos;
import evmetix.verifica.Diccionario.DicDriveMeeTarifas;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.ServerDriveMe;

/**
 * Inicio del servicio de verificación a domicilio: muestra los costos y las tarifas del servicio.
 * Extras: "placaAuto" (placa del auto, puede ir vacía) y "entrada" ("1" nueva solicitud, "2" solo información).
 * Con entrada "1" el botón "Solicitar Servicio" abre UIDriveMeDatosPersonales con la placa.
 */
public class UIDriveMeInicial extends BaseActivityDriveMee {

	private Context context;
	private Typeface fontRegular;
	private LinearLayout llContenido, llCostos, llTarifas;
	private Button btnSolicitar;
	/**
	 * These are the defaults when the extras are missing: an empty plate and entry "2", which
	 * hides the request button.
	 */
	private String placaAuto = "", entrada = "2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		fontRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		// The hasExtra checks keep the defaults when the caller leaves out a key.
		if (getIntent().hasExtra("placaAuto")) placaAuto = getIntent().getStringExtra("placaAuto");
		if (getIntent().hasExtra("entrada")) entrada = getIntent().getStringExtra("entrada");

		getSupportActionBar().setTitle("Verificación a Domicilio");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		identificarObjetosGraficos();
		descargarCostosTarifas();
	}

	private void identificarObjetosGraficos() {
		ScrollView sView = new ScrollView(context);
		sView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		llContenido = new LinearLayout(context);
		llContenido.setOrientation(LinearLayout.VERTICAL);
		int margen = (int) Screen.convertDpToPixel(16, context);
		llContenido.setPadding(margen, margen, margen, margen);

		// The two containers stay empty until the download fills them. The headings are added now,
		// so they appear even if the download fails.
		llContenido.addView(getTexto("Llevamos tu auto a verificar: lo recogemos en tu domicilio y te lo entregamos verificado.", 16, R.color.text_detalle));
		llContenido.addView(getTexto("COSTOS DEL SERVICIO", 15, R.color.text_titulo_seccion));
		llCostos = new LinearLayout(context);
		llCostos.setOrientation(LinearLayout.VERTICAL);
		llContenido.addView(llCostos);
		llContenido.addView(getTexto("TARIFAS DE VERIFICACIÓN", 15, R.color.text_titulo_seccion));
		llTarifas = new LinearLayout(context);
		llTarifas.setOrientation(LinearLayout.VERTICAL);
		llContenido.addView(llTarifas);

		btnSolicitar = new Button(context);
		btnSolicitar.setText("Solicitar Servicio");
		btnSolicitar.setTextColor(Color.WHITE);
		btnSolicitar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		btnSolicitar.setTypeface(fontRegular);
		btnSolicitar.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_driveme));
		btnSolicitar.setOnClickListener(oclSolicitar);
		// Visibility is fixed once, at build time, from entrada.
		btnSolicitar.setVisibility(entrada.equals("1") ? View.VISIBLE : View.GONE);
		llContenido.addView(btnSolicitar);

		sView.addView(llContenido);
		setContentView(sView);
	}

	/**
	 * Builds a styled text row with the shared font, a size in sp, a color resource id and 6 dp of
	 * vertical padding. The caller adds the row to a layout.
	 */
	private TextView getTexto(String texto, int tamanio, int color) {
		TextView tv = new TextView(context);
		tv.setText(texto);
		tv.setTypeface(fontRegular);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, tamanio);
		tv.setTextColor(getResources().getColor(color));
		int margen = (int) Screen.convertDpToPixel(6, context);
		tv.setPadding(0, margen, 0, margen);
		return tv;
	}

	private void descargarCostosTarifas() {
		final ServerDriveMe server = new ServerDriveMe(context);
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// Fees are requested only after the cost call returns 200. Any other code from the
				// first call is returned as is, so a cost failure skips the second request.
				int result = server.descargarCostos();
				return result == 200 ? server.descargarTarifas() : result;
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Rows are added only when both downloads return 200. A result of 0 is treated as
				// no connection, and any other code as a server failure; both are reported in a
				// toast.
				if (result == 200) {
					for (DicDriveMeeCostos costo : server.getDatosCostos()) {
						// Each cost reads "description: $total". For example, a total of 350 ends
						// in ": $350".
						llCostos.addView(getTexto(costo.descripcion + ": $" + costo.total, 15, R.color.text_detalle));
					}
					for (DicDriveMeeTarifas tarifa : server.getDatosTarifas()) {
						// Each fee reads "estado tipo: $costo", with the state and type joined by
						// a space.
						llTarifas.addView(getTexto(tarifa.estado + " " + tarifa.tipo + ": $" + tarifa.costo, 15, R.color.text_detalle));
					}
				} else if (result == 0) {
					Toast.makeText(context, "Habilita tu conexión a Internet", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, "Falló la conexión con el servidor, reintente", Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}

	private View.OnClickListener oclSolicitar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent ii = new Intent(context, UIDriveMeDatosPersonales.class);
			ii.putExtra("placaAuto", placaAuto);
			startActivity(ii);
			overridePendingTransition(R.anim.slide_up_left, R.anim.slide_out_left);
			// Calling finish after starting the form removes this screen from the back stack, so
			// pressing back in the form does not return here.
			finish();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(0, R.anim.slide_out_right);
		}
		return super.onOptionsItemSelected(item);
	}
}
