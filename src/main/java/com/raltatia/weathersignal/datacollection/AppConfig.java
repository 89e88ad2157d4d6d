/*
 * Holds the app's settings as static fields, with defaults in their initializers, and loadConfig
 * overwrites them from the private SharedPreferences file "default". Until loadConfig has run,
 * every getter returns the initializer value, so it must be called before the settings are read.
 * Most setters change only the in-memory value. incrementManualReportsCounter,
 * setAutoReadingsCounter and nextSessionNumber also commit their value to the same file. The
 * uploaders and HeartbeatAlarmScheduler read their periods, gates and URLs from here.
 * scheduleUpdateConfig arms a repeating alarm whose period comes from updateConfigPeriod.
 */
package com.raltatia.weathersignal.datacollection;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.raltatia.weathersignal.R;

public final class AppConfig {
    /**
     * Filled from Build.VERSION.SDK_INT by loadConfig and stays 0 before that.
     */
    public static int sdkVersion = 0;

    /**
     * Null means the screen-size resource has not been read yet; isLargeScreen fills it on first
     * use and keeps it for the process lifetime.
     */
    private static Boolean largeScreen = null;

    /**
     * Stays 0 until loadConfig, which supplies 25 when no value is stored.
     */
    public static int graphUpdateFrequency;

    private static boolean firstUse = true;

    /**
     * Besides its own role, loadConfig uses the loaded value as the fallback for dataSharing.
     */
    private static int dataCollection = 2;

    /**
     * No preference key loads this; getMinPeriod lifts anything under 1000 up to 1000.
     */
    private static int minPeriod = 2600;

    /**
     * Periods here and below are in milliseconds: 5 seconds in the foreground, and one hour for
     * the background value on the next field.
     */
    private static int sendDataPeriod = 5 * 1000;

    private static int sendDataPeriodBg = 60 * 60 * 1000;

    private static int manualReportsCounter = 0;

    private static int autoReadingsCounter = 0;

    /**
     * HeartbeatAlarmScheduler only schedules its alarm while this is zero or negative.
     */
    private static int sendDataEveryNthBgScan = 0;

    private static int sendDataMinPeriod = 5 * 60 * 1000;

    private static boolean sendDataOnClose = true;

    /**
     * 7 days is 604,800,000 ms, which fits below the int maximum of 2,147,483,647; a stored period
     * above roughly 24.8 days cannot be held in this int.
     */
    private static int updateConfigPeriod = 7 * 24 * 60 * 60 * 1000;
    
    private static int updateConfigEveryNthOpen = 0;

    private static float moderatorTemperature = -998;

    private static int widgetUpdateSpeed = 15 * 60 * 1000;

    private static int scanDataBgPeriod = 1 * 60 * 60 * 1000;

    public static int graphUpdatePeriod = 10;

    /**
     * Stays 0 until loadConfig supplies its fixed default of 10000.
     */
    private static int maxRowsToStore;

    private static boolean showAcceleration = false;

    /**
     * Both uploaders return without doing anything while this is zero or negative.
     */
    private static int dataSharing = 1;

    private static int collectionPeriodFg = 5 * 1000;

    private static boolean celsiusNotFahrenheit;

    private static boolean autoSaveCsv;

    private static boolean allowGps = true;

    private static boolean rebaseAcceleration = true;

    private static boolean rebasePressure = false;

    private static float altitude = -998;

    private static boolean pressureInMb;

    private static boolean useModerator;

    // one week in milliseconds
    public final static long getWeekMillis() {
        // Long literals keep the product in long arithmetic; the result, 604,800,000, would also
        // fit in an int.
        return (7L * 24L * 60L * 60L * 1000L);
    }

    private static boolean ratingMessageShown;

    /**
     * Set on the first loadConfig and written back at once, so later loads keep that first
     * timestamp.
     */
    private static long installTime;

    private static boolean showTemperatureInfoButton = true;

    private static boolean zeroDp = true;

