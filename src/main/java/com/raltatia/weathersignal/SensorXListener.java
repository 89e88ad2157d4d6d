package com.raltatia.weathersignal;

import android.hardware.SensorEvent;

import com.raltatia.weathersignal.datacollection.SensorEventCallback;

final class SensorXListener implements SensorEventCallback {
    final AtmosLayout layout;

    SensorXListener(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onSensorEventReceived(SensorEvent event) {
        // Only the first event value is kept; the rest are ignored.
        this.layout.sensorX = event.values[0];
    }
}
