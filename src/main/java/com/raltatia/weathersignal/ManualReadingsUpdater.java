package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.AppConfig;

/**
 * Rewrites the manual-reports counter text from AppConfig whenever the report tab saves an
 * observation.
 */
final class ManualReadingsUpdater implements ReportSavedListener {
    final Tab_Dashboard dashboard;

    /*package-private*/ ManualReadingsUpdater(Tab_Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onReportSaved() {
        dashboard.manualReportsText.setText(dashboard.getResources()
                .getString(R.string.manual_reports_contr) + " "
                + AppConfig.getManualReportsCounter());
    }
}
