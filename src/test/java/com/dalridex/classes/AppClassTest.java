/*
 * Robolectric tests for AppClass's in-app time ticker and its Firebase event logging. The helpers
 * reset AppClass's static preferences by reflection, advance the main looper by whole seconds so
 * the ticker runs, and read event names back from the time_spent_event log tag; NotifTest reuses
 * loggedEvents. Every test that checks totals clears preferences first, since they survive from
 * earlier tests.
 */
package com.dalridex.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppClassTest {

    /** AppClass keeps its preferences in a static field that outlives one test; start from none. */
    static SharedPreferences clearedAppPreferences() throws Exception {
        // getDeclaredField with setAccessible reads the static field whatever its access level.
        Field field = AppClass.class.getDeclaredField("sharedPreferences");
        field.setAccessible(true);
        SharedPreferences prefs = (SharedPreferences) field.get(null);
        // commit is synchronous, so the cleared state is in place before the test reads it.
        prefs.edit().clear().commit();
        return prefs;
    }

    static long totalTime(SharedPreferences prefs) {
        return prefs.getLong("totalTimeSpentInAppPrefsKey", 0);
    }

    static void idleSeconds(long seconds) {
        // Ticker callbacks are posted to the main looper, so time only passes for them when the
        // test idles it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static List<String> loggedEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("time_spent_event"))
            events.add(item.msg.replace("Firebase event fired with message ", ""));
        return events;
    }

    @Test
    public void launcherStartsAppClassTickerAndReminders() throws Exception {
        SharedPreferences prefs = clearedAppPreferences();
        // setup() drives create, start and resume, so onResume has already started the ticker and
        // scheduled the alarms.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppClass);
        assertSame(app, AppClass.appContext);
        assertEquals(14, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // Three seconds of idling add 3000 ms to the stored total.
        idleSeconds(3);
        assertEquals(3000, totalTime(prefs));

        // After pause the total stays at 3000, proving onPause stopped the ticker.
        controller.pause();
        idleSeconds(3);
        assertEquals(3000, totalTime(prefs));
    }

    @Test
    public void tickerFiresEachThresholdOnceAndStopsPastTheLast() throws Exception {
        AppClass app = (AppClass) RuntimeEnvironment.getApplication();
        SharedPreferences prefs = clearedAppPreferences();
        app.StartTimeInappTicker();
        // At exactly 120 s the flag is still false and it flips at 121 s, so the limit means
        // strictly more than 120 s.
        idleSeconds(120);
        assertEquals(120000, totalTime(prefs));
        assertFalse(AppClass.TimeInAppMoreThanLimitTimeForRate);
        idleSeconds(1);
        assertTrue(AppClass.TimeInAppMoreThanLimitTimeForRate);

        // Another 400 s would reach 521 s, yet the total stops at 301000: the ticker stops once it
        // passes the last 300 s threshold.
        idleSeconds(400);
        assertEquals(301000, totalTime(prefs));
        List<String> expected = new ArrayList<>();
        // Ten expected events, one at each multiple of 30 from 30 to 300 seconds.
        for (int seconds = 30; seconds <= 300; seconds += 30)
            expected.add("total_time_spent_" + seconds + "_seconds");
        assertEquals(expected, loggedEvents());

        // The flags stay in preferences: a restart fires nothing again.
        app.StartTimeInappTicker();
        idleSeconds(5);
        assertEquals(expected, loggedEvents());
    }

    @Test
    public void firebaseEventNameHasUnderscoresForSpacesAndColons() {
        // Both the space and the colon become underscores, so "a b:c" becomes "a_b_c".
        AppClass.LogEventUsingFirebase(RuntimeEnvironment.getApplication(), "a b:c");
        assertEquals(List.of("a_b_c"), loggedEvents());
    }
}
