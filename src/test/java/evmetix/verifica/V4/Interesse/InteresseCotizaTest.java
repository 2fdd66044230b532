/*
 * Drives the insurance quote form InteresseCotiza as a user would under Robolectric. The screen
 * opens with a car's details passed as extras and searches that car's versions on the server. It
 * checks name, email, phone and postal code as each field loses focus, and shows the offers button
 * only when all four pass. Static helpers open the screen, type into a field and leave it, lay out
 * the version list, and fill a whole form, with esperar waits letting the server calls finish. One
 * test follows the valid path to the InteresseOferta launch; the other covers an unknown postal
 * code, each failing check, the keyboard's Done action, and a car the catalogue does not know.
 */
package evmetix.verifica.V4.Interesse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import evmetix.verifica.PruebaVerifica;
import evmetix.verifica.UI.R;
import evmetix.verifica.V4.Interesse.vista.InteresseCotiza;
import evmetix.verifica.V4.Interesse.vista.InteresseOferta;

public class InteresseCotizaTest extends PruebaVerifica {

    /** The car summary's "quote insurance" entry: the car's marca, submarca, alias and model year. */
    static InteresseCotiza abrir(String marca, String submarca, String alias, String modelo) {
        // The four extras carry the car from its summary screen. Callers pass the string "null" as
        // it stands for a car without marca or submarca.
        Intent entrada = new Intent(RuntimeEnvironment.getApplication(), InteresseCotiza.class)
                .putExtra("vMarca", marca).putExtra("vSubmarca", submarca)
                .putExtra("vAlias", alias).putExtra("vModelo", modelo);
        return Robolectric.buildActivity(InteresseCotiza.class, entrada).setup().get();
    }

    /**
     * Moving focus away is what fires the field's check. The target is the email field when the
     * name was typed and the name field otherwise, so focus always leaves the field just written.
     */
    static void escribirYSalir(InteresseCotiza a, int id, String texto) {
        EditText campo = a.findViewById(id);
        campo.requestFocus();
        campo.setText(texto);
        a.findViewById(id == R.id.interesse_cotiza_et_nombre ? R.id.interesse_cotiza_et_correo : R.id.interesse_cotiza_et_nombre).requestFocus();
    }

    static RecyclerView versiones(InteresseCotiza a) {
        RecyclerView lista = a.findViewById(R.id.interesse_cotiza_list_autos);
        // Measuring at 480 px wide and at most 2000 tall, then laying out, binds the rows so
        // findViewHolderForAdapterPosition returns holders instead of null.
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        lista.layout(0, 0, 480, lista.getMeasuredHeight());
        return lista;
    }

