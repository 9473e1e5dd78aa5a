/*
 * Shows one notification each time the broadcast arrives, after calling Utils to unschedule and
 * reschedule notifications. It picks one of three text strings at random and attaches a broadcast
 * to NotifClickedReceiver carrying the chosen id. It then logs a shown event under that id.
 */
package com.dalridex.classes;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.helper.util.Utils;

import java.util.Random;

public class NotifReceiver extends BroadcastReceiver {
    public NotifReceiver(){}

    @Override
    public void onReceive(Context context, Intent intent) {

        Utils.UnscheduleTwoWeekNotifications(context);
        Utils.ScheuduleTwoWeekNotif(context);

        // nextInt(3) yields 0 to 2, so notif_id is 1, 2 or 3. The same value picks the text, the
        // request code and the notification id.
        int notif_id = new Random().nextInt(3) + 1;
        // This value is kept only if notif_id falls outside 1 to 3, which nextInt(3) + 1 rules
        // out.
        String body = "unused";

        switch (notif_id){
            case 1:
            {
                body = context.getResources().getString(R.string.notif_text1);
                break;
            }
            case 2:
            {
                body = context.getResources().getString(R.string.notif_text2);
                break;
            }
            case 3:
            {
                body = context.getResources().getString(R.string.notif_text3);
                break;
            }
            default:{
                break;
            }
        }

        // A tap goes to a receiver, not an activity, and the receiver gets the id back through the
        // notif_id extra.
        Intent launch_intent = new Intent(context, NotifClickedReceiver.class);
        launch_intent.putExtra("notif_id", notif_id);

        // The request code is notif_id, so each showing notification keeps its own intent and id;
        // FLAG_UPDATE_CURRENT refreshes it when that id is shown again. FLAG_ONE_SHOT lets it fire
        // only once.
        PendingIntent launch_pending_intent = PendingIntent.getBroadcast(context, notif_id, launch_intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "com.ringtonesfromclashofclans.soundsapp")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(body)
                .setContentIntent(launch_pending_intent)
                .setChannelId("com.ringtonesfromclashofclans.soundsapp");
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating an existing channel again is accepted, so
        // this runs for every notification, under the channel id the builder names.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try{
                NotificationChannel nc = new NotificationChannel("com.ringtonesfromclashofclans.soundsapp", "com.ringtonesfromclashofclans.soundsapp", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(nc);
            }
            catch(Exception ignored){}
        }
        // Reusing an id replaces that notification, so at most three of these show at once.
        nm.notify(notif_id, builder.build());

        Utils.LogNotifEvent(context, "notif_shown_id_" + notif_id);
    }
}
