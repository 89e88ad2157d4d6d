/*
 * On a click, shows a new ReportFragment in the dashboard, resets the metric layout's button
 * backgrounds, then gives the right stat button the selected background.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class ManualReadingsClickListener implements View.OnClickListener {
    final Tab_Dashboard dashboard;

    /*package-private*/ ManualReadingsClickListener(Tab_Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onClick(View v) {
        dashboard.showFragment(new ReportFragment());
        // The reset runs first, so the right button's selected background is applied last and
        // stays.
        dashboard.allMetricsLayout.resetButtonBackgrounds();
        dashboard.rightStatButton.setBackgroundResource(R.drawable.stat_button_sel_selected);
    }
}
