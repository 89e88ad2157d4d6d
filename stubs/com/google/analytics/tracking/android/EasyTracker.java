// Stand-in for Google Analytics v2's EasyTracker: analytics only, so a no-op that sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static final EasyTracker INSTANCE = new EasyTracker();

    private EasyTracker() {
    }

    public static EasyTracker getInstance() {
        return INSTANCE;
    }

    /** Would report the activity's start; the stand-in records nothing. */
    public void activityStart(Activity activity) {
    }

    /** Would report the activity's stop; the stand-in records nothing. */
    public void activityStop(Activity activity) {
    }
}
