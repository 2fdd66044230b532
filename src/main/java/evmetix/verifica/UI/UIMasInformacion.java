/*
 * Shows the fixed considerations text about fees in the shared ui_texto layout, with the same
 * words as the on-screen title and the action bar title. The up arrow finishes the activity, and
 * the event still goes on to the superclass.
 */
package evmetix.verifica.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Consideraciones de las tarifas, abierta desde el pie de UITarifas (texto fijo).
 */
public class UIMasInformacion extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_texto);
        ((TextView) findViewById(R.id.tvTituloTexto)).setText("Más información");
        ((TextView) findViewById(R.id.tvTexto)).setText(R.string.textoMasInformacion);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Más información");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
