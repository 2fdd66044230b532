/*
 * Robolectric tests of the startup sync. Each test seeds the server and the local database or
 * preferences, starts UIActivity through iniciar, then checks the ORMLite tables, the server's
 * stored vehicles and clients, or the main list. dispositivo marks the device as registered and
 * past the onboarding, and kNewDatabase2.0 decides whether the one-time copy of the old
 * verifica.db still runs. vehiculo, multa and seguro build server records, while autoViejo,
 * multaVieja and tenenciaVieja fill the old tables. Waiting relies on AsyncTask.SERIAL_EXECUTOR
 * running tasks one at a time.
 */
package evmetix.verifica.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.Database.Infraccion;
import evmetix.verifica.Database.Seguro;
import evmetix.verifica.Database.Tenencia;
import evmetix.verifica.PruebaVerifica;
import evmetix.verifica.datos.DatosBase;
import evmetix.verifica.datos.DatosTablaCarro;
import evmetix.verifica.datos.DatosTablaMulta;
import evmetix.verifica.datos.DatosTablaTenencia;
import servidor.ServidorVerifica;

/** The start's sync with the server (AtActualizadorInicial) and the one-time copy of the old verifica.db. */
public class AtActualizadorInicialTest extends PruebaVerifica {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    /**
     * Turns stored dates into the server's text form for comparison, for example 31 Dec 2026 into
     * 2026-12-31.
     */
    private final SimpleDateFormat dia = new SimpleDateFormat("yyyy-MM-dd");

    /** A device that already has its token and went through the onboarding. */
    private String dispositivo(boolean migrado) {
        // The token belongs to a new client on the server, so the sync's calls reach a client the
        // test can inspect.
        String token = servidor.nuevoCliente().deviceToken;
        prefs.edit().putString("deviceToken", token).putBoolean("existeToken", true)
                .putString("showNewsFrstTime", "OK").putBoolean("kNewDatabase2.0", migrado).commit();
        return token;
    }

    private void iniciar() {
        UIActivity activity = Robolectric.buildActivity(UIActivity.class).setup().get();
        // The launcher finishing only marks the hand-off to the next screen; the work the start
        // queued is awaited separately below.
        esperar(activity::isFinishing);
        // tasks run one at a time: once this one has run, so has the upload the start queued
        AtomicBoolean listo = new AtomicBoolean();
        // A marker task queued behind the start's tasks; once it sets the flag, every task queued
        // before it has run.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> listo.set(true));
        esperar(listo::get);
    }

    private DatabaseHelper bd() {
        // Returns OpenHelperManager's shared helper, which PruebaVerifica closes and clears after
        // each test.
        return OpenHelperManager.getHelper(ctx, DatabaseHelper.class);
    }

    private Auto local(String placa) throws Exception {
        List<Auto> autos = bd().getAutoRuntimeDao().queryForEq("placa", placa);
        // Exactly one local car per plate is required, and the plate is the message of a failing
        // assertion.
        assertEquals(placa, 1, autos.size());
        return autos.get(0);
    }

    private static List<String> anios(Auto auto) {
        List<String> anios = new ArrayList<>();
        for (Tenencia t : auto.getTenencias()) anios.add(t.getAnio());
        // Sorted so the comparison does not depend on the order the collection returns.
        Collections.sort(anios);
        return anios;
    }

    private ServidorVerifica.Vehiculo vehiculo(String token, String placa, String vigencia, String resultado) {
        ServidorVerifica.Vehiculo v = servidor.nuevoVehiculo(token);
        v.placa = placa;
        v.alias = "Auto " + placa;
        v.marca = "Nissan";
        v.submarca = "Versa";
        v.modelo = 2018;
        ServidorVerifica.Verificacion ver = new ServidorVerifica.Verificacion();
        // The verification date is the year and dash of the vigencia plus 01-10: vigencia
        // 2026-12-31 gives fecha 2026-01-10.
        ver.fecha = vigencia.substring(0, 5) + "01-10";
        ver.vigencia = vigencia;
        ver.resultado = resultado;
        v.verificacion.add(ver);
        return v;
    }

