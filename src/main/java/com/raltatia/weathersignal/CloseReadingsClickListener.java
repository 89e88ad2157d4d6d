/*
 * Handles a click by asking the map fragment to collapse its panel; the clicked view itself is not
 * used.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class CloseReadingsClickListener implements View.OnClickListener {
    final MapFragment fragment;

    CloseReadingsClickListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.collapsePanel();
    }
}
