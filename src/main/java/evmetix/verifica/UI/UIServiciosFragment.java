/*
 * Builds the Services screen as a plain ListView of titles, where tapping a row starts the
 * activity registered at the same index. onCreateView fills two parallel lists: one holds the
 * titles the adapter shows and the other holds the activity classes the click handler launches, so
 * a row's position in one list is its position in the other.
 */
package evmetix.verifica.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sección Servicios: una lista de los servicios de la aplicación; cada renglón abre su pantalla.
 */
public class UIServiciosFragment extends Fragment {

    /**
     * titulos and pantallas are parallel, so index i of each describes the same service.
     * agregarServicio is the only method that appends, and it keeps the two lists the same length.
     */
    private final List<String> titulos = new ArrayList<>();
    private final List<Class<? extends Activity>> pantallas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lists are emptied first because onCreateView can run more than once for the same
        // fragment instance; otherwise each run would append the services again as duplicates.
        titulos.clear();
        pantallas.clear();
        // Servicios, en el orden de la lista
        agregarServicio("Verificación a domicilio: beneficios", UIAV_Beneficios.class);
        agregarServicio("Mis solicitudes de verificación a domicilio", UILista_Solicitudes.class);

        ListView lvServicios = new ListView(getActivity());
        lvServicios.setBackgroundResource(R.color.background_vistas);
        lvServicios.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titulos));
        lvServicios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes pantallas directly; for example, tapping the second row
                // (position 1) opens UILista_Solicitudes.
                startActivity(new Intent(getActivity(), pantallas.get(position)));
            }
        });
        return lvServicios;
    }

    private void agregarServicio(String titulo, Class<? extends Activity> pantalla) {
        titulos.add(titulo);
        pantallas.add(pantalla);
    }
}
