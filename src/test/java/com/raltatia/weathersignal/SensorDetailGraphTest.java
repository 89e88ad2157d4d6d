/*
 * Robolectric tests for the sensor detail screen, opened from MainDash's stat buttons on a fake
 * sensor manager that has temperature, light and pressure sensors. They check which pager page
 * opens, the live readings and their min/avg/max texts, stored history shown for a picked
 * interval, the battery fallback when there is no ambient temperature sensor, flings on the period
 * picker, and pinch and band touches on GraphView. openDetail starts the dashboard, takes the
 * intent its click fires and builds SensorDetailViewPager from it. close destroys whatever was
 * opened and restores the temperature unit. send pushes events through the shadow sensor manager,
 * and waitFor polls because the graph updates from its own timer thread.
 */
package com.raltatia.weathersignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;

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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Issue 7: the sensor detail opened from the dashboard, its live and history graphs, pinch zoom. */
@RunWith(RobolectricTestRunner.class)
public class SensorDetailGraphTest {
    /**
     * dash and detail are kept in fields so that close can destroy whatever a test opened. They
     * stay null when a test opens nothing.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Sensor temperature;
    private Sensor light;
    private ActivityController<MainDash> dash;
    private ActivityController<SensorDetailViewPager> detail;

    @Before
    public void phoneWithTemperatureLightAndPressure() {
        // AppConfig keeps the screen size of the first activity in the process; each test's own
        // qualifiers decide it here.
        ReflectionHelpers.setStaticField(AppConfig.class, "largeScreen", null);
        // The sensors are registered before any activity exists, so the dashboard finds all three
        // when it is created. The pressure sensor is not kept, because no test sends it readings.
        temperature = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
        light = addSensor(Sensor.TYPE_LIGHT);
        addSensor(Sensor.TYPE_PRESSURE);
    }

    @After
    public void close() {
        // The detail activity is torn down before the dashboard, the reverse of the order they
        // were built in.
        if (detail != null) {
            detail.pause().stop().destroy();
        }
        if (dash != null) {
            dash.pause().stop().destroy();
        }
        // AppConfig is static, so the Fahrenheit setting from one test would leak into the next.
        // R.bool.us set to true means Fahrenheit, so Celsius is its negation.
        AppConfig.setCelsiusNotFahrenheit(!app.getResources().getBoolean(R.bool.us)); // the app's default
    }

    @Test
    public void gaugeTapOpensTheDetailPagerOnThatSensorsPage() {
        // row2LeftStat is the pressure gauge: the pager holds one page per sensor (three), and the
        // page at index 2 has the key "pre".
        SensorGraph page = openDetail(R.id.row2LeftStat_button);
        ViewPager pager = (ViewPager) detail.get().findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals("pre", page.valueKey);
        assertTrue(page.graph.isShown());
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void onALargeScreenTheDetailOpensInTheDashboardsPane() {
        // On an sw600dp landscape screen the click starts no activity. Instead, a SensorGraph
        // fragment for light ("lig") is placed in detail_container.
        dash = Robolectric.buildActivity(MainDash.class).setup();
        dash.get().findViewById(R.id.row1RightStat_button).performClick();
        ShadowLooper.idleMainLooper();
        SensorGraph pane = (SensorGraph) dash.get().getSupportFragmentManager().findFragmentById(R.id.detail_container);
        assertEquals("lig", pane.valueKey);
        assertTrue(pane.graph.isShown());
    }

    @Test
    public void readingsReachTheLiveGraphAndItsTexts() throws Exception {
        final SensorGraph page = openDetail(R.id.row1RightStat_button);
        // After readings of 100 and then 300, the min and max texts are exact, and the average
        // must lie strictly between them. The overview's first and last values are the two
        // readings in the order they arrived.
        send(light, 100);
        waitFor(textIs(page.reading, "100"));
        send(light, 300);
        waitFor(textIs(page.reading, "300"));
        assertEquals("100", page.minText.getText().toString());
        assertEquals("300", page.maxText.getText().toString());
        float average = Float.parseFloat(page.avgText.getText().toString());
        assertTrue(average > 100 && average < 300);
        assertEquals(100f, page.graph.overview.values[0], 0f);
        assertEquals(300f, page.graph.overview.values[page.graph.overview.values.length - 1], 0f);
    }

    @Test
    public void pickingAnIntervalShowsTheStoredHistoryAndNowReturnsToLive() throws Exception {
        // Fahrenheit is stored before opening, so the history is converted: 20 °C shows as 68 °F,
        // 24 °C as 75.2 °F, and their mean of 22 °C as 71.6 °F. The two rows give an overview of
        // length 2.
        app.getSharedPreferences("default", 0).edit().putBoolean("cels_not_fahr", false).commit();
        final SensorGraph page = openDetail(R.id.row1LeftStat_button);
        // Rows are inserted after the page opens, so the history query run by the interval click
        // sees them.
        insertRows(temperature, 20, 24);
        page.periodPickerLayout.segmentViews[2].performClick(); // day
        ShadowLooper.idleMainLooper();
        assertEquals("68", page.minText.getText().toString());
        assertEquals("71.6", page.avgText.getText().toString());
        assertEquals("75.2", page.maxText.getText().toString());
        assertEquals("-0.6%", page.reading.getText().toString());
        assertEquals(View.VISIBLE, page.comparison.getVisibility());
        assertEquals(app.getString(R.string.temp_eg), page.comparison.getText().toString());
        assertEquals(2, page.graph.overview.values.length);

        // Segment 6, "now", hides the comparison text and returns to live readings: 25 °C shows as
        // 77 °F.
        page.periodPickerLayout.segmentViews[6].performClick(); // now
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, page.comparison.getVisibility());
        send(temperature, 25);
        waitFor(textIs(page.reading, "77"));
    }

    @Test
    public void withoutAnAmbientSensorTheTemperaturePageShowsTheBattery() throws Exception {
        // The temperature sensor is removed before the dashboard is built. The sticky battery
        // broadcast carries 309, Android's tenths of a degree, which is 30.9 °C. The pager still
        // shows three pages, and the temperature page switches to the "bat_tem" key.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).removeSensor(temperature);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 309));
        SensorGraph page = openDetail(R.id.row1LeftStat_button);
        assertEquals(3, ((ViewPager) detail.get().findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("bat_tem", page.valueKey);
        waitFor(textIs(page.reading, "18.6")); // 30.9 degrees in the battery read as the air's 18.6
    }

    @Test
    public void aFlingOnThePickerAlsoPicksTheInterval() {
        SensorGraph page = openDetail(R.id.row1RightStat_button);
        TimePickerLayout picker = page.periodPickerLayout;
        // Step i runs at i×10 ms: DOWN at x=100, MOVEs to 150 through 350, and UP still at 350,
        // since min(i,5) caps at 5. That is 250 px to the right in 60 ms, which moves the
        // selection from index 6 to index 5.
        for (int i = 0; i <= 6; i++) { // rightwards, 50 px every 10 ms, then lifted: from "now" back to "10 min"
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Going through dispatchTouchEvent runs the picker's own touch handling, the same path
            // a finger would take.
            picker.dispatchTouchEvent(touch(i * 10, action, 10, 100 + Math.min(i, 5) * 50));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(5, picker.selectedIndex);
        assertEquals(View.VISIBLE, page.comparison.getVisibility());
        assertEquals(app.getString(R.string.light_eg), page.comparison.getText().toString());
    }

    @Test
    public void pinchZoomsTheGraphWithinItsBounds() {
        GraphView graph = openDetail(R.id.row1RightStat_button).graph;
        // The touches are a third of the way down the graph, unlike the band test below, which
        // uses the bottom pixel row.
        float y = graph.getHeight() / 3f;
        graph.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, y, 60));
        // The second finger goes down with pointer index 1 shifted into the action: fingers at 60
        // and 260 give a span of 200.
        graph.onTouchEvent(touch(0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, 60, 260));
        graph.onTouchEvent(touch(0, MotionEvent.ACTION_MOVE, y, 40, 280)); // the pinch begins at a span of 240
        // The span grows from 240 to 480, twice the span at which the pinch began, so the scale
        // must be 2.
        graph.onTouchEvent(touch(0, MotionEvent.ACTION_MOVE, y, -80, 400));
        assertEquals(2f, graph.scale, 0.01f);
        // A span of 6000 would be 25 times the starting span. The scale must stop at maxScale.
        graph.onTouchEvent(touch(0, MotionEvent.ACTION_MOVE, y, -3000, 3000));
        assertEquals(graph.maxScale, graph.scale, 0f);
        // Lifting the second finger records the clamped scale as scaleAtStart, the base for the
        // next pinch.
        graph.onTouchEvent(touch(0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, -3000, 3000));
        assertEquals(graph.maxScale, graph.scaleAtStart, 0f);
    }

    @Test
    public void aNewTouchInTheBandsMiddleLeavesItWhereItIs() {
        GraphView graph = openDetail(R.id.row1RightStat_button).graph;
        // band is the graph's own array, so later reads see what the touches changed. step is one
        // eighth of the band's width, and the drag moves the band right by that much before the
        // finger lifts.
        float[] band = graph.overview.selectedRange;
        float y = graph.getHeight() - 1, mid = (band[0] + band[1]) / 2, step = (band[1] - band[0]) / 8;
        graph.onTouchEvent(touch(0, MotionEvent.ACTION_DOWN, y, mid)); // a drag of the band, then lifted
        graph.onTouchEvent(touch(10, MotionEvent.ACTION_MOVE, y, mid + step));
        graph.onTouchEvent(touch(20, MotionEvent.ACTION_UP, y, mid + step));
        // The band's edges are copied after the drag, so the assertions compare against where the
        // drag left them.
        float left = band[0], right = band[1];
        graph.onTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, y, mid)); // later, a touch on its middle
        assertEquals(left, band[0], 0f);
        assertEquals(right, band[1], 0f);
    }

    /**
     * The dashboard is paused before the detail activity is built and stopped afterwards, the
     * lifecycle order Android follows when one activity starts another. The returned page is the
     * pager's current item, taken from SensorDetailViewPager's static lookup.
     */
    private SensorGraph openDetail(int statButton) {
        dash = Robolectric.buildActivity(MainDash.class).setup();
        dash.get().findViewById(statButton).performClick();
        Intent opened = shadowOf(dash.get()).getNextStartedActivity();
        dash.pause();
        detail = Robolectric.buildActivity(SensorDetailViewPager.class, opened).setup();
        dash.stop();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) detail.get().findViewById(R.id.pager);
        return SensorDetailViewPager.getFragment(pager.getCurrentItem());
    }

    /** Each reading goes through the sensor into the cache, then into a row as the collection writes it. */
    private void insertRows(Sensor sensor, float... values) {
        // For each value, the reading is sent first and then a row is inserted, so every row
        // carries the reading just cached. releaseDatabase balances openDatabase.
        MetricsDbAdapter db = MetricsDbAdapter.getInstance(app).openDatabase();
        MetricsDbAdapter.clearMetrics(); // the adapter is process-wide: rows of other tests may be there
        for (float value : values) {
            send(sensor, value);
            MetricsDbAdapter.insertMetrics(app);
        }
        db.releaseDatabase();
    }

    /**
     * One pointer per x value, with ids 0, 1, … and every pointer at the same y. downTime is 0 and
     * eventTime is time. Both precisions are 1, and meta state, buttons, device, edge flags,
     * source and flags are all 0.
     */
    private static MotionEvent touch(long time, int action, float y, float... xs) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        return MotionEvent.obtain(0, time, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float value) {
        // A single-value event stamped with the current nanoTime, delivered to the listeners
        // registered for that sensor.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value})
                        .setTimestamp(System.nanoTime()).build(), sensor);
    }

    private static Callable<Boolean> textIs(final android.widget.TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view's current text is compared afresh on every call, so the condition can
                // become true while waitFor polls.
                return text.equals(view.getText().toString());
            }
        };
    }

    /** The graph ticks on its own timer thread and posts to the main looper. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for up to 5 s of wall-clock time, sleeping 20 ms and then idling the main looper
        // so that posts from the timer thread run. It checks before sleeping, so a condition that
        // is already true returns at once. Otherwise it fails with "timed out".
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
