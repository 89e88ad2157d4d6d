/*
 * When an upload finishes, rewrites the dashboard's auto-readings text as the localized label, a
 * space, then the counter from AppConfig, read afresh on each call.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.UploadListener;

final class AutoReadingsUpdater implements UploadListener {
    final Tab_Dashboard dashboard;

    /*package-private*/ AutoReadingsUpdater(Tab_Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onUploadFinished() {
        // The counter is not cached here, so the text always shows whatever value AppConfig holds
        // when the callback fires.
        dashboard.autoReadingsText.setText(dashboard.getResources()
                .getString(R.string.auto_readings_contr) + " "
                + AppConfig.getAutoReadingsCounter());
    }
}
