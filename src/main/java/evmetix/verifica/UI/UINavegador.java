/*
 * Opens the URL given in the "URL_Noticias" extra in a WebView that fills the screen. JavaScript
 * is enabled, and a plain WebViewClient keeps followed links inside the view.
 */
package evmetix.verifica.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Navegador dentro de la aplicación: muestra la página del extra "URL_Noticias".
 */
public class UINavegador extends AppCompatActivity {

    private WebView wvNavegador;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wvNavegador = new WebView(this);
        wvNavegador.setWebViewClient(new WebViewClient());
        wvNavegador.getSettings().setJavaScriptEnabled(true);
        setContentView(wvNavegador);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        wvNavegador.loadUrl(getIntent().getStringExtra("URL_Noticias"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the up arrow as handled, so the superclass is not consulted.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and leaves the activity only when there is no
        // earlier page.
        if (wvNavegador.canGoBack()) {
            wvNavegador.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
