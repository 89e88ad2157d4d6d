package com.raltatia.weathersignal.datacollection;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * Runs on the IntentService worker thread, one intent at a time. Any exception is swallowed, so a
 * bad intent ends its work silently.
 */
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

	                // The time, type and confidence are cached together from one result before
	                // listeners are told.
	                SensorStateCache.setActivityTime(System
	                        .currentTimeMillis());

	                SensorStateCache.setActivityType(result.getMostProbableActivity().getType());
	                SensorStateCache.setActivityConfidence(result.getMostProbableActivity().getConfidence());

	                String t = "";
	                // Codes with no case here, including 4, are reported as "unknown".
	                switch (result.getMostProbableActivity().getType()) {
	                    case 0:
	                        t = "in vehicle";
	                        break;
	                    case 1:
	                        t = "on bike";
	                        break;
	                    case 2:
	                        t = "on foot";
	                        break;
	                    case 3:
	                        t = "still";
	                        break;
	                    case 5:
	                        t = "tilting";
	                        break;
	                    default:
	                        t = "unknown";
	                        break;
	                }

	                // Listeners get the text label. The numeric code is only in the cache.
	                SensorHub.notifyStringListeners(t);
	            } 
	        } 

        } catch (Exception exception) {

        }
    }
}
