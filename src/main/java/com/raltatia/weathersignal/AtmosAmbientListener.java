package com.raltatia.weathersignal;

import android.hardware.SensorEvent;

import com.raltatia.weathersignal.datacollection.SensorEventCallback;

final class AtmosAmbientListener implements SensorEventCallback {
    final AtmosLayout layout;

    AtmosAmbientListener(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onSensorEventReceived(SensorEvent event) {
        // Writes temperature, the same field AtmosBatteryListener sets, so whichever callback runs last
        // wins.
        this.layout.temperature = event.values[0];
    }
}