    private static ServidorVerifica.Infraccion multa(String folio, String situacion) {
        ServidorVerifica.Infraccion i = new ServidorVerifica.Infraccion();
        i.folio = folio;
        i.fecha = "2025-03-02";
        i.motivo = "Estacionarse en lugar prohibido";
        i.fundamento = "Art. 30 fracción XIV";
        i.short_fundamento = "30 XIV";
        i.sancion = "20 días";
        i.situacion = situacion;
        return i;
    }

    private static ServidorVerifica.Seguro seguro(String poliza) {
        ServidorVerifica.Seguro s = new ServidorVerifica.Seguro();
        s.aseguradora = "Qualitas";
        s.poliza = poliza;
        s.titular = "Ana López";
        s.vigencia = "2027-05-09";
        return s;
    }

    @Test
    public void autosDelServidorAparecenConMultasTenenciasYSeguro() throws Exception {
        String token = dispositivo(true);
        // listed first: an insurance with no date, and a car with no verification yet
        ServidorVerifica.Seguro sinFecha = seguro("POL-0");
        sinFecha.vigencia = "";
        vehiculo(token, "SIN001", "2026-12-31", "CERO").seguro.add(sinFecha);
        servidor.nuevoVehiculo(token).placa = "SIN002";
        ServidorVerifica.Vehiculo a = vehiculo(token, "ABC1234", "2026-12-31", "CERO");
        a.infracciones.add(multa("F-100", "No pagada"));
        a.infracciones.add(multa("F-101", "Pagada"));
        a.tenencias.addAll(List.of(2024, 2025));
        a.seguro.add(seguro("POL-1"));
        ServidorVerifica.Vehiculo b = vehiculo(token, "XYZ987", "2027-06-30", "DOS");
        b.tenencias.add(2023);
        b.seguro.add(seguro("POL-2"));

        iniciar();

        // The server lists four vehicles but only three are stored; SIN001, ABC1234 and XYZ987 are
        // each found, so SIN002, with no verification, is the one left out.
        assertEquals(3, bd().getAutoRuntimeDao().countOf());
        assertEquals(null, local("SIN001").getSeguro());
        Auto autoA = local("ABC1234");
        assertEquals(String.valueOf(a.id), autoA.getServer_id());
        assertEquals("Auto ABC1234", autoA.getAlias());
        assertEquals("Nissan", autoA.getMarca());
        assertEquals("Versa", autoA.getSubmarca());
        assertEquals(2018, autoA.getModelo());
        // The server result CERO is stored as holograma 1, and DOS for autoB as 2; the upload test
        // below sends holograma 0 as DOBLE CERO.
        assertEquals(1, autoA.getHolograma());
        assertEquals("2026-12-31", dia.format(autoA.getVigencia_verificacion()));
        assertEquals(2, autoA.getInfracciones().size());
        for (Infraccion i : autoA.getInfracciones()) {
            // Only F-101, whose situacion is Pagada, ends up paid; the folio labels a failing
            // assertion.
            assertEquals(i.getFolio(), i.getFolio().equals("F-101"), i.getPagada());
        }
        assertEquals(List.of("2024", "2025"), anios(autoA));
        assertEquals("POL-1", autoA.getSeguro().getPoliza());
        // The insurance date is stored as dd/MM/yyyy: the server's 2027-05-09 becomes 09/05/2027.
        assertEquals("09/05/2027", autoA.getSeguro().getVigencia());

        Auto autoB = local("XYZ987");
        assertEquals(2, autoB.getHolograma());
        assertEquals(0, autoB.getInfracciones().size());
        assertEquals(List.of("2023"), anios(autoB));
        assertEquals("POL-2", autoB.getSeguro().getPoliza());
        // Two Seguro rows, for POL-1 and POL-2; the undated POL-0 added none.
        assertEquals(2, bd().getSeguroRuntimeDao().countOf());
    }

