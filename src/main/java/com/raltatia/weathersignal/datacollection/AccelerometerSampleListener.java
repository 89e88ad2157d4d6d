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

final class AccelerometerSampleListener implements SensorEventListener {

    /** Setup */

    private final boolean unregisterAfterEvent;

    AccelerometerSampleListener(boolean unregisterAfterEvent) {
        this.unregisterAfterEvent = unregisterAfterEvent;
    }

    /** Triggers capture on a new sensor event */

    @Override
    public final void onSensorChanged(SensorEvent event) {

        /** Stores values and the sum of their squares */

        SensorStateCache.setAccelAccuracy(event.accuracy);
        // event.values must hold at least three entries.
        SensorStateCache.setAccelX(event.values[0]);
        SensorStateCache.setAccelY(event.values[1]);
        SensorStateCache.setAccelZ(event.values[2]);
        // This is the sum of squares with no square root. For example, (3, 4, 0) stores 25, not 5,
        // so any threshold on it must be squared too.
        SensorStateCache.setAccelMagnitude((float)((SensorStateCache.getAccelX() * SensorStateCache.getAccelX()) + (SensorStateCache.getAccelY() * SensorStateCache.getAccelY()) + (SensorStateCache.getAccelZ() * SensorStateCache.getAccelZ())));
        SensorStateCache.markAccelTime();

        /** Notifies the dispatcher */

        SensorHub.dispatchEvent(event, 4);

        // With the flag set, SensorHub.gyroscopeListener is unregistered after each event.
        // Failures are ignored.
        if (unregisterAfterEvent) {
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
