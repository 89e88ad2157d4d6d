/*
 * Records each accelerometer reading into the shared SensorHub arrays and into SensorStateCache,
 * recomputes orientation and the acceleration magnitude, then forwards the event to callbacks
 * registered for TYPE_ACCELEROMETER. In one-shot mode it unregisters the listener stored in
 * SensorHub after handling its first event.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener
        implements SensorEventListener {
    /**
     * When true, the first event handled unregisters SensorHub.accelerometerListener; SensorHub
     * passes its collectAndSendNow flag here.
     */
    private final boolean oneShot;

    AccelerometerListener(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public final void onSensorChanged(SensorEvent sensorEvent) {
        // The copy must come before updateOrientation, which reads accelerometerValues; the target
        // holds three floats, so this relies on the event carrying at most three values.
        System.arraycopy(sensorEvent.values, 0, SensorHub.accelerometerValues, 0, sensorEvent.values.length);
        SensorHub.hasAccelerometerData = true;
        SensorHub.updateOrientation();
        SensorStateCache.setAccelerationAccuracy(sensorEvent.accuracy);
        SensorStateCache.setAccelerationX(Float.valueOf(sensorEvent.values[0]));
        SensorStateCache.setAccelerationY(Float.valueOf(sensorEvent.values[1]));
        SensorStateCache.setAccelerationZ(Float.valueOf(sensorEvent.values[2]));
        // Euclidean length of the stored vector, read back from the cache just written; for
        // example (0, 0, 9.81) gives 9.81.
        SensorStateCache.setAccelerationMagnitude((float)Math.pow(SensorStateCache.getAccelerationX().floatValue() * SensorStateCache.getAccelerationX().floatValue() + SensorStateCache.getAccelerationY().floatValue() * SensorStateCache.getAccelerationY().floatValue() + SensorStateCache.getAccelerationZ().floatValue() * SensorStateCache.getAccelerationZ().floatValue(), 0.5));
        SensorStateCache.markAccelerationTime();
        // Dispatch comes after every cache write so callbacks already see the new values.
        SensorHub.dispatchSensorEvent(sensorEvent, Sensor.TYPE_ACCELEROMETER);
        if (this.oneShot) {
            try {
                SensorHub.sensorManager.unregisterListener(SensorHub.accelerometerListener);
            } catch (Exception e) {
            }
        }
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
