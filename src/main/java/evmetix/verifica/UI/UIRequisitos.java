/*
 * Shows the fixed verification requirements in the shared ui_texto layout, with the same title on
 * screen and in the action bar. The up arrow finishes the activity, and the event still goes on to
 * the superclass.
 */
package evmetix.verifica.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Requisitos para verificar (texto fijo).
 */
public class UIRequisitos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_texto);
        ((TextView) findViewById(R.id.tvTituloTexto)).setText("Requisitos");
        ((TextView) findViewById(R.id.tvTexto)).setText(R.string.textoRequisitos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Requisitos");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
