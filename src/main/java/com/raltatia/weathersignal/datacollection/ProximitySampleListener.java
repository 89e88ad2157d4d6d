/*
 * Stores each proximity event's first value, its accuracy and the time in SensorStateCache, then
 * forwards the event to SensorHub under TYPE_PROXIMITY. When built with unregisterAfterEvent true,
 * it removes SensorHub.proximityListener afterwards and ignores any failure in doing so.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class ProximitySampleListener implements SensorEventListener {

    private final boolean unregisterAfterEvent;

    ProximitySampleListener(boolean unregisterAfterEvent) {
        this.unregisterAfterEvent = unregisterAfterEvent;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        SensorStateCache.setProximityAccuracy(event.accuracy);
        // Only values[0] is kept; no other array entry is read.
        SensorStateCache.setProximity(event.values[0]);
        SensorStateCache.markProximityTime();

        SensorHub.dispatchSensorEvent(event, Sensor.TYPE_PROXIMITY);

        if (unregisterAfterEvent) {
            try {
                SensorHub.sensorManager
                        .unregisterListener(SensorHub.proximityListener);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
