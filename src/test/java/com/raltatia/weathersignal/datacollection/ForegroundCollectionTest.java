/*
 * Foreground collection tests with MainDash. Resuming the activity starts a real-time periodic
 * scan, here at 300 ms, that writes metrics rows from the latest sensor events, location and
 * battery; pausing must stop it. The setup points the feed and elevation calls at a local
 * WeatherServer and sets a sticky battery intent. Because the scan runs on a java.util.Timer, the
 * tests wait with Thread.sleep and then count rows written after a chosen instant.
 */
package com.raltatia.weathersignal.datacollection;

import static com.raltatia.weathersignal.datacollection.CollectionFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.SparseArray;

import org.robolectric.RuntimeEnvironment;

import com.raltatia.weathersignal.MainDash;
import com.raltatia.weathersignal.server.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForegroundCollectionTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private WeatherServer server;

    @Before
    public void shortScanPeriodAndLocalServers() throws Exception {
        server = WeatherServer.start(); // the feed and elevation calls a resume may make stay on this machine
        // collection_period_fg of 300 ms gives about three scans in the one-second wait; first_use
        // is set false before the activity starts.
        ctx.getSharedPreferences("default", 0).edit().putInt("collection_period_fg", 300).putBoolean("first_use", false)
                .putString("metrics_feed_url", server.getFeedUrl()).putString("elevation_url", server.getElevationUrl()).commit();
        // 57 % charge at 31.2 °C, the bat_lvl and bat_tem values asserted below.
        battery(ctx, 57, 312);
    }

    @After
    public void restore() {
        server.stop();
        // AppConfig is static, so the 5000 ms period is put back directly rather than through
        // preferences.
        AppConfig.setCollectionPeriodFg(5 * 1000); // the defaults, for the tests that follow
        MainDash.lastLocation = null;
    }

    @Test
    public void resumeWritesEachReadingIntoItsOwnColumnAndPauseStops() throws Exception {
        SparseArray<Sensor> s = addSensors(ctx);
        long start = System.currentTimeMillis();
        // setup() takes the activity through create, start and resume, which begins collection.
        ActivityController<MainDash> dash = Robolectric.buildActivity(MainDash.class).setup();

        send(ctx, s.get(Sensor.TYPE_PRESSURE), 3, 1001.5f);
        send(ctx, s.get(Sensor.TYPE_AMBIENT_TEMPERATURE), 2, 21.5f);
        send(ctx, s.get(Sensor.TYPE_RELATIVE_HUMIDITY), 1, 55f);
        send(ctx, s.get(Sensor.TYPE_PROXIMITY), 0, 3f);
        send(ctx, s.get(Sensor.TYPE_LIGHT), 3, 420f);
        // The magnitude columns are derived from the axes: sqrt(30² + 40² + 0²) = 50 for mag_mag,
        // sqrt(6² + 8²) = 10 for mag_uncal_mag, and sqrt(0² + 3² + 4²) = 5 for acc_mag.
        send(ctx, s.get(Sensor.TYPE_MAGNETIC_FIELD), 2, 30f, 40f, 0f);
        send(ctx, s.get(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED), 1, 6f, 8f, 0f, 0f, 0f, 0f);
        send(ctx, s.get(Sensor.TYPE_ACCELEROMETER), 3, 0f, 3f, 4f);
        send(ctx, s.get(Sensor.TYPE_GYROSCOPE), 0, 0.1f, 0.2f, 0.3f);
        send(ctx, s.get(Sensor.TYPE_STEP_COUNTER), 2, 1234f);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(51.5); fix.setLongitude(-0.12); fix.setAccuracy(25f); fix.setSpeed(1.5f);
        fix.setBearing(90f); fix.setAltitude(35.0); fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the registered location listeners, which is why the
        // idle follows.
        shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        Thread.sleep(1000); // the scan timer is a java.util.Timer: real time, period 300 ms
        // Pausing before reading means no row can appear during the assertions.
        dash.pause();
        List<ContentValues> rows = metricsRows(ctx, start);
        assertFalse("no periodic row", rows.isEmpty());
        // metricsRows is newest first, so this is the latest periodic row.
        ContentValues row = rows.get(0);
        assertColumns(row, "fg_bg", 0, "pre", 1001.5, "pre_acc", 3, "amb_tem", 21.5, "amb_tem_acc", 2,
                "hum", 55, "hum_acc", 1, "pro", 3, "pro_acc", 0, "lig", 420, "lig_acc", 3,
                "mag_mag", 50, "mag_x", 30, "mag_y", 40, "mag_z", 0, "mag_acc", 2,
                "mag_uncal_mag", 10, "mag_uncal_x", 6, "mag_uncal_y", 8, "mag_uncal_acc", 1,
                "acc_mag", 5, "acc_x", 0, "acc_y", 3, "acc_z", 4, "acc_acc", 3,
                "rtv_x", 0.1, "rtv_y", 0.2, "rtv_z", 0.3, "rtv_acc", 0, "step_tot_boot", 1234,
                "bat_tem", 312, "bat_lvl", 57,
                "lat", 51.5, "lng", -0.12, "loc_acc", 25, "loc_spe", 1.5, "loc_bea", 90, "loc_alt", 35);
        // loc_src holds the provider name of the fix.
        assertEquals("network", row.getAsString("loc_src"));
        assertAged(row, "pre_age", "amb_tem_age", "hum_age", "pro_age", "lig_age", "mag_age", "mag_uncal_age",
                "acc_age", "rtv_age", "rot_time", "step_age", "loc_age");

        Thread.sleep(1000);
        // Another second would give three or so more rows at 300 ms if pausing had not stopped the
        // timer.
        assertEquals("rows after pause", rows.size(), metricsRows(ctx, start).size());
    }

    @Test
    public void aSecondStartOfThePeriodicScanLeavesNoScanRunningAfterStop() throws Exception {
        // Starting twice then stopping once must leave no timer: a first timer kept after the
        // second start would go on writing rows.
        CollectionTimer.startPeriodicScan(ctx, 300);
        CollectionTimer.startPeriodicScan(ctx, 300);
        CollectionTimer.stopTimer();
        long start = System.currentTimeMillis();
        Thread.sleep(1000);
        assertEquals("rows after stop", 0, metricsRows(ctx, start).size());
    }

    /** The hourly background alarm still fires while the UI is up (the service stops, its alarm stays). */
    @Test
    public void backgroundScanWhileUiIsUpLeavesNoCollectionRunningAfterPause() throws Exception {
        ActivityController<MainDash> dash = Robolectric.buildActivity(MainDash.class).setup();
        lastKnownFix(ctx, 51.5, -0.12, 35);
        // An explicit broadcast to the receiver, as the hourly alarm would send, while the
        // activity is still resumed.
        ctx.sendBroadcast(new Intent(ctx, ScanDataBGReceiver.class));
        ShadowLooper.idleMainLooper();
        dash.pause();
        // The wait lets the background row appear first, so the window measured after it holds
        // only rows from collection left running.
        Thread.sleep(AppConfig.getMinPeriod() + 1500); // the background row comes after minPeriod + 1 s
        long start = System.currentTimeMillis();
        Thread.sleep(1000);
        assertEquals("rows after pause", 0, metricsRows(ctx, start).size());
    }
}
