/*
 * Counts in-app time only while this activity is resumed, and restarts the two-week reminder
 * schedule on every resume.
 */
package com.dalridex.classes;

import android.app.Activity;

import com.helper.util.Utils;

public class MainActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        ((AppClass) getApplication()).StartTimeInappTicker();

        // Cancel then reschedule, so the fourteen days count from this resume.
        Utils.UnscheduleTwoWeekNotifications(this);
        Utils.ScheuduleTwoWeekNotif(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ((AppClass) getApplication()).StopTimeInAppTicker();
    }
}
