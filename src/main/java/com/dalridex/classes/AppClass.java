/*
 * Tracks total running time of the app in shared preferences and reports time milestones to
 * Firebase and Flurry. StartTimeInappTicker posts a self-rescheduling runnable that adds 1000 ms
 * per tick, updates the public rating flag and logs at most one new milestone per tick until the
 * total passes the last milestone. onCreate must run before the ticker starts, because it sets the
 * static preferences the runnable reads.
 */
package com.dalridex.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AppClass extends MultiDexApplication {

    public static Context appContext;
    private static SharedPreferences sharedPreferences;

    /**
     * True once the stored total exceeds rateDialogLimit; it is recomputed on every tick.
     */
    public static boolean TimeInAppMoreThanLimitTimeForRate;
    /**
     * Milestones in milliseconds, in ascending order. The stop check relies on the last entry
     * being the largest.
     */
    final long[] timeIntervalsWheneventsShouldBeFired = {30000, 60000, 90000, 120000, 150000, 180000, 210000, 240000, 270000, 300000};
    final long rateDialogLimit = 120000;
    private final String totalTimeSpentInAppPrefsKey = "totalTimeSpentInAppPrefsKey";
    long timeIntervalForTimeInAppSpentHandler = 1000;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * application.
     */
    Handler effectiveTimeInAppHandler = new Handler();
    Runnable effectiveTimeInAppRunnable = new Runnable() {
        @Override
        public void run() {
            // The first run after a start only reads the total, so a restart adds no tick.
            // RescheduleTimer sets the flag, so every delayed run adds 1000 ms and saves the
            // result.
            long totalTimeSpentInApp = ReturnAndIncrementTotalTimeSpentInApp(incrementTotalTimeSpentInapp);

            if (totalTimeSpentInApp > rateDialogLimit)
                TimeInAppMoreThanLimitTimeForRate = true;
            else
                TimeInAppMoreThanLimitTimeForRate = false;

            // Scans from the largest milestone down and stops after firing one. With a total of
            // 95000 and nothing recorded, the 90 second event fires now and the 60 and 30 second
            // events fire on the next two ticks.
            for (int i = timeIntervalsWheneventsShouldBeFired.length - 1; i >= 0; --i) {
                if (totalTimeSpentInApp >= timeIntervalsWheneventsShouldBeFired[i]) {
                    String keyForCurrentTimeInterval = returnIntervalPrefsKey(i);
                    // The persisted flag lets each milestone fire only once, across launches.
                    if (!sharedPreferences.contains(keyForCurrentTimeInterval)) {
                        sharedPreferences.edit().putBoolean(keyForCurrentTimeInterval, true).apply();
                        FireFirebaseEventForTimeIntervalSpentInApp(i);
                        break;
                    }

                }
            }

            // The check is strictly greater, so ticking goes on at exactly 300000 and stops at
            // 301000. After that, each start runs once and stops.
            if (totalTimeSpentInApp > timeIntervalsWheneventsShouldBeFired[timeIntervalsWheneventsShouldBeFired.length - 1])
                StopTimeInAppTicker();
            else
                RescheduleTimer();
        }
    };
    boolean incrementTotalTimeSpentInapp = false;

    private String returnIntervalPrefsKey(int indexOfTimeArray) {
        return "time_spent_in_app_interval_key" + timeIntervalsWheneventsShouldBeFired[indexOfTimeArray];
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        if (null == sharedPreferences)
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        InitializeExternalSdkServices();
    }

    private void InitializeExternalSdkServices() {
        Log.i("LoadInterstitials", "InitializeExternalSdkServices called");

        InitializeFlurry();
    }

    private void InitializeFlurry(){

        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).withLogLevel(Log.VERBOSE)
                .withListener(new FlurryAgentListener() {
                    @Override
                    public void onSessionStarted() {

                    }
                }).build(this, "YOUR_FLURRY_API_KEY");
    }

    private long ReturnAndIncrementTotalTimeSpentInApp(boolean shouldIncrement) {
        long totalTimeTillNow = sharedPreferences.getLong(totalTimeSpentInAppPrefsKey, 0);
        if (shouldIncrement) {
            totalTimeTillNow += timeIntervalForTimeInAppSpentHandler;
            sharedPreferences.edit().putLong(totalTimeSpentInAppPrefsKey, totalTimeTillNow).apply();
        }
        return totalTimeTillNow;
    }

    private void RescheduleTimer() {
        incrementTotalTimeSpentInapp = true;
        effectiveTimeInAppHandler.postDelayed(effectiveTimeInAppRunnable, timeIntervalForTimeInAppSpentHandler);
    }

    public void StartTimeInappTicker() {

        incrementTotalTimeSpentInapp = false;
        // Clearing pending posts first keeps repeated starts from running two tick chains at once.
        StopTimeInAppTicker(); //to remove callbacks already added

        effectiveTimeInAppHandler.post(effectiveTimeInAppRunnable);
    }

    public void StopTimeInAppTicker() {

        effectiveTimeInAppHandler.removeCallbacks(effectiveTimeInAppRunnable);
    }

    private void FireFirebaseEventForTimeIntervalSpentInApp(int indexOfTimeArray) {
        // Integer division runs before concatenation, so index 0 gives
        // total_time_spent_30_seconds.
        String eventMessage = "total_time_spent_" + timeIntervalsWheneventsShouldBeFired[indexOfTimeArray] / 1000 + "_seconds";
        LogEventUsingFirebase(AppClass.this, eventMessage);
        FlurryAgent.logEvent(eventMessage);
    }

    public static void LogEventUsingFirebase(Context context, String eventMessage) {
        // Spaces and colons become underscores, so "a b:c" is logged as a_b_c. The same name is
        // also put under event_name.
        final String eventName = eventMessage.replace(" ", "_").replace(":", "_");
        Bundle bundle = new Bundle();
        bundle.putString("event_name", eventName);

        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        Log.i("time_spent_event", "Firebase event fired with message " + eventName);
    }
}
