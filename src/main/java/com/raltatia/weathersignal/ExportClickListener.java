/*
 * Starts a new ExportTask for the settings screen on every click, passing false as its flag.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class ExportClickListener implements View.OnClickListener {
    final Settings settings;

    ExportClickListener(final Settings _settings) {
        settings = _settings;
    }

    @Override
    public final void onClick(final View v) {
        new ExportTask(settings, false).execute();
    }
}
