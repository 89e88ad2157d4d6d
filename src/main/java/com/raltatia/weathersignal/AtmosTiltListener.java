/*
 * Stores the first component of each received sensor event in the layout's accelerationX,
 * replacing the previous value; the other components are dropped.
 */
package com.raltatia.weathersignal;

import android.hardware.SensorEvent;

import com.raltatia.weathersignal.datacollection.SensorEventCallback;

final class AtmosTiltListener implements SensorEventCallback {
    final AtmosLayout layout;

    AtmosTiltListener(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onSensorEventReceived(SensorEvent event) {
        this.layout.accelerationX = event.values[0];
    }
}
