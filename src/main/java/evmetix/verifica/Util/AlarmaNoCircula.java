package evmetix.verifica.Util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.util.Calendar;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.UI.R;
import evmetix.verifica.UI.TimePickerPreference;

/**
 * Alertas locales de Hoy No Circula y Mañana No Circula: a la hora elegida en Ajustes avisa, con
 * NotificationMessage, de cada auto que no circula hoy (o mañana) según ProgramaCirculacion.
 * programar() agenda o cancela las dos alarmas con los valores de Ajustes; se llama al iniciar la
 * aplicación y al salir de los ajustes.
 */
public class AlarmaNoCircula extends BroadcastReceiver {

    /**
     * Tells onReceive whether the Hoy (false) or Mañana (true) alert fired.
     */
    private static final String EXTRA_MANIANA = "maniana";

    /**
     * Each alert is enabled by default. An unsaved time reads as "", which programarAlarma
     * replaces with the default time.
     */
    public static void programar(Context context) {
        Resources res = context.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        programarAlarma(context, false, prefs.getBoolean(res.getString(R.string.preferenciaLlaveHoyNoCircula), true),
                prefs.getString(res.getString(R.string.preferenciaLlaveHoraHoyNoCircula), ""), res.getString(R.string.defaultOpcionHoraHoyNoCircula));
        programarAlarma(context, true, prefs.getBoolean(res.getString(R.string.preferenciaLlaveManianaNoCircula), true),
                prefs.getString(res.getString(R.string.preferenciaLlaveHoraManianaNoCircula), ""), res.getString(R.string.defaultOpcionHoraManianaNoCircula));
    }

    // Una alarma exacta para la siguiente vez que llegue la hora "H:MM"; al sonar se agenda la del día siguiente.
    private static void programarAlarma(Context context, boolean maniana, boolean activa, String hora, String horaDefault) {
        Intent intent = new Intent(context, AlarmaNoCircula.class);
        intent.putExtra(EXTRA_MANIANA, maniana);
        // Request codes 0 (Hoy) and 1 (Mañana) keep two separate PendingIntents. The intents
        // differ only in extras, so one shared code would make them the same alarm. Cancelling
        // uses the same code, so it matches the alarm set earlier.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, maniana ? 1 : 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (!activa) {
            alarmManager.cancel(pendingIntent);
            return;
        }
        // Any saved value without ":", including the empty default, falls back to the default
        // time.
        if (!hora.contains(":")) hora = horaDefault;
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, TimePickerPreference.getHora(hora));
        c.set(Calendar.MINUTE, TimePickerPreference.getMinuto(hora));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // A time already reached today, or exactly now, moves to tomorrow. For example, at 20:30
        // with "7:00" the alarm is set for 7:00:00 the next day.
        if (!c.after(Calendar.getInstance())) c.add(Calendar.DATE, 1);
        // setExact fires only once, so the next day is scheduled again from onReceive.
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The download callback can run after onReceive returns. The receiver's context is only
        // meant for the duration of onReceive, so the application context is used.
        final Context appContext = context.getApplicationContext();
        final boolean maniana = intent.getBooleanExtra(EXTRA_MANIANA, false);
        // The next alarm is scheduled before notifying, so an exception in avisar does not stop
        // the daily cycle.
        programar(appContext);
        avisar(appContext, maniana);
        // Con las contingencias del día se avisa otra vez (la notificación de un mismo auto se reemplaza)
        ProgramaCirculacion.getInstance().downloadContingencias(new ProgramaCirculacion.ProgramaCirculacionInterface() {
            @Override
            public void programaUpdateCallback() {
                avisar(appContext, maniana);
            }
        });
    }

    /**
     * The preference is checked again here because the contingency callback can arrive after the
     * alert was turned off.
     */
    private static void avisar(Context context, boolean maniana) {
        Resources res = context.getResources();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(res.getString(maniana ? R.string.preferenciaLlaveManianaNoCircula : R.string.preferenciaLlaveHoyNoCircula), true)) return;

        ProgramaCirculacion programa = ProgramaCirculacion.getInstance();
        // Every getHelper is paired with the releaseHelper in finally, even if the query throws.
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            for (Auto auto : helper.getAutoRuntimeDao().queryForAll()) {
                // "Exento Hoy No Circula" en el auto apaga sus alertas
                if (auto.getExento_Hoy_No_Circula()) continue;
                if (maniana ? programa.mananaNoCirculaAuto(auto) : programa.hoyNoCirculaAuto(auto)) {
                    // Hoy passes 1 and Mañana passes 2, each together with the plate.
                    NotificationMessage.createNotification(context,
                            res.getString(maniana ? R.string.alertaTituloManianaNoCircula : R.string.alertaTituloHoyNoCircula),
                            res.getString(maniana ? R.string.alertaTextoManianaNoCircula : R.string.alertaTextoHoyNoCircula, auto.getAlias(), auto.getPlaca()),
                            maniana ? 2 : 1, auto.getPlaca());
                }
            }
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }
}
