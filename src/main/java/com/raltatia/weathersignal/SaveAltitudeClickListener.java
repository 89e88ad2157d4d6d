/*
 * Reads the altitude text field and passes it to settings.saveAltitude as a float.
 */
package com.raltatia.weathersignal;

import android.view.View;

final class SaveAltitudeClickListener implements View.OnClickListener {
    final Settings settings;

    SaveAltitudeClickListener(final Settings _settings) {
        settings = _settings;
    }

    @Override
    public final void onClick(final View v) {
        // The text is trimmed before parsing, so " 120.5 " saves 120.5. Empty or non-numeric input
        // is caught and nothing is saved.
        try {
            settings.saveAltitude(Float.parseFloat(settings.altitudeEdit.getText().toString().trim()));
        } catch (final Exception e) {
        }
    }
}
