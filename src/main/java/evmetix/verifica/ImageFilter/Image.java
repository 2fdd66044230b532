package evmetix.verifica.ImageFilter;

import android.graphics.Bitmap;

/**
 * Imagen editable por pixel: copia los pixeles de un Bitmap y los devuelve a él con
 * copyPixelsFromBuffer.
 */
public class Image {

    private final Bitmap image;
    final int[] pixeles;

    public Image(Bitmap bitmap) {
        // A mutable ARGB_8888 copy allows setPixels and leaves the caller's bitmap untouched.
        image = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The array is row-major, with getWidth() ints per row.
        pixeles = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixeles, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Edits made to pixeles show in the bitmap only after this call.
     */
    public void copyPixelsFromBuffer() {
        image.setPixels(pixeles, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    }

    public Bitmap getImage() {
        return image;
    }

    int getWidth() {
        return image.getWidth();
    }

    int getHeight() {
        return image.getHeight();
    }
}
