/*
 * Handles a tapped reminder: it logs the tap with the notification id it carries, then opens the
 * app's launcher activity in a new task.
 */
package com.dalridex.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.helper.util.Utils;

public class NotifClickedReceiver extends BroadcastReceiver {
    public NotifClickedReceiver(){}

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields id 0, logged as notif_clicked_id_0.
        int notif_id = intent.getIntExtra("notif_id", 0);
        Utils.LogNotifEvent(context, "notif_clicked_id_" + notif_id);

        Intent launch_intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A receiver has no activity task of its own, so starting an activity from it needs a new
        // one.
        launch_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch_intent);
    }
}
