/*
 * Builds its screen in code: the photo scaled to full width with a draggable frame over it, plus
 * Cancel and Crop buttons. The frame's height is the fraction altoMarcoRelativo of the displayed
 * width, set once layout gives the photo a size. The frame's vertical translation is the only crop
 * input. On Crop, the translation is mapped to photo pixels, the strip is cut and written as a
 * PNG, and its path is returned. Any load or write failure ends with RESULT_CANCELED.
 */
package evmetix.verifica.UI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.InputStream;

import evmetix.verifica.Util.Screen;
import evmetix.verifica.Util.UIUtileria;

/**
 * Recorta la foto del auto (extra "pathFoto", URI de la galería o del archivo de la cámara) a la
 * proporción de la cabecera del formulario: ancho de pantalla por "heightImagen". Se arrastra el
 * marco para elegir la franja; "Recortar" guarda un PNG y devuelve su ruta en "pathCropImagen".
 */
public class UICropperImagen extends AppCompatActivity {

	private Bitmap foto;
	private ImageView ivFoto;
	private View vMarco;
	/**
	 * Target height divided by screen width: 435 px over 1080 px gives about 0.40. Both the frame
	 * height and the crop height use it.
	 */
	private float altoMarcoRelativo;
	/**
	 * Distance between the finger and the frame's translation at ACTION_DOWN, so the frame does
	 * not jump when a drag starts.
	 */
	private float yToque;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setTitle("Selecciona la foto");

		Bundle extras = getIntent().getExtras();
		int heightImagen = extras.getInt("heightImagen");
		if (heightImagen <= 0) {
			// When no height is given, 145 dp is used.
			heightImagen = (int) Screen.convertDpToPixel(145, this);
		}
		altoMarcoRelativo = heightImagen / (float) Screen.getWidthScreen(this);
		foto = leerFoto(extras.getString("pathFoto"));
		if (foto == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout mView = new LinearLayout(this);
		mView.setOrientation(LinearLayout.VERTICAL);
		mView.setBackgroundColor(Color.BLACK);

		FrameLayout flFoto = new FrameLayout(this);
		ivFoto = new ImageView(this);
		ivFoto.setAdjustViewBounds(true);
		// With adjustViewBounds the view takes the photo's aspect at full width, so view pixels
		// map to photo pixels by one scale factor.
		ivFoto.setScaleType(ImageView.ScaleType.FIT_XY);
		ivFoto.setImageBitmap(foto);
		flFoto.addView(ivFoto, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		vMarco = new View(this);
		GradientDrawable borde = new GradientDrawable();
		borde.setColor(0x33FFFFFF);
		borde.setStroke((int) Screen.convertDpToPixel(2, this), Color.WHITE);
		vMarco.setBackgroundDrawable(borde);
		vMarco.setOnTouchListener(otlMoverMarco);
		// Starts 0 pixels high; the layout listener below sets its height.
		flFoto.addView(vMarco, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mView.addView(flFoto, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout llBotones = new LinearLayout(this);
		Button btnCancelar = new Button(this);
		btnCancelar.setText(R.string.nuevoAutoCancelar);
		btnCancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button btnRecortar = new Button(this);
		btnRecortar.setText(R.string.nuevoAutoRecortar);
		btnRecortar.setOnClickListener(oclRecortar);
		llBotones.addView(btnCancelar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		llBotones.addView(btnRecortar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mView.addView(llBotones);
		setContentView(mView);

		// El marco toma su alto cuando la foto ya tiene ancho en pantalla.
		ivFoto.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
				int alto = Math.min(v.getHeight(), Math.round(v.getWidth() * altoMarcoRelativo));
				// Changing the height only when it differs avoids a requestLayout on every layout
				// pass.
				if (vMarco.getLayoutParams().height != alto) {
					vMarco.getLayoutParams().height = alto;
					vMarco.requestLayout();
				}
			}
		});
	}

	/** Lee la foto reducida a lo que cabe en pantalla (una foto de cámara puede pesar decenas de MB). */
	private Bitmap leerFoto(String pathFoto) {
		if (pathFoto == null) return null;
		try {
			Uri uri = Uri.parse(pathFoto);
			BitmapFactory.Options opciones = new BitmapFactory.Options();
			opciones.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			// The first pass reads only the size, without allocating pixels.
			BitmapFactory.decodeStream(in, null, opciones);
			in.close();
			opciones.inSampleSize = 1;
			// Doubles the sample size while half the width still reaches the screen width: a
			// 4000-pixel photo on a 1080-pixel screen stops at 2 and decodes 2000 wide.
			while (opciones.outWidth / (opciones.inSampleSize * 2) >= Screen.getWidthScreen(this)) {
				opciones.inSampleSize *= 2;
			}
			// Now the pixels are decoded, from a fresh stream, because the first stream was used
			// up reading the size.
			opciones.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opciones);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Log.d("UICropperImagen", String.valueOf(e.getMessage()));
			return null;
		}
	}

	private View.OnTouchListener otlMoverMarco = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				yToque = event.getRawY() - v.getTranslationY();
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// The frame slides between the photo's top and the point where its bottom meets
				// the photo's bottom.
				float maximo = Math.max(0, ivFoto.getHeight() - v.getHeight());
				v.setTranslationY(Math.max(0, Math.min(maximo, event.getRawY() - yToque)));
			}
			// Returning true keeps the frame receiving the move events of the drag.
			return true;
		}
	};

	/** La franja del marco, en pixeles de la foto: todo el ancho y el alto de la proporción pedida. */
	private View.OnClickListener oclRecortar = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Frame height in photo pixels, at least 1 and at most the photo's height: 2000 wide
			// at 0.40 gives 800.
			int alto = Math.min(foto.getHeight(), Math.max(1, Math.round(foto.getWidth() * altoMarcoRelativo)));
			int arriba = 0;
			if (ivFoto.getHeight() > 0) {
				// Scales the translation from screen to photo pixels: 300 with a photo 1500 tall
				// shown 810 high gives 556.
				arriba = Math.round(vMarco.getTranslationY() * foto.getHeight() / ivFoto.getHeight());
			}
			// Clamps so the strip stays inside the photo; in the example above the top can be at
			// most 1500 - 800 = 700.
			arriba = Math.max(0, Math.min(foto.getHeight() - alto, arriba));
			Bitmap recorte = Bitmap.createBitmap(foto, 0, arriba, foto.getWidth(), alto);
			String pathCropImagen = UIUtileria.getUriFoto(UICropperImagen.this).getPath();
			try {
				FileOutputStream out = new FileOutputStream(pathCropImagen);
				// PNG is lossless, so the quality value 100 has no effect.
				recorte.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (Exception e) {
				Log.d("UICropperImagen", String.valueOf(e.getMessage()));
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
			Intent resultado = new Intent();
			resultado.putExtra("pathCropImagen", pathCropImagen);
			setResult(RESULT_OK, resultado);
			finish();
		}
	};
}
