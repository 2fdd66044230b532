/*
 * Turns an incoming Parse push into either a status bar notification or an in-app broadcast.
 * onReceive parses the JSON payload and picks the title, the message, the action, and a key whose
 * JSON field depends on the action. It then checks a shared preference flag to choose between the
 * two paths. generateNotification builds a tap target per action. For two actions it first calls
 * buscarPlaca, which looks up a local Auto row by server id and leaves its plate in the placa
 * field for the intent action to carry.
 */
package evmetix.verifica.Util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.onesignal.R;
import com.parse.ParsePushBroadcastReceiver;

import java.sql.SQLException;
import java.util.List;

import evmetix.verifica.Database.Auto;
import evmetix.verifica.Database.DatabaseHelper;
import evmetix.verifica.UI.UIAutos;
import evmetix.verifica.UI.UIDriveMeRequisitos;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomPush extends ParsePushBroadcastReceiver {

    /**
     * Every push uses this one id, so a new notification replaces any earlier one still showing.
     */
    private static final int NOTIFICATION_ID = 15;
    private Context context;
    /**
     * The string "null" is the sentinel for "no plate found"; buscarPlaca overwrites it only on a
     * single match.
     */
    private String placa = "null";

    @Override
    public void onReceive(Context context, Intent intent) {
        String jsonData;
        String title;
        String msg;

        try {
            // The payload arrives as a JSON string in this extra. A payload that fails to parse
            // lands in the catch below and produces neither a notification nor a broadcast.
            jsonData = intent.getExtras().getString("com.parse.Data");
            JSONObject json = new JSONObject(jsonData);
            // Stored because buscarPlaca reads this field to open the database helper.
            this.context = context;
            String appName = context.getResources().getString(R.string.app_name);

            if (json.has("title")) title = json.getString("title");
            else title = appName;

            if (json.has("alert")) msg = json.getString("alert");
            else msg = "Bienvenido a Verifica con Drive Mee";

            String action = "";
            if (json.has("action")) action = json.getString("action");

            // showInfo and Update read "vehiculo" and showValet reads "token". For any other
            // action, or when the field is absent, the key stays empty.
            String clave = "";
            if (action.equals("verifica.showInfo")) {
                if (json.has("vehiculo")) clave = json.getString("vehiculo");
            } else if (action.equals("verifica.showValet")) {
                if (json.has("token")) clave = json.getString("token");
            } else if (action.equals("verifica.Update")) {
                if (json.has("vehiculo")) clave = json.getString("vehiculo");
            }
            // Only notify when the requirements screen is not showing; otherwise forward the data to it
            if (PreferenceManager.getDefaultSharedPreferences(context).getString("UIDriveMeRequisitos_isVisible","").equals("")){
                generateNotification(context, title, msg, action, clave);

            }else {
                // Receivers registered for "unique_name" get the key in "clave2". "entrada2" is
                // set to "4" only for valet pushes. The broadcast stays inside this app.
                Intent in = new Intent("unique_name");
                in.setPackage(context.getPackageName());
                if (action.equals("verifica.showValet")) in.putExtra("entrada2","4");
                in.putExtra("clave2",clave);
                context.sendBroadcast(in);
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Builds the notification and a PendingIntent chosen by action. showValet opens
     * UIDriveMeRequisitos with the key as "solicitudToken"; every other action opens UIAutos.
     */
    private void generateNotification(Context context, String title, String message,
                                      String action, String clave) {

        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), evmetix.verifica.UI.R.drawable.ic_onesignal_large_icon_default);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(evmetix.verifica.UI.R.drawable.ic_stat_onesignal_default)
                .setLargeIcon(largeIcon)
                .setContentTitle(title)
                .setContentText(message);

        Intent intent;
        if (action.equals("verifica.showInfo")) {
            intent = new Intent(context, UIAutos.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Must run before the action is set because it fills placa. With no single match,
            // placa keeps its previous value, which is "null" on a fresh instance.
            buscarPlaca(clave);
            // Intents that differ only in extras share one PendingIntent, but a different action
            // makes a distinct one, so each plate gets its own target.
            if(!placa.equals("null")) intent.setAction("Action 1 [" + placa + "]");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            mBuilder.setContentIntent(pendingIntent);
        }
        else if (action.equals("verifica.showValet")) {
            intent = new Intent(context, UIDriveMeRequisitos.class);
            intent.putExtra("entrada","4");
            intent.putExtra("solicitudToken", clave);
            // An existing PendingIntent for the same component takes this push's "solicitudToken".
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
        }
        else if (action.equals("verifica.Update")) {
            intent = new Intent(context, UIAutos.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            buscarPlaca(clave);
            if(!placa.equals("null")) intent.setAction("Action 1 [" + placa + "]");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            mBuilder.setContentIntent(pendingIntent);
        }
        else if (action.equals("verifica.showNews")) {
            intent = new Intent(context, UIAutos.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            mBuilder.setContentIntent(pendingIntent);
        }
        else {
            intent = new Intent(context, UIAutos.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            mBuilder.setContentIntent(pendingIntent);
        }

        Notification notification = mBuilder.build();
        notification.number = 0;
        // Assigning replaces any flags the builder set. Tapping then dismisses the notification,
        // and the next line keeps a replacement under the same id from alerting again while it is
        // still shown.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Queries Auto rows whose server_id equals the key and takes the plate only when exactly one
     * row matches; zero or several matches leave placa unchanged. The helper is released after the
     * try, so a printed SQLException still pairs with getHelper.
     */
    private void buscarPlaca(String serverID) {
        DatabaseHelper helper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        RuntimeExceptionDao<Auto,Integer> daoAuto = helper.getAutoRuntimeDao();
        try {
            List<Auto> lista = daoAuto.queryBuilder().where().eq("server_id",serverID).query();
            if(lista.size() == 1){
                placa = lista.get(0).getPlaca();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        OpenHelperManager.releaseHelper();
    }
}
