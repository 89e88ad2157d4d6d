/*
 * Starts an upload of collected sensor data on click, using a new SensorDataUploader built with
 * Settings.appContext.
 */
package com.raltatia.weathersignal;

import android.view.View;
import android.widget.Toast;

import com.raltatia.weathersignal.datacollection.SensorDataUploader;

final class UploadClickListener implements View.OnClickListener {
    final Settings settings;

    UploadClickListener(final Settings _settings) {
        settings = _settings;
    }

    @Override
    public final void onClick(final View v) {
        // The toast is shown before the uploader starts, so the user sees it straight away.
        Toast.makeText(Settings.appContext, R.string.uploading, Toast.LENGTH_LONG).show();
        new SensorDataUploader(Settings.appContext).execute();
    }
}
