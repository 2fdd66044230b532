package evmetix.verifica.V4.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Registro del usuario (la abre UIAjustesFragment.oclRegistrarse, que no se asigna a ninguna vista).
 */
public class Sign extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A literal rather than a string resource, so it is the same in every locale.
        setTitle("Registrarse");
    }
}
