/*
 * Starts and stops platform location updates and copies each published fix into
 * MainDash.lastLocation and SensorStateCache. startLocationUpdates first seeds
 * MainDash.lastLocation from the newest last-known fix, then subscribes one shared listener to the
 * providers present. publishLocation stores the fix fields and, when the fix lacks altitude,
 * starts an ElevationFetcher to fill it in later. stopLocationUpdates uses the manager that
 * startLocationUpdates stored.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.util.Log;

import com.raltatia.weathersignal.MainDash;

public final class LocationScanner {
    private static LocationManager locationManager;
    /**
     * One listener instance serves every provider subscription, so removeUpdates with it detaches
     * all of them at once.
     */
    private static LocationListener listener = new LocationUpdateListener();

    public static void startLocationUpdates(Context context) {
        LocationScanner.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        long gpsTime = 0;
        long pasTime = 0;
        Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (gps != null) {
            MainDash.lastLocation = gps;
            gpsTime = gps.getTime();
        }
        Location net = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location pas = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        // A network fix replaces the GPS one only when it is newer; with no GPS fix gpsTime stays
        // 0, so any network fix with a positive time wins.
        if (net != null && net.getTime() > gpsTime) {
            MainDash.lastLocation = net;
        }
        // A passive fix is considered only when MainDash.lastLocation is already set, by the
        // checks above or an earlier fix, and replaces it only when newer.
        if (pas != null && (pasTime = pas.getTime()) > -1 && MainDash.lastLocation != null && pasTime > MainDash.lastLocation.getTime()) {
            MainDash.lastLocation = pas;
        }
        int gpsTimeout = AppConfig.getDataTimeout();
        int netTimeout = AppConfig.getShortTimeout();
        int pasTimeout = 1000;
        boolean gpsEnabled = false;
        boolean netEnabled = false;
        boolean pasEnabled = false;
        // Providers are flagged from getAllProviders, which lists known providers whether or not
        // they are switched on.
        for (String prov : LocationScanner.locationManager.getAllProviders()) {
            if (prov.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
                gpsEnabled = true;
            }
            if (prov.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
                netEnabled = true;
            }
            if (!prov.equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER)) continue;
            pasEnabled = true;
        }
        // GPS is requested only as a fallback: whenever a network provider exists GPS is not used,
        // and AppConfig must also allow it.
        if (gpsEnabled && !netEnabled && AppConfig.isAllowGps()) {
            LocationScanner.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsTimeout, 500.0f, listener);
        }
        if (netEnabled) {
            // GPS and network updates also need 500 metres of movement besides their time
            // interval; passive updates use 1000 ms and no distance limit.
            LocationScanner.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, netTimeout, 500.0f, listener);
        }
        if (pasEnabled) {
            LocationScanner.locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, pasTimeout, .0f, listener);
        }
    }

    public static void stopLocationUpdates() {
        try {
            locationManager.removeUpdates(listener);
            locationManager.removeUpdates(listener);
            return;
        } catch (Exception e) {
            Log.e("ScanLocationFG", "Some problem unregistering listeners - may have attempted to unreqgiester a non-existent one", e);
        }
    }

    public static void publishLocation(Location location) {
        MainDash.lastLocation = location;
        SensorStateCache.setLatitude(location.getLatitude());
        SensorStateCache.setLongitude(location.getLongitude());
        SensorStateCache.setLocationSpeed(Float.valueOf(location.getSpeed()));
        SensorStateCache.setLocationBearing(Float.valueOf(location.getBearing()));
        if (location.hasAltitude()) {
            SensorStateCache.setLocationAltitude(Float.valueOf((float) location.getAltitude()));
            SensorStateCache.setAltitudeSource("");
        } else {
            // The cached altitude keeps its previous value until the fetch completes and stores
            // the looked-up one with source GOOG.
            new ElevationFetcher().execute();
        }
        SensorStateCache.setLocationTime(Long.valueOf(location.getTime()));
        SensorStateCache.setLocationSource(location.getProvider());
        SensorStateCache.setLocationAccuracy(Float.valueOf(location.getAccuracy()));
        // The satellite count comes from the fix's extras and is 0 when there are no extras or the
        // key is absent.
        SensorStateCache.setSatelliteCount(Integer.valueOf(location.getExtras() != null ? location.getExtras().getInt("satellites") : 0));
    }
}
