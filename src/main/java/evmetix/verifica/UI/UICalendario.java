/*
 * Builds a plain-text page from three parallel arrays: index i pairs a sticker colour, its plate
 * endings and the string-array resource holding its two semester periods.
 */
package evmetix.verifica.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Calendario de verificación: los periodos de cada color de engomado (por último dígito de la
 * placa), de los arreglos periodoAbreviado*.
 */
public class UICalendario extends AppCompatActivity {

    private static final String[] ENGOMADOS = {"Amarillo", "Rosa", "Rojo", "Verde", "Azul"};
    private static final String[] DIGITOS = {"5 y 6", "7 y 8", "3 y 4", "1 y 2", "9 y 0"};
    private static final int[] PERIODOS = {R.array.periodoAbreviadoAmarillo, R.array.periodoAbreviadoRosa,
            R.array.periodoAbreviadoRojo, R.array.periodoAbreviadoVerde, R.array.periodoAbreviadoAzul};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_texto);
        StringBuilder texto = new StringBuilder();
        for (int i = 0; i < ENGOMADOS.length; i++) {
            String[] periodos = getResources().getStringArray(PERIODOS[i]);
            // Each period array needs at least two entries, first and second semester; for i = 0
            // the text starts "Engomado Amarillo (terminación 5 y 6)".
            texto.append("Engomado ").append(ENGOMADOS[i]).append(" (terminación ").append(DIGITOS[i]).append(")\n")
                    .append("1er semestre: ").append(periodos[0]).append("   2do semestre: ").append(periodos[1]).append("\n\n");
        }
        ((TextView) findViewById(R.id.tvTituloTexto)).setText("Calendario de verificación");
        ((TextView) findViewById(R.id.tvTexto)).setText(texto.toString());
        // getSupportActionBar needs a theme with an action bar; the up arrow shown here is handled
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Calendario");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes this screen and returns to whatever opened it; super still runs
            // afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
