/*
 * Checks that a recognised activity, delivered while the manager is connected, reaches both
 * SensorStateCache and the string listeners on SensorHub by way of ActivityRecognitionService. The
 * test connects the manager and delivers a result. It then runs the service itself with the intent
 * it was started with, and waits for the label on a queue that the listener fills.
 */
package com.raltatia.weathersignal.datacollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityRecognitionTest {

    @Test
    public void resultIsCachedAndTold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The queue lets the check wait up to ten seconds for the label instead of reading it at
        // once.
        BlockingQueue<String> labels = new ArrayBlockingQueue<String>(4);
        StringCallback listener = labels::add;
        SensorHub.addStringListener(listener);
        try {
            new ActivityRecognitionManager(app).connect();
            // Taken before delivery so that the recorded time must lie between this and the later
            // reading, which bounds the age from 0 to after - before.
            long before = System.currentTimeMillis();
            ActivityRecognitionClient.deliverResult(app, new ActivityRecognitionResult(
                    new DetectedActivity(DetectedActivity.ON_BICYCLE, 87), before, 0));

            // The PendingIntent started the service; Android would now run it with that intent.
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(ActivityRecognitionService.class.getName(), started.getComponent().getClassName());
            // Robolectric only records the start. Building and starting the service here with
            // flags 0 and start id 1 is what makes it handle the result.
            Robolectric.buildService(ActivityRecognitionService.class, started).create().startCommand(0, 1);

            assertEquals("on bike", labels.poll(10, TimeUnit.SECONDS));
            assertEquals(Integer.valueOf(DetectedActivity.ON_BICYCLE), SensorStateCache.getActivityType());
            assertEquals(Integer.valueOf(87), SensorStateCache.getActivityConfidence());
            long after = System.currentTimeMillis();
            long age = SensorStateCache.elapsedSinceActivity(after);
            assertTrue("recognised between before and after: " + age, age >= 0 && age <= after - before);
        } finally {
            SensorHub.removeStringListener(listener);
            ActivityRecognitionManager.disconnect();
        }
    }
}