    @Test
    public void cambioEnElServidorLlegaAlSiguienteInicio() throws Exception {
        String token = dispositivo(true);
        ServidorVerifica.Vehiculo a = vehiculo(token, "ABC1234", "2026-12-31", "CERO");
        a.tenencias.add(2024);
        a.seguro.add(seguro("POL-1"));
        iniciar();

        // Every kind of server data changes between the two starts, so the second sync has to
        // overwrite marca, replace the tenencias, add a fine and swap the policy.
        a.marca = "Toyota";
        a.tenencias.clear();
        a.tenencias.add(2025);
        a.infracciones.add(multa("F-200", "No pagada"));
        // set(0) replaces the policy in the same list slot, so the server still reports a single
        // insurance.
        a.seguro.set(0, seguro("POL-9"));
        iniciar();

        Auto auto = local("ABC1234");
        assertEquals("Toyota", auto.getMarca());
        assertEquals(List.of("2025"), anios(auto));
        assertEquals("F-200", auto.getInfracciones().iterator().next().getFolio());
        assertEquals("POL-9", auto.getSeguro().getPoliza());
        // the insurance row is updated in place, not added again
        assertEquals(1, bd().getSeguroRuntimeDao().countOf());
        // Tenencias are replaced, not merged: 2024 is gone and only the 2025 row remains.
        assertEquals(1, bd().getTenenciaRuntimeDao().countOf());
    }

    @Test
    public void reglasDeMezclaDeVerificacionYMultas() throws Exception {
        String token = dispositivo(true);
        // local cars: last verification 15/01/2026, valid until 31/07/2026 (next period June 2026)
        Auto nuevoEnServidor = new Auto("Rojo", "AAA111", 2015, 2, "", false, 15, 0, 2026, 5, 2026, true, 0, 0, 0, true, true, true, true, true, false);
        Auto viejoEnServidor = new Auto("Azul", "BBB222", 2015, 2, "", false, 15, 0, 2026, 5, 2026, true, 0, 0, 0, true, true, true, true, true, false);
        bd().getAutoRuntimeDao().create(nuevoEnServidor);
        bd().getAutoRuntimeDao().create(viejoEnServidor);
        // Locally F-300 is unpaid while the server copy says Pagada; after the sync it is paid, so
        // for a folio on both sides the server's situacion wins.
        bd().getInfraccionRuntimeDao().create(new Infraccion("F-300", "2025-03-02", false, "m", "f", "s", "", nuevoEnServidor));
        ServidorVerifica.Vehiculo a = vehiculo(token, "AAA111", "2027-01-31", "CERO");
        a.infracciones.add(multa("F-300", "Pagada"));
        a.infracciones.add(multa("F-301", "En proceso"));
        ServidorVerifica.Vehiculo b = vehiculo(token, "BBB222", "2025-12-31", "UNO");

        iniciar();

        // a newer server verification replaces the local one
        Auto autoA = local("AAA111");
        // The server's vigencia 2027-01-31 is later than the local 2026-07-31, so holograma 1, the
        // period start and the last verification 2027-01-10 all come from the server record.
        assertEquals(1, autoA.getHolograma());
        assertEquals("2027-01-31", dia.format(autoA.getVigencia_verificacion()));
        assertEquals("2026-12-01", dia.format(autoA.getInicio_verificacion()));
        assertEquals("2027-01-10", dia.format(autoA.getUltima_verificacion()));
        // a fine is paid only when its situacion is "Pagada"
        assertEquals(2, autoA.getInfracciones().size());
        for (Infraccion i : autoA.getInfracciones()) {
            assertEquals(i.getFolio(), i.getFolio().equals("F-300"), i.getPagada());
        }
        // an older server verification is replaced on the server by the local one
        Auto autoB = local("BBB222");
        assertEquals(2, autoB.getHolograma());
        assertEquals("2026-07-31", dia.format(autoB.getVigencia_verificacion()));
        // The server's only verification of BBB222 now holds the local values, fecha 2026-01-15,
        // vigencia 2026-07-31 and DOS for holograma 2, in place of 2025-12-31 and UNO.
        ServidorVerifica.Verificacion enServidor = b.verificacion.get(0);
        assertEquals("2026-01-15", enServidor.fecha);
        assertEquals("2026-07-31", enServidor.vigencia);
        assertEquals("DOS", enServidor.resultado);
        // No car is added for the server's vehicles, because both plates already exist locally.
        assertEquals(2, bd().getAutoRuntimeDao().countOf());
    }

