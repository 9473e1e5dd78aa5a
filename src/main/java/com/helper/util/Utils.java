/*
 * Schedules and cancels a fortnight of daily reminder broadcasts, and sends notification events to
 * two analytics backends. Scheduling and cancelling build the same fourteen PendingIntents, told
 * apart only by request codes 1 to 14, so a cancel matches exactly what a schedule set.
 */
package com.helper.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dalridex.classes.AppClass;
import com.dalridex.classes.NotifReceiver;
import com.flurry.android.FlurryAgent;

public class Utils {

    /**
     * One inexact alarm a day, days 1 to 14 from now, each a broadcast to NotifReceiver under
     * its own request code.
     */
    public static void ScheuduleTwoWeekNotif(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        // Day 3 fires at now + 3 × INTERVAL_DAY, that is 259,200,000 ms ahead; the int times long
        // product is computed as a long.
        for (int day = 1; day <= 14; ++day)
            am.set(AlarmManager.RTC_WAKEUP, now + day * AlarmManager.INTERVAL_DAY, ReturnNotifPendingIntent(context, day));
    }

    public static void UnscheduleTwoWeekNotifications(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (int day = 1; day <= 14; ++day)
            am.cancel(ReturnNotifPendingIntent(context, day));
    }

    private static PendingIntent ReturnNotifPendingIntent(Context context, int day) {
        // The same request code and intent give an equal PendingIntent, so cancel finds it and a
        // repeated set replaces the earlier alarm instead of adding one.
        return PendingIntent.getBroadcast(context, day, new Intent(context, NotifReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void LogNotifEvent(Context context, String eventMessage) {
        // Each message goes to Firebase through AppClass and to Flurry.
        AppClass.LogEventUsingFirebase(context, eventMessage);
        FlurryAgent.logEvent(eventMessage);
    }
}
