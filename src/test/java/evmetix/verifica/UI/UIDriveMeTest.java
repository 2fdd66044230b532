/*
 * Robolectric tests that drive the app's valet request screens against the test server and helpers
 * of the PruebaVerifica superclass (servidor, esperar, RutasDriveMee). Private views are reached
 * by reflection. Forms are filled by setting text and firing the keyboard's next action. The tests
 * move from screen to screen by taking each activity's next started intent and starting it with a
 * full lifecycle. Setup runs in a fixed order: register a device token in default shared
 * preferences, optionally store a car with ORMLite, then open the form. Results are read back from
 * the static RutasDriveMee.solicitudes map and the servidor.bitacora request log.
 */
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

/**
 * Extends PruebaVerifica, which supplies the servidor test server and the esperar polling wait
 * used after every asynchronous step.
 */
public class UIDriveMeTest extends PruebaVerifica {

    /**
     * Set by registrarDispositivo and written to default shared preferences under "deviceToken",
     * where the activities read it; the tests themselves do not read it again.
     */
    private String deviceToken;

    // ---- helpers ----

    @SuppressWarnings("unchecked")
    private static <T> T campo(Object objeto, String nombre) {
        try {
            // getDeclaredField looks only at the runtime class itself, so inherited fields are not
            // found; the NoSuchFieldException is rethrown unchecked and fails the test.
            Field f = objeto.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            // The cast is unchecked, so a field of the wrong type fails only at the caller's
            // assignment, with a ClassCastException.
            return (T) f.get(objeto);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String texto(Object objeto, String nombre) {
        // Works for any TextView subclass, which is why Button and EditText fields such as
        // btnContextual are read through it too.
        return ((TextView) campo(objeto, nombre)).getText().toString();
    }

    /** Types into a field and presses the keyboard's "next" key. */
    private static void escribir(Object activity, String nombre, String valor) {
        EditText et = campo(activity, nombre);
        et.setText(valor);
        // Setting the text alone is not followed by any check; the btnContextual assertions made
        // after each call depend on what the activity does when this editor action arrives.
        et.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    private static <T extends Activity> T iniciar(Class<T> clase, Intent intent) {
        // setup() runs create, start, postCreate and resume and makes the activity visible, so
        // views, listeners and any initial loading exist before the test touches them.
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    private static Intent siguiente(Activity activity) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the following intent or null; the assertion fails the test when a click started
        // nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private void registrarDispositivo() {
        // The server issues a fresh client token; commit() writes synchronously, so the token is
        // stored before any activity starts and sends it.
        deviceToken = servidor.nuevoCliente().deviceToken;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("deviceToken", deviceToken).commit();
    }

    /** A car saved on the device with the app's ORMLite classes; its policy expired ten days ago, its card is valid for a year. */
    private void guardarAuto() {
        guardarAuto("7");
    }

    private void guardarAuto(String serverId) {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        Seguro seguro = new Seguro();
        Calendar vencido = Calendar.getInstance();
        // A date ten days before the run, formatted with Locale.US so the digits and separators do
        // not depend on the device locale.
        vencido.add(Calendar.DATE, -10);
        seguro.setVigencia(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(vencido.getTime()));
        seguro.setAseguradora("Aseguradora");
        seguro.setTitular("Ana");
        seguro.setPoliza("P1");
        // The policy row is created first, so it has its id before the car refers to it through
        // setSeguro.
        helper.getSeguroRuntimeDao().create(seguro);
        Auto auto = new Auto("Mi auto", "MBC1234", 2010, 2, "", false, 1, 1, 2024, 6, 2025, false, -1, -1, -1,
                false, false, false, false, false, false);
        auto.setMarca("Nissan");
        auto.setSubmarca("Tsuru");
        auto.setServer_id(serverId);
        auto.setSeguro(seguro);
        // vencido is reused: ten days ago plus one year is about 355 days ahead, so the card
        // counts as valid while the policy has expired (tarjeta true, seguro false in the
        // assertions).
        vencido.add(Calendar.YEAR, 1);
        auto.setVigenciaTarjeta(vencido.getTime());
        helper.getAutoRuntimeDao().create(auto);
        // Balances the getHelper call above, so each test's helper use is paired.
        OpenHelperManager.releaseHelper();
    }

    /** The entry from the car summary: the landing with the car's plate. */
    private UIDriveMeDatosPersonales abrirDatosPersonales() {
        return abrirDatosPersonales("MBC1234");
    }

    private UIDriveMeDatosPersonales abrirDatosPersonales(String placa) {
        Intent entrada = new Intent(RuntimeEnvironment.getApplication(), UIDriveMeInicial.class);
        entrada.putExtra("placaAuto", placa);
        // With entrada "1" the landing shows btnSolicitar; with "2" the first test shows the
        // button is GONE.
        entrada.putExtra("entrada", "1");
        UIDriveMeInicial inicial = iniciar(UIDriveMeInicial.class, entrada);
        ((Button) campo(inicial, "btnSolicitar")).performClick();
        return iniciar(UIDriveMeDatosPersonales.class, siguiente(inicial));
    }

    /** A request made by the app's own form (personal data of the stored car, no coupon). */
    private String crearSolicitud() {
        // The device must be registered before the form sends the request, and the car stored
        // before the form opens, because the form fills its vehicle part when it is created.
        registrarDispositivo();
        guardarAuto();
        UIDriveMeDatosPersonales dp = abrirDatosPersonales();
        escribir(dp, "tvValorNombre", "Ana López");
        escribir(dp, "tvValorCorreo", "ana@correo.mx");
        escribir(dp, "tvValorTel", "5512345678");
        ((Button) campo(dp, "btnContextual")).performClick();
        // Sending is asynchronous; the form finishes only after the server answers, and only then
        // is the intent to the next screen queued.
        esperar(dp::isFinishing);
        String token = siguiente(dp).getStringExtra("solicitudToken");
        // The document flags are posted after the request exists, so a caller that returns earlier
        // could race that post.
        esperar(() -> RutasDriveMee.solicitudes.get(token).documentos != null);
        return token;
    }

    private UIDriveMeRequisitos abrirRequisitos(String token) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UIDriveMeRequisitos.class);
        intent.putExtra("entrada", "4");
        intent.putExtra("solicitudToken", token);
        UIDriveMeRequisitos req = iniciar(UIDriveMeRequisitos.class, intent);
        // An empty folio label means the request has not loaded yet; the wait also requires the
        // activity to still hold an intent.
        esperar(() -> !texto(req, "tvFolioSolicitud").isEmpty() && req.getIntent() != null);
        return req;
    }

    /** The first view under raiz showing a text that contains the given one. */
    private static TextView buscar(View raiz, String texto) {
        // Depth-first in child order, returning the first match; contains() lets a fragment such
        // as "Direcci" find a label whatever follows.
        if (raiz instanceof TextView && ((TextView) raiz).getText().toString().contains(texto)) return (TextView) raiz;
        if (raiz instanceof android.view.ViewGroup) {
            android.view.ViewGroup grupo = (android.view.ViewGroup) raiz;
            for (int i = 0; i < grupo.getChildCount(); i++) {
                TextView encontrado = buscar(grupo.getChildAt(i), texto);
                if (encontrado != null) return encontrado;
            }
        }
        return null;
    }

    /** Taps the row that shows the text (the nearest ancestor with a click listener). */
    private static void tocar(Activity activity, String texto) {
        View v = buscar(activity.getWindow().getDecorView(), texto);
        // The text is the failure message, so a missing row names what was sought.
        assertNotNull(texto, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    private static void idle() {
        // Runs the paused main looper's tasks, including delayed ones, for two seconds of
        // simulated time, which lets posted work such as picker setup finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    /** Opens the state picker of a form (unless the form already opened it) and turns its wheel to the state. */
    private static void elegirEstado(Activity dom, String etiqueta, String rueda, String estado) {
        // Derives the picker container's field name from the wheel's, e.g. "wvEdo" to
        // "llPickerEdo" and "wvEdo2" to "llPickerEdo2".
        String picker = rueda.replace("wv", "llPicker");
        // The label is clicked only while the picker is hidden, so an already open picker is left
        // as it is.
        if (((View) campo(dom, picker)).getVisibility() != View.VISIBLE) ((View) campo(dom, etiqueta)).performClick();
        idle();
        evmetix.verifica.Customs.WheelView wv = campo(dom, rueda);
        // The loop does not break, so a repeated item selects its last index; an absent item
        // leaves the wheel unchanged and the assertion below fails.
        for (int i = 0; i < wv.getAdapter().getItemsCount(); i++) {
            if (wv.getAdapter().getItem(i).equals(estado)) wv.setCurrentItem(i);
        }
        // Checks that turning the wheel writes the chosen state into the label.
        assertEquals(estado, texto(dom, etiqueta));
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
        // The tariff rows arrive from the server after start, so the assertions wait until there
        // are four of them.
        esperar(() -> tarifas.getChildCount() == 4);
        assertEquals("Recolección y entrega: $250", ((TextView) costos.getChildAt(0)).getText().toString());
        assertEquals("MEX Holograma 00: $560", ((TextView) tarifas.getChildAt(2)).getText().toString());

        ((Button) campo(inicial, "btnSolicitar")).performClick();
        Intent dp = siguiente(inicial);
        assertEquals(UIDriveMeDatosPersonales.class.getName(), dp.getComponent().getClassName());
        assertEquals("MBC1234", dp.getStringExtra("placaAuto"));

        // as information only (entrada "2") there is nothing to request
        entrada.putExtra("entrada", "2");
        // The same intent is reused with only entrada changed, and a new landing is started from
        // it.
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
        // btnContextual's label also acts as the prompt for the first missing field, so it changes
        // as fields are filled.
        assertEquals("Captura tu nombre", texto(dp, "btnContextual"));

        escribir(dp, "tvValorNombre", "Ana López");
        escribir(dp, "tvValorCorreo", "ana@correo.mx");
        escribir(dp, "tvValorTel", "5512345678");
        assertEquals("Enviar Datos", texto(dp, "btnContextual"));

        // An unknown coupon sets an error message and turns the button back into a coupon prompt,
        // so sending is blocked until the coupon is changed.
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
        // The ten percent coupon applied to the full cost of 780 (see the payment test) gives 780
        // × 0.9 = 702.
        assertEquals(702, sol.costo);
        // the document flags go to the new request, computed from the stored car: no debts, policy expired, card valid
        esperar(() -> sol.documentos != null);
        assertFalse(sol.documentos.adeudos);
        assertFalse(sol.documentos.seguro);
        assertTrue(sol.documentos.tarjeta);
        assertTrue(sol.documentos.certificado);
        // The contact name is also kept in default shared preferences under "nombreContacto".
        assertEquals("Ana López", PreferenceManager.getDefaultSharedPreferences(dp).getString("nombreContacto", ""));
    }

    @Test
    public void nombreVacioOCorreoMaloSiguenPidiendoElDato() {
        registrarDispositivo();
        guardarAuto();
        UIDriveMeDatosPersonales dp = abrirDatosPersonales();
        escribir(dp, "tvValorCorreo", "ana@correo.mx");
        escribir(dp, "tvValorTel", "5512345678");
        // The name is prompted first even though mail and phone are already valid.
        assertEquals("Captura tu nombre", texto(dp, "btnContextual"));
        ((Button) campo(dp, "btnContextual")).performClick();

        escribir(dp, "tvValorNombre", "Ana");
        escribir(dp, "tvValorCorreo", "ana@correo");
        // A mail without a dotted domain is rejected, and the button label shows the error instead
        // of the send action.
        assertEquals("Email invalido", texto(dp, "btnContextual"));
        ((Button) campo(dp, "btnContextual")).performClick();
        // Runs whatever the click posted, so the checks below see its full effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(dp.isFinishing());
        // No valet POST appears in the server log, so an invalid form never reaches the server.
        assertFalse(servidor.bitacora.contains("POST /drivemee/api/valet/"));
    }

    @Test
    public void domicilioDeRecoleccionYDeEntregaSeparados() throws Exception {
        String token = crearSolicitud();
        UIDriveMeRequisitos req = abrirRequisitos(token);
        tocar(req, "Direcci");
        Intent aDomicilio = siguiente(req);
        assertEquals(UIDriveMeDomicilio.class.getName(), aDomicilio.getComponent().getClassName());
        // The test adds mServerID itself; it is expected to travel through the map and back
        // (checked on the returning intent).
        aDomicilio.putExtra("mServerID", "7");
        // the form opens the map once by itself; the map's "Confirmar" comes back to the form
        UIDriveMeDomicilio primero = iniciar(UIDriveMeDomicilio.class, aDomicilio);
        Intent aMapa = siguiente(primero);
        assertEquals(UIDriveMeMapaDomicilio.class.getName(), aMapa.getComponent().getClassName());
        // The form finishes as it opens the map, so the map's result comes back as a new form
        // intent, not as an activity result.
        assertTrue(primero.isFinishing());
        UIDriveMeMapaDomicilio mapa = iniciar(UIDriveMeMapaDomicilio.class, aMapa);
        // each move of the map looks its centre up through the same request queue
        mapa.getLocationInfo(19.43, -99.15);
        // Counts Volley NetworkDispatcher threads after one lookup; equality after a second lookup
        // shows the lookups share one request queue and do not start new dispatchers.
        long hilos = Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof com.android.volley.NetworkDispatcher).count();
        mapa.getLocationInfo(19.44, -99.16);
        assertEquals(hilos, Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof com.android.volley.NetworkDispatcher).count());
        // the second point's address has no street number: the first point's does not stay
        UIDriveMeMapaDomicilio.getAddressInformation(new org.json.JSONObject("{status:OK,results:[{address_components:[{long_name:'Reforma',short_name:'Reforma',types:[route]},{long_name:'222',short_name:'222',types:[street_number]}]}]}"));
        UIDriveMeMapaDomicilio.getAddressInformation(new org.json.JSONObject("{status:OK,results:[{address_components:[{long_name:'Insurgentes',short_name:'Insurgentes',types:[route]}]}]}"));
        tocar(mapa, "Confirmar");
        Intent deVuelta = siguiente(mapa);
        assertEquals("Insurgentes", deVuelta.getStringExtra("calle"));
        assertEquals("", deVuelta.getStringExtra("num_ext"));
        assertEquals("7", deVuelta.getStringExtra("mServerID"));
        UIDriveMeDomicilio dom = iniciar(UIDriveMeDomicilio.class, deVuelta);
        // A form opened with map data does not open the map again.
        assertTrue(shadowOf(dom).getNextStartedActivity() == null);

        escribir(dom, "tvValorCalle", "Av. Central");
        escribir(dom, "tvValor1Num", "10");
        escribir(dom, "tvValor2Num", "2");
        escribir(dom, "tvValorColonia", "Centro");
        escribir(dom, "tvValorDelegacion", "Ecatepec");
        // The displayed state name is sent as the code "MEX" (checked below).
        elegirEstado(dom, "tvValor1EDO_CP", "wvEdo", "Edo. de M\u00e9x");
        escribir(dom, "tvValor2EDO_CP", "55000");
        assertEquals("Enviar Datos", texto(dom, "btnContextual"));

        ((View) campo(dom, "llVBarraEntrega")).performClick();
        // Tapping the delivery bar above opens a second address block whose fields end in 2.
        escribir(dom, "tvValorCalle2", "Reforma");
        escribir(dom, "tvValor1Num2", "5");
        escribir(dom, "tvValor2Num2", "1");
        escribir(dom, "tvValorColonia2", "Juárez");
        escribir(dom, "tvValorDelegacion2", "Cuauhtémoc");
        escribir(dom, "tvValor2EDO_CP2", "06600");
        // the delivery state is still the placeholder
        assertEquals("Captura el estado", texto(dom, "btnContextual"));
        elegirEstado(dom, "tvValor1EDO_CP2", "wvEdo2", "Dist. Federal");
        // The postcode is typed again after the state is chosen, so the editor action runs with
        // the state set before the button label is checked.
        escribir(dom, "tvValor2EDO_CP2", "06600");
        assertEquals("Enviar Datos", texto(dom, "btnContextual"));

        ((Button) campo(dom, "btnContextual")).performClick();
        esperar(dom::isFinishing);
        Intent aRequisitos = siguiente(dom);
        // Two addresses, pickup then delivery, are stored on the server with state codes MEX and
        // DIF.
        assertEquals(2, aRequisitos.getIntExtra("direccionesSize", 0));
        RutasDriveMee.Solicitud sol = RutasDriveMee.solicitudes.get(token);
        assertEquals(2, sol.direcciones.size());
        assertEquals("recoleccion", sol.direcciones.get(0).tipo);
        assertEquals("MEX", sol.direcciones.get(0).estado);
        assertEquals("entrega", sol.direcciones.get(1).tipo);
        assertEquals("DIF", sol.direcciones.get(1).estado);

        // opened again from the status screen, the saved Edo. de Méx address reads as such
        UIDriveMeRequisitos otra = abrirRequisitos(token);
        tocar(otra, "Direcci");
        UIDriveMeDomicilio guardado = iniciar(UIDriveMeDomicilio.class, siguiente(otra));
        assertEquals("Edo. de M\u00e9x", texto(guardado, "tvValor1EDO_CP"));
        assertEquals("Dist. Federal", texto(guardado, "tvValor1EDO_CP2"));
    }

    @Test
    public void estatusConFolioYEnvioDeDocumentos() {
        String token = crearSolicitud();
        UIDriveMeRequisitos req = abrirRequisitos(token);
        assertEquals("Folio: " + RutasDriveMee.solicitudes.get(token).folio, texto(req, "tvFolioSolicitud"));
        // crearSolicitud has already posted the documents once, so later posts are counted against
        // this baseline.
        long antes = servidor.bitacora.stream().filter(x -> x.endsWith("/save_documentos/")).count();
        // Clearing the server's flags makes the non-null flags checked below come only from the
        // post triggered by opening the documents row.
        RutasDriveMee.solicitudes.get(token).documentos = null;
        tocar(req, "Documentos");
        Intent aDocumentos = siguiente(req);
        assertEquals(UIDriveMeDocumentos.class.getName(), aDocumentos.getComponent().getClassName());
        // Exactly one more save_documentos post for this token is expected.
        esperar(() -> servidor.bitacora.stream().filter(x -> x.equals("POST /drivemee/api/valet/" + token + "/save_documentos/")).count() == antes + 1);
        assertTrue(RutasDriveMee.solicitudes.get(token).documentos.tarjeta);
        assertFalse(RutasDriveMee.solicitudes.get(token).documentos.seguro);
        UIDriveMeDocumentos docs = iniciar(UIDriveMeDocumentos.class, aDocumentos);
        assertNotNull(buscar(docs.getWindow().getDecorView(), "Tarjeta de circulación"));
    }

    @Test
    public void unPushDeValetRecargaLaSolicitudAbierta() {
        String token = crearSolicitud();
        UIDriveMeRequisitos req = abrirRequisitos(token);
        String consulta = "GET /drivemee/api/valet/" + token;
        // Counts earlier loads of this request so that a reload shows as a larger count.
        long antes = servidor.bitacora.stream().filter(consulta::equals).count();

        // the operator moves the request; its push arrives while the screen is open: no notification, the screen reloads it
        RutasDriveMee.cambiarStatus(token, "porpagar", null);
        // A push broadcast of the Parse receive action, limited to the app's package, whose JSON
        // data names the action and the request token.
        Intent push = new Intent("com.parse.push.intent.RECEIVE").setPackage(req.getPackageName());
        push.putExtra("com.parse.Data", "{\"alert\":\"Tu verificador va en camino\",\"action\":\"verifica.showValet\",\"token\":\"" + token + "\"}");
        req.sendBroadcast(push);
        // The open screen reacts by fetching the request again, which shows as a new GET in the
        // log.
        esperar(() -> servidor.bitacora.stream().filter(consulta::equals).count() > antes);
        android.app.NotificationManager nm = (android.app.NotificationManager) req.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // No notification is posted while the screen is open; a "unique_name" broadcast, limited
        // to the app's package, must also have been sent.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // the token goes to this app alone
        assertTrue(shadowOf(req.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "unique_name".equals(i.getAction()) && req.getPackageName().equals(i.getPackage())));
    }

    @Test
    public void pagoDeclinadoYReciboCuandoEstaPagado() {
        String token = crearSolicitud();
        // The status is changed before the screen opens, so the payment row reflects it.
        RutasDriveMee.cambiarStatus(token, "porpagar", null);
        UIDriveMeRequisitos req = abrirRequisitos(token);
        ((View) campo(req, "llVPago")).performClick();
        Intent aPago = siguiente(req);
        assertFalse(aPago.getBooleanExtra("pagado", true));
        // Without a coupon the full cost of 780 is charged, compared with 702 when VERIFICA10 was
        // used.
        assertEquals(780, aPago.getIntExtra("costo", 0));
        UIDriveMeeTarjeta pago = iniciar(UIDriveMeeTarjeta.class, aPago);
        ((EditText) campo(pago, "etTitular")).setText("Ana López");
        ((EditText) campo(pago, "etNumero")).setText("4000000000000002");
        ((EditText) campo(pago, "etVencimiento")).setText("12/30");
        ((EditText) campo(pago, "etCvc")).setText("123");
        ((Button) campo(pago, "btnPagar")).performClick();
        // The charge answer is asynchronous; the wait ends once the message label is filled.
        esperar(() -> !texto(pago, "tvMensaje").isEmpty());
        assertEquals("La tarjeta ha sido declinada por el banco emisor", texto(pago, "tvMensaje"));
        // A declined card leaves the payment screen open for another try.
        assertFalse(pago.isFinishing());

        // Once the server marks the request paid, the same row opens a receipt with the paid date
        // and total.
        RutasDriveMee.marcarPagada(token, "2026-12-12 10:30");
        UIDriveMeRequisitos pagada = abrirRequisitos(token);
        ((View) campo(pagada, "llVPago")).performClick();
        Intent aRecibo = siguiente(pagada);
        assertTrue(aRecibo.getBooleanExtra("pagado", false));
        UIDriveMeeTarjeta recibo = iniciar(UIDriveMeeTarjeta.class, aRecibo);
        assertNotNull(buscar(recibo.getWindow().getDecorView(), "Fecha de pago: 2026-12-12 10:30"));
        assertNotNull(buscar(recibo.getWindow().getDecorView(), "Total pagado: $780"));
    }

    @Test
    public void calificaUnaSolicitudCerrada() {
        String token = crearSolicitud();
        // Only a closed request is rated here; the status is set before the screen loads.
        RutasDriveMee.cambiarStatus(token, "cerrado", null);
        UIDriveMeRequisitos req = abrirRequisitos(token);
        ((View) campo(req, "ivEstrella4")).performClick();
        ((EditText) campo(req, "etComentarios")).setText("Muy puntuales");
        // A star and a comment switch the button to the send-rating action.
        assertEquals("Enviar Calificación", texto(req, "btnContextual"));
        ((Button) campo(req, "btnContextual")).performClick();
        esperar(req::isFinishing);
        // The fourth star is stored as the rating "4".
        assertEquals("4", RutasDriveMee.solicitudes.get(token).evaluacion);
    }

    @Test
    public void listaMuestraLaSolicitudYAbreSuEstatus() {
        String token = crearSolicitud();
        UILista_Solicitudes lista = iniciar(UILista_Solicitudes.class, new Intent());
        // The list loads asynchronously; the wait ends once a row with the plate appears.
        esperar(() -> buscar(lista.getWindow().getDecorView(), "Placa MBC1234") != null);
        tocar(lista, "Placa MBC1234");
        Intent aRequisitos = siguiente(lista);
        assertEquals(UIDriveMeRequisitos.class.getName(), aRequisitos.getComponent().getClassName());
        assertEquals(token, aRequisitos.getStringExtra("solicitudToken"));

        // left before the list arrives: its wait dialog goes with it
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(new org.robolectric.android.util.concurrent.PausedExecutorService());
        org.robolectric.android.controller.ActivityController<UILista_Solicitudes> otra = Robolectric.buildActivity(UILista_Solicitudes.class).setup();
        android.app.Dialog espera = campo(otra.get(), "dialogoActualizar");
        // Pausing, stopping and destroying the activity must dismiss the dialog it still holds.
        otra.pause().stop().destroy();
        assertFalse(espera.isShowing());
    }

    @Test
    public void autoNoGuardadoEnviaElHologramaElegido() {
        registrarDispositivo();
        // An empty plate matches no stored car, so every vehicle field is typed in.
        UIDriveMeDatosPersonales dp = abrirDatosPersonales("");
        escribir(dp, "tvValorNombre", "Ana López");
        escribir(dp, "tvValorCorreo", "ana@correo.mx");
        escribir(dp, "tvValorTel", "5512345678");
        escribir(dp, "tvValorPlaca", "XYZ987");
        escribir(dp, "tvValorMarca", "VW");
        escribir(dp, "tvValorSubMarca", "Jetta");
        // Only the model is still missing; it comes from a wheel, not from typing.
        assertEquals("Captura el modelo", texto(dp, "btnContextual"));
        // Lets the model wheel finish setting up before its items are read.
        idle();
        evmetix.verifica.Customs.WheelView wv = campo(dp, "wvModelo");
        for (int i = 0; i < wv.getAdapter().getItemsCount(); i++) {
            if (wv.getAdapter().getItem(i).equals("2005")) wv.setCurrentItem(i);
        }
        assertEquals("2005", texto(dp, "tvValorModelo"));
        // the owner knows better than the suggestion for the year
        ((View) campo(dp, "ivHolUno")).performClick();
        // The sub-brand is typed again after the hologram tap so the editor action recomputes the
        // button.
        escribir(dp, "tvValorSubMarca", "Jetta");
        assertEquals("Enviar Datos", texto(dp, "btnContextual"));
        ((Button) campo(dp, "btnContextual")).performClick();
        esperar(dp::isFinishing);
        RutasDriveMee.Solicitud sol = RutasDriveMee.solicitudes.get(siguiente(dp).getStringExtra("solicitudToken"));
        esperar(() -> sol.documentos != null);
        // The tapped hologram is sent instead of the one suggested for the year.
        assertEquals("UNO", sol.ultimo_holograma);
        assertEquals("2005", sol.modelo);
        // No stored car means no server vehicle id is sent.
        assertEquals(null, sol.vehiculo);
    }

    @Test
    public void autoGuardadoSinIdDelServidorTambienCreaLaSolicitud() {
        registrarDispositivo();
        // A stored car with a null server id still fills the form from its plate.
        guardarAuto(null);
        UIDriveMeDatosPersonales dp = abrirDatosPersonales();
        escribir(dp, "tvValorNombre", "Ana López");
        escribir(dp, "tvValorCorreo", "ana@correo.mx");
        escribir(dp, "tvValorTel", "5512345678");
        ((Button) campo(dp, "btnContextual")).performClick();
        esperar(dp::isFinishing);
        RutasDriveMee.Solicitud sol = RutasDriveMee.solicitudes.get(siguiente(dp).getStringExtra("solicitudToken"));
        assertEquals("MBC1234", sol.placa);
        // The document flags are posted even without a server vehicle id.
        esperar(() -> sol.documentos != null);
    }
}
