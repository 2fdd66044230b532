/*
 * Shows short, high-priority warning messages with the AppMsg library and clears any messages
 * still queued.
 */
package evmetix.verifica.Util;

import android.app.Activity;

import com.devspark.appmsg.AppMsg;

import evmetix.verifica.UI.R;

public class Msg {

    public static void showMsg(Activity activity, CharSequence msg) {
        // Uses a short duration and the warning background colour, and slides each message in from
        // the left and out to the right.
        AppMsg appMsg = AppMsg.makeText(activity,msg,new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.background_msg_warnning));
        appMsg.setPriority(AppMsg.PRIORITY_HIGH);
        appMsg.setAnimation(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
        appMsg.show();
    }
    public static void cancelAll() {
        AppMsg.cancelAll();
    }

    /**
     * Does the same as cancelAll.
     */
    public static void onPause() {
        AppMsg.cancelAll();
    }


}