    @Test
    public void laListaMuestraLosAutosQueTraeLaSincronizacion() throws Exception {
        String token = dispositivo(true);
        for (String placa : new String[]{"AAA111", "BBB222", "CCC333"}) vehiculo(token, placa, "2027-06-30", "DOS");
        // the startup sync ends only after the main screen has read its (still empty) list
        CountDownLatch sincronizar = new CountDownLatch(1);
        // This blocking task is first on the serial executor, so every AsyncTask the start queues
        // waits behind it until the latch is released.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                sincronizar.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        UIActivity inicio = Robolectric.buildActivity(UIActivity.class).setup().get();
        ListView lista = Robolectric.buildActivity(UIAutos.class, shadowOf(inicio).getNextStartedActivity()).setup().get().findViewById(R.id.lvAutos);
        // The list is read while the sync is held back, so it has no rows yet.
        assertEquals(0, lista.getAdapter().getCount());

        sincronizar.countDown();
        // After release the same list reaches three rows without the activity being rebuilt, so it
        // refreshes when the sync ends.
        esperar(() -> lista.getAdapter().getCount() == 3);
    }

    /** Builds the old verifica.db with the first version's own tables (datos/). */
    private long autoViejo(SQLiteDatabase vieja, String alias, String placa) {
        // Each old car has its last verification in February 2026 and its next in August 2026, the
        // values the migration test checks.
        ContentValues c = new ContentValues();
        c.put(DatosTablaCarro.NOM_COL_ALIAS, alias);
        c.put(DatosTablaCarro.NOM_COL_PLACA, placa);
        c.put(DatosTablaCarro.NOM_COL_MODELO, "2012");
        c.put(DatosTablaCarro.NOM_COL_HOLOGRAMA, 1);
        c.put(DatosTablaCarro.NOM_COL_RUTA_FOTO, "");
        c.put(DatosTablaCarro.NOM_COL_ULT_VERIF_MES, 2);
        c.put(DatosTablaCarro.NOM_COL_ULT_VERIF_ANIO, 2026);
        c.put(DatosTablaCarro.NOM_COL_PROX_VERIF_MES, 8);
        c.put(DatosTablaCarro.NOM_COL_PROX_VERIF_ANIO, 2026);
        for (String alerta : new String[]{DatosTablaCarro.NOM_COL_ALERTA_INICIO, DatosTablaCarro.NOM_COL_ALERTA_MITAD,
                DatosTablaCarro.NOM_COL_ALERTA_FIN, DatosTablaCarro.NOM_COL_ALERTA_DOS_SEM, DatosTablaCarro.NOM_COL_ALERTA_UNA_SEM}) {
            c.put(alerta, true);
        }
        return vieja.insert(DatosTablaCarro.NOM_TABLA_CARRO, null, c);
    }

    private void multaVieja(SQLiteDatabase vieja, long idCarro, String folio, boolean pagada) {
        ContentValues c = new ContentValues();
        c.put(DatosTablaMulta.NOM_COL_FOLIO, folio);
        c.put(DatosTablaMulta.NOM_COL_FECHA_INFRACCION, "12/04/2015");
        c.put(DatosTablaMulta.NOM_COL_PAGADA, pagada);
        c.put(DatosTablaMulta.NOM_COL_MOTIVO, "Exceso de velocidad");
        c.put(DatosTablaMulta.NOM_COL_FUNDAMENTO, "Art. 9");
        c.put(DatosTablaMulta.NOM_COL_SANCION, "10 días");
        c.put(DatosTablaMulta.NOM_COL_ID_CARRO, idCarro);
        vieja.insert(DatosTablaMulta.NOM_TABLA_MULTA, null, c);
    }

