/*
 * Handles a metric being chosen on the dashboard: large screens show a SensorGraph in the
 * dashboard's fragment area, and other screens start SensorDetailViewPager as a new activity.
 */
package com.raltatia.weathersignal;

import android.content.Intent;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class SensorDetailOpener implements MetricSelectedListener {
    final Tab_Dashboard dashboard;

    /*package-private*/ SensorDetailOpener(Tab_Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onSelected(String metric, String description) {

        // Two-panel or Single-panel
        if (AppConfig.isLargeScreen(dashboard.context)) {

            dashboard.showFragment(new SensorGraph(metric, "", description));
        } else {
            Intent intent = new Intent(dashboard.context, SensorDetailViewPager.class);
            // The receiving activity gets the metric under "metric" and the description under
            // "key".
            intent.putExtra("metric", metric);
            intent.putExtra("key", description);
            dashboard.context.startActivity(intent);
        }

    }
}
