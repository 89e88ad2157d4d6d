/*
 * Receives gyroscope events and copies the accuracy, the three axis values and a combined value
 * into SensorStateCache. It stamps the time, then forwards the event to SensorHub's dispatcher.
 * When built with unregisterAfterEvent true, it then removes SensorHub.gyroscopeListener from the
 * sensor manager.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
        * 
        *
        * Listener that stores a three-axis reading and its squared magnitude.
        *
        */

final class GyroscopeSampleListener implements SensorEventListener {

    /** Setup */

    private final boolean unregisterAfterEvent;

    GyroscopeSampleListener(boolean unregisterAfterEvent) {
        this.unregisterAfterEvent = unregisterAfterEvent;
    }

    /** Triggers capture on a new sensor event */

    @Override
    public final void onSensorChanged(SensorEvent event) {

        /** Stores values and the sum of their squares */

        SensorStateCache.setGyroscopeAccuracy(event.accuracy);
        SensorStateCache.setGyroscopeX(event.values[0]);
        SensorStateCache.setGyroscopeY(event.values[1]);
        SensorStateCache.setGyroscopeZ(event.values[2]);
        // No square root is taken: axes 1, 2 and 2 store 9, not 3. The axes are read back through
        // the cache getters that were just set.
        SensorStateCache.setGyroscopeMagnitude((float)((SensorStateCache.getGyroscopeX() * SensorStateCache.getGyroscopeX()) + (SensorStateCache.getGyroscopeY() * SensorStateCache.getGyroscopeY()) + (SensorStateCache.getGyroscopeZ() * SensorStateCache.getGyroscopeZ())));
        SensorStateCache.markGyroscopeTime();

        /** Notifies the dispatcher */

        SensorHub.dispatchSensorEvent(event, Sensor.TYPE_GYROSCOPE);

        if (unregisterAfterEvent) {
            // A failed unregister is ignored, so the listener may keep receiving events.
            try {
                SensorHub.sensorManager
                        .unregisterListener(SensorHub.gyroscopeListener);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