    private void tenenciaVieja(SQLiteDatabase vieja, long idCarro, String anio) {
        ContentValues c = new ContentValues();
        c.put(DatosTablaTenencia.NOM_COL_ANIO, anio);
        c.put(DatosTablaTenencia.NOM_COL_ID_CARRO, idCarro);
        vieja.insert(DatosTablaTenencia.NOM_TABLA_TENENCIA, null, c);
    }

    @Test
    public void migraLaBaseAnteriorUnaSolaVez() throws Exception {
        dispositivo(false);
        // offline, so the server's lists don't replace the copied fines and tenencias
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DatosBase base = new DatosBase(ctx);
        SQLiteDatabase vieja = base.getWritableDatabase();
        long conMultas = autoViejo(vieja, "Papá", "MEX111");
        multaVieja(vieja, conMultas, "M-1", true);
        multaVieja(vieja, conMultas, "M-2", false);
        tenenciaVieja(vieja, conMultas, "2014");
        tenenciaVieja(vieja, autoViejo(vieja, "Mamá", "MEX222"), "2013");
        autoViejo(vieja, "Solo", "MEX333");
        // MEX333 gets an empty modelo, which is copied as 0, as checked below.
        vieja.execSQL("UPDATE tbl_carro SET modelo = '' WHERE placa = 'MEX333'");
        autoViejo(vieja, "Ya está", "MEX444");
        base.close();
        // this plate is already in the new database
        bd().getAutoRuntimeDao().create(new Auto("Nuevo", "MEX444", 2020, 0, "", false, 1, 0, 2026, 6, 2026, true, 0, 0, 0, true, true, true, true, true, false));

        iniciar();

        assertTrue(prefs.getBoolean("kNewDatabase2.0", false));
        // Four cars: MEX111, MEX222 and MEX333 copied, plus MEX444 kept once with its alias from
        // the new database, not duplicated.
        assertEquals(4, bd().getAutoRuntimeDao().countOf());
        Auto papa = local("MEX111");
        assertEquals("Papá", papa.getAlias());
        assertEquals(2012, papa.getModelo());
        assertEquals(1, papa.getHolograma());
        assertEquals(2, papa.getUlt_Verif_Mes());
        assertEquals(2026, papa.getUlt_Verif_Anio());
        assertEquals(8, papa.getProx_Verif_Mes());
        assertEquals(2026, papa.getProx_Verif_Anio());
        // With the next verification in month 8 of 2026, the copied car's vigencia is 2026-10-31.
        assertEquals("2026-10-31", dia.format(papa.getVigencia_verificacion()));
        assertEquals(2, papa.getInfracciones().size());
        for (Infraccion i : papa.getInfracciones()) {
            // The old pagada flags carry over: M-1 true, M-2 false.
            assertEquals(i.getFolio().equals("M-1"), i.getPagada());
            assertEquals("Exceso de velocidad", i.getMotivo());
        }
        assertEquals(List.of("2014"), anios(papa));
        assertEquals(List.of("2013"), anios(local("MEX222")));
        assertEquals(0, local("MEX333").getInfracciones().size());
        assertEquals(0, local("MEX333").getModelo());
        assertEquals("Nuevo", local("MEX444").getAlias());
        // the main screen lists them with their deadlines
        ListView lista = Robolectric.buildActivity(UIAutos.class).setup().get().findViewById(R.id.lvAutos);
        assertEquals(4, lista.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            assertFalse(((TextView) lista.getAdapter().getView(i, null, lista).findViewById(R.id.tvDetalleVerificacion)).getText().toString().isEmpty());
        }

        // the next start copies nothing again
        iniciar();
        // Still 4 cars, 2 fines and 2 tenencias: the flag set by the first copy stops a second
        // one.
        assertEquals(4, bd().getAutoRuntimeDao().countOf());
        assertEquals(2, bd().getInfraccionRuntimeDao().countOf());
        assertEquals(2, bd().getTenenciaRuntimeDao().countOf());
    }

