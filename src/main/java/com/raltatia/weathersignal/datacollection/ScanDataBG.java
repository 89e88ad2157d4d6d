/*
 * Coordinates background data collection as a started service that cannot be bound. onCreate loads
 * AppConfig and registers a shutdown receiver in mode 2. It builds MainDash.sunTimes from the last
 * location, and in modes 2 and above it replaces the repeating ScanDataBGReceiver alarm, schedules
 * the heartbeat and registers the screen receivers. Each alarm leads to initiateOneOffScan, which
 * publishes a recent fix, starts the sensors and requests GPS or network updates. The static
 * appContext and locationManager are shared by the static helpers and hold whatever the last entry
 * point set.
 */
package com.raltatia.weathersignal.datacollection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.raltatia.weathersignal.MainDash;
import com.raltatia.weathersignal.LevelCalculator;

import java.util.List;

/**
         * 
         *  Main service that coordinates data collection activities
         */
public class ScanDataBG extends Service {

    /**
     * Overwritten by onCreate, onStartCommand and initiateOneOffScan, so it may hold either the
     * service or a receiver's context.
     */
    static Context appContext;

    static LocationManager locationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        appContext = this;

        try {

            // On a sticky restart the system can pass a null intent. The resulting exception is
            // swallowed by the empty catch, as is any failure inside updateScreenDb.
            if (intent.getBooleanExtra("BOOT", false)) {
                // Starts from OnBoot carry BOOT set to true; such starts set the boot delay to 10
                // and call updateScreenDb.
                SensorStateCache.setBootDelay(10);
                updateScreenDb(appContext);
            }

        } catch (Exception e) { }

        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        appContext = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        /** Config Setup */
        AppConfig.loadConfig(appContext);

        /** Shutdown Receiver Setup */
        if (AppConfig.getDataCollection() == 2) {
            // Unregistering first keeps a repeated onCreate from registering the receiver twice.
            // The exception Android throws for a receiver that is not registered is ignored.
            try {
                unregisterReceiver(shutdownReceiver); } catch (Exception e) {}

            registerReceiver(shutdownReceiver, new IntentFilter(
                    Intent.ACTION_SHUTDOWN));
        }

        /** LevelCalculator Setup */
        LatLng loc;

        // Without a location from MainDash, the calculator is built for latitude 0, longitude 0.
        if (MainDash.lastLocation != null) {
            loc = new LatLng(
                    MainDash.lastLocation.getLatitude(), MainDash.lastLocation.getLongitude());
        } else {
            loc = new LatLng(0, 0);
        }

        MainDash.sunTimes = new LevelCalculator(loc);

        ((AlarmManager)appContext.getSystemService(Service.ALARM_SERVICE))
                .cancel(PendingIntent.getBroadcast(appContext, 0, new Intent(this, ScanDataBGReceiver.class), 0));

        //schedule the repeating scan alarm
        if (AppConfig.getDataCollection() >= 2) {

            CollectionTimer.stopTimer();

            AlarmManager mgr = (AlarmManager) appContext
                    .getSystemService(Context.ALARM_SERVICE);

            Intent intent = new Intent(this, ScanDataBGReceiver.class);

            // This uses the same component and request code 0 as the intent cancelled above, so it
            // matches that PendingIntent and the new alarm replaces the earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(appContext, 0,
                    intent, 0);

            // RTC does not wake the device. The first scan is due 500 ms from now and then repeats
            // about every getScanDataBgPeriod milliseconds, with inexact timing.
            mgr.setInexactRepeating(AlarmManager.RTC, System
                    .currentTimeMillis() + 500, AppConfig.getScanDataBgPeriod(),
                    pendingIntent);

