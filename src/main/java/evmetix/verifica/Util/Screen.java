/*
 * Static helpers that convert between dp and pixels using the density factor densityDpi/160, and
 * that read the screen width in pixels from the activity's default display.
 */
package evmetix.verifica.Util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Conversiones entre dp y pixeles, y medidas de la pantalla.
 */
public class Screen {

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, at 480 dpi the factor is 3, so 16 dp becomes 48 px; convertPixelsToDp
        // divides by the same factor.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    public static int getWidthScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