    @Test
    public void primeraSubidaDejaCadaAutoUnaVezEnElServidor() throws Exception {
        String token = dispositivo(false);
        // Two old cars plus one insured car in the new database make the three that the upload
        // must send.
        SQLiteDatabase vieja = new DatosBase(ctx).getWritableDatabase();
        autoViejo(vieja, "Viejo", "OLD555");
        autoViejo(vieja, "Otro", "OLD556");
        vieja.close();
        Seguro seguro = new Seguro(false, 0, 0, "POL-7", true, "Luis Pérez", "01/02/2027", "GNP");
        bd().getSeguroRuntimeDao().create(seguro);
        Auto asegurado = new Auto("Nuevo", "NEW777", 2021, 0, "", false, 10, 3, 2026, 9, 2026, true, 0, 0, 0, true, true, true, true, true, false);
        asegurado.setSeguro(seguro);
        bd().getAutoRuntimeDao().create(asegurado);

        iniciar();

        List<ServidorVerifica.Vehiculo> enServidor = servidor.vehiculosDe(token);
        assertEquals(3, enServidor.size());
        // The server log holds one POST /vehiculos/ per car, so each was created exactly once.
        assertEquals(3, Collections.frequency(servidor.bitacora, "POST /vehiculos/"));
        for (ServidorVerifica.Vehiculo v : enServidor) {
            Auto auto = local(v.placa);
            assertEquals(String.valueOf(v.id), auto.getServer_id());
            assertEquals(auto.getAlias(), v.alias);
            assertFalse(v.verificacion.isEmpty());
        }
        ServidorVerifica.Vehiculo nuevo = servidor.vehiculos.get(Integer.valueOf(local("NEW777").getServer_id()));
        // NEW777 has holograma 0 locally and reaches the server as DOBLE CERO.
        assertEquals("DOBLE CERO", nuevo.verificacion.get(0).resultado);
        assertEquals("POL-7", nuevo.seguro.get(0).poliza);
        // The local insurance date 01/02/2027 reaches the server as 2027-02-01.
        assertEquals("2027-02-01", nuevo.seguro.get(0).vigencia);
    }

    @Test
    public void subeLasAlertasYElDispositivo() throws Exception {
        String token = dispositivo(true);
        // Tomorrow's alert is off and today's time is 7:45; the server receives alertas_mnc false
        // and hora_alertas_hnc 7,45, with the colon turned into a comma.
        prefs.edit().putBoolean(ctx.getString(R.string.preferenciaLlaveManianaNoCircula), false)
                .putString(ctx.getString(R.string.preferenciaLlaveHoraHoyNoCircula), "7:45").commit();
        // OneSignal's registration can't happen here: give its device state the ids it would have
        OneSignal.getDeviceState();
        // getDeviceState is called before this private static field is read by reflection, and its
        // userId and pushToken are then set directly.
        Field campo = OneSignal.class.getDeclaredField("currentSubscriptionState");
        campo.setAccessible(true);
        Object estado = campo.get(null);
        Field usuario = estado.getClass().getDeclaredField("userId");
        Field push = estado.getClass().getDeclaredField("pushToken");
        usuario.setAccessible(true);
        push.setAccessible(true);
        usuario.set(estado, "os-usuario-1");
        push.set(estado, "push-1");
        try {
            iniciar();
        } finally {
            // The ids are cleared in finally because OneSignal's state is static and would
            // otherwise carry over into later tests.
            usuario.set(estado, null);
            push.set(estado, null);
        }

        ServidorVerifica.Cliente cliente = servidor.clientes.get(token);
        // This test never set alertas_hnc, and it is sent as true.
        assertEquals("true", cliente.config.get("alertas_hnc"));
        assertEquals("false", cliente.config.get("alertas_mnc"));
        assertEquals("7,45", cliente.config.get("hora_alertas_hnc"));
        assertEquals("push-1", cliente.dispositivo.get("push_token"));
        assertEquals("os-usuario-1", cliente.dispositivo.get("onesignal_token"));
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, cliente.dispositivo.get("device_type"));
        assertEquals("Android", cliente.dispositivo.get("device_os"));
        assertEquals(Build.VERSION.RELEASE, cliente.dispositivo.get("device_os_version"));
    }
}
