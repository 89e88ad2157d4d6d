/*
 * Robolectric tests of background collection. A boot broadcast starts ScanDataBG, which schedules
 * a repeating alarm aimed at ScanDataBGReceiver and registers screen receivers. Firing that alarm
 * and feeding a sensor event yields a background metrics row, and screen broadcasts add screen
 * rows. The tests share the "default" SharedPreferences, the static AppConfig and
 * MainDash.lastLocation, so preferences are written first, AppConfig.loadConfig is called where
 * they must take effect, and restoreDefaults resets all three after each test.
 */
package com.raltatia.weathersignal.datacollection;

import static com.raltatia.weathersignal.datacollection.CollectionFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;

import com.raltatia.weathersignal.MainDash;
import com.raltatia.weathersignal.server.WeatherServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager keeps every scheduled alarm, which scanAlarm and the first test
     * read back.
     */
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * AppConfig and MainDash.lastLocation are static and outlive a single test, so both are reset
     * here and AppConfig is reloaded from the rewritten preferences; send_data_min_period becomes
     * 5 * 60 * 1000 = 300000 ms.
     */
    @After
    public void restoreDefaults() {
        // the defaults, for the tests that follow
        app.getSharedPreferences("default", 0).edit().putInt("data_collection", 2).putInt("send_data_every_nth_bg_scan", 0)
                .putInt("send_data_min_period", 5 * 60 * 1000).commit();
        AppConfig.loadConfig(app);
        // A fix left here would leak into the location columns written by the next test.
        MainDash.lastLocation = null;
    }

    /** Boot broadcast to the manifest's OnBoot, then the service it asked for, as Android starts it. */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued on the main looper, so it must be idled before the receiver's
        // startService call can be seen.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScanDataBG.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so this drives onCreate and then
        // onStartCommand with flags 0 and startId 1, as the system would.
        Robolectric.buildService(ScanDataBG.class, started).create().startCommand(0, 1);
    }

    /**
     * Matches the alarm by the receiver class of its PendingIntent's component and returns null
     * when none targets ScanDataBGReceiver, which the collection-off test relies on.
     */
    private ScheduledAlarm scanAlarm() {
        for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Alarms whose intent has only an action have no component, so the null check skips
            // them.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ScanDataBGReceiver.class.getName())) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void bootStartsServiceWhoseScanWritesBackgroundRowAndScreenEventsWriteScreenRows() throws Exception {
        app.getSharedPreferences("default", 0).edit().putInt("data_collection", 2).commit();
        // 80 % charge at 250 tenths, i.e. 25.0 °C.
        battery(app, 80, 250);
        Sensor pressure = addSensors(app).get(Sensor.TYPE_PRESSURE);
        // The fix carries an altitude, so the 170 asserted later as loc_alt comes straight from
        // it.
        lastKnownFix(app, 48.2, 16.4, 170);
        // Only rows with row_tim at or after this instant are read back, which hides rows left by
        // earlier tests.
        long start = System.currentTimeMillis();

        boot();
        ScheduledAlarm alarm = scanAlarm();
        assertEquals(AppConfig.getScanDataBgPeriod(), alarm.interval);
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        // Starting the service already writes one screen row, which is why three are counted
        // later.
        assertEquals("boot row", 1, screenRows(app, start).size());

        // fireAlarm only sends the PendingIntent; the idle lets ScanDataBGReceiver run.
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        send(app, pressure, 3, 990.25f);
        Thread.sleep(AppConfig.getMinPeriod() + 1600); // BackgroundSendTask runs on a java.util.Timer
        List<ContentValues> rows = metricsRows(app, start);
        assertEquals(1, rows.size());
        // fg_bg 1 marks a background row; the pressure and accuracy come from the event above, the
        // location from the last known fix.
        assertColumns(rows.get(0), "fg_bg", 1, "pre", 990.25, "pre_acc", 3, "lat", 48.2, "lng", 16.4, "loc_alt", 170, "bat_lvl", 80);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        List<ContentValues> screen = screenRows(app, start);
        // screenRows is ordered oldest first, so index 1 is SCREEN_ON (screen_state 1) and index 2
        // is SCREEN_OFF (screen_state 2).
        assertEquals(3, screen.size());
        assertColumns(screen.get(1), "screen_state", 1, "lat", 48.2);
        assertColumns(screen.get(2), "screen_state", 2);
        assertAged(screen.get(1), "time_at");
    }

    @Test
    public void withCollectionOffTheBootedServiceSchedulesAndRegistersNothing() {
        // With data_collection 1 the boot still starts the service, since boot() asserts that, yet
        // nothing may be scheduled or registered.
        app.getSharedPreferences("default", 0).edit().putInt("data_collection", 1).commit();
        boot();
        assertNull(scanAlarm());
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SHUTDOWN)));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
    }

    @Test
    public void inEveryNthModeOnlyEveryThirdBackgroundScanUploads() throws Exception {
        WeatherServer server = WeatherServer.start();
        try {
            // A minimum period of 0 leaves the every-third-scan rule as the only thing holding
            // uploads back.
            app.getSharedPreferences("default", 0).edit().putInt("send_data_every_nth_bg_scan", 3).putInt("send_data_min_period", 0)
                    .putString("upload_url", server.getUploadUrl()).putString("screen_upload_url", server.getScreenUploadUrl()).commit();
            AppConfig.loadConfig(app);
            // Clearing first means the count uploaded after scan 3 covers only rows written in
            // this loop.
            clearMetrics(app);
            // AsyncTasks then run on the calling thread, so each upload has finished before the
            // assertion.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            for (int scan = 1; scan <= 3; scan++) {
                new BackgroundSendTask(app).run();
                ShadowLooper.idleMainLooper();
                // Expected 0 after scans 1 and 2 and 3 after scan 3: the rows of all three scans
                // go up together.
                assertEquals("rows uploaded after scan " + scan, scan < 3 ? 0 : 3, server.getSensorRows().size());
            }
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }

    /** A report saved on the Report tab, as SaveObservationClickListener stores it, then the screen goes off. */
    @Test
    public void aReportOutlivesScreenEventsUntilTheNextMetricsRow() {
        app.getSharedPreferences("default", 0).edit().putInt("data_collection", 2).commit();
        AppConfig.loadConfig(app);
        // Registered directly, without a boot, so only the screen receivers are active.
        ScanDataBG.registerScreenReceivers(app);
        SensorStateCache.setNote("drizzle at the bus stop");
        SensorStateCache.setReportTime(System.currentTimeMillis());
        SensorStateCache.setDoors("outdoors");
        SensorStateCache.setPrecipitation("Rain");
        long start = System.currentTimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // The screen-off event writes its own screen row but leaves the cached report fields in
        // place.
        assertEquals(1, screenRows(app, start).size());

        // Run directly, outside any timer, so exactly one metrics row is written and it must still
        // carry the report.
        new PeriodicScanTask(app).run();
        ContentValues row = metricsRows(app, start).get(0);
        assertEquals("drizzle at the bus stop", row.getAsString("note"));
        assertEquals("Rain", row.getAsString("prec"));
        assertEquals("outdoors", row.getAsString("doo"));
        // The note, precipitation and doors ages must hold real values rather than the
        // never-sensed marker.
        assertAged(row, "not_age", "prec_age", "doo_age");
    }
}
