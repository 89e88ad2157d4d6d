/*
 * Robolectric tests that launch MainDash at a chosen place, open its Map tab and check the
 * markers, header text, readings panel, filter pickers and the stored moderator temperature
 * against readings the test stores itself. Setup points every server URL at a local WeatherServer,
 * adds shadow sensors and clears the statics a new process would not have. Each UI test calls
 * start first, which fixes the place that fix and markersAt measure from, then stores readings
 * with collect and sometimes uploads them with SensorDataUploader. The main looper is paused, so
 * idle and wait must run before posted work shows. The last test posts rows to the server directly
 * and checks how many rows the fetched feed store keeps.
 */
package com.raltatia.weathersignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.SensorDataUploader;
import com.raltatia.weathersignal.metrics.FetchScheduler;
import com.raltatia.weathersignal.metrics.MetricsDatabase;
import com.raltatia.weathersignal.metrics.WeatherFetchTask;
import com.raltatia.weathersignal.server.WeatherServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/**
 * The Map tab of MainDash's phone layout on the Maps stand-in, and the metrics feed, served by the
 * local server from the readings uploaded to it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTabTest {

    /**
     * Built in start; close tears it down only if a test got that far.
     */
    private ActivityController<MainDash> controller;
    private MainDash dash;
    private GoogleMap map;
    private WeatherServer server;
    private SharedPreferences prefs;
    /**
     * Shadow sensors are added to the SensorManager in setup, and sense feeds events to the app's
     * listeners through them.
     */
    private final Sensor thermometer = ShadowSensor.newInstance(Sensor.TYPE_AMBIENT_TEMPERATURE);
    private final Sensor hygrometer = ShadowSensor.newInstance(Sensor.TYPE_RELATIVE_HUMIDITY);
    private final Sensor lightMeter = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
    /**
     * Static, so it keeps counting across every test in this JVM and fix times only ever grow.
     */
    private static long fixes;
    /**
     * The test's place, set by start; fix and markersAt take offsets in degrees from it.
     */
    private double lat0;
    private double lng0;

    @Before
    public void phone() throws Exception {
        // Background parts of AsyncTasks run inline on the calling thread; what they post back
        // still waits on the paused main looper, hence the idle after each execute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = WeatherServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // The servers are this machine's; the collection timer waits an hour, so only the readings
        // given here are stored; the widget offer on Back was made before.
        prefs = app.getSharedPreferences("default", 0);
        // commit writes synchronously, so the URLs and periods are stored before the activity
        // reads them in start.
        prefs.edit().putString("upload_url", server.getUploadUrl())
                .putString("screen_upload_url", server.getScreenUploadUrl())
                .putString("metrics_feed_url", server.getFeedUrl())
                .putString("elevation_url", server.getElevationUrl())
                .putInt("collection_period_fg", 3600000)
                .putBoolean("shown_widget_dialogue", true).commit();
        for (Sensor s : new Sensor[] {thermometer, hygrometer, lightMeter}) {
            // Without these the app would find no temperature, humidity or light sensor to listen
            // to.
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
        }
        // a new process: no fix, no fetch and no map tab view yet
        MainDash.lastLocation = null;
        // Forces MapFragment to build its view again rather than reuse one from an earlier test.
        ReflectionHelpers.setStaticField(MapFragment.class, "rootView", null);
        // Zero makes the next fetch look like the process's first one.
        ReflectionHelpers.setStaticField(FetchScheduler.class, "lastFetchTime", 0L);
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the rest of the lifecycle so the activity releases what it holds before the
            // server goes away.
            controller.pause().stop().destroy();
        }
        // Drains work posted during teardown while the server is still up to answer it.
        idle();
        server.stop();
    }

    /**
     * Starts the app from the launcher, the phone at the given place (its last known fix, or none),
     * and opens the Map tab; the map's forced refresh runs. Each test has a place of its own, since
     * the app's databases outlive a test in this process.
     */
    private void start(double lat, double lng, boolean fixKnown) {
        // Must be set before fix is called below, since fix offsets from these.
        lat0 = lat;
        lng0 = lng;
        controller = Robolectric.buildActivity(MainDash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        if (fixKnown) {
            LocationManager lm = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
            // Set before setup so the activity finds the fix when it is created; without it the
            // app starts with no location.
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(0, 0));
        }
        // setup drives the activity through create, start and resume to a visible state.
        controller.setup();
        dash = controller.get();
        map = MainDash.mapView.getMap();
        // Tab index 1 is the Map tab.
        MainDash.tabHost.setCurrentTab(1);
        // Five seconds of looper time let the map's forced refresh finish.
        wait(5);
    }

    /** A fix the given degrees away from the test's place. */
    private Location fix(double dLat, double dLng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        fixes++; // each fix an hour after the last, so the location manager hands every one on
        // Example: the third fix overall gets 3 hours in both elapsed nanoseconds and wall time,
        // so each fix is newer than every one before it.
        l.setElapsedRealtimeNanos(fixes * 3600_000_000_000L);
        l.setTime(fixes * 3600_000L);
        l.setLatitude(lat0 + dLat);
        l.setLongitude(lng0 + dLng);
        // Altitude is fixed at 20 for every fix.
        l.setAltitude(20);
        return l;
    }

    private void sense(Sensor sensor, float value) {
        SensorManager sm = (SensorManager) dash.getSystemService(Context.SENSOR_SERVICE);
        // One value per event, the sensor's primary reading.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {value}).build(), sensor);
    }

    /** A reading taken where the phone is, stored the way the collection timer stores it. */
    private void collect(double dLat, double dLng, float celsius) {
        LocationManager lm = (LocationManager) dash.getSystemService(Context.LOCATION_SERVICE);
        // The fix is delivered and idled first, so the reading is stored at that place.
        shadowOf(lm).simulateLocation(fix(dLat, dLng));
        idle();
        sense(thermometer, celsius);
        // Holds the shared adapter while opening, inserting and releasing, in that order, so no
        // other user of it interleaves.
        synchronized (MetricsDbAdapter.getInstance(dash)) {
            MetricsDbAdapter.getInstance(dash).openDatabase();
            MetricsDbAdapter.insertMetrics(dash);
            MetricsDbAdapter.getInstance(dash).releaseDatabase();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A view of the Map tab (the Dash tab's readings panel has the same ids). */
    private View view(int id) {
        // Page fragments of a FragmentPagerAdapter carry the tag android:switcher:<pager
        // id>:<position>; position 1 is the Map page.
        return dash.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1")
                .getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // One second lets the click's posted UI work run.
        wait(1);
    }

    /** Taps the cell showing the given label in a picker of the filter panel. */
    private void pick(int pickerId, int label) {
        // If no cell shows the label, find returns null and this throws.
        find(view(pickerId), dash.getString(label)).performClick();
        wait(1);
    }

    private static View find(View v, String text) {
        // Depth-first: a matching TextView is returned before its children are looked at, and the
        // first match in child order wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** How many markers lie within tolerance degrees of the place. */
    private int markersAt(double dLat, double dLng, double tolerance) {
        int n = 0;
        for (Marker m : map.getMarkers()) {
            // Strict comparison on both axes; a marker exactly tolerance away is not counted.
            if (Math.abs(m.getPosition().latitude - lat0 - dLat) < tolerance
                    && Math.abs(m.getPosition().longitude - lng0 - dLng) < tolerance) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void ownReadingsShowAsAggregatedMarkersWithTheAverageInTheHeader() {
        start(-33.9, 18.4, true);
        collect(0, 0, 10f);
        collect(0, 0, 20f);
        collect(0.1, -0.2, -4f);
        collect(-3, 2, 30f); // far outside the visible area
        // At zoom 9 around the place, the readings at offsets 0,0 and 0.1,-0.2 are visible and the
        // one 3 degrees south and 2 east is not.
        map.performCameraGesture(CameraUpdateFactory.newLatLngZoom(new LatLng(lat0, lng0), 9f));
        idle();
        // 10 and 20 at the same place share one marker, -4 has its own, the far reading none.
        assertEquals(2, map.getMarkers().size());
        // (15 + -4) / 2 = 5.5.
        assertEquals("5.5 °C", text(R.id.metric_value)); // cells of 15 and -4
    }

    @Test
    public void feedReadingsShowAsMarkersAndSetTheModeratorTemperature() {
        start(64.1, -21.9, false); // no fix yet
        collect(0, 0, 10f);
        collect(0, 0, 20f);
        collect(0.1, -0.2, -4f);
        new SensorDataUploader(dash).execute();
        idle();
        // back in the app, now with a fix: the area's feed sets the moderator, 15 °C twice, -4 °C once
        controller.pause().resume();
        idle();
        // (15 + 15 - 4) / 3 ≈ 8.67, checked to within 0.01; NaN as default fails if the key was
        // never written.
        assertEquals(26f / 3, prefs.getFloat("moderator_temperature", Float.NaN), 0.01);

        map.performCameraGesture(CameraUpdateFactory.newLatLngZoom(new LatLng(lat0, lng0), 10f));
        click(R.id.refresh);
        // the feed's cells of the uploaded readings show at their mean places
        assertTrue(markersAt(0.1, -0.2, 1e-4) > 0);
        assertTrue(markersAt(0, 0, 1e-4) > 0);
    }

    @Test
    public void moderatorStaysUnsetWithoutReadingsNearby() {
        start(-41.3, 174.8, true);
        // With nothing nearby the stored value is -998, not a missing key.
        assertEquals(-998f, prefs.getFloat("moderator_temperature", Float.NaN), 0);
    }

    @Test
    public void markerTapShowsItsReadingsUntilCloseGestureOrBack() {
        start(35.7, 139.7, true);
        sense(hygrometer, 64f);
        collect(0, 0, 12f);
        // Captured just after the 12° reading so the panel's time can be matched to the minute.
        String taken = new SimpleDateFormat("HH:mm").format(new Date());
        sense(hygrometer, 30f);
        // Ten degrees of latitude (0.1) apart, so the 0.05 test below picks out only the 12°
        // marker.
        collect(0.1, -0.2, 25f);
        click(R.id.refresh);
        View close = view(R.id.close_readings);

        // Three runs, each closing the readings a different way: close button, camera move, Back
        // key.
        for (int way = 0; way < 3; way++) {
            assertEquals(2, map.getMarkers().size());
            for (Marker m : map.getMarkers()) {
                if (Math.abs(m.getPosition().latitude - lat0) < 0.05) {
                    map.performMarkerClick(m);
                }
            }
            wait(1);
            assertEquals("Readings taken at:", text(R.id.metric_name));
            assertTrue(text(R.id.metric_stats), text(R.id.metric_stats).startsWith(taken + " "));
            assertEquals("12", text(R.id.row1LeftValue));
            assertEquals("64", text(R.id.row2LeftValue));
            // The close control is shown by full opacity and hidden by zero.
            assertEquals(1f, close.getAlpha(), 0);
            if (way == 0) {
                click(R.id.close_readings);
            } else if (way == 1) {
                // Moving the camera 0.02 degrees north closes the readings panel.
                map.performCameraGesture(CameraUpdateFactory.newLatLngZoom(new LatLng(lat0 + 0.02, lng0), 10f));
                wait(1);
            } else {
                // Back is consumed by the open panel, so the activity keeps running.
                assertTrue(dash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
                wait(1);
                assertFalse(dash.isFinishing());
            }
            assertEquals("way " + way, "Temperature", text(R.id.metric_name));
            assertEquals(0f, close.getAlpha(), 0);
            // The header returns to the average of 12 and 25.
            assertEquals("18.5 °C", text(R.id.metric_value));
        }
    }

    @Test
    public void filterPanelChangesWhatTheMapShowsWhenItCloses() {
        start(-22.9, -43.2, true);
        sense(lightMeter, 5000f);
        sense(hygrometer, 40f);
        collect(0, 0, 10f); // outdoors
        sense(lightMeter, 100f);
        sense(hygrometer, 60f);
        collect(0.1, -0.2, 20f); // indoors
        sense(lightMeter, 5000f);
        sense(hygrometer, 80f);
        collect(-0.1, 0.2, 30f); // outdoors
        new SensorDataUploader(dash).execute();
        click(R.id.refresh);
        // Each of the three readings shows once as the app's own and once as a feed cell.
        assertEquals(6, map.getMarkers().size()); // three own and three from the feed

        click(R.id.filter);
        assertEquals("Save", text(R.id.filter));
        // Performed on the switch directly rather than found by label.
        view(R.id.who_switch).performClick(); // own data only
        pick(R.id.where_picker, R.string.outdoors);
        pick(R.id.metric_picker, R.string.humidity_short);
        // Choices in the panel change nothing on the map until Save is tapped.
        assertEquals(6, map.getMarkers().size());
        click(R.id.filter);
        assertEquals("Filter", text(R.id.filter));
        // Own outdoor readings only: those at 0,0 and -0.1,0.2; the indoor one at 0.1,-0.2 is
        // gone.
        assertEquals(2, map.getMarkers().size());
        assertEquals(0, markersAt(0.1, -0.2, 0.05));
        // Humidity of the two kept readings: (40 + 80) / 2 = 60.
        assertEquals("60 %", text(R.id.metric_value));

        click(R.id.filter);
        pick(R.id.time_picker, R.string.now); // no reading is newer than now
        click(R.id.filter);
        assertEquals(0, map.getMarkers().size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void filterPickersShowTheirCellsWithTheSelectedOneInView() {
        start(60.2, 24.9, false);
        click(R.id.filter);
        DoorsPickerLayout where = (DoorsPickerLayout) view(R.id.where_picker);
        TimePickerLayout time = (TimePickerLayout) view(R.id.time_picker);
        MetricPickerLayout metric = (MetricPickerLayout) view(R.id.metric_picker);
        // Each picker's selected cell must lie within its visible bounds.
        StartApp.assertInView(where, where.items[where.selectedIndex]);
        StartApp.assertInView(time, time.segmentViews[time.selectedIndex]);
        StartApp.assertInView(metric, metric.metricViews[metric.selectedIndex]);
    }

    /** A fast swipe to the left, as a picker's gesture detector gets it from a finger. */
    static void flingLeft(GestureDetector picker) {
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Four events 10 ms apart, x falling 600, 500, 400, 300 at y 20: 300 px in 30 ms, a
            // fling well over the detector's threshold.
            picker.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 600 - 100 * i, 20, 0));
        }
    }

    @Test
    public void headerShowsNoAverageWhereThereAreNoReadings() {
        start(-54.8, -68.3, true);
        assertEquals("", text(R.id.metric_value));
    }

    @Test
    public void fastFlingsStopTheFilterPickersAtTheirLastCellsAndApply() {
        start(-1.3, 36.8, false);
        click(R.id.filter);
        MetricPickerLayout metric = (MetricPickerLayout) view(R.id.metric_picker);
        TimePickerLayout time = (TimePickerLayout) view(R.id.time_picker);
        flingLeft(metric.gestureDetector);
        // However fast the fling, the metric picker stops at its last cell rather than past it.
        assertEquals(metric.metricIds.length - 1, metric.selectedIndex);
        flingLeft(time.gestureDetector); // one interval a fling: 12 hours to one hour
        assertEquals(4, time.selectedIndex);
        click(R.id.filter);
        // Saving applies the one-hour interval as 3,600,000 ms.
        assertEquals(3600000L, MapFragment.timeRange);

        MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 20, 0);
        MotionEvent to = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300, 20, 0);
        // A direct leftward fling at -1500 px/s is consumed and carries the time picker from index
        // 4 to its last cell.
        assertTrue(new IntervalGestureListener(time).onFling(from, to, -1500f, 0f));
        assertEquals(time.segmentIds.length - 1, time.selectedIndex);
    }

    @Test
    public void feedStoreKeepsTheNewest400Rows() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppConfig.loadConfig(app);
        // 420 readings of other phones, a feed cell each, posted in the app's upload format
        JSONArray rows = new JSONArray();
        for (int i = 0; i < 420; i++) {
            // lat = 10 + (i / 20) × 0.05 with integer division and lng = -30 + (i % 20) × 0.05, so
            // i = 419 lands at 11.0, -29.05; every row is stamped now and falls in the last hour.
            rows.put(new JSONObject().put("row_tim", "" + System.currentTimeMillis()).put("amb_tem", "" + i)
                    .put("lat", 10 + i / 20 * 0.05).put("lng", -30 + i % 20 * 0.05));
        }
        HttpURLConnection post = (HttpURLConnection) new URL(server.getUploadUrl()).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(new JSONObject().put("upload", new JSONObject().put("sensor_data", rows))
                .toString().getBytes("ISO-8859-1"));
        assertEquals(200, post.getResponseCode());

        // The box from 9.9, -30.1 to 11.1, -28.9 encloses all 420 posted points, and the callback
        // does nothing.
        new WeatherFetchTask(app, () -> { }, 9.9f, -30.1f, 11.1f, -28.9f, 10, "day").execute();
        idle();
        synchronized (MetricsDatabase.getInstance(app)) {
            MetricsDatabase.getInstance(app).open();
            // 420 rows were posted and fetched, but only 400 remain.
            assertEquals(400, MetricsDatabase.countRows());
            // Every kept row has a temperature, lies in the box and is within the last hour, so
            // the query returns all 400.
            Cursor kept = MetricsDatabase.queryMetrics("amb_tem", 9.9, -30.1, 11.1, -28.9, 3600000L);
            assertEquals(400, kept.getCount());
            kept.close();
            MetricsDatabase.getInstance(app).releaseDatabase();
        }
    }
}