    // Server URLs: prefs "upload_url", "screen_upload_url", "elevation_url", "metrics_feed_url"
    // (without query), the given URLs by default.
    private static final String DEFAULT_UPLOAD_URL = "https://upload.example/v1/upload/android/";
    private static final String DEFAULT_SCREEN_UPLOAD_URL = "https://upload.example/v1/upload/android/android_screens.php";
    private static final String DEFAULT_ELEVATION_URL = "http://maps.googleapis.com/maps/api/elevation/json";
    private static final String DEFAULT_METRICS_FEED_URL = "http://api.metrics-feed.example/v1/mobile/index.php";

    /**
     * These hold the built-in URLs until loadConfig replaces them with any stored override.
     */
    private static String uploadUrl = DEFAULT_UPLOAD_URL;
    private static String screenUploadUrl = DEFAULT_SCREEN_UPLOAD_URL;
    private static String elevationUrl = DEFAULT_ELEVATION_URL;
    private static String metricsFeedUrl = DEFAULT_METRICS_FEED_URL;

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static String getScreenUploadUrl() {
        return screenUploadUrl;
    }

    public static String getElevationUrl() {
        return elevationUrl;
    }

    public static String getMetricsFeedUrl() {
        return metricsFeedUrl;
    }

    /**
     * Each key falls back to the field's current value or a fixed default when it is absent, so a
     * second call changes nothing unless the file changed. SensorHub.detectSensors runs first
     * because the default for use_moderator depends on its result.
     */
    public static void loadConfig(Context context) {
        SensorHub.detectSensors(context);

        sdkVersion = Build.VERSION.SDK_INT;

        SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);

        // These keys match the ones written by incrementManualReportsCounter and
        // setAutoReadingsCounter.
        manualReportsCounter = settings.getInt("manual_reports_contr",
            manualReportsCounter);
        autoReadingsCounter = settings.getInt("auto_readings_contr",
                autoReadingsCounter);

        scanDataBgPeriod = settings.getInt("scan_data_bg_period",
            scanDataBgPeriod);

        widgetUpdateSpeed = settings.getInt("widget_update_speed",
            widgetUpdateSpeed);

        graphUpdatePeriod = settings.getInt("graph_update_period",
            graphUpdatePeriod);

        showAcceleration = settings.getBoolean("show_acceleration",
            showAcceleration);

        widgetTemperatureEnabled = settings.getBoolean(
            "widget_temperature_enabled", widgetTemperatureEnabled);

        widgetLightEnabled = settings.getBoolean(
            "widget_light_enabled", widgetLightEnabled);

        widgetPressureEnabled = settings.getBoolean(
            "widget_pressure_enabled", widgetPressureEnabled);

        widgetHumidityEnabled = settings.getBoolean(
            "widget_humidity_enabled", widgetHumidityEnabled);

        widgetMagneticEnabled = settings.getBoolean(
            "widget_magnetic_enabled", widgetMagneticEnabled);

        // When no value is stored, the moderator is enabled only if detectSensors found no ambient
        // temperature sensor.
        useModerator = settings.getBoolean(
            "use_moderator", !SensorHub.hasAmbientTemperature);
        
        altitude = settings.getFloat(
            "altitude", altitude);

        ratingMessageShown = settings.getBoolean(
            "rating_message_shown", false);

        Log.i("Config", "widget_magnetic_enabled "
            + widgetMagneticEnabled);

        // When no value is stored, Celsius is the default unless the R.bool.us resource is true.
        celsiusNotFahrenheit = settings.getBoolean("cels_not_fahr",
            !context.getResources().getBoolean(R.bool.us));

        pressureInMb = settings.getBoolean("mb_not_hg", true);

        showTemperatureInfoButton = settings.getBoolean("show_temperature_info_button",
            showTemperatureInfoButton);

        rebaseAcceleration = settings.getBoolean("rebase_acceln",
            rebaseAcceleration);

        rebasePressure = settings.getBoolean("rebase_pressure",
            rebasePressure);

        zeroDp = settings.getBoolean("zero_dp",
            zeroDp);

        allowGps = settings.getBoolean("allow_gps", allowGps);

