/*
 * Checks the daily driving-restriction logic of ProgramaCirculacion end to end under Robolectric.
 * Cars are stored through the ORMLite DAO, the singleton is asked whether a car may drive, and the
 * scheduled alarms and resulting notifications are inspected. Before each test the static field
 * mInstance is cleared by reflection, so getInstance builds a fresh program. The same reflection
 * reads last_check, and its move past zero tells the tests that a contingency download has
 * answered. The first test fires an alert, follows its notification to UIAutos, then turns that
 * alert off in UIAlarmaHoyNoCircula; the second declares contingencies on the server routes and
 * checks they apply only on their date and never to an exempt car.
 */
package evmetix.verifica.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.PruebaVerifica;
import evmetix.verifica.UI.AutoConvenience;
import evmetix.verifica.UI.R;
import evmetix.verifica.UI.UIAlarmaHoyNoCircula;
import evmetix.verifica.UI.UIAutos;
import servidor.RutasCirculacion;

public class AlarmaNoCirculaTest extends PruebaVerifica {

    private Application app;

    @Before
    public void programaNuevo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the static singleton so the test's first getInstance builds a new program instead
        // of reusing state, such as last_check, left by an earlier test.
        campo("mInstance").set(null, null);
    }

    /**
     * Looks up a declared field of ProgramaCirculacion, private or not, and opens it to
     * reflection; the tests use the result both to read and to write.
     */
    private static Field campo(String nombre) throws Exception {
        Field f = ProgramaCirculacion.class.getDeclaredField(nombre);
        f.setAccessible(true);
        return f;
    }

    // last_check moves when a contingency download answers
    private static long ultimaDescarga() {
        try {
            // Reads last_check from whatever instance getInstance returns now. Checked reflection
            // errors are rethrown unchecked so this can sit inside the lambdas passed to esperar.
            return (Long) campo("last_check").get(ProgramaCirculacion.getInstance());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Auto auto(String alias, String placa, int holograma) {
        return auto(new Auto(), alias, placa, holograma);
    }

    /**
     * Fills the car with a fixed model year of 2015 and an empty photo path, runs fixFechas on it,
     * then stores it. The getHelper call is paired with releaseHelper so the helper's reference
     * count returns to where it was.
     */
    private Auto auto(Auto auto, String alias, String placa, int holograma) {
        auto.setAlias(alias);
        auto.setPlaca(placa);
        auto.setHolograma(holograma);
        auto.setModelo(2015);
        auto.setRuta_Foto("");
        AutoConvenience.fixFechas(auto);
        OpenHelperManager.getHelper(app, DatabaseHelper.class).getAutoRuntimeDao().create(auto);
        OpenHelperManager.releaseHelper();
        return auto;
    }

    /** A plate digit that may not drive on this weekday with holograma DOS (the weekday table: 5-6 Mon ... 9-0 Fri; Saturday all). */
    private static char digitoRestringido(int diaSemana) {
        // Monday, Saturday and Sunday all fall to the default '5'. Sunday never reaches this in
        // the first test, which asks for Monday instead.
        switch (diaSemana) {
            case Calendar.TUESDAY: return '7';
            case Calendar.WEDNESDAY: return '3';
            case Calendar.THURSDAY: return '1';
            case Calendar.FRIDAY: return '9';
            default: return '5';
        }
    }

    @Test
    public void laAlertaAvisaDelAutoQueNoCirculaYNoCuandoEstaApagada() throws Exception {
        // today, or tomorrow (Monday) when today is Sunday, when nobody is restricted
        int hoy = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK);
        // On Sunday the test checks tomorrow's answer and the evening alarm; on any other day it
        // checks today's answer and the morning one. Example: Wednesday gives digit '3', so the
        // plate is MXA123, the check is hoyNoCirculaAuto, and the 7:00 alarm is chosen.
        boolean maniana = hoy == Calendar.SUNDAY;
        String placa = "MXA12" + digitoRestringido(maniana ? Calendar.MONDAY : hoy);
        Auto restringido = auto("Sedán", placa, 2);
        // A second car with the same last digit but holograma 1; the single notification expected
        // below shows it is not reported that day.
        auto("Cero", placa.replace("MXA", "MXB"), 1);

        ProgramaCirculacion programa = ProgramaCirculacion.getInstance();
        assertTrue(maniana ? programa.mananaNoCirculaAuto(restringido) : programa.hoyNoCirculaAuto(restringido));
        assertTrue(programa.textoHoyNoCirculaForAuto(restringido).startsWith(maniana ? "Mañana" : "Hoy"));

        // both alerts were scheduled when the app started, at the default hours (7:00, 20:00)
        ShadowAlarmManager alarmas = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> programadas = alarmas.getScheduledAlarms();
        assertEquals(2, programadas.size());
        ShadowAlarmManager.ScheduledAlarm alarma = null;
        for (ShadowAlarmManager.ScheduledAlarm a : programadas) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(a.getTriggerAtMs());
            // Each alarm must lie in the future. The loop keeps the one set exactly at 7:00, or at
            // 20:00 on Sunday, as the alert for the day under test.
            assertTrue(a.getTriggerAtMs() > System.currentTimeMillis());
            if (c.get(Calendar.HOUR_OF_DAY) == (maniana ? 20 : 7) && c.get(Calendar.MINUTE) == 0) alarma = a;
        }

        // Waiting for last_check to leave zero makes sure the work started by the alarm, including
        // the notification, has run before the checks.
        alarmas.fireAlarm(alarma);
        esperar(() -> ultimaDescarga() > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> avisos = shadowOf(nm).getAllNotifications();
        assertEquals(1, avisos.size());
        assertEquals(maniana ? "Mañana No Circula" : "Hoy No Circula", avisos.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The tap intent names UIAutos and carries the restricted car's plate inside its action
        // string.
        Intent abre = shadowOf(avisos.get(0).contentIntent).getSavedIntent();
        assertEquals(UIAutos.class.getName(), abre.getComponent().getClassName());
        assertEquals("Action 1 [" + placa + "]", abre.getAction());
        // it rang, so the next one is set for the next day
        assertEquals(2, alarmas.getScheduledAlarms().size());

        // turned off in the settings screen: on leaving it no alarm is left, and a late one notifies nothing
        nm.cancelAll();
        ActivityController<UIAlarmaHoyNoCircula> ajustes = Robolectric.buildActivity(UIAlarmaHoyNoCircula.class).setup();
        PreferenceScreen pantalla = ajustes.get().getPreferenceScreen();
        ListAdapter filas = pantalla.getRootAdapter();
        Preference casilla = pantalla.findPreference(app.getString(maniana ? R.string.preferenciaLlaveManianaNoCircula : R.string.preferenciaLlaveHoyNoCircula));
        // Rows are matched by identity with the preference object, and clicking that row flips the
        // checkbox off as a user would.
        for (int i = 0; i < filas.getCount(); i++) {
            if (filas.getItem(i) == casilla) ajustes.get().getListView().performItemClick(null, i, 0);
        }
        // Leaving the screen is what applies the change: afterwards only the other alert's alarm
        // remains.
        ajustes.pause().stop();
        assertEquals(1, alarmas.getScheduledAlarms().size());
        // Sends the fired alarm's saved PendingIntent by hand to play a late delivery, then idles
        // the main looper so any broadcast is handled before the check.
        alarma.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void unaContingenciaCambiaLaRespuestaEnSuDiaYDejaDeValerAlVencer() throws Exception {
        // A car with holograma 1 and last digit 3 may drive today before any contingency, as the
        // assert below checks.
        Auto auto = auto("Cero", "MXC123", 1);
        Auto exento = new Auto();
        // The exempt car shares its hologram and last digit with the first car, so only the
        // exemption flag separates their answers.
        exento.setExento_Hoy_No_Circula(true);
        auto(exento, "Exento", "MXE453", 1);
        ProgramaCirculacion programa = ProgramaCirculacion.getInstance();
        assertFalse(programa.hoyNoCirculaAuto(auto));

        // the server still lists the one of a week ago (the same weekday), already expired, before today's
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DATE, -7);
        // Both declarations use the same list and numbers and differ only in date, so any
        // difference in the outcome comes from the date alone.
        RutasCirculacion.declarar(formato.format(dia.getTime()), new String[]{"CERO"}, new int[]{3});
        RutasCirculacion.declarar(formato.format(new java.util.Date()), new String[]{"CERO"}, new int[]{3});
        programa.downloadContingencias(null);
        esperar(() -> ultimaDescarga() > 0);
        assertTrue(programa.hoyNoCirculaAuto(auto));
        assertTrue(programa.textoHoyNoCirculaForAuto(auto).startsWith("Hoy"));
        // the alert's tap opens the car's summary, which says so too
        UIAutos autos = Robolectric.buildActivity(UIAutos.class, new Intent(app, UIAutos.class).setAction("Action 1 [MXC123]")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(((android.widget.TextView) autos.findViewById(R.id.tvHoyNoCircula)).getText().toString().startsWith("No circula: Hoy"));
        // but not for a car marked exempt, with the same hologram and digit
        autos = Robolectric.buildActivity(UIAutos.class, new Intent(app, UIAutos.class).setAction("Action 1 [MXE453]")).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(app.getString(R.string.resumen_circula_diario), ((android.widget.TextView) autos.findViewById(R.id.tvHoyNoCircula)).getText().toString());

        // then only the expired one
        RutasCirculacion.contingencias.remove(1);
        // Zeroing last_check also means the wait below can pass only once a new download answers,
        // since the value was already above zero.
        campo("last_check").set(programa, 0L); // five minutes later
        programa.downloadContingencias(null);
        esperar(() -> ultimaDescarga() > 0);
        // With only the expired contingency left, the car may drive again today.
        assertFalse(programa.hoyNoCirculaAuto(auto));
    }
}