    static String texto(InteresseCotiza a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Fills the form for a Jetta 2019 (version GLI) with the given postal code, as a user would. */
    static InteresseCotiza llenarForma(String cp) {
        InteresseCotiza a = abrir("VOLKSWAGEN", "JETTA A6", "Jetta de casa", "2019");
        // This label text marks the version search as finished.
        esperar(() -> texto(a, R.id.interesse_cotiza_tv_versiones).equals("Selecciona la versión:"));
        RecyclerView lista = versiones(a);
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            TextView renglon = (TextView) lista.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.interesse_cotiza_card_descripcion);
            // Clicks any row whose description starts with JETTA GLI; the catalogue lists two
            // versions for this car and year.
            if (renglon.getText().toString().startsWith("JETTA GLI")) renglon.performClick();
        }
        // The progress bar hiding marks the request that follows the version choice as done,
        // before the fields are filled.
        esperar(() -> a.findViewById(R.id.interesse_cotiza_progressbar).getVisibility() == View.GONE);
        escribirYSalir(a, R.id.interesse_cotiza_et_nombre, "Laura Méndez");
        escribirYSalir(a, R.id.interesse_cotiza_et_correo, "laura@correo.mx");
        escribirYSalir(a, R.id.interesse_cotiza_et_telefono, "5512345678");
        escribirYSalir(a, R.id.interesse_cotiza_et_cp, cp);
        // The postal code starts its own lookup, and waiting for the bar to hide lets its error or
        // colony settle.
        esperar(() -> a.findViewById(R.id.interesse_cotiza_progressbar).getVisibility() == View.GONE);
        return a;
    }

    @Test
    public void formaPrellenadaBuscaVersionesValidaYPideOfertas() {
        InteresseCotiza a = abrir("VOLKSWAGEN", "JETTA A6", "Jetta de casa", "2019");
        assertEquals("VOLKSWAGEN", texto(a, R.id.interesse_cotiza_et_marca));
        // Only the first word of the submarca reaches the field, so JETTA A6 shows as JETTA.
        assertEquals("JETTA", texto(a, R.id.interesse_cotiza_et_submarca));
        assertEquals("2019", ((Spinner) a.findViewById(R.id.interesse_cotiza_et_modelo)).getSelectedItem());

        // the search runs for the car as given, and lists the catalogue's versions of that year
        esperar(() -> texto(a, R.id.interesse_cotiza_tv_versiones).equals("Selecciona la versión:"));
        assertTrue(servidor.bitacora.contains("GET /cotizador/v1/versiones/"));
        RecyclerView lista = versiones(a);
        // The GLI is the second of the two rows, at position 1.
        assertEquals(2, lista.getAdapter().getItemCount());
        TextView gli = (TextView) lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.interesse_cotiza_card_descripcion);
        assertEquals("JETTA GLI 2.0T DSG 2019", gli.getText().toString());
        gli.performClick();
        // Choosing a version swaps the list for a single label with the chosen version.
        assertEquals(View.GONE, lista.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.interesse_cotiza_ll_version).getVisibility());
        assertEquals("JETTA GLI 2.0T DSG 2019", texto(a, R.id.interesse_cotiza_tv_version));

        // the button appears only once all four fields passed their check
        View boton = a.findViewById(R.id.interesse_cotiza_bt_ofertas);
        escribirYSalir(a, R.id.interesse_cotiza_et_nombre, "Laura Méndez");
        escribirYSalir(a, R.id.interesse_cotiza_et_correo, "laura@correo.mx");
        escribirYSalir(a, R.id.interesse_cotiza_et_telefono, "5512345678");
        // Three valid fields are not enough: the button stays hidden until the postal code passes
        // too.
        assertEquals(View.GONE, boton.getVisibility());
        escribirYSalir(a, R.id.interesse_cotiza_et_cp, "03100");
        assertEquals(View.VISIBLE, boton.getVisibility());
        esperar(() -> a.findViewById(R.id.interesse_cotiza_progressbar).getVisibility() == View.GONE);
        assertNull(((TextInputLayout) a.findViewById(R.id.interesse_cotiza_txin_cp)).getError());

        boton.performClick();
        Intent ofertas = shadowOf(a).getNextStartedActivity();
        assertEquals(InteresseOferta.class.getName(), ofertas.getComponent().getClassName());
        // The launch carries the chosen version's id and the colony code from the postal lookup
        // along with the typed fields.
        assertEquals("VW-JET-GLI-2019", ofertas.getStringExtra("idAuto"));
        assertEquals("0901403100001", ofertas.getStringExtra("codColonia"));
        assertEquals("03100", ofertas.getStringExtra("cp"));
        assertEquals("Laura Méndez", ofertas.getStringExtra("nombre"));
        assertEquals("laura@correo.mx", ofertas.getStringExtra("email"));
        // the validated phone goes along with the request
        assertEquals("5512345678", ofertas.getStringExtra("telefono"));
    }

    @Test
    public void codigoPostalInexistenteYCamposInvalidosOcultanElBoton() {
        // The whole form is valid except that the lookup finds no such postal code, which puts the
        // error text on the layout.
        InteresseCotiza a = llenarForma("99999");
        TextInputLayout cp = a.findViewById(R.id.interesse_cotiza_txin_cp);
        assertEquals("Código Postal inválido", cp.getError().toString());

        // a short postal code fails its check: the button hides and the toast says why
        View boton = a.findViewById(R.id.interesse_cotiza_bt_ofertas);
        // A four-digit code fails the field's check: the button hides and a toast gives the
        // reason.
        escribirYSalir(a, R.id.interesse_cotiza_et_cp, "0310");
        assertEquals(View.GONE, boton.getVisibility());
        assertEquals("El Código Postal es inválido", ShadowToast.getTextOfLatestToast());

        // Done on the keyboard counts like leaving the field
        EditText campoCp = a.findViewById(R.id.interesse_cotiza_et_cp);
        campoCp.requestFocus();
        campoCp.setText("03100");
        // Sending IME_ACTION_DONE runs the same check as losing focus and shows the button again;
        // the lookup that follows clears the earlier error.
        campoCp.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, boton.getVisibility());
        esperar(() -> cp.getError() == null);

        // each of the other checks hides the button again
        escribirYSalir(a, R.id.interesse_cotiza_et_telefono, "55123");
        assertEquals(View.GONE, boton.getVisibility());
        assertEquals("El Teléfono no es válido, 10 digitos requeridos", ShadowToast.getTextOfLatestToast());
        escribirYSalir(a, R.id.interesse_cotiza_et_telefono, "5512345678");
        escribirYSalir(a, R.id.interesse_cotiza_et_correo, "laura@correo");
        assertEquals(View.GONE, boton.getVisibility());
        assertEquals("El Correo es inválido", ShadowToast.getTextOfLatestToast());
        escribirYSalir(a, R.id.interesse_cotiza_et_correo, "laura@correo.mx");
        escribirYSalir(a, R.id.interesse_cotiza_et_nombre, "Laura");
        assertEquals(View.GONE, boton.getVisibility());
        assertEquals("El Nombre no es válido", ShadowToast.getTextOfLatestToast());

        // a car the catalogue does not know
        InteresseCotiza otro = abrir("null", "null", "PATITO_2 azul", "2019");
        assertEquals("", texto(otro, R.id.interesse_cotiza_et_marca));
        assertEquals("PATITO", texto(otro, R.id.interesse_cotiza_et_submarca));
        escribirYSalir(otro, R.id.interesse_cotiza_et_marca, "FORD");
        // A search for FORD with that submarca ends in the error label instead of the version
        // prompt.
        esperar(() -> texto(otro, R.id.interesse_cotiza_tv_versiones).equals("ERROR: Valida Marca Submarca y Modelo"));

        // a later search that finds nothing takes away the versions listed before
        InteresseCotiza jetta = abrir("VOLKSWAGEN", "JETTA A6", "Jetta de casa", "2019");
        esperar(() -> texto(jetta, R.id.interesse_cotiza_tv_versiones).equals("Selecciona la versión:"));
        // Changing the marca on a screen that already lists versions starts a new search, which
        // fails.
        escribirYSalir(jetta, R.id.interesse_cotiza_et_marca, "FORD");
        esperar(() -> texto(jetta, R.id.interesse_cotiza_tv_versiones).startsWith("ERROR"));
        // no row of the earlier search stays on screen (as the screen itself lays it out)
        assertEquals(0, ((RecyclerView) jetta.findViewById(R.id.interesse_cotiza_list_autos)).getChildCount());
    }
}
