/*
 * Builds the verification-centre screen. It reads the stored verificentros text file through
 * JsonParser into DicVerificentro objects and shows each one as a two-line row in a ListView. The
 * reading step is static so it can be used without a fragment instance, and a failed read gives an
 * empty list instead of an error.
 */
package evmetix.verifica.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.flurry.android.FlurryAgent;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.Diccionario.DicVerificentro;
import evmetix.verifica.Util.JsonParser;
import evmetix.verifica.Util.UIUtileria;

/**
 * Sección Verificentros: la lista del archivo verificentros.txt descargado al iniciar, y el botón
 * que abre el mapa (UIMapaVerificentros).
 */
public class UIVerificentrosFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vista = inflater.inflate(R.layout.ui_verificentros, container, false);
        // This read happens on the calling thread while the view is created. A missing or
        // unparseable file gives an empty list, so the ListView simply shows no rows.
        final List<DicVerificentro> verificentros = leerVerificentros(getActivity());
        ListView lvVerificentros = (ListView) vista.findViewById(R.id.lvVerificentros);
        // The adapter is given text1 as its field id, so ArrayAdapter first fills text1 from each
        // item's toString. The getView override below then replaces that text and also fills
        // text2.
        lvVerificentros.setAdapter(new ArrayAdapter<DicVerificentro>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, verificentros) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View renglon = super.getView(position, convertView, parent);
                // The first line is razon_social, with " (cerrado)" added when enable is false.
                // The second line is street, colonia and municipio, plus a "Tel." line only when
                // telefonos has at least one entry. Only the first phone is shown, so three phones
                // still give one "Tel." line.
                DicVerificentro v = getItem(position);
                ((TextView) renglon.findViewById(android.R.id.text1)).setText(v.razon_social + (v.enable ? "" : " (cerrado)"));
                ((TextView) renglon.findViewById(android.R.id.text2)).setText(v.calle + ", " + v.colonia + ", " + v.municipio
                        + (v.telefonos.isEmpty() ? "" : "\nTel. " + v.telefonos.get(0)));
                return renglon;
            }
        });
        vista.findViewById(R.id.btnMapaVerificentros).setOnClickListener(oclConsultarMapaVerificentro);
        return vista;
    }

    View.OnClickListener oclConsultarMapaVerificentro = new View.OnClickListener() {
        public void onClick(View v) {
            // The Flurry event is logged before the map activity starts, so every tap is counted
            // even if the activity fails to open.
            FlurryAgent.logEvent(getString(R.string.flurryAgentVerificentrosCercanos));
            startActivity(new Intent(v.getContext(), UIMapaVerificentros.class));
        }
    };

    /** Los verificentros del archivo descargado; vacía si no se puede leer. */
    static List<DicVerificentro> leerVerificentros(Context context) {
        // Try-with-resources closes the stream on both paths. The broad catch turns a missing
        // file, a getFile failure or a parse error into the empty list below.
        try (FileInputStream stream = new FileInputStream(UIUtileria.getFile(context, context.getString(R.string.nomArchivoVerificentro), context.getString(R.string.extensionTXT)))) {
            return new JsonParser().leerFlujoJsonVerificentros(stream);
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }
}
