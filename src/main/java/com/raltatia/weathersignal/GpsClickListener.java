/*
 * Starts GPS location updates when clicked. It stores the LocationManager and a new
 * GpsLocationListener on settings, then asks for updates.
 */
package com.raltatia.weathersignal;

import android.location.LocationManager;
import android.view.View;
import android.widget.Toast;

final class GpsClickListener implements View.OnClickListener {
    final Settings settings;

    GpsClickListener(final Settings _settings) {
        settings = _settings;
    }

    @Override
    public final void onClick(final View v) {
        settings.locationManager = (LocationManager) settings.getSystemService("location");
        settings.locationListener = new GpsLocationListener(this);
        try {
            // A minimum time of 0 and a minimum distance of 0 ask for every fix. Any exception
            // from the request is caught and shown as a toast.
            settings.locationManager.requestLocationUpdates("gps", 0, 0.0f, settings.locationListener);
        } catch (final Exception e) {
            Toast.makeText(Settings.appContext, "GPS unavailable", Toast.LENGTH_LONG).show();
        }
    }
}
