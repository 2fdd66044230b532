/*
 * Base car-form screen that photographs the car and pre-fills verification data from its model and
 * plate. The photo click listener records a target file URI in uriFoto and launches the camera.
 * onActivityResult matches the result by CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, crops the returned
 * bitmap with recortarImagen, writes it as PNG to that URI's path and shows it in ivFoto.
 * sugerirDatos reads the model spinner and plate field, asks NegocioAuto for a suggested hologram
 * and last verification date, and pushes them into the hologram buttons and the month and year
 * spinners. The view fields must refer to inflated views before any of these methods run.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import evmetix.verifica.Diccionario.ConsHolograma;
import evmetix.verifica.Negocio.NegocioAuto;
import evmetix.verifica.Util.UIUtileria;

public class UIActivityGeneralCarro extends Activity {

    public static final int MEDIA_TYPE_IMAGE = 1;
    /**
     * Passed when the camera is launched and checked in onActivityResult, so only that launch's
     * result is handled there.
     */
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    /**
     * Set when the camera is launched and read when its result arrives, so the file path is
     * carried from one callback to the other.
     */
    Uri uriFoto;

    EditText etPlaca, etHolograma, etUltVerif, etAlias;
    ImageView ivFoto;
    Spinner spModelo;
    Spinner spUltVerifMes, spUltVerifAnio;

    CheckBox cbAlertaInicio, cbAlertaDosSem, cbAlertaUnaSem, cbAlertaMitad, cbAlertaFin;

    ImageButton ibtHolDobleCero, ibtHolCero, ibtHolDos;

    TextView tvAlertaInicio, tvAlertaDosSem, tvAlertaUnaSem, tvAlertaMitad, tvAlertaFin;
    TextView tvUltVerif;

    View.OnClickListener oclTomarFoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Computed before the launch so onActivityResult has a path to write to. The intent
            // sets no output location, so the camera hands back only a small bitmap in the "data"
            // extra.
            uriFoto = UIUtileria.getUriFoto(v.getContext());

            // start the image capture Intent
            startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    };

    View.OnClickListener oclSeleccionarHolograma = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Shows only the button for the given hologram and marks it selected, while hiding and
     * deselecting the other two. It then fires that button's click, so its listener reacts as if
     * the user had tapped it. A value matching none of DOBLE_CERO, CERO or DOS leaves all three
     * buttons as they were.
     */
    protected void establecerBotonHolograma(int holograma) {
        if (holograma == ConsHolograma.DOBLE_CERO) {
            ibtHolDobleCero.setSelected(true);
            ibtHolDobleCero.setVisibility(View.VISIBLE);
            ibtHolCero.setSelected(false);
            ibtHolCero.setVisibility(View.INVISIBLE);
            ibtHolDos.setSelected(false);
            ibtHolDos.setVisibility(View.INVISIBLE);
            ibtHolDobleCero.performClick();
        } else if (holograma == ConsHolograma.CERO) {
            ibtHolDobleCero.setSelected(false);
            ibtHolDobleCero.setVisibility(View.INVISIBLE);
            ibtHolCero.setSelected(true);
            ibtHolCero.setVisibility(View.VISIBLE);
            ibtHolDos.setSelected(false);
            ibtHolDos.setVisibility(View.INVISIBLE);
            ibtHolCero.performClick();
        } else if (holograma == ConsHolograma.DOS) {
            ibtHolDobleCero.setSelected(false);
            ibtHolDobleCero.setVisibility(View.INVISIBLE);
            ibtHolCero.setSelected(false);
            ibtHolCero.setVisibility(View.INVISIBLE);
            ibtHolDos.setSelected(true);
            ibtHolDos.setVisibility(View.VISIBLE);
            ibtHolDos.performClick();
        }
    }

    protected void identificarObjetosGraficos() {

    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // A cancelled capture leaves both the image view and the file untouched.
            if (resultCode == RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTempStorage = new byte[16 * 1024];
                Bitmap foto = (Bitmap) data.getExtras().get("data");
                FileOutputStream out;

                // Any failure while opening the file, cropping or compressing lands in the empty
                // catch, so ivFoto keeps its previous image.
                try {
                    // Opening the stream creates or truncates the file at uriFoto's path before
                    // the crop runs.
                    out = new FileOutputStream(uriFoto.getPath());
                    Bitmap fotoRecortada = recortarImagen(foto);
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    fotoRecortada.compress(Bitmap.CompressFormat.PNG, 100, out);
                    ivFoto.setImageBitmap(fotoRecortada);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Unlike establecerBotonHolograma, this changes only the selection, not visibility, before
     * firing the chosen button's click. An empty model skips everything, and a non-numeric model
     * makes parseInt throw NumberFormatException to the caller.
     */
    private void sugerirHolograma(String modelo) {
        if (!"".equals(modelo)) {
            Integer holograma = NegocioAuto.sugerirHolograma(Integer.parseInt(modelo));

            if (holograma == ConsHolograma.DOBLE_CERO) {
                ibtHolDobleCero.setSelected(true);
                ibtHolCero.setSelected(false);
                ibtHolDos.setSelected(false);
                ibtHolDobleCero.performClick();
            } else if (holograma == ConsHolograma.CERO) {
                ibtHolDobleCero.setSelected(false);
                ibtHolCero.setSelected(true);
                ibtHolDos.setSelected(false);
                ibtHolCero.performClick();
            } else if (holograma == ConsHolograma.DOS) {
                ibtHolDobleCero.setSelected(false);
                ibtHolCero.setSelected(false);
                ibtHolDos.setSelected(true);
                ibtHolDos.performClick();
            }
        }
    }

    protected void sugerirDatos() {
        // The model comes from the text of the spinner's selected row view, so the spinner needs a
        // selection and its rows must be TextViews.
        String modelo = ((TextView) spModelo.getSelectedView()).getText().toString();
        String placa = etPlaca.getText().toString();
        sugerirHolograma(modelo);
        GregorianCalendar hoy = new GregorianCalendar();
        // The date suggestion needs a plate and a model, as it parses the model.
        if (placa.length() > 0 && !"".equals(modelo)) {
            GregorianCalendar fechaVer = NegocioAuto.sugerirUltimaVerificacion(Integer.parseInt(modelo), placa);
            // Calendar.MONTH is zero-based, so the month spinner's rows must start with January at
            // position 0.
            spUltVerifMes.setSelection(fechaVer.get(Calendar.MONTH));
            // The year spinner counts back from the current year. If the suggested year is three
            // years before this one, position 3 is selected, and position 0 is the current year.
            spUltVerifAnio.setSelection(hoy.get(Calendar.YEAR) - fechaVer.get(Calendar.YEAR));
        }
    }

    /**
     * Crops the 120x120 square around the centre of the bitmap onto a 250x250 canvas clipped to its top-left 100x100,
     * then returns that canvas's 90x90 corner. On any exception the input bitmap is returned
     * unchanged.
     */
    private Bitmap recortarImagen(Bitmap foto) {
        Bitmap output = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
        try {
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            final RectF rectF = new RectF(0, 0, 100, 100);
            output = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Path path = new Path();
            path.addRect(rectF, Path.Direction.CW);
            canvas.clipPath(path);
            // For a 200x160 photo the source square is (40,20)-(160,140). It is stretched by about
            // 2.08 to fill 250x250, and the clip keeps only the first 100x100, which shows roughly
            // the top-left 48x48 of that square.
            canvas.drawBitmap(foto, new Rect(foto.getWidth() / 2 - 60, foto.getHeight() / 2 - 60, foto.getWidth() / 2 + 60, foto.getHeight() / 2 + 60), new Rect(0, 0, 250, 250), paint);
            Matrix matrix = new Matrix();
            matrix.postScale(1, 1);
            // A scale of 1 leaves the pixels as they are, so the result is a 90x90 copy from
            // inside the clipped area.
            foto = Bitmap.createBitmap(output, 0, 0, 90, 90, matrix, true);
        } catch (Exception e) {
        }
        return foto;
    }
}
