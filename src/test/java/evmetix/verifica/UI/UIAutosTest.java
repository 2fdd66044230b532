/*
 * Robolectric tests of the vehicle screen UIAutos and the screens it opens. Each test registers a
 * client with the fake server, saves its token, and then uses `auto` to seed cars that exist both
 * on the server and in the ORMLite tables. The screen is started with `abrir`, and the test moves
 * through the list fragment, the detail fragment with its pager pages, dialogs and started
 * intents. Work that reaches the server runs off the main thread, so those checks wait with
 * `esperar` or poll the server's request log. The field `controlador` holds the last opened
 * activity, and the tests use it to recreate the screen or send it new intents.
 */
package evmetix.verifica.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkDispatcher;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Infraccion;
import evmetix.verifica.Database.Seguro;
import evmetix.verifica.Database.Tenencia;
import evmetix.verifica.PruebaVerifica;
import servidor.ServidorVerifica;

public class UIAutosTest extends PruebaVerifica {

    private DatabaseHelper db;
    private String token;

    /**
     * commit() writes synchronously, so the token is stored before any activity reads it.
     */
    @Before
    public void cliente() {
        token = servidor.nuevoCliente().deviceToken;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("deviceToken", token).commit();
        db = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
    }

    /** A car as the sync leaves it: on the server and in the local tables, with the same id. */
    private Auto auto(String alias, String placa, String folio, boolean pagada, String tenencia) {
        // The server vehicle is created first so that its id can be stored as the local row's
        // server id, which ties the two together.
        ServidorVerifica.Vehiculo v = servidor.nuevoVehiculo(token);
        v.alias = alias;
        v.placa = placa;
        Auto auto = new Auto(alias, placa, 2015, 2, "", false, 10, 0, 2026, 7, 2027, false, 1, 5, 2028, true, true, true, true, true, false);
        auto.setServer_id(String.valueOf(v.id));
        AutoConvenience.fixFechas(auto);
        db.getAutoRuntimeDao().create(auto);
        // The fine gets the same folio and paid state on both sides; with a null folio the car has
        // no fine at all.
        if (folio != null) {
            ServidorVerifica.Infraccion i = new ServidorVerifica.Infraccion();
            i.folio = folio;
            i.situacion = pagada ? "Pagada" : "No pagada";
            v.infracciones.add(i);
            db.getInfraccionRuntimeDao().create(new Infraccion(folio, "2026-03-02", pagada, "ESTACIONARSE EN LUGAR PROHIBIDO", "Art. 30", "5SMGV", "Estacionamiento", auto));
        }
        if (tenencia != null) {
            // The server keeps the year as an Integer and the local row keeps the text, so a
            // non-numeric value throws NumberFormatException here.
            v.tenencias.add(Integer.valueOf(tenencia));
            db.getTenenciaRuntimeDao().create(new Tenencia(tenencia, auto));
        }
        // The car is returned as read back by its id, not as the object just created.
        return db.getAutoRuntimeDao().queryForId(auto.getID());
    }

    private static void pasar() {
        // Advances the main looper's clock by 500 ms and runs every task that comes due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static ListView lista(UIAutos activity) {
        return (ListView) activity.findViewById(R.id.lvAutos);
    }

    private static View fila(UIAutos activity, int i) {
        ListView lv = lista(activity);
        // A fresh row is built with no recycled view, so its text reflects the adapter's current
        // data even for rows that are not laid out.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Fragment actual(UIAutos activity) {
        // The fragment in the section container: the list (UIAutosFragment) or a car's detail
        // (UIEditarAutoFragment).
        return activity.getSupportFragmentManager().findFragmentById(R.id.contenedorSeccion);
    }

    private static <T extends Fragment> T pagina(UIEditarAutoFragment detalle, Class<T> clase) {
        for (Fragment f : detalle.getChildFragmentManager().getFragments()) {
            // Only a resumed page counts, so a page that exists in the child manager but is not
            // resumed is skipped; the method returns null when nothing matches.
            if (clase.isInstance(f) && f.isResumed()) return clase.cast(f);
        }
        return null;
    }

    private static void aceptarDialogo() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private ActivityController<UIAutos> controlador;

