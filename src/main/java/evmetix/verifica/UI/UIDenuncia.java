/*
 * Shows a fixed screen about how to report irregularities. It reuses the shared ui_texto layout,
 * fills its title from a literal and its body from a string resource, and closes when the action
 * bar's up arrow is tapped.
 */
package evmetix.verifica.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Cómo denunciar irregularidades en un verificentro (texto fijo).
 */
public class UIDenuncia extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_texto);
        ((TextView) findViewById(R.id.tvTituloTexto)).setText("Denuncias");
        ((TextView) findViewById(R.id.tvTexto)).setText(R.string.textoDenuncia);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Denuncias");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the event still goes on to the superclass, whose
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
