/*
 * Robolectric tests for the reminder cycle: scheduling and cancelling the two-week alarms,
 * NotifReceiver showing one notification and rescheduling, and a tap on it logging a click and
 * opening MainActivity. Alarms and notifications are read from Robolectric shadows, and logged
 * event names come from AppClassTest's helper.
 */
package com.dalridex.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.helper.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotifTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow lists the scheduled alarms, which the real AlarmManager does not expose.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    /**
     * Checks that every alarm targets NotifReceiver and that, once sorted, neighbours are exactly
     * one day apart; the first trigger time itself is not checked.
     */
    void assertFourteenDailyAlarmsForNotifReceiver() {
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertEquals(NotifReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            times.add(alarm.getTriggerAtMs());
        }
        assertEquals(14, times.size());
        Collections.sort(times);
        for (int i = 1; i < times.size(); ++i)
            assertEquals(AlarmManager.INTERVAL_DAY, times.get(i) - times.get(i - 1));
    }

    @Test
    public void twoWeekScheduleIsReplacedNotAddedAndCancels() {
        Utils.ScheuduleTwoWeekNotif(app);
        Utils.UnscheduleTwoWeekNotifications(app);
        assertEquals(0, alarms.getScheduledAlarms().size());
        Utils.ScheuduleTwoWeekNotif(app);
        Utils.ScheuduleTwoWeekNotif(app);
        assertFourteenDailyAlarmsForNotifReceiver();
    }

    @Test
    public void reminderIsShownAndItsTapOpensTheApp() throws Exception {
        // An empty intent is enough, because the receiver is expected to reschedule, show one
        // notification and log its id.
        new NotifReceiver().onReceive(app, new Intent());
        assertFourteenDailyAlarmsForNotifReceiver();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("com.ringtonesfromclashofclans.soundsapp", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        String shownEvent = AppClassTest.loggedEvents().get(0);
        // The shown event carries the id, so notif_shown_id_2 gives 2, which must select
        // notif_text2.
        int id = Integer.parseInt(shownEvent.replace("notif_shown_id_", ""));
        int[] texts = {R.string.notif_text1, R.string.notif_text2, R.string.notif_text3};
        // The test expects ids 1 to 3, hence id - 1 as the array index.
        assertEquals(app.getString(texts[id - 1]), shadowOf(notification).getContentText());

        // Sending the content intent queues the tap; idling the main looper delivers it before the
        // checks.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppClassTest.loggedEvents().contains("notif_clicked_id_" + id));
        // The launch intent resolves to MainActivity, so that is the next activity started.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
