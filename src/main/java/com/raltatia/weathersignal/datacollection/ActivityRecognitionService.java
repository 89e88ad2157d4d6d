/*
 * Handles each intent delivered by activity recognition, on the IntentService worker thread. When
 * Play services is available and the intent carries a result, it stores the time, type and
 * confidence of the most probable activity in SensorStateCache. It then maps the type to a text
 * label and passes that label to SensorHub's string listeners. Intents without a result are
 * dropped, and any exception is swallowed by the empty catch.
 */
package com.raltatia.weathersignal.datacollection;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionService extends IntentService {

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

	        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {

	            if (ActivityRecognitionResult.hasResult(intent)) {
	                ActivityRecognitionResult result = ActivityRecognitionResult
	                        .extractResult(intent);

	                // The time is taken when the intent is handled, not from the result itself.
	                SensorStateCache.setActivityTime(System
	                        .currentTimeMillis());

	                // The stored type is the same raw code that the switch below turns into a
	                // label; for example, STILL is stored as its code and reported as "still".
	                SensorStateCache.setActivityType(result.getMostProbableActivity().getType());
	                SensorStateCache.setActivityConfidence(result.getMostProbableActivity().getConfidence());

	                String label = "";
	                // Codes with no case here, including UNKNOWN, are reported as "unknown".
	                switch (result.getMostProbableActivity().getType()) {
	                    case DetectedActivity.IN_VEHICLE:
	                        label = "in vehicle";
	                        break;
	                    case DetectedActivity.ON_BICYCLE:
	                        label = "on bike";
	                        break;
	                    case DetectedActivity.ON_FOOT:
	                        label = "on foot";
	                        break;
	                    case DetectedActivity.STILL:
	                        label = "still";
	                        break;
	                    case DetectedActivity.TILTING:
	                        label = "tilting";
	                        break;
	                    default:
	                        label = "unknown";
	                        break;
	                }

	                SensorHub.notifyStringListeners(label);
	            } 
	        } 

        } catch (Exception exception) {

        }
    }
}
