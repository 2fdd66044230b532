/*
 * Puts a map marker for each verification centre returned by
 * UIVerificentrosFragment.leerVerificentros. Each marker is titled with the centre's business
 * name, with street and neighbourhood as the snippet. The markers are built in onCreate, while the
 * map fragment is added to a container created in code. They are placed on the map once
 * getMapAsync reports it ready.
 */
package evmetix.verifica.UI;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import evmetix.verifica.Diccionario.DicVerificentro;

/**
 * Mapa de verificentros: un marcador por cada verificentro del archivo verificentros.txt.
 */
public class UIMapaVerificentros extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * The list is filled in onCreate before getMapAsync is requested, so onMapReady finds it
     * complete.
     */
    final List<MarkerOptions> marcadores = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contenedor = new FrameLayout(this);
        // The container needs an id so the fragment transaction can target it.
        contenedor.setId(R.id.mapaVerificentros);
        setContentView(contenedor);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Verificentros");

        for (DicVerificentro v : UIVerificentrosFragment.leerVerificentros(this)) {
            marcadores.add(new MarkerOptions().position(new LatLng(v.latitud, v.longitud))
                    .title(v.razon_social).snippet(v.calle + ", " + v.colonia));
        }
        SupportMapFragment mapa = SupportMapFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.mapaVerificentros, mapa).commit();
        mapa.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        for (MarkerOptions marcador : marcadores) {
            googleMap.addMarker(marcador);
        }
        if (!marcadores.isEmpty()) {
            // The camera centres on the first centre at zoom 11. With an empty list it stays at
            // the map's default position.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marcadores.get(0).getPosition(), 11));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
