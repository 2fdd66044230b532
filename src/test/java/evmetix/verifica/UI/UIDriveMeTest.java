package evmetix.verifica.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Seguro;
import evmetix.verifica.PruebaVerifica;
import servidor.RutasDriveMee;

public class UIDriveMeTest extends PruebaVerifica {

    private String deviceToken;

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object objeto, String nombre) {
        try {
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String texto(Object objeto, String nombre) {
        return ((TextView) campo(objeto, nombre)).getText().toString();
    }

    /** Types into a field and presses the keyboard's "next" key. */
    private static void escribir(Object activity, String nombre, String valor) {
        EditText et = campo(activity, nombre);
        et.setText(valor);
        et.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    private static <T extends Activity> T iniciar(Class<T> clase, Intent intent) {
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private static Intent siguiente(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private void registrarDispositivo() {
        deviceToken = servidor.nuevoCliente().deviceToken;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("deviceToken", deviceToken).commit();
    }

    /** A car saved on the device with the app's ORMLite classes; its policy expired ten days ago. */
    private void guardarAuto() {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        Seguro seguro = new Seguro();
        Calendar vencido = Calendar.getInstance();
        vencido.add(Calendar.DATE, -10);
        seguro.setVigencia(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(vencido.getTime()));
        seguro.setAseguradora("Aseguradora");
        seguro.setTitular("Ana");
        seguro.setPoliza("P1");
        helper.getSeguroRuntimeDao().create(seguro);
        Auto auto = new Auto("Mi auto", "MBC1234", 2010, 2, "", false, 1, 1, 2024, 6, 2025, false, -1, -1, -1,
                false, false, false, false, false, false);
        auto.setMarca("Nissan");
        auto.setSubmarca("Tsuru");
        auto.setServer_id("7");
        auto.setSeguro(seguro);
        helper.getAutoRuntimeDao().create(auto);
        OpenHelperManager.releaseHelper();
    }

    /** The entry from the car summary: the landing with the car's plate. */
    private UIDriveMeDatosPersonales abrirDatosPersonales() {
        Intent entrada = new Intent(RuntimeEnvironment.getApplication(), UIDriveMeInicial.class);
        entrada.putExtra("placaAuto", "MBC1234");
        entrada.putExtra("entrada", "1");
        UIDriveMeInicial inicial = iniciar(UIDriveMeInicial.class, entrada);
        ((Button) campo(inicial, "btnSolicitar")).performClick();
        return iniciar(UIDriveMeDatosPersonales.class, siguiente(inicial));
    }

    /** A request made by the app's own form (personal data of the stored car, no coupon). */
    private String crearSolicitud() {
        registrarDispositivo();
        guardarAuto();
        UIDriveMeDatosPersonales dp = abrirDatosPersonales();
        escribir(dp, "tvValorNombre", "Ana López");
        escribir(dp, "tvValorCorreo", "ana@correo.mx");
        escribir(dp, "tvValorTel", "5512345678");
        ((Button) campo(dp, "btnContextual")).performClick();
        esperar(dp::isFinishing);
        return siguiente(dp).getStringExtra("solicitudToken");
    }

    private UIDriveMeRequisitos abrirRequisitos(String token) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIDriveMeRequisitos.class);
        intent.putExtra("entrada", "4");
        intent.putExtra("solicitudToken", token);
        UIDriveMeRequisitos req = iniciar(UIDriveMeRequisitos.class, intent);
        esperar(() -> !texto(req, "tvFolioSolicitud").isEmpty() && req.getIntent() != null);
        return req;
    }

    // ---- jobs ----

    @Test
    public void inicialMuestraCostosYTarifasYAbreElFormulario() {
        registrarDispositivo();
        Intent entrada = new Intent(RuntimeEnvironment.getApplication(), UIDriveMeInicial.class);
        entrada.putExtra("placaAuto", "MBC1234");
        entrada.putExtra("entrada", "1");
        UIDriveMeInicial inicial = iniciar(UIDriveMeInicial.class, entrada);
        LinearLayout costos = campo(inicial, "llCostos");
        LinearLayout tarifas = campo(inicial, "llTarifas");
        esperar(() -> tarifas.getChildCount() == 4);
        assertEquals("Recolección y entrega: $250", ((TextView) costos.getChildAt(0)).getText().toString());
        assertEquals("MEX Holograma 00: $560", ((TextView) tarifas.getChildAt(2)).getText().toString());

        ((Button) campo(inicial, "btnSolicitar")).performClick();
        Intent dp = siguiente(inicial);
        assertEquals(UIDriveMeDatosPersonales.class.getName(), dp.getComponent().getClassName());
        assertEquals("MBC1234", dp.getStringExtra("placaAuto"));

        // as information only (entrada "2") there is nothing to request
        entrada.putExtra("entrada", "2");
        assertEquals(View.GONE, ((Button) campo(iniciar(UIDriveMeInicial.class, entrada), "btnSolicitar")).getVisibility());
    }

    @Test
    public void datosPersonalesConCuponCreanLaSolicitudYSusDocumentos() {
        registrarDispositivo();
        guardarAuto();
        UIDriveMeDatosPersonales dp = abrirDatosPersonales();
        // the stored car fills and locks the vehicle part
        assertEquals("Nissan", texto(dp, "tvValorMarca"));
        assertEquals("2010", texto(dp, "tvValorModelo"));
        assertFalse(((TextView) campo(dp, "tvValorPlaca")).isEnabled());
        assertEquals("Captura tu nombre", texto(dp, "btnContextual"));

        escribir(dp, "tvValorNombre", "Ana López");
        escribir(dp, "tvValorCorreo", "ana@correo.mx");
        escribir(dp, "tvValorTel", "5512345678");
        assertEquals("Enviar Datos", texto(dp, "btnContextual"));

        escribir(dp, "tvValorCupon", "NOEXISTE");
        esperar(() -> texto(dp, "tvFooterCuponMensaje").equals("El cupón no existe"));
        assertEquals("Captura un cupón", texto(dp, "btnContextual"));
        escribir(dp, "tvValorCupon", "VERIFICA10");
        esperar(() -> texto(dp, "tvFooterCuponMensaje").equals("Cupón con un 10% de descuento"));
        assertEquals("Enviar Datos", texto(dp, "btnContextual"));

        ((Button) campo(dp, "btnContextual")).performClick();
        esperar(dp::isFinishing);
        Intent req = siguiente(dp);
        assertEquals(UIDriveMeRequisitos.class.getName(), req.getComponent().getClassName());
        assertEquals("1", req.getStringExtra("entrada"));
        RutasDriveMee.Solicitud sol = RutasDriveMee.solicitudes.get(req.getStringExtra("solicitudToken"));
        assertEquals("MBC1234", sol.placa);
        assertEquals("7", sol.vehiculo);
        assertEquals("DOS", sol.ultimo_holograma);
        assertEquals("VERIFICA10", sol.cupon);
        assertEquals(702, sol.costo);
        // the document flags go to the new request, computed from the stored car: no debts, policy expired
        esperar(() -> sol.documentos != null);
        assertFalse(sol.documentos.adeudos);
        assertFalse(sol.documentos.seguro);
        assertFalse(sol.documentos.tarjeta);
        assertTrue(sol.documentos.certificado);
        assertEquals("Ana López", PreferenceManager.getDefaultSharedPreferences(dp).getString("nombreContacto", ""));
    }

    @Test
    public void nombreVacioOCorreoMaloSiguenPidiendoElDato() {
        registrarDispositivo();
        guardarAuto();
        UIDriveMeDatosPersonales dp = abrirDatosPersonales();
        escribir(dp, "tvValorCorreo", "ana@correo.mx");
        escribir(dp, "tvValorTel", "5512345678");
        assertEquals("Captura tu nombre", texto(dp, "btnContextual"));
        ((Button) campo(dp, "btnContextual")).performClick();

        escribir(dp, "tvValorNombre", "Ana");
        escribir(dp, "tvValorCorreo", "ana@correo");
        assertEquals("Email invalido", texto(dp, "btnContextual"));
        ((Button) campo(dp, "btnContextual")).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dp.isFinishing());
        assertFalse(servidor.bitacora.contains("POST /drivemee/api/valet/"));
    }
}
