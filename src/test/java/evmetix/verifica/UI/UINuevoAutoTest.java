package evmetix.verifica.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;
import java.util.TimeZone;

import evmetix.verifica.Customs.WheelView;
import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.PruebaVerifica;
import servidor.ServidorVerifica;

public class UINuevoAutoTest extends PruebaVerifica {

    private String token;

    @Before
    public void cliente() {
        token = servidor.nuevoCliente().deviceToken;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("deviceToken", token).commit();
    }

    // ---- jobs ----

    @Test
    public void agregarAutoConPlacaEncontrada() {
        Activity paso1 = Robolectric.buildActivity(UINuevoAuto.class, new Intent(RuntimeEnvironment.getApplication(), UINuevoAuto.class)).setup().get();
        escribirPlaca(paso1, "mex-1234");
        esperar(() -> "2019".equals(valor(paso1, "Modelo")));
        assertEquals("VERSA ADVANCE", texto(paso1, 320));
        assertTrue(paso1.findViewById(53).isSelected()); // CERO
        assertFalse(celda(paso1, "Modelo").isEnabled());
        assertEquals("Continuar", boton(paso1).getText().toString());

        Activity paso2 = siguiente(paso1, UINuevoAuto_Alertas.class);
        celda(paso2, "Vigencia").performClick();
        animar();
        ((WheelView) paso2.findViewById(101)).setCurrentItem(14);
        ((WheelView) paso2.findViewById(102)).setCurrentItem(5);
        elegirAnio(paso2.findViewById(103), 2027);

        Activity paso3 = siguiente(paso2, UISeguro_NuevoAuto.class);
        Spinner aseguradora = buscar(paso3, Spinner.class);
        for (int i = 0; i < aseguradora.getCount(); i++) if ("GNP".equals(aseguradora.getItemAtPosition(i))) aseguradora.setSelection(i);
        editText(paso3, "Póliza").setText("P-123");
        editText(paso3, "Titular").setText("Juan Pérez");
        celda(paso3, "Vigencia").performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        calendario.updateDate(2027, 2, 1);
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        animar();
        boton(paso3).performClick();

        Intent autos = alTerminar(paso3);
        assertEquals("Action 1 [MEX1234]", autos.getAction());
        assertTrue((autos.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Auto auto = autoPorPlaca("MEX1234");
        ServidorVerifica.Vehiculo vehiculo = servidor.vehiculos.get(Integer.valueOf(auto.getServer_id()));
        assertEquals("MEX1234", vehiculo.placa);
        assertEquals("VERSA ADVANCE", auto.getAlias());
        assertEquals(2019, auto.getModelo());
        assertEquals(1, auto.getHolograma());
        assertEquals("NISSAN", auto.getMarca());
        assertEquals("2026-04-18", dia(auto.getUltima_verificacion()));
        assertEquals("2026-10-31", diaUtc(auto.getVigencia_verificacion()));
        assertEquals("2027-06-15", dia(auto.getVigencia_tarjeta()));
        assertEquals("GNP", auto.getSeguro().getAseguradora());
        assertEquals("01/03/2027", auto.getSeguro().getVigencia());
        assertEquals("2026-10-31", vehiculo.verificacion.get(0).vigencia);
        assertEquals("CERO", vehiculo.verificacion.get(0).resultado);
        assertEquals("P-123", vehiculo.seguro.get(0).poliza);
        assertEquals("2027-06-15", vehiculo.tarjeta_circulacion_vigencia);
    }

    // ---- helpers ----

    private void escribirPlaca(Activity a, String placa) {
        EditText etPlaca = a.findViewById(321);
        etPlaca.requestFocus();
        etPlaca.setText(placa);
        a.findViewById(320).requestFocus();
    }

    /** Runs the form's expand/collapse animations. */
    private static void animar() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void elegirAnio(WheelView wheel, int anio) {
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            if (String.valueOf(anio).equals(wheel.getAdapter().getItem(i))) wheel.setCurrentItem(i);
        }
    }

    /** Taps the bottom button and opens the screen it starts, with the intent it used. */
    private <T extends Activity> Activity siguiente(Activity a, Class<T> clase) {
        boton(a).performClick();
        animar();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private static Intent alTerminar(Activity a) {
        esperar(() -> a.isFinishing() && shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UIAutos.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Button boton(Activity a) {
        TableLayout barra = a.findViewById(R.id.tlBotonNuevoAuto);
        return (Button) ((TableRow) barra.getChildAt(0)).getChildAt(0);
    }

    private static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The form row whose title is the given text. */
    private static ViewGroup celda(Activity a, String titulo) {
        View v = buscarTexto(a.getWindow().getDecorView(), titulo);
        assertNotNull(titulo, v);
        return (ViewGroup) v.getParent();
    }

    private static String valor(Activity a, String titulo) {
        ViewGroup celda = celda(a, titulo);
        return ((TextView) celda.getChildAt(celda.getChildCount() - 1)).getText().toString();
    }

    private static EditText editText(Activity a, String titulo) {
        ViewGroup celda = celda(a, titulo);
        return (EditText) celda.getChildAt(celda.getChildCount() - 1);
    }

    private static View buscarTexto(View v, String texto) {
        if (v instanceof TextView && !(v instanceof EditText) && texto.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View encontrado = buscarTexto(((ViewGroup) v).getChildAt(i), texto);
                if (encontrado != null) return encontrado;
            }
        }
        return null;
    }

    private static <T extends View> T buscar(Activity a, Class<T> clase) {
        return buscar(a.getWindow().getDecorView(), clase);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T buscar(View v, Class<T> clase) {
        if (clase.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T encontrado = buscar(((ViewGroup) v).getChildAt(i), clase);
                if (encontrado != null) return encontrado;
            }
        }
        return null;
    }

    private static RuntimeExceptionDao<Auto, Integer> autos() {
        return OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class).getAutoRuntimeDao();
    }

    private static Auto autoPorPlaca(String placa) {
        return autos().queryForEq("placa", placa).stream().findFirst().orElse(null);
    }

    private static String dia(java.util.Date fecha) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(fecha);
    }

    private static String diaUtc(java.util.Date fecha) {
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        formato.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formato.format(fecha);
    }
}
