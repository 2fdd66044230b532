/*
 * Hosts the app's sections in one container and switches between them from a button bar built in
 * code. Each button's index matches its fragment class in secciones. mostrarSeccion creates a new
 * fragment from that class and either replaces the container or shows it as a dialog. Intents that
 * name a plate open that car's detail through abrirDetalle, which UIAutosFragment also calls on a
 * row tap. The detail fragment reports back through closeAnimation and deleteAuto, and both return
 * to the car list.
 */
package evmetix.verifica.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;

/**
 * Pantalla principal: los autos del usuario y las secciones de la aplicación, una por botón de la
 * barra inferior; la sección elegida se muestra en el contenedor.
 */
public class UIAutos extends AppCompatActivity implements UIEditarAutoFragment.DetalleViewCallbacks, AutoConvenience.AutoTaskInterface {

    private LinearLayout barraSecciones;
    /**
     * Fragment classes in bar order; a button's position is its index here.
     */
    private final List<Class<? extends Fragment>> secciones = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_autos);
        barraSecciones = (LinearLayout) findViewById(R.id.barraSecciones);

        // Secciones, en el orden de la barra
        agregarSeccion("Autos", UIAutosFragment.class);
        agregarSeccion("Verificentros", UIVerificentrosFragment.class);
        agregarSeccion("Imecas", UIImecasFragment.class);
        agregarSeccion("Información", UIInformacionFragment.class);
        agregarSeccion("Servicios", UIServiciosFragment.class);
        agregarSeccion("Ajustes", UIAjustesFragment.class);
        agregarSeccion("Noticias", UINoticiasFragment.class);

        // On recreation the FragmentManager restores the shown fragments itself, so only a fresh
        // start shows the first section and reads the launching intent.
        if (savedInstanceState == null && !secciones.isEmpty()) {
            mostrarSeccion(0);
        }
        if (savedInstanceState == null) {
            mostrarAutoDelIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent.
        setIntent(intent);
        if (!mostrarAutoDelIntent(intent)) {
            // UIAutosFragment is registered first, so this and the later indexOf calls show the
            // list at index 0.
            mostrarSeccion(secciones.indexOf(UIAutosFragment.class));
        }
    }

    /**
     * "Action 1 [<placa>]" y "verifica.showInfo" con el extra "placa" abren el detalle de ese auto.
     * Devuelve false si el intent no nombra un auto guardado.
     */
    private boolean mostrarAutoDelIntent(Intent intent) {
        String accion = intent.getAction();
        String placa = null;
        if (accion != null && accion.startsWith("Action 1 [") && accion.endsWith("]")) {
            // For example, "Action 1 [ABC123]" yields the plate "ABC123".
            placa = accion.substring("Action 1 [".length(), accion.length() - 1);
        } else if ("verifica.showInfo".equals(accion)) {
            placa = intent.getStringExtra("placa");
        }
        if (placa == null) return false;

        RuntimeExceptionDao<Auto, Integer> dao = OpenHelperManager.getHelper(this, DatabaseHelper.class).getAutoRuntimeDao();
        List<Auto> autos = dao.queryForAll();
        // Walks the cars in queryForAll order, the same order UIAutosFragment lists them in, so i
        // is the car's row position; the first plate match wins.
        for (int i = 0; i < autos.size(); i++) {
            if (placa.equals(autos.get(i).getPlaca())) {
                abrirDetalle(autos.get(i), i, 0);
                return true;
            }
        }
        return false;
    }

    /** Muestra el detalle del auto en lugar de la lista; position es su lugar en la lista. */
    public void abrirDetalle(Auto auto, int position, int heightAuto) {
        // Intent launches pass 0, so the alto_row_auto dimension is used as the row height.
        if (heightAuto <= 0) heightAuto = getResources().getDimensionPixelSize(R.dimen.alto_row_auto);
        UIAutosFragment.InfoAutoSelected info = UIAutosFragment.infoAuto(this, auto, position);
        Bundle b = new Bundle();
        b.putInt("heightAuto", heightAuto);
        b.putInt("idAuto", auto.getID());
        b.putInt("colorSubrayado", info.colorSubrayado);
        b.putString("detalleAuto", info.detalleAuto);
        b.putInt("position", position);
        UIEditarAutoFragment detalle = new UIEditarAutoFragment();
        detalle.setArguments(b);
        // Replaces whatever section is shown; the enter animation applies to the detail, and the
        // outgoing fragment gets none.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_in_auto, 0)
                .replace(R.id.contenedorSeccion, detalle).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment actual = getSupportFragmentManager().findFragmentById(R.id.contenedorSeccion);
        // While the detail is shown it receives back presses; the activity's default back runs
        // only for the other sections.
        if (actual instanceof UIEditarAutoFragment) {
            ((UIEditarAutoFragment) actual).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void closeAnimation(int heightAuto) {
        mostrarSeccion(secciones.indexOf(UIAutosFragment.class));
    }

    @Override
    public void deleteAuto(int idAuto) {
        AutoConvenience.eliminarAutoWithPlaceholder(AutoConvenience.createPlaceholderFromAutoID(idAuto, this), this, this);
        // El auto ya se borró de la base local; el servidor se avisa en segundo plano
        mostrarSeccion(secciones.indexOf(UIAutosFragment.class));
    }

    @Override
    public void autoUpdateCallback() {
    }

    @Override
    public void autoDeletedCallback() {
    }

    private void agregarSeccion(String titulo, Class<? extends Fragment> seccion) {
        // Read before add, so it equals the new class's index; the click listener captures this
        // value.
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
        barraSecciones.addView(boton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    // Las secciones de diálogo (noticias) se muestran sobre la sección actual.
    public void mostrarSeccion(int posicion) {
        // Creates a new instance on each call; replace discards the fragment that was shown
        // before.
        Fragment fragmento = Fragment.instantiate(this, secciones.get(posicion).getName());
        if (fragmento instanceof DialogFragment) {
            ((DialogFragment) fragmento).show(getSupportFragmentManager(), secciones.get(posicion).getName());
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.contenedorSeccion, fragmento).commit();
        }
    }
}
