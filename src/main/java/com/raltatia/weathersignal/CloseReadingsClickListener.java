package com.raltatia.weathersignal;

import android.view.View;

final class CloseReadingsClickListener implements View.OnClickListener {
    final MapFragment dashboard;

    CloseReadingsClickListener(MapFragment dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public final void onClick(View view) {
        // A click only collapses the panel; no map data is reloaded here.
        this.dashboard.collapsePanel();
    }
}
