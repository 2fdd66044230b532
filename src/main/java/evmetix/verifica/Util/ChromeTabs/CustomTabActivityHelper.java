package evmetix.verifica.Util.ChromeTabs;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Abre una dirección en una Custom Tab si algún navegador las soporta; si no, usa el fallback.
 */
public class CustomTabActivityHelper {

    /**
     * Lo que se hace cuando ningún navegador soporta Custom Tabs.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    /**
     * With no Custom Tabs browser, the fallback opens the address. If fallback is null, nothing is
     * opened.
     */
    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String paquete = CustomTabsClient.getPackageName(activity, null);
        if (paquete == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            // Pinning the package found above sends the link to that browser instead of showing a
            // chooser.
            customTabsIntent.intent.setPackage(paquete);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