    private UIAutos abrir(Intent intent) {
        // The controller is kept in the field so that a test can later recreate the screen or send
        // it new intents.
        controlador = Robolectric.buildActivity(UIAutos.class, intent).setup();
        pasar();
        return controlador.get();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a photo file that is gone decodes to null, as on a device
    public void listaDetalleYEliminar() {
        // The Sentra owes both an unpaid fine and a tenencia, and it is created first, so it is
        // row 0.
        Auto sentra = auto("Sentra", "ABC1234", "F-100", false, "2025");
        db.getSeguroRuntimeDao().create(new Seguro(false, 1, 12, "P-77", true, "Ana Pérez", "31/12/2027", "GNP"));
        sentra.setSeguro(db.getSeguroRuntimeDao().queryForAll().get(0));
        db.getAutoRuntimeDao().update(sentra);
        Auto vocho = auto("Vocho", "XYZ5679", null, false, null);
        // the second car's photo file is gone: its row and summary still show
        vocho.setRuta_Foto(new File(RuntimeEnvironment.getApplication().getDir("EvmetixVerifica", 0), "IMG_borrada.png").getPath());
        db.getAutoRuntimeDao().update(vocho);

        UIAutos activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class));

        // both cars, with their nearest deadline and the debt mark only on the one that owes
        assertEquals(2, lista(activity).getAdapter().getCount());
        View fila = fila(activity, 0);
        // The alias is stored as "Sentra" and shown upper-cased.
        assertEquals("SENTRA", texto(fila, R.id.tvAlias));
        assertEquals("ABC1234", texto(fila, R.id.tvPlaca));
        assertEquals(AutoConvenience.tituloVencimientoMasProximo(sentra), texto(fila, R.id.tvTipoDetalleAuto));
        assertEquals(AutoConvenience.detalleVencimientoMasProximo(sentra), texto(fila, R.id.tvDetalleVerificacion));
        assertFalse(texto(fila, R.id.tvDetalleVerificacion).isEmpty());
        assertEquals(View.VISIBLE, fila.findViewById(R.id.ivAdeudo).getVisibility());
        // A car that owes nothing hides the mark as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, fila(activity, 1).findViewById(R.id.ivAdeudo).getVisibility());

        // a tap opens the summary of that car
        lista(activity).performItemClick(fila, 0, 0);
        pasar();
        UIEditarAutoFragment detalle = (UIEditarAutoFragment) actual(activity);
        View resumen = pagina(detalle, UIDetalleResumenAutoFragment.class).getView();
        assertEquals(AutoConvenience.textoPeriodoVerificacion(sentra), texto(resumen, R.id.tvPeriodoVerificacion));
        assertEquals(AutoConvenience.textoRestanteVerificacion(sentra), texto(resumen, R.id.tvRestanteVerificacion));
        assertEquals(AutoConvenience.textoRestanteTarjetaCirculacion(sentra), texto(resumen, R.id.tvRestanteTarjeta));
        assertEquals("GNP", texto(resumen, R.id.tvAseguradora));
        // The label carries the count of the car's fines; the Sentra has one.
        assertEquals("Infracciones (1)", texto(resumen, R.id.btnInfracciones));

        // the circulation card entry opens the card-only edit of this car
        resumen.findViewById(R.id.btnEditarTarjeta).performClick();
        Intent tarjeta = shadowOf(activity).getNextStartedActivity();
        assertEquals(UINuevoAuto_Alertas.class.getName(), tarjeta.getComponent().getClassName());
        // The extra MEditar is 2 together with the car's id; the add-car menu item later sends no
        // MEditar at all.
        assertEquals(2, tarjeta.getIntExtra("MEditar", 0));
        assertEquals(sentra.getID(), tarjeta.getIntExtra("idAuto", 0));

        // the tenencias entry goes to their page (third: the car also has fines)
        resumen.findViewById(R.id.btnTenencias).performClick();
        pasar();
        // The pager is looked up by the numeric id 10; index 2 is the third page.
        assertEquals(2, ((ViewPager) detalle.getView().findViewById(10)).getCurrentItem());

        // Back closes the detail first, then the list is back
        activity.onBackPressed();
        pasar();
        assertTrue(actual(activity) instanceof UIAutosFragment);
        assertFalse(activity.isFinishing());

