/*
 * Takes uncalibrated magnetic field events. Each event stores its accuracy and x, y and z values
 * in SensorStateCache, computes the magnitude from the values read back from the cache, marks the
 * time, and then dispatches the event through SensorHub. When oneShot is true, it unregisters
 * SensorHub.uncalibratedMagneticListener after every event.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * SensorHub registers this for Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED.
 */
final class UncalibratedMagneticFieldListener
        implements SensorEventListener {
    private final boolean oneShot;

    UncalibratedMagneticFieldListener(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public final void onSensorChanged(SensorEvent sensorEvent) {
        SensorStateCache.setUncalibratedMagneticAccuracy(sensorEvent.accuracy);
        // Only indexes 0 to 2, the uncalibrated axes, are stored; for this sensor type Android
        // also sends the estimated bias per axis in values 3 to 5, and those are not kept.
        SensorStateCache.setUncalibratedMagneticX(sensorEvent.values[0]);
        SensorStateCache.setUncalibratedMagneticY(sensorEvent.values[1]);
        SensorStateCache.setUncalibratedMagneticZ(sensorEvent.values[2]);
        // Magnitude is sqrt(x²+y²+z²). For example, 3, 4, 0 gives 5.
        SensorStateCache.setUncalibratedMagneticMagnitude((float)Math.pow(SensorStateCache.getUncalibratedMagneticX() * SensorStateCache.getUncalibratedMagneticX() + SensorStateCache.getUncalibratedMagneticY() * SensorStateCache.getUncalibratedMagneticY() + SensorStateCache.getUncalibratedMagneticZ() * SensorStateCache.getUncalibratedMagneticZ(), 0.5));
        SensorStateCache.markUncalibratedMagneticTime();
        SensorHub.dispatchSensorEvent(sensorEvent, Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
        if (this.oneShot) {
            // The try catches the null manager left after stopSensors.
            try {
                SensorHub.sensorManager.unregisterListener(SensorHub.uncalibratedMagneticListener);
            } catch (Exception e) {
            }
        }
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
