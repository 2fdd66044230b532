/*
 * Posts a status-bar notification with the given title and text that opens UIAutos when tapped,
 * uses the default sound, vibration and lights, and is dismissed on tap.
 */
package evmetix.verifica.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import evmetix.verifica.UI.R;
import evmetix.verifica.UI.UIAutos;

public class NotificationMessage {

    public static void createNotification(Context context, String titulo, String body, int idNotifi,String autoPlaca) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.statusbar_carro)
                .setContentTitle(titulo)
                .setContentText(body);

        Intent notIntent = new Intent(context, UIAutos.class);

        notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Putting the plate in the action makes intents for different plates distinct, so each
        // gets its own PendingIntent despite the shared request code 0.
        notIntent.setAction("Action 1 ["+autoPlaca+"]");

        PendingIntent pendingNotIntent = PendingIntent.getActivity(context, 0, notIntent, 0);

        builder.setContentIntent(pendingNotIntent);

        // La notificación es añadida al administrador.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        notification.defaults = Notification.DEFAULT_ALL;
        // FLAG_ONLY_ALERT_ONCE keeps an update to a notification still showing silent.
        notification.flags =  Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        // The body doubles as the tag, so an earlier notification is replaced only when both body
        // and idNotifi match.
        nm.notify(body, idNotifi, notification);
    }
}
