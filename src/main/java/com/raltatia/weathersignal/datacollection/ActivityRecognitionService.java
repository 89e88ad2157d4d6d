package com.raltatia.weathersignal.datacollection;

import android.app.IntentService;
import android.content.Intent;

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

	        // 0 means Google Play services are available
	        if (com.google.android.gms.c.f.a(this) == 0) {

	            if (com.google.android.gms.f.b.a(intent)) {
	                com.google.android.gms.f.b result = com.google.android.gms.f.b
	                        .b(intent);

	                // The time, type and confidence are cached together from one result before
	                // listeners are told.
	                SensorStateCache.setRecognitionTime(System
	                        .currentTimeMillis());

	                SensorStateCache.setActivityType(result.a().a());
	                SensorStateCache.setActivityConfidence(result.a().b());

	                String t = "";
	                // Codes with no case here, including 4, are reported as "unknown".
	                switch (result.a().a()) {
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
