package evmetix.verifica.UI;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pantalla principal: los autos del usuario y las secciones de la aplicación, una por botón de la
 * barra inferior; la sección elegida se muestra en el contenedor.
 */
public class UIAutos extends AppCompatActivity {

    private LinearLayout barraSecciones;
    private final List<Class<? extends Fragment>> secciones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_autos);
        barraSecciones = (LinearLayout) findViewById(R.id.barraSecciones);

        // Secciones, en el orden de la barra
        agregarSeccion("Verificentros", UIVerificentrosFragment.class);
        agregarSeccion("Imecas", UIImecasFragment.class);
        agregarSeccion("Información", UIInformacionFragment.class);
        agregarSeccion("Servicios", UIServiciosFragment.class);
        agregarSeccion("Ajustes", UIAjustesFragment.class);
        agregarSeccion("Noticias", UINoticiasFragment.class);

        if (savedInstanceState == null && !secciones.isEmpty()) {
            mostrarSeccion(0);
        }
    }

    private void agregarSeccion(String titulo, Class<? extends Fragment> seccion) {
        final int posicion = secciones.size();
        secciones.add(seccion);
        Button boton = new Button(this);
        boton.setText(titulo);
        boton.setAllCaps(false);
        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mostrarSeccion(posicion);
            }
        });
        barraSecciones.addView(boton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    // Las secciones de diálogo (noticias) se muestran sobre la sección actual.
    public void mostrarSeccion(int posicion) {
        Fragment fragmento = Fragment.instantiate(this, secciones.get(posicion).getName());
        if (fragmento instanceof DialogFragment) {
            ((DialogFragment) fragmento).show(getSupportFragmentManager(), secciones.get(posicion).getName());
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.contenedorSeccion, fragmento).commit();
        }
    }
}
