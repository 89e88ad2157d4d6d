package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * SensorHub registers this for Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED.
 */
final class GyroscopeListener
        implements SensorEventListener {
    private final boolean oneShot;

    GyroscopeListener(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public final void onSensorChanged(SensorEvent sensorEvent) {
        SensorStateCache.setLightCount(sensorEvent.accuracy);
        SensorStateCache.setLightC(sensorEvent.values[0]);
        SensorStateCache.setLightD(sensorEvent.values[1]);
        SensorStateCache.setLightE(sensorEvent.values[2]);
        // Magnitude is sqrt(x²+y²+z²). For example, 3, 4, 0 gives 5.
        SensorStateCache.setLightB((float)Math.pow(SensorStateCache.getLightC() * SensorStateCache.getLightC() + SensorStateCache.getLightD() * SensorStateCache.getLightD() + SensorStateCache.getLightE() * SensorStateCache.getLightE(), 0.5));
        SensorStateCache.markLightTime();
        // 14 is the value of Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED.
        SensorHub.dispatchSensorEvent(sensorEvent, 14);
        if (this.oneShot) {
            // The try catches the null manager left after stopSensors.
            try {
                SensorHub.sensorManager.unregisterListener(SensorHub.uncalibratedGyroListener);
            } catch (Exception e) {
            }
        }
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
