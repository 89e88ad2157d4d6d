/*
 * Robolectric tests of the Settings activity and of About. The first test clicks every control,
 * checks the stored preferences, reloads AppConfig from them, and checks that LevelCalculator's
 * unit conversions follow. Other tests cover altitude entered by hand or taken from a simulated
 * GPS fix, greyed buttons ignoring taps, CSV export of both tables, delete confirmed or cancelled,
 * force upload to a local WeatherServer, and the privacy link in About. Before each test, the
 * database singletons are cleared by reflection and the two collection periods are reset to values
 * the seek bars list. openSettings loads AppConfig from preferences and then builds the activity.
 */
package com.raltatia.weathersignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.ScreenDatabase;
import com.raltatia.weathersignal.server.WeatherServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Rule
    public final KeepAppConfig keepAppConfig = new KeepAppConfig();

    /**
     * This is the same "default" preferences file the app reads, so edits made before openSettings
     * decide what the controls start with.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("default", 0);

    @Before
    public void freshProcess() {
        // The databases' singletons are static: a new process (a new test) starts without them.
        ReflectionHelpers.setStaticField(MetricsDbAdapter.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(ScreenDatabase.class, "instance", null);
        // Tests before this one in the JVM may leave AppConfig with periods that no seek bar position lists.
        prefs.edit().putInt("collection_period_fg", 5000).putInt("scan_data_bg_period", 60 * 60 * 1000).commit();
    }

    private Settings openSettings() {
        AppConfig.loadConfig(ctx); // as MainDash does before its menu opens Settings
        // setup runs the activity through create, start and resume, so the controls are
        // initialised before the test touches them.
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    @Test
    public void eachControlStoresItsSettingAndTheGaugesFollow() {
        // The stored values are seeded opposite to what the clicks below produce, so the final map
        // shows that each control wrote its own key.
        prefs.edit().putFloat("moderator_temperature", -998f).putBoolean("allow_gps", true).putInt("data_collection", 2)
                .putBoolean("rebase_acceln", true).putBoolean("rebase_pressure", false).putBoolean("zero_dp", true)
                .putBoolean("show_acceleration", false).putBoolean("cels_not_fahr", true).putBoolean("use_moderator", true).commit();
        Settings s = openSettings();
        s.fahrenheitRadio.performClick();
        s.hgRadio.performClick();
        s.noSubtractGRadio.performClick();
        s.oneDpRadio.performClick();
        for (View toggle : new View[] { s.collectionToggle, s.sharingToggle, s.autoSaveToggle, s.accelerationToggle,
                s.fuseToggle, s.adjPressureToggle, s.gpsToggle }) {
            toggle.performClick();
        }
        // The expected map below pins how positions map to stored values: max rows 5000 → 5000,
        // graph frequency 0 → 1, background position 6 → 1800000 ms (30 minutes), and foreground
        // position 4 → 500 ms.
        s.maxRowsSeek.setProgress(5000);
        s.graphFrequencySeek.setProgress(0);
        s.collectionFrequencySeek.setProgress(6);
        s.collectionFgFrequencySeek.setProgress(4);

        // storedSettings sorts by key, so this string comparison does not depend on the order of
        // preferences.
        assertEquals("{allow_gps=false, auto_save_csv=true, cels_not_fahr=false, collection_period_fg=500, "
                + "data_collection=0, data_sharing=0, graph_update_frequency=1, max_rows_to_store=5000, "
                + "mb_not_hg=false, rebase_acceln=false, rebase_pressure=true, scan_data_bg_period=1800000, "
                + "show_acceleration=true, use_moderator=false, zero_dp=false}", storedSettings());
        assertEquals("Background collection: every 30 minutes", s.collectionFrequencyText.getText().toString());

        // The next start reads them back, whatever the process held before.
        AppConfig.setAllowGps(true); AppConfig.setAutoSaveCsv(false); AppConfig.setCelsiusNotFahrenheit(true);
        AppConfig.setCollectionPeriodFg(5000); AppConfig.setDataCollection(2); AppConfig.setDataSharing(1);
        AppConfig.graphUpdateFrequency = 25; AppConfig.setMaxRowsToStore(10000); AppConfig.setPressureInMb(true);
        AppConfig.setRebaseAcceleration(true); AppConfig.setRebasePressure(false); AppConfig.setScanDataBgPeriod(1);
        AppConfig.setShowAcceleration(false); AppConfig.setUseModerator(true); AppConfig.setZeroDp(true);
        // Every AppConfig field was just set opposite to what is stored, so each value asserted
        // below must have come back from preferences.
        AppConfig.loadConfig(ctx);
        assertFalse(AppConfig.isAllowGps() || !AppConfig.isAutoSaveCsv() || AppConfig.isCelsiusNotFahrenheit()
                || AppConfig.isPressureInMb() || AppConfig.isRebaseAcceleration() || !AppConfig.isRebasePressure()
                || !AppConfig.isShowAcceleration() || AppConfig.isUseModerator() || AppConfig.isZeroDp());
        // In order: foreground period 500, data collection 0, sharing 0, graph frequency 1, max
        // rows 5000, background period 1800000.
        assertEquals("500 0 0 1 5000 1800000", AppConfig.getCollectionPeriodFg() + " " + AppConfig.getDataCollection()
                + " " + AppConfig.getDataSharing() + " " + AppConfig.graphUpdateFrequency + " "
                + AppConfig.getMaxRowsToStore() + " " + AppConfig.getScanDataBgPeriod());

        // Units follow: 20 °C shows as 68 °F, 1013.25 mb as 29.92 inHg, 9.81 m/s² is no longer rebased to 0.
        assertEquals(68f, LevelCalculator.convertValue("amb_tem", 20f, true), 0.01f);
        assertEquals("°F", ctx.getString(MetricsDbAdapter.getSensorUnit("amb_tem")));
        assertEquals(29.92f, LevelCalculator.convertValue("pre", 1013.25f, true), 0.01f);
        assertEquals("inHg", ctx.getString(MetricsDbAdapter.getSensorUnit("pre")));
        assertEquals(9.81f, LevelCalculator.convertValue("acc_mag", 9.81f, true), 0.001f);
    }

    /**
     * Copies all preferences into a map sorted by key and keeps only the fifteen listed keys. Keys
     * missing from the preferences are simply absent, and toString gives "{key=value, …}".
     */
    private String storedSettings() {
        TreeMap<String, Object> m = new TreeMap<>(prefs.getAll());
        m.keySet().retainAll(Arrays.asList("allow_gps", "auto_save_csv", "cels_not_fahr",
                "collection_period_fg", "data_collection", "data_sharing", "graph_update_frequency",
                "max_rows_to_store", "mb_not_hg", "rebase_acceln", "rebase_pressure", "scan_data_bg_period",
                "show_acceleration", "use_moderator", "zero_dp"));
        return m.toString();
    }

    @Test
    public void altitudeTypedOrFromGpsIsStoredAndRebasesPressure() {
        // Rebasing is on and pressure is in mb, with moderator_temperature set to 10, so
        // convertValue on "pre" reflects the stored altitude.
        prefs.edit().putFloat("moderator_temperature", 10f).putBoolean("rebase_pressure", true)
                .putBoolean("mb_not_hg", true).commit();
        Settings s = openSettings();

        s.altitudeEdit.setText("100");
        s.saveAltitudeButton.performClick();
        assertEquals(100f, prefs.getFloat("altitude", 0f), 0f);
        assertEquals(100f, AppConfig.getAltitude(), 0f);
        // Saving 100 m stores it in both the preferences and AppConfig, and a raw 1000 mb then
        // converts to about 1012.1 (±0.05).
        assertEquals(1012.1f, LevelCalculator.convertValue("pre", 1000f, true), 0.05f);

        s.getGpsButton.performClick();
        LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.1); fix.setLongitude(8.5); fix.setAltitude(250.0); fix.setAccuracy(5f);
        fix.setTime(System.currentTimeMillis()); fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The simulated fix reaches the listener the GPS button registered. Its 250 m altitude is
        // stored, shown as "250.0" and then used: 1000 mb converts to about 1030.5.
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        assertEquals(250f, prefs.getFloat("altitude", 0f), 0f);
        assertEquals("250.0", s.altitudeEdit.getText().toString());
        assertEquals(1030.5f, LevelCalculator.convertValue("pre", 1000f, true), 0.05f);
        // No location listener may stay registered once the fix has arrived.
        assertTrue("GPS left on", shadowOf(lm).getLocationUpdateListeners().isEmpty());
        s.adjPressureToggle.performClick();
        // With rebasing switched off, 1000 mb converts to exactly 1000.
        assertEquals(1000f, LevelCalculator.convertValue("pre", 1000f, true), 0f);
    }

    @Test
    public void greyedAltitudeButtonsIgnoreTaps() {
        // With rebasing off and altitude -998, both buttons are greyed.
        prefs.edit().putBoolean("rebase_pressure", false).putFloat("altitude", -998f).commit();
        Settings s = openSettings();
        s.altitudeEdit.setText("300");
        for (View button : new View[] { s.saveAltitudeButton, s.getGpsButton }) {
            // Raw DOWN and UP events at (1,1) go through the view's enabled check, which
            // performClick would skip.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        ShadowLooper.idleMainLooper();
        // Neither the typed 300 nor a GPS request may get through.
        assertEquals(-998f, prefs.getFloat("altitude", 0f), 0f);
        assertTrue("GPS asked", shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(qualifiers = "ja-rJP") // a locale whose default date format has slashes: 2026/12/17
    public void exportWritesBothTablesAsCsvOneLinePerRow() throws Exception {
        // AsyncTask work runs inline on the calling thread, so the export finishes during the
        // click and the looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Settings s = openSettings();
        MetricsDbAdapter.getInstance(ctx).openDatabase();
        MetricsDbAdapter.insertMetrics(ctx);
        MetricsDbAdapter.insertMetrics(ctx);
        ScreenDatabase.getInstance(ctx).openDatabase();
        // Two metrics rows and three screen rows, so each CSV holds a header line plus one line
        // per row: 3 lines and 4 lines.
        for (int i = 0; i < 3; i++) ScreenDatabase.insertCurrentMetrics();

        s.exportButton.performClick();
        ShadowLooper.idleMainLooper();

        File dir = new File(Environment.getExternalStorageDirectory(), "WeatherSignal");
        assertEquals(3, csvLines(dir, "WeatherLog_Sensors").size());
        List<String> screens = csvLines(dir, "WeatherLog_Screens");
        assertEquals(4, screens.size());
        // The screens header quotes its column names, starting with _id, fg_bg and row_tim.
        assertTrue(screens.get(0), screens.get(0).startsWith("\"_id\",\"fg_bg\",\"row_tim\""));
        assertEquals("Data written to WeatherSignal folder", ShadowToast.getTextOfLatestToast());
    }

    private static List<String> csvLines(File dir, String prefix) throws Exception {
        // Exactly one file with the prefix and a .csv ending must exist. A missing directory
        // counts as zero files, and the prefix is the assertion message.
        File[] files = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".csv"));
        assertEquals(prefix, 1, files == null ? 0 : files.length);
        return Files.readAllLines(files[0].toPath());
    }

    @Test
    public void deleteEmptiesReadingsOnlyOnOk() {
        Settings s = openSettings();
        MetricsDbAdapter.getInstance(ctx).openDatabase();
        MetricsDbAdapter.insertMetrics(ctx);
        MetricsDbAdapter.insertMetrics(ctx);

        s.deleteButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and leave both rows in place. Only OK, further down,
        // empties the table.
        button(dialog.getWindow().getDecorView(), ctx.getString(R.string.cancel)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(2, metricsCount());

        s.deleteButton.performClick();
        dialog = ShadowDialog.getLatestDialog();
        button(dialog.getWindow().getDecorView(), ctx.getString(R.string.ok)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, metricsCount());
    }

    private long metricsCount() {
        MetricsDbAdapter.getInstance(ctx).openDatabase();
        // Counts every row of metrics_table through the adapter's open database.
        return DatabaseUtils.queryNumEntries(MetricsDbAdapter.getSqliteDatabase(), "metrics_table");
    }

    private static Button button(View v, String label) {
        // Same depth-first search as in ReportTabTest, but it matches Buttons only and compares
        // content with contentEquals, so styled label text still matches.
        if (v instanceof Button && label.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void forceUploadSendsTheUnsentRows() throws Exception {
        WeatherServer server = WeatherServer.start();
        try {
            // All four URLs point at the local server, with data_sharing 1.
            prefs.edit().putString("upload_url", server.getUploadUrl())
                    .putString("screen_upload_url", server.getScreenUploadUrl())
                    .putString("metrics_feed_url", server.getFeedUrl())
                    .putString("elevation_url", server.getElevationUrl()).putInt("data_sharing", 1).commit();
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Settings s = openSettings();
            MetricsDbAdapter.getInstance(ctx).openDatabase();
            // The table is cleared so that exactly the two rows inserted next are unsent, and the
            // database is released before the click.
            MetricsDbAdapter.clearMetrics();
            MetricsDbAdapter.insertMetrics(ctx);
            MetricsDbAdapter.insertMetrics(ctx);
            MetricsDbAdapter.getInstance(ctx).releaseDatabase();

            s.findViewById(R.id.force).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(ctx.getString(R.string.uploading), ShadowToast.getTextOfLatestToast());
            // The server must have received both rows, and afterwards queryUnsent, capped at 500,
            // must find none left.
            assertEquals(2, server.getSensorRows().size());
            MetricsDbAdapter.getInstance(ctx).openDatabase();
            Cursor unsent = MetricsDbAdapter.queryUnsent(500);
            assertEquals(0, unsent.getCount());
            unsent.close();
        } finally {
            // Stopping the server in finally releases it even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void aboutShowsPrivacyTextWithWorkingLink() {
        About about = Robolectric.buildActivity(About.class).setup().get();
        TextView privacy = about.findViewById(R.id.privacy);
        assertTrue(privacy.getText().toString().contains("privacy policy"));
        // LinkMovementMethod is what makes the URLSpan respond to taps.
        assertTrue(privacy.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), URLSpan.class);
        assertEquals(1, links.length);
        // Clicking the single span starts an ACTION_VIEW intent, which the shadow application
        // records for the check below.
        links[0].onClick(privacy);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://forecast-app.example/about/tos/", opened.getDataString());
    }
}