        autoSaveCsv = settings.getBoolean("auto_save_csv", false);

        collectionPeriodFg = settings.getInt("collection_period_fg",
            collectionPeriodFg);

        // Unlike most keys, this uses a fixed fallback of 25 rather than the field's current
        // value.
        graphUpdateFrequency = settings.getInt("graph_update_frequency", 25);

        maxRowsToStore = settings.getInt("max_rows_to_store", 10000);

        dataCollection = settings.getInt("data_collection", dataCollection);

        // The fallback is the dataCollection value loaded on the previous line, so this must run
        // after it. With neither key stored, both end up as 2.
        dataSharing = settings.getInt("data_sharing", dataCollection);

        firstUse = settings.getBoolean("first_use", firstUse);

        sendDataPeriod = settings.getInt("send_data_period", sendDataPeriod);

        sendDataPeriodBg = settings.getInt("send_data_period_bg",
            sendDataPeriodBg);

        sendDataEveryNthBgScan = settings.getInt(
            "send_data_every_nth_bg_scan", sendDataEveryNthBgScan);

        sendDataMinPeriod = settings.getInt("send_data_min_period",
            sendDataMinPeriod);

        sendDataOnClose = settings.getBoolean("send_data_on_close",
            sendDataOnClose);

        updateConfigPeriod = settings.getInt("update_config_period",
            updateConfigPeriod);

        updateConfigEveryNthOpen = settings.getInt("update_config_every_nth_open",
            updateConfigEveryNthOpen);

        moderatorTemperature = settings.getFloat("moderator_temperature",
            moderatorTemperature);

        // The current time is only the fallback. Writing it back on the next line fixes it on the
        // first load.
        installTime = settings.getLong("install_time",
            System.currentTimeMillis());

        // commit writes synchronously on the calling thread.
        settings.edit().putLong("install_time", installTime).commit();

