package evmetix.verifica.UI;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Pantalla principal: los autos del usuario y las secciones de la aplicación.
 */
public class UIAutos extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_autos);
    }
}
