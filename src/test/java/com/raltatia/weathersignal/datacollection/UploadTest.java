/*
 * Upload tests against a local WeatherServer. Rows are written the way collection writes them,
 * then SensorDataUploader, ScreenDataUploader or a heartbeat alarm sends them, and the test checks
 * what the server received and what stays unsent in the local databases. setUp points both upload
 * URLs at the server, empties both tables and makes AsyncTasks run on the calling thread, so each
 * upload is finished once the main looper is idled.
 */
package com.raltatia.weathersignal.datacollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;

import com.raltatia.weathersignal.server.WeatherServer;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = WeatherServer.start();
        context.getSharedPreferences("default", 0).edit()
                .putString("upload_url", server.getUploadUrl())
                .putString("screen_upload_url", server.getScreenUploadUrl()).commit();
        AppConfig.loadConfig(context);
        // Metrics rows from earlier tests are removed so the unsent counts start at zero.
        MetricsDbAdapter.getInstance(context).openDatabase();
        MetricsDbAdapter.clearMetrics();
        MetricsDbAdapter.getInstance(context).releaseDatabase();
        ScreenDatabase.getInstance(context).openDatabase();
        ScreenDatabase.getSqliteDatabase().delete("screen_table", null, null); // process-wide too: other tests' rows may be there
        ScreenDatabase.getInstance(context).releaseDatabase();
        // AsyncTasks run on the calling thread; their onPostExecute waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Two rows as the periodic collection writes them, at a fix with this latitude. */
    private void collectRows(double lat) {
        Location fix = new Location("network");
        fix.setLatitude(lat);
        fix.setLongitude(-0.12);
        fix.setAltitude(35);
        fix.setTime(System.currentTimeMillis());
        LocationScanner.publishLocation(fix);
        new PeriodicScanTask(context).run();
        new PeriodicScanTask(context).run();
    }

    /**
     * Counts the rows queryUnsent returns with a limit of 500, well above the few rows these tests
     * write.
     */
    private int unsentSensorRows() {
        MetricsDbAdapter.getInstance(context).openDatabase();
        Cursor c = MetricsDbAdapter.queryUnsent(500);
        int n = c.getCount();
        c.close();
        MetricsDbAdapter.getInstance(context).releaseDatabase();
        return n;
    }

    @Test
    public void heartbeatUploadsRowsAndMarksThemSent() throws Exception {
        collectRows(51.5);
        // Reading the counter before the upload lets the test check that it grows by exactly the
        // two rows.
        int shared = AppConfig.getAutoReadingsCounter();
        HeartbeatAlarmScheduler.scheduleHeartbeat(context, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Sending the alarm's PendingIntent directly stands in for the alarm going off.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("nothing before the 5 s delay", 0, server.getSensorRows().size());

        // idleFor advances the looper clock by 5 s, which runs the upload posted with that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        List<JSONObject> rows = server.getSensorRows();
        assertEquals(2, rows.size());
        // The row order sent by the uploader puts the first collected row at index 0.
        assertEquals(51.5, rows.get(0).getDouble("lat"), 1e-4);
        assertEquals("3.3", rows.get(0).getString("apv"));
        // Both rows must be marked sent once the server accepts them.
        assertEquals(0, unsentSensorRows());
        assertEquals("readings shared", shared + 2, AppConfig.getAutoReadingsCounter());
    }

    @Test
    public void rowsStayUnsentWhenServerRefusesOrIsGone() throws Exception {
        collectRows(48.1);
        int shared = AppConfig.getAutoReadingsCounter();
        // The server now refuses to store, so no row may be marked sent or counted as shared.
        server.setStorageFailure(true);
        new SensorDataUploader(context).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, unsentSensorRows());

        // With the server stopped the request cannot connect, and the rows must still stay unsent.
        server.stop();
        new SensorDataUploader(context).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, unsentSensorRows());
        assertEquals("readings shared", shared, AppConfig.getAutoReadingsCounter());
    }

    @Test
    public void aNoteInAnyScriptArrivesAsWritten() throws Exception {
        // Cyrillic and CJK text must survive the upload encoding unchanged.
        SensorStateCache.setNote("Ливень, 大雨");
        collectRows(55.7);
        new SensorDataUploader(context).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The note is checked on the second uploaded row.
        assertEquals("Ливень, 大雨", server.getSensorRows().get(1).getString("not"));
    }

    private int unsentScreenRows() {
        ScreenDatabase.getInstance(context).openDatabase();
        Cursor c = ScreenDatabase.queryUnsent(500);
        int n = c.getCount();
        c.close();
        ScreenDatabase.getInstance(context).releaseDatabase();
        return n;
    }

    /** n screen rows as ScanDataBG.updateScreenDb writes them (one open for speed). */
    private void screenEvents(int n) {
        ScreenDatabase.getInstance(context).openDatabase();
        for (int i = 0; i < n; i++)
            ScreenDatabase.insertCurrentMetrics();
        ScreenDatabase.getInstance(context).releaseDatabase();
    }

    private void uploadScreens() {
        new ScreenDataUploader(context).execute();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenRowsGoOnlyFrom200RowsAndOncePerWeek() {
        // 199 rows are one short of the 200-row minimum.
        screenEvents(199);
        uploadScreens();
        assertEquals("199 rows are too few", 0, server.getScreenRows().size());

        screenEvents(1);
        uploadScreens();
        // The 200th row reaches the threshold, and all 200 are sent and marked.
        assertEquals(200, server.getScreenRows().size());
        assertEquals(0, unsentScreenRows());

        screenEvents(200);
        uploadScreens();
        // 200 new rows meet the count, but the last send was just now.
        assertEquals("a week has not passed", 200, server.getScreenRows().size());
        // 7 * 24 * 3600 * 1000 = 604800000 ms, plus 1000 ms more, so a full week has passed.
        long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000 - 1000;
        context.getSharedPreferences("default", 0).edit().putLong("last_send_time", weekAgo).commit();
        uploadScreens();
        // The second batch goes up, making 400 in total.
        assertEquals(400, server.getScreenRows().size());
        assertEquals(0, unsentScreenRows());
    }
}
