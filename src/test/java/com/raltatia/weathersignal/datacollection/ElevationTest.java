/*
 * Tests the elevation lookup for a fix that has no altitude. LocationScanner.publishLocation hands
 * the fix on, the main looper is idled so posted work finishes, and the lookup goes to a local
 * WeatherServer URL loaded through AppConfig. With the server answering, the altitude is its
 * value; once it is stopped, the altitude becomes -998. The source stays "GOOG" in both cases.
 */
package com.raltatia.weathersignal.datacollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.raltatia.weathersignal.server.WeatherServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ElevationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;

    @After
    public void tearDown() {
        // Called after each test even though the test already stopped the server once.
        server.stop();
    }

    /** A fix without altitude, as a network provider gives it. */
    private void fixWithoutAltitude() {
        // A network-provider fix with no altitude set, so the altitude has to come from the
        // elevation service.
        Location fix = new Location("network");
        fix.setLatitude(46.5);
        fix.setLongitude(7.9);
        LocationScanner.publishLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixWithoutAltitudeGetsElevationFromServiceOrMinus998() throws Exception {
        server = WeatherServer.start();
        server.setElevation(1034.5);
        context.getSharedPreferences("default", 0).edit()
                .putString("elevation_url", server.getElevationUrl()).commit();
        AppConfig.loadConfig(context);
        // AsyncTasks then run on the calling thread, so the lookup is done when fixWithoutAltitude
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        fixWithoutAltitude();
        assertEquals(1034.5f, SensorStateCache.getLocationAltitude(), 0.01f);
        assertEquals("GOOG", SensorStateCache.getAltitudeSource());

        // With the server gone the lookup cannot get an answer, and the cache holds -998 instead.
        server.stop();
        fixWithoutAltitude();
        assertEquals(-998f, SensorStateCache.getLocationAltitude(), 0.01f);
        assertEquals("GOOG", SensorStateCache.getAltitudeSource());
    }
}
