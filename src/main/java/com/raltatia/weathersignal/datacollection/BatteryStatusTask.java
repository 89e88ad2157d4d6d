/*
 * Timer task that reads the sticky battery-status broadcast and stores its level, health, plug
 * state, status, voltage and temperature in SensorStateCache, with scale and technology saved
 * through DeviceInfo. SensorHub schedules it every 500 ms, so these values are refreshed
 * continuously while sensors run, and each run also passes the temperature to SensorHub's integer
 * callbacks.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.TimerTask;

final class BatteryStatusTask
        extends TimerTask {
    private final Context context;

    BatteryStatusTask(Context context) {
        this.context = context;
    }

    public final void run() {
        int plugged;
        int health;
        int level;
        // Registering a null receiver subscribes nothing; it only returns the most recent sticky
        // battery intent.
        Intent intent = this.context.getApplicationContext().registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        // -998 is the value stored for any missing integer extra.
        int temperature = intent.getIntExtra("temperature", -998);
        try {
            level = intent.getIntExtra("level", -998);
            SensorStateCache.setBatteryLevel(level);
        } catch (Exception e) {
        }
        try {
            health = intent.getIntExtra("health", -998);
            SensorStateCache.setBatteryHealth(health);
        } catch (Exception e) {
        }
        try {
            plugged = intent.getIntExtra("plugged", -998);
            SensorStateCache.setBatteryPlugged(plugged);
        } catch (Exception e) {
        }
        try {
            int status = intent.getIntExtra("status", -998);
            SensorStateCache.setBatteryStatus(status);
        } catch (Exception e) {
        }
        try {
            int voltage = intent.getIntExtra("voltage", -998);
            SensorStateCache.setBatteryVoltage(voltage);
        } catch (Exception e) {
        }
        int scale = intent.getIntExtra("scale", -998);
        // Technology is the one string extra; a missing one is saved as "unknown" instead of null.
        String technology = intent.getStringExtra("technology");
        if (technology == null) {
            technology = "unknown";
        }
        DeviceInfo.setBatteryScale(this.context, scale);
        DeviceInfo.setBatteryTech(this.context, technology);
        // The platform reports battery temperature in tenths of a degree Celsius and it is stored
        // unscaled, so 31.5 °C is stored as 315.
        SensorStateCache.setBatteryTemperature(Float.valueOf(temperature));
        SensorStateCache.markBatteryTemperatureTime();
        // Global listeners get the raw temperature, the same value stored as the battery temperature.
        SensorHub.notifyGlobalListeners(temperature);
    }
}
