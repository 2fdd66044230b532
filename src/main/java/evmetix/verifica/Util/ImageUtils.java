/*
 * Bitmap helpers for decoding images at reduced size and for tinted, desaturated vehicle pictures.
 * The decode methods share a two-pass pattern: read only the dimensions, derive a power-of-two
 * sample size, then decode for real. setBitmapResult picks a photo or a placeholder for an Auto
 * and desaturates it with toGrayscale. It then fills an InfoAutoSelected with that bitmap and an
 * underline colour taken from the plate's last digit via Adaptador. addFilter and
 * getBitmapMultiply combine two bitmaps, by multiply drawing or through ImageBlender.
 */
package evmetix.verifica.Util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.ImageFilter.Image;
import evmetix.verifica.ImageFilter.ImageBlender;
import evmetix.verifica.UI.R;
import evmetix.verifica.UI.UIAutosFragment;

public class ImageUtils {

    /**
     * Decodes bitmaps and calls the scaling method to limit the area of the
     * bitmap.
     * @param path
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap  decodeSampledBitmapFromFile(String path, int maxWidth, int maxHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        // Must be cleared before the second decode; left true, decodeFile would again return null
        // with only the dimensions filled.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the bitmap of the image resource.
     * @param res
     * @param resId
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int maxWidth, int maxHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Decodes the bitmap of the image resource.
     * @param res
     * @param resId
     * @param maxWidth
     * @param maxHeight
     * @param options
     * @return
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int maxWidth, int maxHeight, BitmapFactory.Options options) {

        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        // The caller's options object is changed in place and keeps the computed inSampleSize,
        // with inJustDecodeBounds false. Any field the caller preset, such as inPreferredConfig,
        // also applies to the final decode.
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Calculate the best new bitmap area based on the stored bitmap parameters.
     * @param options
     * @param maxWidth
     * @param maxHeight
     * @return
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Stays 1 when the image fits, and also when a failed bounds pass left the sizes at -1.
        // Otherwise it doubles while both halved sides divided by it exceed the limits. For
        // 4000x3000 with limits 1000x1000 it stops at 2, because 1500/2 is 750, and the decode is
        // 2000x1500, larger than the limits.
        if (height > maxHeight || width > maxWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Fills colorSubrayado and bitmapResult of infoAutoSelected for one Auto; contador is the list
     * position used to pick a placeholder.
     */
    public static void setBitmapResult(Context context, Auto auto, int contador, UIAutosFragment.InfoAutoSelected infoAutoSelected, Activity activity) {

        Bitmap bitmap;
        char ultimoDigito = Adaptador.obtenerUltimoDigitoPlaca(auto.getPlaca());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // A null path throws at the trim below. A blank path selects a placeholder, and any other
        // value is decoded as a file at full size, without the options above.
        String ruta_Foto = auto.getRuta_Foto();

        // Without a photo, a placeholder is chosen by the position in the list
        if(ruta_Foto.trim().length() == 0){
            // Positions 0 to 23 cycle through six placeholders by contador modulo 6, so 8 picks
            // placeholder_3. Any other value, negative or 24 and above, gets placeholder_6.
            if(contador == 0 || contador == 6 || contador == 12 || contador == 18)
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_1, options);
            else if(contador == 1 || contador == 7 || contador == 13 || contador == 19)
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_2, options);
            else if(contador == 2 || contador == 8 || contador == 14 || contador == 20)
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_3, options);
            else if(contador == 3 || contador == 9 || contador == 15 || contador == 21)
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_4, options);
            else if(contador == 4 || contador == 10 || contador == 16 || contador == 22)
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_5, options);
            else if(contador == 5 || contador == 11 || contador == 17 || contador == 23)
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_6, options);
            else
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_6, options);
        }else
            bitmap = BitmapFactory.decodeFile(Uri.fromFile(new File(ruta_Foto)).getPath());

        // A plate with no digit arrives as '1' and gets background_tarjeta_verde. Digits go in
        // pairs: 1-2 verde, 3-4 roja, 5-6 amarilla, 7-8 rosa, 9 and 0 azul. The default branch
        // catches non-ASCII digits, which Character.isDigit also accepts.
        switch (ultimoDigito){

            case '1':
            case '2':
                infoAutoSelected.colorSubrayado = context.getResources().getColor(R.color.background_tarjeta_verde);
                break;
            case '3':
            case '4':
                infoAutoSelected.colorSubrayado = context.getResources().getColor(R.color.background_tarjeta_roja);
                break;
            case '5':
            case '6':
                infoAutoSelected.colorSubrayado = context.getResources().getColor(R.color.background_tarjeta_amarilla);
                break;
            case '7':
            case '8':
                infoAutoSelected.colorSubrayado = context.getResources().getColor(R.color.background_tarjeta_rosa);
                break;
            case '0':
            case '9':
                infoAutoSelected.colorSubrayado = context.getResources().getColor(R.color.background_tarjeta_azul);
                break;

            default:
                infoAutoSelected.colorSubrayado = context.getResources().getColor(R.color.background_tarjeta_roja);
                break;
        }

        // The result is always desaturated, whether it came from the photo or a placeholder; a
        // stored photo that is gone or unreadable decodes to null and leaves no image.
        infoAutoSelected.bitmapResult = bitmap == null ? null : toGrayscale(bitmap);
    }

    /**
     * Returns a new bitmap with the size and config of image, with imageBlend drawn over it from
     * the top-left corner without scaling. Only the area imageBlend covers changes. Multiply also
     * multiplies alpha, so transparent pixels in imageBlend make the matching result pixels
     * transparent.
     */
    public static Bitmap addFilter(Bitmap image, Bitmap imageBlend, int color) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());

        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        canvas.drawBitmap(imageBlend, 0, 0, paint);

        return result;
    }

    /**
     * Desaturates bitmap and blends it with the colour bitFondo in ImageBlender's Reflect mode at
     * a mixture of 0.4.
     */
    public static Bitmap getBitmapMultiply(Bitmap bitmap, Bitmap bitFondo) {

        Image base = new Image((toGrayscale(bitmap)));
        Image fondo = new Image(bitFondo);

        ImageBlender blender = new ImageBlender();
        blender.Mixture = 0.4f;
        blender.Mode = ImageBlender.BlendMode.Reflect;

        Image blended = blender.Blend(base, fondo);
        blended.copyPixelsFromBuffer();
        return blended.getImage();
    }

    /**
     * Draws the source through a zero-saturation colour matrix into a new ARGB_8888 bitmap of the
     * same size, keeping alpha and leaving the original untouched.
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal)
    {

        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmapResult);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bitmapResult;
    }

    /**
     * Returns a reduced decode of the file, or null when the file cannot be opened. The file is
     * opened a second time because the bounds pass already read the first stream.
     */
    public static Bitmap bitmapFileReduced(File f){

        int scale = 1;
        int REQUIRED_SIZE = 80;

        //Decode image size

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;


        try {
            BitmapFactory.decodeStream(new FileInputStream(f),null,o);

            // Doubles scale until another halving would take either side below 80. For 1000x600 it
            // stops at 4, since 600/4/2 is 75, and the decode is about 250x150. Unreadable bounds
            // of -1 give 0 here and keep scale at 1.
            while (true) {
                if ((o.outWidth / scale / 2 < REQUIRED_SIZE) || (o.outHeight / scale / 2 < REQUIRED_SIZE)) {
                    break;
                }
                scale*=2;
            }

            //Decode with inSampleSize option

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;

            return BitmapFactory.decodeStream(new FileInputStream(f),null,o2);

        } catch (FileNotFoundException e) {
            return null;
        }
    }
}
