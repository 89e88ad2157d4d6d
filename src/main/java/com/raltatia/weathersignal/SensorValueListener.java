/*
 * Receives sensor events and writes the first value of each into the layout's shared sensorValues
 * array at a fixed index, so each listener owns one slot.
 */
package com.raltatia.weathersignal;

import android.hardware.SensorEvent;

import com.raltatia.weathersignal.datacollection.SensorEventCallback;

/**
 * Stores the sensor values
 */
final class SensorValueListener implements SensorEventCallback {

    private final int index;
    final AllMetricsLayout layout;

    SensorValueListener(AllMetricsLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    @Override
    public final void onSensorEventReceived(SensorEvent event) {
        // Only values[0] is kept, and each event overwrites the slot's previous value.
        layout.sensorValues[index] = event.values[0];
    }
}
