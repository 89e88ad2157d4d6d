package com.raltatia.weathersignal;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.SensorHub;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable pages, one per available sensor. The page lists are static and parallel, index for
 * index; each onCreate rebuilds them, and getFragment reads them.
 */
public class SensorDetailViewPager extends SherlockFragmentActivity {


    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        // The lists are static, so they are reset before rebuilding; stale entries from an earlier
        // instance would otherwise shift page positions.
        pageCount = 0;

        Resources res = getResources();

        metricKeys.clear();
        unitLabels.clear();
        titles.clear();

        // A temperature page is always present, ambient if available or battery otherwise, both
        // with the same title, so pageCount is at least 1.
        if (SensorHub.hasAmbientTemperature) {

            // sets up amb temp page if available
            metricKeys.add("amb_tem");
            unitLabels.add(getResources().getString(
                    AppConfig.isCelsiusNotFahrenheit() ? R.string.temp_unit_cent
                            : R.string.temp_unit_fahr));
            titles.add(res.getString(R.string.amb_temp));

            pageCount++;

        } else {

            // falls back to battery temperature
            metricKeys.add("bat_tem");
            unitLabels.add(res.getString(AppConfig.isCelsiusNotFahrenheit() ? R.string.temp_unit_cent
                    : R.string.temp_unit_fahr));
            titles.add(res.getString(R.string.amb_temp));

            pageCount++;

        }

        if (SensorHub.hasLight) {

            // sets up light page if available
            metricKeys.add("lig");
            unitLabels.add(res.getString(R.string.light_unit));
            titles.add(res.getString(R.string.light));
            pageCount++;

        }

        if (SensorHub.hasHumidity) {

            // sets up humidity page if available
            metricKeys.add("hum");
            unitLabels.add(res.getString(R.string.humidity_unit));
            titles.add(res.getString(R.string.humidity));
            pageCount++;

        }

        if (SensorHub.hasPressure) {

            // sets up pressure page if available
            metricKeys.add("pre");
            unitLabels.add(res.getString(AppConfig.isPressureInMb() ? R.string.pressure_unit_mb
                    : R.string.pressure_unit_hg));
            titles.add(res.getString(R.string.pressure));
            pageCount++;

        }

        if (SensorHub.hasMagnetometer) {

            // sets up magnetic page if available
            metricKeys.add("mag_mag");
            unitLabels.add(res.getString(R.string.magentic_unit));
            titles.add(res.getString(R.string.magentic));

            pageCount++;
        }

        // The acceleration page needs both the sensor and the setting.
        if (SensorHub.hasAccelerometer
                && AppConfig.isShowAcceleration()) {

            // sets up acceleration page if available and enabled
            metricKeys.add("acc_mag");
            unitLabels.add(res.getString(R.string.acceleration_unit));
            titles.add(res.getString(R.string.acceleration));

            pageCount++;

        }

        // One null slot per page, so getFragment can create fragments by position.
        fragments.clear();

        for (int i = 0; i < pageCount; i++) {

            fragments.add(null);

        }

        if (!AppConfig.isLargeScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Set only after the lists are built, because the adapter reads them.
        setContentView(R.layout.activity_screen_slide_pager);

        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new SensorPagerAdapter(SensorDetailViewPager.this,
                getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

    }

    // restarts the sensors
    @Override
    protected void onStart() {


        super.onStart();

        // stops all the sensors
        SensorHub.stopSensors();

        // Sensors are stopped first, so this start always begins from a stopped state.
        SensorHub.startSensors(this, false, false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {

        super.onStop();

    }

    /**
     * Returns the fragment for a page, creating it on first use.
     */
    static SensorGraph getFragment(int position) {
        // position must be below pageCount or get throws. Removing and adding at the same index
        // keeps the list size unchanged.
        if (fragments.get(position) == null) {
            fragments.remove(position);
            fragments.add(position, new SensorGraph((String) metricKeys.get(position),
                    (String) unitLabels.get(position), (String) titles.get(position)));
        }
        return (SensorGraph) fragments.get(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Here analytics are paired on pause and resume rather than on start and stop.
        EasyTracker.getInstance().activityStop(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // google analytics
        EasyTracker.getInstance().activityStart(this);

        // INTENT HANDLING CODE
        Intent startIntent = this.getIntent();

        // tries to get the metric key
        String metric = startIntent
                .getStringExtra("metric");

        String earlierKey = startIntent
                .getStringExtra("key");

        // sets the pager to be at the correct page
        int position = 0;
        for (String key : (List<String>) metricKeys) {

            if (key.equals(metric)) {

                // Moves to the page whose key matches. If the extra is null or names a page that
                // wasn't built, the pager stays put. This runs on every resume, so returning here
                // jumps back to the intent's page.
                pager.setCurrentItem(position);

            }

            position++;

        }

    }

    /**
     * Metric key for each page
     */
    static List metricKeys = new ArrayList<String>();

    /**
     * The unit labels for each sensor
     */
    static List unitLabels = new ArrayList<String>();

    static List titles = new ArrayList<String>();

    // fragment for each page, created on first use
    static List fragments = new ArrayList<SensorGraph>();

    /**
     * The number of pages
     */
    static int pageCount = 0;

    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * between pages.
     */
    private ViewPager pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget
     */
    private PagerAdapter pagerAdapter;

}
