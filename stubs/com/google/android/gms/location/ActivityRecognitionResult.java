// Stand-in for Google Play services' ActivityRecognitionResult: the most probable activity at a time, carried to
// the app in an Intent as a Serializable extra under EXTRA_ACTIVITY_RESULT.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;

public class ActivityRecognitionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stand-in's own extra key: whoever delivers a result (a test, or a detector feeding the
     * PendingIntent given to ActivityRecognitionClient.requestActivityUpdates) puts it under this key.
     */
    public static final String EXTRA_ACTIVITY_RESULT = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

    private final DetectedActivity mostProbableActivity;
    private final long time;

    /** time in ms since the epoch; elapsedRealtimeMillis on the SystemClock.elapsedRealtime clock. */
    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time, long elapsedRealtimeMillis) {
        this.mostProbableActivity = mostProbableActivity;
        this.time = time;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT) instanceof ActivityRecognitionResult;
    }

    /** The result in intent, or null if it holds none. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        return hasResult(intent) ? (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA_ACTIVITY_RESULT) : null;
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "ActivityRecognitionResult{" + mostProbableActivity + ", time=" + time + "}";
    }
}