        // delete the second car from its summary, after confirming
        lista(activity).performItemClick(fila(activity, 1), 1, 1);
        pasar();
        resumen = pagina((UIEditarAutoFragment) actual(activity), UIDetalleResumenAutoFragment.class).getView();
        // The Vocho has no insurance, and its summary hides the claim button.
        assertEquals(View.GONE, resumen.findViewById(R.id.btnSiniestro).getVisibility());
        resumen.findViewById(R.id.btnEliminarAuto).performClick();
        aceptarDialogo();
        pasar();
        assertTrue(actual(activity) instanceof UIAutosFragment);
        assertNull(db.getAutoRuntimeDao().queryForId(vocho.getID()));
        assertEquals(1, lista(activity).getAdapter().getCount());
        // The server delete runs after the local one, so the test waits for it, then checks that
        // the other car is untouched.
        esperar(() -> !servidor.vehiculos.containsKey(Integer.valueOf(vocho.getServer_id())));
        assertTrue(servidor.vehiculos.containsKey(Integer.valueOf(sentra.getServer_id())));
    }

    @Test
    public void elResumenAbreVerificacionADomicilioYCotizacion() {
        Auto jetta = auto("Jetta", "ABC1234", null, false, null);
        jetta.setMarca("VOLKSWAGEN");
        jetta.setSubmarca("JETTA A6");
        // an insurance whose stored expiry is empty: shown without a date, never expired
        db.getSeguroRuntimeDao().create(new Seguro(false, 1, 12, "P-78", true, "Ana Pérez", "", "GNP"));
        jetta.setSeguro(db.getSeguroRuntimeDao().queryForAll().get(0));
        db.getAutoRuntimeDao().update(jetta);
        // With an action in the form "Action 1 [<placa>]", the screen opens straight on that car's
        // detail.
        UIAutos activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class).setAction("Action 1 [ABC1234]"));
        AutoConvenience.makeMigrations(activity);
        assertFalse(AutoConvenience.isSeguroVencido(jetta));
        // turned: the detail, kept, builds its views with the new screen
        controlador.recreate();
        activity = controlador.get();
        // The fragment's view must belong to the new activity, not to the destroyed one.
        assertSame(activity, actual(activity).getView().getContext());
        View resumen = pagina((UIEditarAutoFragment) actual(activity), UIDetalleResumenAutoFragment.class).getView();
        assertEquals("GNP", texto(resumen, R.id.tvAseguradora));

        resumen.findViewById(R.id.btnDriveMee).performClick();
        Intent driveMee = shadowOf(activity).getNextStartedActivity();
        assertEquals(UIDriveMeInicial.class.getName(), driveMee.getComponent().getClassName());
        assertEquals("ABC1234", driveMee.getStringExtra("placaAuto"));
        assertEquals("1", driveMee.getStringExtra("entrada"));

        resumen.findViewById(R.id.btnCotizarSeguro).performClick();
        Intent cotiza = shadowOf(activity).getNextStartedActivity();
        assertEquals("evmetix.verifica.V4.Interesse.vista.InteresseCotiza", cotiza.getComponent().getClassName());
        assertEquals("VOLKSWAGEN", cotiza.getStringExtra("vMarca"));
        assertEquals("JETTA A6", cotiza.getStringExtra("vSubmarca"));
        assertEquals("Jetta", cotiza.getStringExtra("vAlias"));
        // The model year given in auto() comes back as text.
        assertEquals("2015", cotiza.getStringExtra("vModelo"));
    }

    @Test
    public void elResumenDiceSiElAutoNoCirculaHoy() {
        // holograma DOS: the weekday of the plate's last digit (5 Monday ... 9 Friday), and every Saturday
        int dia = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the character picked is at
        // index 1 to 7 and index 0 is never read.
        String digito = "05573195".substring(dia, dia + 1);
        auto("Tsuru", "TSU123" + digito, null, false, null);
        UIAutos activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class).setAction("Action 1 [TSU123" + digito + "]"));
        View resumen = pagina((UIEditarAutoFragment) actual(activity), UIDetalleResumenAutoFragment.class).getView();
        String texto = texto(resumen, R.id.tvHoyNoCircula);
        // On a Sunday the expected text starts "No circula: Mañana"; on every other day it starts
        // "No circula: Hoy".
        assertTrue(texto, texto.startsWith(dia == java.util.Calendar.SUNDAY ? "No circula: Mañana" : "No circula: Hoy"));
    }

    @Test
    public void lasAccionesDelIntentAbrenElAutoNombrado() {
        auto("Sentra", "ABC1234", null, false, null);
        Auto vocho = auto("Vocho", "XYZ5679", null, false, null);

        // a notification / a new car: "Action 1 [<placa>]"
        UIAutos activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class).setAction("Action 1 [XYZ5679]"));
        UIEditarAutoFragment detalle = (UIEditarAutoFragment) actual(activity);
        assertEquals(vocho.getID(), detalle.getArguments().getInt("idAuto"));
        // The position is 1 because the Vocho is the second car in list order.
        assertEquals(1, detalle.getArguments().getInt("position"));

        // the circulation card saved: "verifica.showInfo" + placa, to the running screen
        Intent info = new Intent(RuntimeEnvironment.getApplication(), UIAutos.class).setAction("verifica.showInfo").putExtra("placa", "ABC1234");
        // newIntent goes to the running activity instead of starting a new one.
        controlador.newIntent(info);
        pasar();
        // The detail now shows the car whose plate was in the extra.
        assertEquals("ABC1234", db.getAutoRuntimeDao().queryForId(actual(activity).getArguments().getInt("idAuto")).getPlaca());

        // no action (after a delete): the list
        controlador.newIntent(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class));
        pasar();
        assertTrue(actual(activity) instanceof UIAutosFragment);

        // an unknown plate leaves the list
        activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class).setAction("Action 1 [NOEXISTE]"));
        assertTrue(actual(activity) instanceof UIAutosFragment);
    }

    @Test
    public void pagarInfraccionYTenenciaSoloDeEseAuto() {
        // an older car with the same folio (already paid) and the same tenencia year
        Auto otro = auto("Vocho", "XYZ5679", "F-100", true, "2025");
        Auto sentra = auto("Sentra", "ABC1234", "F-100", false, "2025");
        ServidorVerifica.Vehiculo enServidor = servidor.vehiculos.get(Integer.valueOf(sentra.getServer_id()));

        UIAutos activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class));
        // Row 1 is the Sentra.
        lista(activity).performItemClick(fila(activity, 1), 1, 1);
        pasar();
        UIEditarAutoFragment detalle = (UIEditarAutoFragment) actual(activity);
        pagina(detalle, UIDetalleResumenAutoFragment.class).getView().findViewById(R.id.btnInfracciones).performClick();
        pasar();

        // the fine: its row, the pay button, the confirmation
        UIInfraccionesFragment infracciones = pagina(detalle, UIInfraccionesFragment.class);
        assertEquals("1", texto(infracciones.getView(), R.id.tvAdeudosCount));
        ListView lv = (ListView) infracciones.getView().findViewById(R.id.adeudosExpandableListView);
        View filaMulta = lv.getAdapter().getView(0, null, lv);
        assertEquals("Folio: F-100", texto(filaMulta, R.id.tvFolio));
        // Both this sanction and the later one work out to the same amount per unit: 365.50 / 5 =
        // 73.10 and 219.30 / 3 = 73.10.
        assertEquals("$365.50 (5 DSMGV)", texto(filaMulta, R.id.tvSancionDetalle));
        filaMulta.findViewById(R.id.btnAdeudosPago).performClick();
        aceptarDialogo();
        // The count view turns INVISIBLE once no fine is left unpaid, which marks the end of the
        // payment.
        esperar(() -> infracciones.getView().findViewById(R.id.tvAdeudosCount).getVisibility() == View.INVISIBLE);
        assertEquals("Pagada", enServidor.infracciones.get(0).situacion);
        // The other car's fine was already paid, so all fines are now paid.
        for (Infraccion i : db.getInfraccionRuntimeDao().queryForAll()) assertTrue(i.getPagada());
        // back on the summary, the count it shows is the new one
        ((ViewPager) detalle.getView().findViewById(10)).setCurrentItem(0);
        pasar();
        assertEquals("Infracciones (0)", texto(pagina(detalle, UIDetalleResumenAutoFragment.class).getView(), R.id.btnInfracciones));
        // a fine synced while the app was away: back in it, its row shows its own sanction
        db.getInfraccionRuntimeDao().create(new Infraccion("F-300", "2026-04-01", true, "VUELTA PROHIBIDA", "Art. 12", "3SMGV", "Vuelta", sentra));
        controlador.pause().resume();
        // The adapter of the same ListView now has a second row.
        assertEquals("$219.30 (3 DSMGV)", texto(lv.getAdapter().getView(1, null, lv), R.id.tvSancionDetalle));

        // the tenencia
        detalle.irFragmentTres();
        pasar();
        UITenenciasFragment tenencias = pagina(detalle, UITenenciasFragment.class);
        ListView lvTenencias = (ListView) tenencias.getView().findViewById(R.id.lvTenencias);
        assertEquals("2025", ((TextView) lvTenencias.getAdapter().getView(0, null, lvTenencias)).getText().toString());
        // The click passes a null view, so the tenencias list must react to the position alone.
        lvTenencias.performItemClick(null, 0, 0);
        aceptarDialogo();
        esperar(() -> "0".equals(texto(tenencias.getView(), R.id.tvTenenciasCount)));
        assertTrue(enServidor.tenencias.isEmpty());
        assertTrue(db.getAutoRuntimeDao().queryForId(sentra.getID()).getTenencias().isEmpty());
        // The other car keeps its single tenencia although the year is the same.
        assertEquals(1, db.getAutoRuntimeDao().queryForId(otro.getID()).getTenencias().size());

        // back on the list the paid car has lost its mark; the other still owes its tenencia
        activity.onBackPressed();
        pasar();
        // Row 1, the Sentra, no longer owes; row 0 still owes its tenencia, since its fine was
        // paid.
        assertEquals(View.INVISIBLE, fila(activity, 1).findViewById(R.id.ivAdeudo).getVisibility());
        assertEquals(View.VISIBLE, fila(activity, 0).findViewById(R.id.ivAdeudo).getVisibility());
    }

    @Test
    public void salirMientrasSeRegistraElPago() throws Exception {
        Auto sentra = auto("Sentra", "ABC1234", "F-100", false, "2025");
        // The suffix "infraccion/" or "tenencia/" is appended to this path for each kind of
        // payment.
        String pago = "POST /verifica/v1/vehiculos/" + sentra.getServer_id() + "/pago_";
        UIAutos activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class).setAction("Action 1 [ABC1234]"));
        UIEditarAutoFragment detalle = (UIEditarAutoFragment) actual(activity);
        pagina(detalle, UIDetalleResumenAutoFragment.class).getView().findViewById(R.id.btnInfracciones).performClick();
        pasar();
        ListView lv = (ListView) pagina(detalle, UIInfraccionesFragment.class).getView().findViewById(R.id.adeudosExpandableListView);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnAdeudosPago).performClick();
        salirAlPagar(activity, pago + "infraccion/");
        // The payment still reaches the local table after the user has left the detail.
        esperar(() -> db.getInfraccionRuntimeDao().queryForAll().get(0).getPagada());

        // A fresh activity, so the tenencia payment starts from a clean screen.
        activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class).setAction("Action 1 [ABC1234]"));
        detalle = (UIEditarAutoFragment) actual(activity);
        detalle.irFragmentTres();
        pasar();
        ((ListView) pagina(detalle, UITenenciasFragment.class).getView().findViewById(R.id.lvTenencias)).performItemClick(null, 0, 0);
        salirAlPagar(activity, pago + "tenencia/");
        esperar(() -> db.getTenenciaRuntimeDao().queryForAll().isEmpty());
    }

    /** Confirms the payment and, once the server has the request, goes back to the list. */
    private void salirAlPagar(UIAutos activity, String peticion) throws InterruptedException {
        aceptarDialogo();
        // Draining the main looper lets the confirmed payment send its request.
        shadowOf(Looper.getMainLooper()).idle();
        // The loop polls for at most 1000 × 10 ms = 10 s and then goes on whether or not the
        // request was seen.
        for (int i = 0; i < 1000 && !servidor.bitacora.contains(peticion); i++) Thread.sleep(10);
        activity.onBackPressed();
        // Running the pending transactions closes the detail now, while the server response is
        // still pending.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void reportarSiniestroDesdeElResumen() {
        auto("Vocho", "XYZ5679", null, false, null);
        // The Vocho is created first, so the Sentra is at position 1.
        Auto sentra = auto("Sentra", "ABC1234", null, false, null);
        db.getSeguroRuntimeDao().create(new Seguro(false, 1, 12, "P-77", true, "Ana Pérez", "31/12/2027", "GNP"));
        sentra.setSeguro(db.getSeguroRuntimeDao().queryForAll().get(0));
        db.getAutoRuntimeDao().update(sentra);

        UIAutos activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class).setAction("Action 1 [ABC1234]"));
        View resumen = pagina((UIEditarAutoFragment) actual(activity), UIDetalleResumenAutoFragment.class).getView();
        resumen.findViewById(R.id.btnSiniestro).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UISeguroSiniestro.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));

        ActivityController<UISeguroSiniestro> siniestro = Robolectric.buildActivity(UISeguroSiniestro.class, intent).setup();
        // survives being rebuilt (the car comes back from the saved state)
        siniestro.recreate();
        UISeguroSiniestro pantalla = siniestro.get();
        assertEquals("Sentra", ((TextView) pantalla.findViewById(R.id.tvAlias)).getText().toString());
        assertEquals("ABC1234", ((TextView) pantalla.findViewById(R.id.tvPlaca)).getText().toString());
        assertEquals("GNP", ((TextView) pantalla.findViewById(R.id.tvCallTitle)).getText().toString());
        assertEquals("Ana Pérez", ((TextView) pantalla.findViewById(R.id.tvTitularSubtitle)).getText().toString());
        assertEquals("P-77", ((TextView) pantalla.findViewById(R.id.tvPolizaSubtitle)).getText().toString());

        // the call goes to the insurer's number from aseguradoras.txt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        pantalla.findViewById(R.id.btnCallSiniestro).performClick();
        Intent llamada = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:5552279000", llamada.getDataString());

        // address lookups share one request queue
        pantalla.getLocationInfo(new Location("gps"));
        // Volley starts its own NetworkDispatcher threads for each request queue it starts, so a
        // second lookup that built a new queue would raise this count.
        long hilos = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        pantalla.getLocationInfo(new Location("gps"));
        assertFalse(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() > hilos);
    }

    @Test
    public void elMenuAgregaYActualiza() {
        Auto sentra = auto("Sentra", "ABC1234", null, false, null);
        UIAutos activity = abrir(new Intent(RuntimeEnvironment.getApplication(), UIAutos.class));
        assertEquals(View.INVISIBLE, fila(activity, 0).findViewById(R.id.ivAdeudo).getVisibility());

        // a fine appears on the server; "Actualizar" brings it and the list shows the mark
        ServidorVerifica.Vehiculo v = servidor.vehiculos.get(Integer.valueOf(sentra.getServer_id()));
        ServidorVerifica.Verificacion verificacion = new ServidorVerifica.Verificacion();
        verificacion.fecha = "2026-01-10";
        verificacion.vigencia = "2026-08-31";
        verificacion.resultado = "DOS";
        v.verificacion.add(verificacion);
        ServidorVerifica.Infraccion multa = new ServidorVerifica.Infraccion();
        multa.folio = "F-200";
        multa.fecha = "2026-11-02";
        multa.motivo = "VUELTA PROHIBIDA";
        multa.fundamento = "Art. 12";
        multa.short_fundamento = "";
        multa.sancion = "3SMGV";
        v.infracciones.add(multa);
        // clickMenuItem returns true only when the menu item is handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_actualizar));
        esperar(() -> fila(activity, 0).findViewById(R.id.ivAdeudo).getVisibility() == View.VISIBLE);

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_agregar_auto));
        Intent nuevo = shadowOf(activity).getNextStartedActivity();
        assertEquals(UINuevoAuto.class.getName(), nuevo.getComponent().getClassName());
        // Without MEditar, UINuevoAuto opens for a new car rather than for editing one.
        assertFalse(nuevo.hasExtra("MEditar"));
    }
}
