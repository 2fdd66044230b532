/*
 * Robolectric tests that open each section from UIAutos's bar and check what it shows and where
 * its taps lead: verificentros read from a downloaded file, IMECA readings set in
 * RutasSecciones.imecaActual, information links, tariffs, services, settings and news.
 * abrirSeccion builds UIAutos and taps a section button by its label. It leaves the activity and
 * its controller in the autos and controlador fields, so later steps can use them or recreate the
 * screen. siguiente takes the next started intent and checks its target class. Settings are
 * checked on servidor, where the values are filed under the client's device token.
 */
package evmetix.verifica.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.android.volley.NetworkDispatcher;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.NewsItem;
import evmetix.verifica.PruebaVerifica;
import evmetix.verifica.Util.NewsDownloader;
import evmetix.verifica.Util.UIUtileria;
import servidor.RutasSecciones;

/** The sections of the main screen, each opened from its button in UIAutos's bar. */
public class UISeccionesTest extends PruebaVerifica {

    private final Context app = RuntimeEnvironment.getApplication();
    private UIAutos autos;
    /**
     * Kept so a test can recreate UIAutos, as the test for news after turning the screen does.
     */
    private ActivityController<UIAutos> controlador;

    private void abrirSeccion(String titulo) {
        controlador = Robolectric.buildActivity(UIAutos.class, new Intent(app, UIAutos.class)).setup();
        autos = controlador.get();
        LinearLayout barra = autos.findViewById(R.id.barraSecciones);
        for (int i = 0; i < barra.getChildCount(); i++) {
            if (((Button) barra.getChildAt(i)).getText().toString().equals(titulo)) {
                barra.getChildAt(i).performClick();
                // Runs the work that the section switch posted to the main looper before the test
                // reads the new section.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no bar button has this exact label.
        throw new AssertionError("no hay sección " + titulo);
    }

    private String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private Intent siguiente(Activity a, Class<?> esperada) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen in order.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(esperada.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void verificentrosListaElArchivoYAbreElMapa() throws Exception {
        // the downloaded file; the first entry carries a "servicio" member
        String direccion = "\"direccion\":{\"calle\":\"Calzada de Tlalpan 4585\",\"colonia\":\"Toriello Guerra\",\"municipio\":\"Tlalpan\",\"estado\":\"CDMX\",\"latitud\":19.2965,\"longitud\":-99.1631}";
        // Writes a two-entry JSON array to the file UIUtileria.getFile names. The second entry is
        // disabled and has a latitude of its own, made by replace.
        Files.write(UIUtileria.getFile(app, "verificentros", "txt").toPath(), ("[{\"identificador\":\"9001\",\"razon_social\":\"Verificentro Tlalpan\",\"enabled\":true,"
                + "\"servicio\":{\"name\":\"x\"},\"telefonos\":[{\"telnumber\":\"5556550101\"}]," + direccion + "},"
                + "{\"identificador\":\"9031\",\"razon_social\":\"Verificentro Iztapalapa\",\"enabled\":false,\"telefonos\":[]," + direccion.replace("19.2965", "19.3497") + "}]").getBytes(StandardCharsets.UTF_8));
        abrirSeccion("Verificentros");

        ListView lista = autos.findViewById(R.id.lvVerificentros);
        assertEquals(2, lista.getAdapter().getCount());
        View renglon = lista.getAdapter().getView(0, null, lista);
        assertEquals("Verificentro Tlalpan", ((TextView) renglon.findViewById(android.R.id.text1)).getText().toString());
        // A row's second line is street, colonia and municipio, then a newline and the first phone
        // number. The estado is not shown.
        assertEquals("Calzada de Tlalpan 4585, Toriello Guerra, Tlalpan\nTel. 5556550101", ((TextView) renglon.findViewById(android.R.id.text2)).getText().toString());
        renglon = lista.getAdapter().getView(1, null, lista);
        // A disabled entry gets "(cerrado)" after its name in the list.
        assertEquals("Verificentro Iztapalapa (cerrado)", ((TextView) renglon.findViewById(android.R.id.text1)).getText().toString());

        autos.findViewById(R.id.btnMapaVerificentros).performClick();
        UIMapaVerificentros mapa = Robolectric.buildActivity(UIMapaVerificentros.class, siguiente(autos, UIMapaVerificentros.class)).setup().get();
        // The map gets one marker per entry, in file order, and the title carries no "(cerrado)".
        assertEquals(2, mapa.marcadores.size());
        assertEquals("Verificentro Iztapalapa", mapa.marcadores.get(1).getTitle());
        assertEquals(19.3497, mapa.marcadores.get(1).getPosition().latitude, 1e-9);

        // the stand-alone list screen opens, and what is typed in its search field filters the list
        UIActivityConsultaVerificentro consulta = Robolectric.buildActivity(UIActivityConsultaVerificentro.class).setup().get();
        // The button shows the search field. Text typed there becomes the list view's text filter.
        consulta.findViewById(R.id.ibtHabilitarBusqueda).performClick();
        ((TextView) consulta.findViewById(R.id.etBusqueda)).setText("Tlalpan");
        assertEquals("Tlalpan", String.valueOf(consulta.getListView().getTextFilter()));
    }

    @Test
    public void imecasMuestraLaLecturaActualYLaActualiza() {
        // A reading of 120 is shown as Mala, in the 101-150 range. Hour 9 becomes "9:00 horas", O3
        // becomes Ozono, and UV index 6 gives its own advice.
        RutasSecciones.imecaActual.put("imecas", "120");
        RutasSecciones.imecaActual.put("hora", "9");
        RutasSecciones.imecaActual.put("particula", "O3");
        RutasSecciones.imecaActual.put("indice_uv", "6");
        abrirSeccion("Imecas");
        esperar(() -> texto(autos, R.id.tvCalidadAire).equals("Mala"));
        assertEquals("120", texto(autos, R.id.tvImecas));
        assertEquals("( 101-150 )", texto(autos, R.id.tvRango));
        assertEquals("Reporte de las 9:00 horas", texto(autos, R.id.tvReporte));
        assertEquals("Ozono", texto(autos, R.id.tvContaminante));
        assertEquals("Necesita protección", texto(autos, R.id.tvSugerenciaUV));

        // refresh from the menu
        RutasSecciones.imecaActual.put("imecas", "35");
        RutasSecciones.imecaActual.put("hora", "10");
        shadowOf(autos).clickMenuItem(R.id.action_actualizar);
        esperar(() -> texto(autos, R.id.tvCalidadAire).equals("Buena"));
        assertEquals("Reporte de las 10:00 horas", texto(autos, R.id.tvReporte));
        // Waits for the progress dialog to close before asking for another refresh.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());

        // an unreadable reading shows the placeholder
        RutasSecciones.imecaActual.put("imecas", "");
        shadowOf(autos).clickMenuItem(R.id.action_actualizar);
        esperar(() -> texto(autos, R.id.tvCalidadAire).equals("Sin Información"));
        assertEquals("00", texto(autos, R.id.tvImecas));
    }

    @Test
    public void informacionAbreCadaRenglon() {
        abrirSeccion("Información");
        // renglones and destinos run in parallel. A Class entry means the row opens that activity,
        // and a String means it opens UINavegador with that URL.
        int[] renglones = {R.id.trReglamento, R.id.trCalendario, R.id.trRequisitos, R.id.trTarifas, R.id.trDenuncias,
                R.id.trFotocivica, R.id.trTenenciaDF, R.id.trTenenciaEdoMex, R.id.trInfraccionesDF, R.id.trMultaEdoMex};
        Object[] destinos = {"http://verifica.mx/reglamento-2015/", UICalendario.class, UIRequisitos.class, UITarifas.class, UIDenuncia.class,
                app.getString(R.string.webFotocivica), app.getString(R.string.webTenenciaDF), app.getString(R.string.webTenenciaEdoMex),
                app.getString(R.string.webInfraccionDF), "http://infracciones.edomex.gob.mx"};
        for (int i = 0; i < renglones.length; i++) {
            autos.findViewById(renglones[i]).performClick();
            if (destinos[i] instanceof Class) {
                Intent intent = siguiente(autos, (Class<?>) destinos[i]);
                // UITarifas is only checked as a target here. It is built in
                // tarifasPorEstadoDesplegablesYMasInformacion after its data file has been copied.
                if (destinos[i] != UITarifas.class) {
                    Activity pantalla = Robolectric.buildActivity(((Class<?>) destinos[i]).asSubclass(Activity.class), intent).setup().get();
                    assertTrue(texto(pantalla, R.id.tvTexto).length() > 0);
                }
            } else {
                // no browser with Custom Tabs here: the in-app browser
                assertEquals(destinos[i], siguiente(autos, UINavegador.class).getStringExtra("URL_Noticias"));
            }
        }
        UICalendario calendario = Robolectric.buildActivity(UICalendario.class).setup().get();
        // The calendar text lists each sticker colour with its plate endings and the months of
        // each half-year.
        assertTrue(texto(calendario, R.id.tvTexto).contains("Engomado Amarillo (terminación 5 y 6)\n1er semestre: Ene-Feb   2do semestre: Jul-Ago"));
        assertTrue(texto(calendario, R.id.tvTexto).contains("Engomado Azul (terminación 9 y 0)\n1er semestre: May-Jun   2do semestre: Nov-Dic"));
    }

    @Test
    public void tarifasPorEstadoDesplegablesYMasInformacion() {
        // The tariff data is copied into place as tarifas.txt before the screen reads it.
        UIUtileria.copiarArchivo(app, "tarifas", "tarifas", "txt");
        UITarifas tarifas = Robolectric.buildActivity(UITarifas.class).setup().get();
        ListView lista = tarifas.findViewById(R.id.list);
        ListAdapter adaptador = lista.getAdapter();
        assertEquals(3, adaptador.getCount()); // two states and the footer
        View renglon = adaptador.getView(0, null, lista);
        assertEquals("Ciudad De México", ((TextView) renglon.findViewById(R.id.text)).getText().toString().trim());
        View desplegable = renglon.findViewById(R.id.expandable);
        // Each state row starts collapsed, and its toggle button shows the expandable part.
        assertEquals(View.GONE, desplegable.getVisibility());
        renglon.findViewById(R.id.expandable_toggle_button).performClick();
        assertEquals(View.VISIBLE, desplegable.getVisibility());
        TableLayout costos = renglon.findViewById(R.id.expandable_interno2);
        assertEquals(6, costos.getChildCount()); // three items, each with its divider
        assertEquals("588.00", ((TextView) costos.getChildAt(0)).getText().toString().trim());

        tarifas.findViewById(R.id.renglonInfo).performClick();
        // The Más información row opens UIMasInformacion.
        siguiente(tarifas, UIMasInformacion.class);
    }

    @Test
    public void serviciosAbreBeneficiosYPreguntas() {
        abrirSeccion("Servicios");
        // The section fragment's root view is the ListView of services.
        ListView servicios = (ListView) autos.getSupportFragmentManager().findFragmentById(R.id.contenedorSeccion).getView();
        // Row 0 opens UIAV_Beneficios, whose question link leads to UIAV_FAQ.
        servicios.performItemClick(null, 0, 0);
        UIAV_Beneficios beneficios = Robolectric.buildActivity(UIAV_Beneficios.class, siguiente(autos, UIAV_Beneficios.class)).setup().get();
        assertEquals("Verificación", beneficios.getSupportActionBar().getTitle().toString());
        beneficios.findViewById(R.id.tvDudasBeneficios).performClick();
        siguiente(beneficios, UIAV_FAQ.class);
        // the at-home verification requests
        servicios.performItemClick(null, 1, 1);
        siguiente(autos, UILista_Solicitudes.class);
    }

    @Test
    public void ajustesAlertasSeEnvianAlServidorAlSalir() {
        String token = servidor.nuevoCliente().deviceToken;
        // commit stores the token synchronously, so the settings sent on exit are filed under this
        // client.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("deviceToken", token).commit();
        abrirSeccion("Ajustes");
        autos.findViewById(R.id.llAlertas).performClick();
        // Local controller for the alerts screen, separate from the controlador field that holds
        // UIAutos.
        ActivityController<UIAlarmaHoyNoCircula> controlador = Robolectric.buildActivity(UIAlarmaHoyNoCircula.class,
                siguiente(autos, UIAlarmaHoyNoCircula.class)).setup();
        UIAlarmaHoyNoCircula alertas = controlador.get();
        shadowOf(Looper.getMainLooper()).idle();
        // its theme (in the manifest) gives it a title bar with the up arrow
        assertTrue((alertas.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        PreferenceScreen pantalla = alertas.getPreferenceScreen();

        // Hoy No Circula at 6:45
        tocar(alertas, pantalla, app.getString(R.string.preferenciaLlaveHoraHoyNoCircula));
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker reloj = buscarReloj(dialogo.getWindow().getDecorView());
        reloj.setHour(6);
        reloj.setMinute(45);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hour is stored locally as "6:45", and sent to the server as "6,45".
        assertEquals("6:45", PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.preferenciaLlaveHoraHoyNoCircula), ""));

        // no Mañana No Circula alert: its hour leaves the screen
        tocar(alertas, pantalla, app.getString(R.string.preferenciaLlaveManianaNoCircula));
        assertNull(pantalla.findPreference(app.getString(R.string.preferenciaLlaveHoraManianaNoCircula)));

        // Leaving the screen is what sends the alert settings. The wait below ends once servidor
        // has received them.
        controlador.pause().stop();
        Map<String, String> config = servidor.clientes.get(token).config;
        esperar(() -> config.containsKey("hora_alertas_hnc"));
        assertEquals("6,45", config.get("hora_alertas_hnc"));
        assertEquals("true", config.get("alertas_hnc"));
        assertEquals("false", config.get("alertas_mnc"));
        // Untouched hours are sent with their defaults, minutes in two digits.
        assertEquals("20,00", config.get("hora_alertas_mnc"));
        assertEquals("9,00", config.get("hora_alertas_verificacion"));
    }

    private void tocar(UIAlarmaHoyNoCircula alertas, PreferenceScreen pantalla, String llave) {
        ListAdapter adaptador = pantalla.getRootAdapter();
        for (int i = 0; i < adaptador.getCount(); i++) {
            // Compares by identity to find the list position of the preference with this key, then
            // clicks that position.
            if (adaptador.getItem(i) == pantalla.findPreference(llave)) {
                alertas.getListView().performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails with the key when no visible preference has it.
        throw new AssertionError(llave);
    }

    private TimePicker buscarReloj(View vista) {
        // Depth-first search of the dialog's views for the first TimePicker, or null.
        if (vista instanceof TimePicker) return (TimePicker) vista;
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                TimePicker reloj = buscarReloj(((ViewGroup) vista).getChildAt(i));
                if (reloj != null) return reloj;
            }
        }
        return null;
    }

    @Test
    public void ajustesReportarCalificarYTerminos() {
        String token = servidor.nuevoCliente().deviceToken;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("deviceToken", token).commit();
        abrirSeccion("Ajustes");
        // The version label comes from the app, shown as "Versión" followed by the version name.
        assertEquals("Versión 3.7.4", texto(autos, R.id.tvVersion));

        autos.findViewById(R.id.tvReportarProblema).performClick();
        Intent correo = shadowOf(autos).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, correo.getAction());
        assertEquals("text/html", correo.getType());
        assertEquals(app.getString(R.string.correoVerifica), correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body has a line with the client's token, followed by a line starting with
        // Android.
        assertTrue(correo.getStringExtra(Intent.EXTRA_TEXT).contains("Token " + token + "\nAndroid "));

        autos.findViewById(R.id.tvCalificar).performClick();
        assertEquals("market://details?id=evmetix.verifica.UI", shadowOf(autos).getNextStartedActivity().getDataString());
        // no store application: the store's page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        autos.findViewById(R.id.tvCalificar).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=evmetix.verifica.UI", siguiente(autos, UINavegador.class).getStringExtra("URL_Noticias"));

        autos.findViewById(R.id.btnTermsPrivacy).performClick();
        assertEquals("http://app-policy.example/privacidad", siguiente(autos, UINavegador.class).getStringExtra("URL_Noticias"));
    }

    @Test
    public void noticiasEnDialogoConImagenYEnlace() throws Exception {
        // last_check_all on the NewsDownloader singleton is zeroed through reflection, before this
        // download and again before the later one.
        Field ultima = NewsDownloader.class.getDeclaredField("last_check_all");
        ultima.setAccessible(true);
        ultima.setLong(NewsDownloader.getInstance(), 0);
        abrirSeccion("Noticias");
        // The news dialog fragment is found by the tag UINoticiasFragment's class name.
        DialogFragment noticias = (DialogFragment) autos.getSupportFragmentManager().findFragmentByTag(UINoticiasFragment.class.getName());
        Dialog dialogo = noticias.getDialog();
        assertTrue(dialogo.isShowing());
        ListView lista = dialogo.findViewById(R.id.noticiasListView);

        // the android and "all" news, newest first
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 3);
        View renglon = lista.getAdapter().getView(0, null, lista);
        assertEquals("Contingencia ambiental", ((TextView) renglon.findViewById(R.id.newsTitleTv)).getText().toString());
        // The date is shown as day, Spanish month name and year, joined by hyphens.
        assertEquals("10-diciembre-2026", ((TextView) renglon.findViewById(R.id.newsFechaTv)).getText().toString());
        assertEquals(View.VISIBLE, renglon.findViewById(R.id.newsUnreadImageView).getVisibility());
        ImageView imagen = renglon.findViewById(R.id.newsImageView);
        esperar(() -> { // Picasso batches its results on a delay of its own
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return imagen.getDrawable() != null;
        });
        // The row's image was fetched from servidor, as its request log shows.
        assertTrue(servidor.bitacora.contains("GET /news/media/contingencia.png"));
        // binding rows again starts no other Picasso
        long picassos = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
        lista.getAdapter().getView(0, null, lista);
        lista.getAdapter().getView(0, null, lista);
        assertFalse(Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count() > picassos);
        assertFalse(lista.getAdapter().isEnabled(1)); // no link

        lista.performItemClick(renglon, 0, 0);
        // Tapping a news item with a link opens it in UINavegador.
        assertEquals("https://localhost:18443/news/2/", siguiente(autos, UINavegador.class).getStringExtra("URL_Noticias"));

        // closing marks them read
        dialogo.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls the news table until no item is left unread.
        esperar(() -> {
            for (NewsItem n : OpenHelperManager.getHelper(app, DatabaseHelper.class).getNewsRuntimeDao().queryForAll()) {
                if (n.getUnread()) return false;
            }
            return true;
        });
        assertNotNull(ShadowDialog.getLatestDialog());

        // a later download goes through the same request queue: no more dispatcher threads
        ultima.setLong(NewsDownloader.getInstance(), 0);
        // Counts Volley NetworkDispatcher threads before the download starts. An equal count after
        // the call shows the request queue was reused.
        long despachadores = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        AtomicBoolean descargadas = new AtomicBoolean();
        NewsDownloader.getInstance().downloadNoticias(true, nuevas -> descargadas.set(true));
        assertEquals(despachadores, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
        // Waits until the download calls back, so it does not run on past the end of the test.
        esperar(descargadas::get);
    }

    @Test
    public void noticiasTrasGirarUsanLaNuevaPantalla() {
        abrirSeccion("Noticias");
        // Recreating UIAutos restores the news dialog fragment inside the new activity.
        controlador.recreate();
        DialogFragment noticias = (DialogFragment) controlador.get().getSupportFragmentManager().findFragmentByTag(UINoticiasFragment.class.getName());
        ListView lista = noticias.getDialog().findViewById(R.id.noticiasListView);
        esperar(() -> lista.getAdapter() != null);
        // The adapter must be bound to the new activity and not to the one that was destroyed.
        assertSame(controlador.get(), ((ArrayAdapter<?>) lista.getAdapter()).getContext());
    }
}
