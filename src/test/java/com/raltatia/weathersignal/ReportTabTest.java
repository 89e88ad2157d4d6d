/*
 * Robolectric tests that drive MainDash's Report tab. A report is picked, the doors switch is set,
 * a comment is typed and the report is submitted. The test then checks that the saved observation
 * lands in the first metrics row written after the activity stops and ScanDataBG starts, and in no
 * later row. Two more tests check the condition picker's layout and how a fling ends, using
 * helpers from StartApp and MapTabTest. The last test checks that Test_map opens in portrait with
 * a MapView at the top of its content. insertRow writes a row and reads it back while holding the
 * adapter's lock.
 */
package com.raltatia.weathersignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.ScanDataBG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The Report tab of MainDash's phone layout, and the Test_map activity. */
@RunWith(RobolectricTestRunner.class)
public class ReportTabTest {

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly. It
     * returns null if none matches, so a missing label shows up as a NullPointerException at the
     * caller's performClick.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void submittedReportGoesIntoTheNextMetricsRowAndCounts() {
        Context app = RuntimeEnvironment.getApplication();
        // Every network URL points at the loopback address, so nothing outside the machine is
        // contacted. The foreground collection period is set to 3600000 ms, one hour. The rows
        // checked below are the ones insertRow writes explicitly.
        app.getSharedPreferences("default", 0).edit()
                .putString("metrics_feed_url", "http://127.0.0.1:9/feed")
                .putString("upload_url", "http://127.0.0.1:9/upload")
                .putString("screen_upload_url", "http://127.0.0.1:9/screens")
                .putString("elevation_url", "http://127.0.0.1:9/elevation")
                .putInt("collection_period_fg", 3600000).commit();
        ActivityController<MainDash> c = Robolectric.buildActivity(MainDash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        MainDash dash = c.get();
        // Index 2 is the Report tab. Idling the main looper lets the tab switch finish before its
        // views are looked up.
        MainDash.tabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The counter is read before submitting, so the assertion below is relative to whatever
        // earlier tests in the same JVM left behind. It defaults to 0.
        int reports = app.getSharedPreferences("default", 0).getInt("manual_reports_contr", 0);

        View picker = dash.findViewById(R.id.report_picker);
        // The picker cell is found by its displayed, localized text rather than by an id.
        find(picker, dash.getString(R.string.snow)).performClick();
        dash.findViewById(R.id.doors_switch).performClick();
        ((EditText) dash.findViewById(R.id.comment)).setText("drifting");
        dash.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved observation!", ShadowToast.getTextOfLatestToast());
        assertEquals(reports + 1, app.getSharedPreferences("default", 0).getInt("manual_reports_contr", 0));

        // the user leaves the app, whose background service starts, and the screen goes off
        c.pause().stop().destroy();
        // Robolectric only records a started service, so the recorded intent, whose action is the
        // class name, is used to build ScanDataBG and start it by hand (flags 0, startId 1).
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ScanDataBG.class.getName(), service.getAction());
        Robolectric.buildService(ScanDataBG.class, service).create().startCommand(0, 1);
        // The screen-off broadcast is delivered when the main looper idles, after the service has
        // been created.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        // the next metrics row carries the report, and only that row
        ContentValues next = insertRow(app);
        // The pending report is carried by this row. Each of its three age columns must be from 0
        // to under 60000 ms, meaning the report is less than a minute old when the row is written.
        assertEquals("drifting", next.getAsString("note"));
        assertEquals("snow", next.getAsString("prec"));
        assertEquals("indoors", next.getAsString("doo"));
        for (String age : new String[] {"not_age", "prec_age", "doo_age"}) {
            assertTrue(age + "=" + next.getAsLong(age), next.getAsLong(age) >= 0 && next.getAsLong(age) < 60000);
        }
        // The report is used up by one row: the following row has no note, and its prec_age is
        // -998.
        ContentValues after = insertRow(app);
        assertEquals(null, after.getAsString("note"));
        assertEquals(-998L, (long) after.getAsLong("prec_age"));
    }

    /** One row written the way the collection timer writes it, read back. */
    private static ContentValues insertRow(Context ctx) {
        // Locks the adapter singleton so that opening, inserting, querying and releasing cannot
        // interleave with other code that locks the same instance.
        synchronized (MetricsDbAdapter.getInstance(ctx)) {
            MetricsDbAdapter.getInstance(ctx).openDatabase();
            // insertMetrics returns the new row's id, which is turned into the string argument of
            // the query.
            long id = MetricsDbAdapter.insertMetrics(ctx);
            Cursor cur = MetricsDbAdapter.getSqliteDatabase().rawQuery("select * from metrics_table where _id=?",
                    new String[] {"" + id});
            ContentValues row = new ContentValues();
            cur.moveToFirst();
            // Copies every column of the current row into the map, keyed by column name. The
            // cursor is closed before the database is released.
            DatabaseUtils.cursorRowToContentValues(cur, row);
            cur.close();
            MetricsDbAdapter.getInstance(ctx).releaseDatabase();
            return row;
        }
    }

    /**
     * The qualifiers give a 360×640 dp xhdpi phone screen. Idling for five seconds of looper time
     * lets the picker's delayed layout and scrolling run before assertInView checks that the
     * selected cell lies inside the picker's visible area.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void conditionPickerShowsItsCellsWithTheSelectedOneInView() throws Exception {
        StartApp.host();
        ActivityController<MainDash> c = StartApp.launch();
        MainDash.tabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ReportPickerLayout picker = (ReportPickerLayout) c.get().findViewById(R.id.report_picker);
        StartApp.assertInView(picker, picker.reportViews[picker.selectedIndex]);
        c.pause();
    }

    @Test
    public void fastFlingStopsTheConditionPickerAtItsLastCell() throws Exception {
        StartApp.host();
        ActivityController<MainDash> c = StartApp.launch();
        MainDash.tabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ReportPickerLayout picker = (ReportPickerLayout) c.get().findViewById(R.id.report_picker);
        // A fast leftward fling past the end must clamp the selection to index 3, the picker's
        // last cell, rather than overshoot.
        MapTabTest.flingLeft(picker.gestureDetector);
        assertEquals(3, picker.getSelectedIndex()); // hail
        c.pause();
    }

    @Test
    public void testMapOpensWithItsMap() {
        // Built from an explicit intent. Its first content child must itself hold a MapView as its
        // first child, and portrait orientation must be requested.
        ActivityController<Test_map> c = Robolectric.buildActivity(Test_map.class,
                new Intent(RuntimeEnvironment.getApplication(), Test_map.class)).setup();
        Test_map activity = c.get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof MapView);
        c.pause().stop().destroy();
    }
}
