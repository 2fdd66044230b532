/*
 * Used when no browser supports Custom Tabs: it opens the in-app browser screen and passes the
 * address as a string under the "URL_Noticias" extra.
 */
package evmetix.verifica.Util.ChromeTabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import evmetix.verifica.UI.UINavegador;

/**
 * Abre la dirección en el navegador de la aplicación (UINavegador).
 */
public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, UINavegador.class);
        intent.putExtra("URL_Noticias", uri.toString());
        activity.startActivity(intent);
    }
}
