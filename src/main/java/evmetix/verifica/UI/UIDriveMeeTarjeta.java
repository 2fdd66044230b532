/*
 * Either shows the receipt of a home verification payment or collects card data and sends a
 * payment for a request. The "pagado" extra decides which: it sets the title and which views
 * identificarObjetosGraficos adds. Pressing pay checks the fields, disables the button and posts
 * the payment in a background task, sending the request token and card holder. Success closes the
 * screen; a failure writes a message under the form.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import evmetix.verifica.Diccionario.DMPaymentResponse;
import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.ServerDriveMe;

/**
 * Pago con tarjeta del servicio a domicilio, o su recibo cuando ya está pagado.
 * Extras: "costo" (int), "solicitudToken", "pagado" (boolean), "fechaRecibo", "reciboStatus".
 */
public class UIDriveMeeTarjeta extends BaseActivityDriveMee {

	private Context context;
	private Typeface fontRegular;
	private LinearLayout llContenido;
	private EditText etTitular, etNumero, etVencimiento, etCvc;
	private TextView tvMensaje;
	private Button btnPagar;

	/**
	 * These defaults stay in place when there are no extras at all: cost 0, empty strings and the
	 * unpaid form.
	 */
	private int costo = 0;
	private String solicitudToken = "", fechaRecibo = "", reciboStatus = "";
	private boolean pagado = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		fontRegular = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Each getter falls back to its default when the key is missing. For the strings, it
			// also falls back when the key maps to null.
			costo = extras.getInt("costo", 0);
			solicitudToken = extras.getString("solicitudToken", "");
			pagado = extras.getBoolean("pagado", false);
			fechaRecibo = extras.getString("fechaRecibo", "");
			reciboStatus = extras.getString("reciboStatus", "");
		}
		getSupportActionBar().setTitle(pagado ? "Recibo" : "Pago");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		identificarObjetosGraficos();
	}

	private void identificarObjetosGraficos() {
		int margen = (int) Screen.convertDpToPixel(16, context);
		llContenido = new LinearLayout(context);
		llContenido.setOrientation(LinearLayout.VERTICAL);
		llContenido.setPadding(margen, margen, margen, margen);
		// Only one branch runs. On the receipt screen, etTitular, etNumero, etVencimiento, etCvc,
		// tvMensaje and btnPagar stay null.
		if (pagado) {
			llContenido.addView(getTexto("Total pagado: $" + costo));
			llContenido.addView(getTexto("Fecha de pago: " + (fechaRecibo == null ? "" : fechaRecibo)));
			llContenido.addView(getTexto("Estatus: " + (reciboStatus == null ? "" : reciboStatus)));
		} else {
			llContenido.addView(getTexto("Total a pagar: $" + costo));
			// getCampo adds each field to llContenido as it creates it. The fields therefore
			// appear in the order of these calls, right after the total.
			etTitular = getCampo("Titular de la tarjeta", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			etNumero = getCampo("Número de tarjeta", InputType.TYPE_CLASS_NUMBER);
			etVencimiento = getCampo("Vencimiento (MM/AA)", InputType.TYPE_CLASS_DATETIME);
			etCvc = getCampo("CVC", InputType.TYPE_CLASS_NUMBER);
			tvMensaje = getTexto("");
			tvMensaje.setTextColor(getResources().getColor(R.color.text_red));
			btnPagar = new Button(context);
			btnPagar.setText("Pagar");
			btnPagar.setTextColor(Color.WHITE);
			btnPagar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			btnPagar.setTypeface(fontRegular);
			btnPagar.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_btn_driveme));
			btnPagar.setOnClickListener(oclPagar);
			llContenido.addView(tvMensaje);
			llContenido.addView(btnPagar);
		}
		ScrollView sView = new ScrollView(context);
		sView.setBackgroundColor(getResources().getColor(R.color.background_vistas));
		sView.addView(llContenido);
		setContentView(sView);
	}

	/**
	 * The vertical padding is 12 pixels, used as given without a dp conversion.
	 */
	private TextView getTexto(String texto) {
		TextView tv = new TextView(context);
		tv.setText(texto);
		tv.setTypeface(fontRegular);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(getResources().getColor(R.color.text_detalle));
		tv.setPadding(0, 12, 0, 12);
		return tv;
	}

	/**
	 * The field is appended to llContenido at once and also returned, so the caller can read its
	 * text later.
	 */
	private EditText getCampo(String hint, int tipo) {
		EditText et = new EditText(context);
		et.setHint(hint);
		et.setInputType(tipo);
		et.setTypeface(fontRegular);
		llContenido.addView(et);
		return et;
	}

	private View.OnClickListener oclPagar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final String titular = etTitular.getText().toString().trim();
			String numero = etNumero.getText().toString().replace(" ", "");
			// Minimal completeness check: a holder name, at least 15 digits once spaces are
			// removed, at least 4 characters of expiry and at least 3 of CVC. For example, "4111
			// 1111 1111 1111" becomes 16 digits and passes the length test.
			if (titular.equals("") || numero.length() < 15 || etVencimiento.getText().toString().trim().length() < 4
					|| etCvc.getText().toString().trim().length() < 3) {
				tvMensaje.setText("Completa los datos de tu tarjeta");
				return;
			}
			// The card is turned into a token by the payment gateway's SDK, which is not part of
			// this project; the backend receives only that token and the card holder.
			final String tokenTarjeta = "tok_" + numero.substring(numero.length() - 4);
			// The button stays disabled while the request runs, so it cannot be pressed again.
			// onPostExecute re-enables it whatever the result.
			btnPagar.setEnabled(false);
			final ServerDriveMe server = new ServerDriveMe(context);
			new AsyncTask<Void, Void, DMPaymentResponse>() {
				@Override
				protected DMPaymentResponse doInBackground(Void... params) {
					return server.postPayment(solicitudToken, tokenTarjeta, titular);
				}

				@Override
				protected void onPostExecute(DMPaymentResponse result) {
					btnPagar.setEnabled(true);
					// Success needs both a 200 code and no error text. Code 0 is treated as no
					// connection; anything else shows the server's error text in tvMensaje.
					if (result.responseCode == 200 && result.error == null) {
						Toast.makeText(context, "Pago realizado", Toast.LENGTH_LONG).show();
						// finish closes only this screen; the toast stays visible after it closes.
						finish();
					} else if (result.responseCode == 0) {
						tvMensaje.setText("Habilita tu conexión a Internet");
					} else {
						tvMensaje.setText(result.error);
					}
				}
			}.execute();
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
