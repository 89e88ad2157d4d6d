package com.raltatia.weathersignal;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Receives the GPS fix requested by GpsClickListener. The first fix stores its altitude through
 * Settings.saveAltitude and stops the updates, so the GPS runs only until one altitude is known.
 */
final class GpsLocationListener implements LocationListener {
    final GpsClickListener owner;

    GpsLocationListener(final GpsClickListener _owner) {
        owner = _owner;
    }

    @Override
    public final void onLocationChanged(final Location loc) {
        owner.settings.saveAltitude((float) loc.getAltitude());
        owner.settings.locationManager.removeUpdates(this);
    }

    @Override
    public final void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(final String provider) {
    }

    @Override
    public final void onProviderDisabled(final String provider) {
    }
}
