/*
 * Feeds push payloads to the app the way Parse hands them to its receiver, then checks the
 * notifications and the screens their taps open. Each payload is a JSON string in the
 * com.parse.Data extra of a broadcast addressed to the app's own package. After the main looper
 * idles, both tests read the notification posted under id 15 and send its content intent. The
 * first shows that a car push matched through server_id opens that car's plate in UIAutos; the
 * second shows that of two valet pushes, the later token wins.
 */
package evmetix.verifica.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.PruebaVerifica;
import evmetix.verifica.UI.UIAutos;

public class CustomPushTest extends PruebaVerifica {

    // as Parse hands a push to the app's receiver
    private static void push(Application app, String datos) {
        // Setting the package keeps the broadcast to this app's receivers. Idling the main looper
        // lets the receiver and the notification it posts finish before the caller checks.
        Intent intent = new Intent("com.parse.push.intent.RECEIVE");
        intent.setPackage(app.getPackageName());
        intent.putExtra("com.parse.Data", datos);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unPushDeUnAutoConocidoAbreUIAutosEnEseAuto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Auto auto = new Auto();
        auto.setAlias("Vocho");
        auto.setPlaca("MXD456");
        auto.setRuta_Foto("");
        // The push names the car by this server id, not by plate, yet the opened intent must still
        // carry the plate MXD456.
        auto.setServer_id("41");
        OpenHelperManager.getHelper(app, DatabaseHelper.class).getAutoRuntimeDao().create(auto);
        OpenHelperManager.releaseHelper();

        push(app, "{\"title\":\"Verificación\",\"alert\":\"Ya puedes verificar tu auto\",\"action\":\"verifica.showInfo\",\"vehiculo\":\"41\"}");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification aviso = shadowOf(nm).getNotification(15);
        assertEquals("Verificación", aviso.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ya puedes verificar tu auto", aviso.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        aviso.contentIntent.send();
        Intent abre = shadowOf(app).getNextStartedActivity();
        assertEquals(UIAutos.class.getName(), abre.getComponent().getClassName());
        assertEquals("Action 1 [MXD456]", abre.getAction());
    }

    @Test
    public void unSegundoPushDeValetAbreSuPropiaSolicitud() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        push(app, "{\"alert\":\"Tu solicitud fue agendada\",\"action\":\"verifica.showValet\",\"token\":\"a1b2\"}");
        // Both pushes end up under the same notification id, so the one read back is the second,
        // and its tap must carry c3d4 rather than the first token.
        push(app, "{\"alert\":\"Tu solicitud fue agendada\",\"action\":\"verifica.showValet\",\"token\":\"c3d4\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getNotification(15).contentIntent.send();
        assertEquals("c3d4", shadowOf(app).getNextStartedActivity().getStringExtra("solicitudToken"));
    }
}
