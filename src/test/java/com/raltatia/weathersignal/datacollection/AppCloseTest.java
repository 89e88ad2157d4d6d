/*
 * Tests what closing MainDash does to stored metrics rows. Each test starts from five rows under a
 * limit of three, with every server address pointed at a local WeatherServer. Depending on the
 * preferences, closing may trim the table to the limit, upload what remains, export every row to
 * CSV first, or empty the table when the limit is 0. It also checks that the background collection
 * service is started again.
 */
package com.raltatia.weathersignal.datacollection;

import static com.raltatia.weathersignal.datacollection.CollectionFixture.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.raltatia.weathersignal.MainDash;
import com.raltatia.weathersignal.server.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppCloseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WeatherServer server;
    private final List<Long> ids = new ArrayList<>();

    @Before
    public void fiveRowsOverALimitOfThree() throws Exception {
        server = WeatherServer.start();
        app.getSharedPreferences("default", 0).edit().putInt("max_rows_to_store", 3).putBoolean("first_use", false)
                .putInt("collection_period_fg", 600000).putString("upload_url", server.getUploadUrl())
                .putString("screen_upload_url", server.getScreenUploadUrl()).putString("metrics_feed_url", server.getFeedUrl())
                .putString("elevation_url", server.getElevationUrl()).commit();
        // AsyncTasks then run on the calling thread at once, so uploads and exports have finished
        // before the assertions read the table or the server.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        battery(app, 50, 250);
        clearMetrics(app);
        // Five scans give five rows, two more than the limit of three.
        for (int i = 0; i < 5; i++) {
            new PeriodicScanTask(app).run();
        }
        for (ContentValues row : metricsRows(app, 0)) {
            // Each id is inserted at the front, which reverses the order metricsRows returns;
            // positions 0 and 1 then hold the two rows the close is expected to drop.
            ids.add(0, row.getAsLong("_id"));
        }
    }

    @After
    public void stopServer() {
        server.stop();
        // The preference set a ten-minute period, and AppConfig keeps that value statically.
        AppConfig.setCollectionPeriodFg(5 * 1000); // the default, for the tests that follow
    }

    private List<ContentValues> closeApp() {
        Robolectric.buildActivity(MainDash.class).setup().pause().stop().destroy();
        // Runs the work the close posted to the main looper before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return metricsRows(app, 0);
    }

    @Test
    public void closeTrimsOldestRowsUploadsTheRestAndRestartsBackgroundService() {
        app.getSharedPreferences("default", 0).edit().putBoolean("auto_save_csv", false)
                .putBoolean("send_data_on_close", true).commit();
        List<ContentValues> left = closeApp();
        assertEquals(3, left.size());
        for (ContentValues row : left) {
            // Every row left must be one at position 2, 3 or 4, and each must be marked as
            // uploaded.
            assertTrue(ids.indexOf(row.getAsLong("_id")) >= 2);
            assertEquals("1", row.getAsString("sent"));
        }
        assertEquals(3, server.getSensorRows().size());
        List<Intent> started = shadowOf(app).getAllStartedServices();
        assertEquals("com.raltatia.weathersignal.datacollection.ScanDataBG", started.get(started.size() - 1).getAction());
    }

    @Test
    public void aLimitOfNoRowsEmptiesTheTableOnClose() {
        app.getSharedPreferences("default", 0).edit().putInt("max_rows_to_store", 0).putBoolean("auto_save_csv", false).commit();
        assertEquals(0, closeApp().size());
    }

    @Test
    public void withAutoSaveCsvCloseExportsEveryRowThenTrims() throws Exception {
        app.getSharedPreferences("default", 0).edit().putBoolean("auto_save_csv", true).commit();
        List<ContentValues> left = closeApp();
        assertEquals(3, left.size());
        File[] csv = new File(Environment.getExternalStorageDirectory(), "WeatherSignal").listFiles((d, n) -> n.startsWith("WeatherLog_Sensors"));
        assertEquals(1, csv.length);
        // Six lines, a header and five rows, show that all five rows were exported before the trim
        // left three.
        assertEquals("header and five rows", 6, Files.readAllLines(csv[0].toPath()).size());
    }
}
