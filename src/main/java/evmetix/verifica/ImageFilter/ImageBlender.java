/*
 * Combines two Images channel by channel into the base image's pixel array and keeps the base's
 * alpha. The result lives in base.pixeles and reaches its Bitmap only after copyPixelsFromBuffer.
 */
package evmetix.verifica.ImageFilter;

import android.graphics.Color;

/**
 * Mezcla dos imágenes pixel por pixel con un modo de fusión; Mixture (0..1) es la parte del
 * resultado fusionado sobre la imagen base.
 */
public class ImageBlender {

    public enum BlendMode {
        Multiply, Reflect
    }

    public float Mixture = 1f;
    public BlendMode Mode = BlendMode.Multiply;

    public Image Blend(Image base, Image blend) {
        // Only the overlapping top-left area is blended; the rest of base stays as it was.
        int ancho = Math.min(base.getWidth(), blend.getWidth());
        int alto = Math.min(base.getHeight(), blend.getHeight());
        for (int y = 0; y < alto; y++) {
            for (int x = 0; x < ancho; x++) {
                int a = base.pixeles[y * base.getWidth() + x];
                int b = blend.pixeles[y * blend.getWidth() + x];
                base.pixeles[y * base.getWidth() + x] = Color.argb(Color.alpha(a),
                        mezclar(Color.red(a), Color.red(b)),
                        mezclar(Color.green(a), Color.green(b)),
                        mezclar(Color.blue(a), Color.blue(b)));
            }
        }
        return base;
    }

    private int mezclar(int a, int b) {
        int fusion;
        if (Mode == BlendMode.Reflect) {
            // A b of 255 would divide by zero, so it maps straight to 255; otherwise a=200 and
            // b=100 give 40000 / 155 = 258, capped to 255.
            fusion = b == 255 ? 255 : Math.min(255, a * a / (255 - b));
        } else {
            fusion = a * b / 255;
        }
        // Linear mix: with Mixture 0.5, a=200 and a Multiply result of 200 * 128 / 255 = 100 give
        // 150.
        return Math.round(a * (1 - Mixture) + fusion * Mixture);
    }
}