        // A stored string replaces the built-in URL; removing the key restores the default on the
        // next load.
        uploadUrl = settings.getString("upload_url", DEFAULT_UPLOAD_URL);
        screenUploadUrl = settings.getString("screen_upload_url", DEFAULT_SCREEN_UPLOAD_URL);
        elevationUrl = settings.getString("elevation_url", DEFAULT_ELEVATION_URL);
        metricsFeedUrl = settings.getString("metrics_feed_url", DEFAULT_METRICS_FEED_URL);
    }

    /**
     * The in-memory count goes up before the commit, so the field and the stored value agree once
     * the commit succeeds.
     */
    public static void incrementManualReportsCounter(Context context) {
        manualReportsCounter++;
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
        .putInt("manual_reports_contr", manualReportsCounter)
        .commit();
    }

    /**
     * Stores the given absolute value rather than adding to it. SensorDataUploader passes the old
     * count plus its uploaded rows.
     */
    public static void setAutoReadingsCounter(int autoReadingsCounter,
            Context context) {
        context.getSharedPreferences("default", Context.MODE_PRIVATE).edit()
        .putInt("auto_readings_contr", autoReadingsCounter)
        .commit();
        AppConfig.autoReadingsCounter = autoReadingsCounter;
    }

    /**
     * Arms a repeating broadcast with the UpdateConfigReceiver action string and request code 0. A
     * PendingIntent built from the same action and code matches any earlier one, so the cancel
     * clears a previous schedule before the new one is set.
     */
    public static void scheduleUpdateConfig(Context context) {
        AlarmManager service = null;
        Intent intent = null;
        PendingIntent pendingIntent = null;

        service = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        intent = new Intent("com.raltatia.weathersignal.datacollection.UpdateConfigReceiver");

        pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        // cancel any previously scheduled config update
        service.cancel(pendingIntent);

        // A fresh intent and PendingIntent are built for the new schedule after the cancel.
        intent = new Intent("com.raltatia.weathersignal.datacollection.UpdateConfigReceiver");

        pendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, 0);

        // The first broadcast comes one full period from now and repeats at about that interval.
        // RTC alarms are delivered only when the device is awake.
        service.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + updateConfigPeriod, updateConfigPeriod, pendingIntent);
    }

    public static boolean isPressureInMb() {
        return pressureInMb;
    }

    public static boolean isUseModerator() {
        return useModerator;
    }

    public static void setUseModerator(boolean useModerator) {
        AppConfig.useModerator = useModerator;
    }

    public static void setPressureInMb(boolean pressureInMb) {
        AppConfig.pressureInMb = pressureInMb;
    }

    public static int getDataCollection() {
        return dataCollection;
    }

    public static void setDataCollection(int dataCollection) {
        AppConfig.dataCollection = dataCollection;
    }

    public static int getMinPeriod() {
        // For example, 2600 is returned as is, while a value of 500 would be raised to 1000.
        return Math.max(1000, minPeriod);
    }

    public static int getScanDataBgPeriod() {
        return scanDataBgPeriod;
    }

    public static void setScanDataBgPeriod(int scanDataBgPeriod) {
        AppConfig.scanDataBgPeriod = scanDataBgPeriod;
    }

    public static int getDataTimeout() {
        return dataTimeout;
    }

    /**
     * 120 seconds; getDataTimeout above returns it.
     */
    private static int dataTimeout = 120 * 1000;

    /**
     * 30 seconds.
     */
    private static int shortTimeout = 30 * 1000;

    public static int getSendDataEveryNthBgScan() {
        return sendDataEveryNthBgScan;
    }

    public static int getSendDataPeriod() {
        return sendDataPeriod;
    }

    public static int getSendDataPeriodBg() {
        return sendDataPeriodBg;
    }

    /**
     * Fixed at 10; no setter or preference key changes it.
     */
    private static int batchSize = 10;

    public static int getBatchSize() {
        return batchSize;
    }

    public static boolean isSendDataOnClose() {
        return sendDataOnClose;
    }

    public static int getSendDataMinPeriod() {
        return sendDataMinPeriod;
    }

    public static int getShortTimeout() {
        return shortTimeout;
    }

    public static int getCollectionPeriodFg() {
        return collectionPeriodFg;
    }

    public static void setCollectionPeriodFg(int collectionPeriodFg) {
        AppConfig.collectionPeriodFg = collectionPeriodFg;
    }

    public static int getMaxRowsToStore() {
        return maxRowsToStore;
    }

    public static void setMaxRowsToStore(int maxRowsToStore) {
        AppConfig.maxRowsToStore = maxRowsToStore;
    }

    public static boolean isCelsiusNotFahrenheit() {
        return celsiusNotFahrenheit;
    }

    public static void setCelsiusNotFahrenheit(boolean celsiusNotFahrenheit) {
        AppConfig.celsiusNotFahrenheit = celsiusNotFahrenheit;
    }

    public static boolean isAutoSaveCsv() {
        return autoSaveCsv;
    }

    public static void setAutoSaveCsv(boolean autoSaveCsv) {
        AppConfig.autoSaveCsv = autoSaveCsv;
    }

    public static int getDataSharing() {
        return dataSharing;
    }

    public static void setDataSharing(int dataSharing) {
        AppConfig.dataSharing = dataSharing;
    }

    public static boolean isShowAcceleration() {
        return showAcceleration;
    }

    public static void setShowAcceleration(boolean showAcceleration) {
        AppConfig.showAcceleration = showAcceleration;
    }

    /**
     * Holds the number most recently returned by nextSessionNumber.
     */
    public static int sessionNumber = 0;
    private static boolean widgetTemperatureEnabled = false;

    private static boolean widgetLightEnabled = false;

    public static boolean isFirstUse() {
        return firstUse;
    }

    public static void setFirstUse(boolean firstUse) {
        AppConfig.firstUse = firstUse;
    }

    public static boolean isWidgetPressureEnabled() {
        return widgetPressureEnabled;
    }

    public static void setWidgetPressureEnabled(boolean widgetPressureEnabled) {
        AppConfig.widgetPressureEnabled = widgetPressureEnabled;
    }

    private static boolean widgetPressureEnabled = false;

    private static boolean widgetHumidityEnabled = false;
    
    public static boolean isWidgetTemperatureEnabled() {
        return widgetTemperatureEnabled;
    }

    public static void setWidgetTemperatureEnabled(
            boolean widgetTemperatureEnabled) {
        AppConfig.widgetTemperatureEnabled = widgetTemperatureEnabled;
    }

    public static int getWidgetUpdateSpeed() {
        return widgetUpdateSpeed;
    }

    public static boolean isWidgetLightEnabled() {
        return widgetLightEnabled;
    }

    public static void setWidgetLightEnabled(boolean widgetLightEnabled) {
        AppConfig.widgetLightEnabled = widgetLightEnabled;
    }

    private static boolean widgetMagneticEnabled = false;

    public static boolean isWidgetMagneticEnabled() {
        return widgetMagneticEnabled;
    }

    public static void setWidgetMagneticEnabled(boolean widgetMagneticEnabled) {
        Log.i("Config", "setWidget_magnetic_enabled "
            + widgetMagneticEnabled);
        AppConfig.widgetMagneticEnabled = widgetMagneticEnabled;
    }

    /**
     * Returns the stored session_nr, or the current field value when none is stored, and commits
     * that number plus one. For example, a stored 5 returns 5 and leaves 6 for the next call.
     */
    public static int nextSessionNumber(Context context) {
        SharedPreferences settings = context.getSharedPreferences("default", Context.MODE_PRIVATE);

        sessionNumber = settings.getInt("session_nr", sessionNumber);
        settings.edit().putInt("session_nr", sessionNumber + 1).commit();

        return sessionNumber;
    }

    public static boolean isShowTemperatureInfoButton() {
        return showTemperatureInfoButton;
    }

    /**
     * Only the in-memory flag changes, so the next loadConfig restores whatever value is stored.
     */
    public static void hideTemperatureInfoButton() {
        showTemperatureInfoButton = false;
    }

    public static long getInstallTime() {
        return installTime;
    }

    public static boolean isRatingMessageShown() {
        return ratingMessageShown;
    }

    /**
     * In memory only; loadConfig reads rating_message_shown again from the file.
     */
    public static void markRatingMessageShown() {
        AppConfig.ratingMessageShown = true;
    }

    public static boolean isRebaseAcceleration() {
        return rebaseAcceleration;
    }

    public static void setRebaseAcceleration(boolean rebaseAcceleration) {
        AppConfig.rebaseAcceleration = rebaseAcceleration;
    }

    public static float getModeratorTemperature() {
        return moderatorTemperature;
    }

    public static void setModeratorTemperature(float moderatorTemperature) {
        AppConfig.moderatorTemperature = moderatorTemperature;
    }

    public static boolean isZeroDp() {
        return zeroDp;
    }

    public static void setZeroDp(boolean zeroDp) {
        AppConfig.zeroDp = zeroDp;
    }

    public static boolean isAllowGps() {
        return allowGps;
    }

    public static void setAllowGps(boolean allowGps) {
        AppConfig.allowGps = allowGps;
    }

    public static boolean isRebasePressure() {
        return rebasePressure;
    }

    public static void setRebasePressure(boolean rebasePressure) {
        AppConfig.rebasePressure = rebasePressure;
    }

    public static float getAltitude() {
        return altitude;
    }

    public static void setAltitude(float altitude) {
        AppConfig.altitude = altitude;
    }

    public static boolean isWidgetHumidityEnabled() {
        return widgetHumidityEnabled;
    }

    public static void setWidgetHumidityEnabled(boolean widgetHumidityEnabled) {
        AppConfig.widgetHumidityEnabled = widgetHumidityEnabled;
    }

    /**
     * The first caller's context decides the cached answer; later contexts are not consulted.
     */
    public static boolean isLargeScreen(Context context) {
        if (largeScreen == null)
            largeScreen = context.getResources().getBoolean(
                R.bool.large_screen);
        return largeScreen;
    }

    public static int getManualReportsCounter() {
        return manualReportsCounter;
    }

    public static int getAutoReadingsCounter() {
        return autoReadingsCounter;
    }

}
