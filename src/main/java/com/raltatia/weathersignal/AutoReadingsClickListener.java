/*
 * On a click, shows a new MapFragment in the dashboard, resets the metric layout's button
 * backgrounds, then gives the left stat button the selected background.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class AutoReadingsClickListener implements View.OnClickListener {

    final Tab_Dashboard dashboard;

    /*package-private*/ AutoReadingsClickListener(Tab_Dashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onClick(View v) {
        dashboard.showFragment(new MapFragment());
        // The reset runs before the left button is styled, so the selected background set on the
        // next line is the one left in place.
        dashboard.allMetricsLayout.resetButtonBackgrounds();
        dashboard.leftStatButton.setBackgroundResource(R.drawable.stat_button_sel_selected);
    }
}