            /** Schedule Heartbeat Alarm */
            HeartbeatAlarmScheduler.scheduleHeartbeat(appContext, false);     	
            registerScreenReceivers(this);
        }
    }

    /** Registered for shutdown broadcasts when data collection mode is 2 */
    private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);

    /** Registers the screen on/off receivers and the widget alarm */
    static public void registerScreenReceivers(Context context) {
        cancelWidgetAlarm(context);

        // Mode 2 with no widget option registers the screen receivers but schedules no widget
        // alarm. With neither condition true, this method only cancels the alarm.
        if (isWidgetRoutineNeeded() || AppConfig.getDataCollection() == 2) {
            if (isWidgetRoutineNeeded()) {
                scheduleWidgetAlarm(context);
            }

            Log.d("Screen", "Screen Reciever Registered");
            // Both receivers are removed before re-registering, so repeated calls do not stack
            // registrations. The exception for receivers not yet registered is ignored.
            try {
                context.getApplicationContext().unregisterReceiver(
                        screenOnReceiver);
                context.getApplicationContext().unregisterReceiver(
                        screenOffReceiver);
            } catch (Exception e) {
            }

            // The same static instances are registered on the application context, so a later call
            // with any context can unregister them.
            context.getApplicationContext().registerReceiver(screenOnReceiver,
                    new IntentFilter(Intent.ACTION_SCREEN_ON));

            context.getApplicationContext().registerReceiver(screenOffReceiver,
                    new IntentFilter(Intent.ACTION_SCREEN_OFF));
        }
    }

    static public void unregisterScreenReceivers(Context context) {
        // Does nothing while any widget option is on. Otherwise it cancels the widget alarm, and
        // it removes the screen receivers only in modes below 2, which keep them.
        if (!isWidgetRoutineNeeded()) {
            Log.d("ScanDataBG", "provisionallyStopWidgetRoutines");
            cancelWidgetAlarm(context);

            try {
                if (AppConfig.getDataCollection() < 2) {
                    context.getApplicationContext().unregisterReceiver(
                            screenOnReceiver);
                    context.getApplicationContext().unregisterReceiver(
                            screenOffReceiver);
                }
            } catch (Exception e) {
            }
        }
    }

    /** Schedules the repeating widget alarm */
    static void scheduleWidgetAlarm(Context context) {
        cancelWidgetAlarm(context);

        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context.getApplicationContext(),
                WidgetBGReceiver.class);

        // This matches the PendingIntent that cancelWidgetAlarm builds, because matching uses the
        // component and request code, not the context that made the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intent, 0);
        // A trigger time of 0 on the elapsed clock is already past, so the first update fires at
        // once and then repeats about every getWidgetUpdateSpeed milliseconds.
        mgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, 0,
                AppConfig.getWidgetUpdateSpeed(), pendingIntent);
    }

    /** Cancels the widget alarm */
    static void cancelWidgetAlarm(Context context) {
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, WidgetBGReceiver.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);
        mgr.cancel(pendingIntent);
    }

    /** Is any widget capture option *on*? */
    static public boolean isWidgetRoutineNeeded() {
        return AppConfig.isWidgetTemperatureEnabled()
                || AppConfig.isWidgetLightEnabled()
                || AppConfig.isWidgetMagneticEnabled()
                || AppConfig.isWidgetPressureEnabled()
                || AppConfig.isWidgetHumidityEnabled();
    }

    /** Starts the sensors and the delayed widget update */
    public static void runWidgetRoutines(Context context) {
        if (ScanDataBG.isWidgetRoutineNeeded()) {
            SensorHub.startSensors(context, true, false);
            // new Handler() binds to the calling thread's looper, so the caller needs one.
            // WidgetUpdateTask runs 1500 ms after the sensors are started.
            new Handler().postDelayed(new WidgetUpdateTask(context),
                    1500);
        }
    }

    /**
     * Alarms and static receivers stay in place after the service stops. The shutdown receiver
     * registered on the service goes with it.
     */
    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(shutdownReceiver); } catch (Exception e) {}
    }

    /** Publishes a found location and starts the sensors */
    static void onLocationFound(Location location, Context context) {
        LocationScanner.publishLocation(location);
        SensorHub.startSensors(context, true, true);
    }

    /**
     * These are static so that register and unregister calls from different contexts act on the
     * same receiver objects.
     */
    private static BroadcastReceiver screenOnReceiver = new ScreenOnReceiver();
    private static BroadcastReceiver screenOffReceiver = new ScreenOffReceiver();

    static LocationListener locationListener = new LocationUpdateListener();

    /**
     * Runs one scan pass. It registers the screen receivers, uses a recent last-known fix if one
     * exists, then requests live updates from GPS on due passes or from the network otherwise.
     * Requests use a minimum time and distance of 0 and are not removed here.
     */
    public static void initiateOneOffScan(Context context) {

        appContext = context;

        ScanDataBG.registerScreenReceivers(context);

        Log.i("ScanDataBG", "initiateOneOffScan");

        /** Snapshot from last location */
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);

        List <String> providers = locationManager.getProviders(true);

        Location lastKnown = null;

        // Providers are tried from the end of the list. The loop stops at the first fix younger
        // than 300000 ms (5 minutes). If none is that fresh, lastKnown ends as the first provider's fix,
        // which may be old or null.
        for (int i = providers.size() - 1; i >= 0; i--) {
            lastKnown = locationManager.getLastKnownLocation(providers.get(i));

            if (lastKnown != null && (System.currentTimeMillis() - lastKnown.getTime() < 300000)) {
                break;
            }
        }

        /** LevelCalculator Setup */
        LatLng loc;
        if (lastKnown != null) {
            loc = new LatLng(lastKnown.getLatitude(), lastKnown.getLongitude());
        } else {
            loc = new LatLng(0, 0);
        }
        MainDash.sunTimes = new LevelCalculator(loc);

        // With no last-known fix, this method does not start the sensors.
        if (lastKnown != null) {
            onLocationFound(lastKnown, context);
        }

            /** Location Listener */
        if (AppConfig.isAllowGps()) {
            boolean isGpsAvailable = false;
            // Every provider, enabled or not, is checked for one named gps, ignoring case.
            List <String> allProviders = locationManager.getAllProviders();
            //for whatever reason, we might not have gps
            for (String s : allProviders) {
                if (s.equalsIgnoreCase("gps")) {
                    isGpsAvailable = true;
                }
            }

            if (isGpsAvailable) {

                boolean isTimeToScanGPS = true;

                final String PREFS_NAME = "default";

                SharedPreferences prefs = context.getSharedPreferences(
                        PREFS_NAME, Context.MODE_PRIVATE);

                // Pass counter kept in the "default" preferences. GPS is requested once the
                // counter reaches getBatchSize, which resets it to 0; otherwise the counter is
                // incremented and the network is used. With a batch size of 3 and a stored 0,
                // three passes use the network and the fourth uses GPS. A batch size of 0 makes
                // every pass use GPS.
                int currentGpsIntervalIteration = prefs.getInt(
                        "nr_location_passes", 0);

                if (currentGpsIntervalIteration >= AppConfig.getBatchSize()) {
                    prefs.edit().putInt("nr_location_passes", 0).commit();
                } else {
                    currentGpsIntervalIteration++;
                    prefs.edit()
                            .putInt("nr_location_passes",
                                    currentGpsIntervalIteration).commit();
                    isTimeToScanGPS = false;
                }

                if (isTimeToScanGPS) {

                    try {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                0,
                                0, locationListener);
                        // Returning here means a GPS pass never also requests network updates, and
                        // a failed GPS request leaves the pass with no request at all.
                        return;
                    } catch (Exception e) {
                        return;
                    }

                }  //isTimeToScanGPS

            } //gps available
        }

        // Reached when GPS is not allowed, not present or not due; failures are ignored.
        try {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    0,
                    0, locationListener);
        } catch (Exception e) { }

    }

    static void updateScreenDb(Context context) {
        Log.d("Screen", "updateScreenDB");

        ScreenDatabase.getInstance(context).openDatabase();
        ScreenDatabase.getInstance(context).insertCurrentMetrics();
        ScreenDatabase.getInstance(context).releaseDatabase();
    }

}
