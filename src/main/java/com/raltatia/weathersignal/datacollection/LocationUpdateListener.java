package com.raltatia.weathersignal.datacollection;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Receives location updates for both collectors. The instance ScanDataBG holds serves its one-off
 * background scan: the first fix is handed to ScanDataBG.onLocationFound and the updates are
 * removed, since that request (0 ms, 0 m) would otherwise never stop. Any other instance serves
 * the foreground collection of LocationScanner and publishes every fix it gets.
 */
final class LocationUpdateListener implements LocationListener {

    LocationUpdateListener() {
    }

    @Override
    public void onLocationChanged(Location location) {
        if (this == ScanDataBG.locationListener) {
            try {
                ScanDataBG.locationManager.removeUpdates(this);
            } catch (Exception e) {
            }
            ScanDataBG.onLocationFound(location, ScanDataBG.appContext);
        } else {
            LocationScanner.publishLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
