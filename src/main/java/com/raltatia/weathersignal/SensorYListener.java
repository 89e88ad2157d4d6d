package com.raltatia.weathersignal;

import android.hardware.SensorEvent;

import com.raltatia.weathersignal.datacollection.SensorEventCallback;

final class SensorYListener implements SensorEventCallback {
    final AtmosLayout layout;

    SensorYListener(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onSensorEventReceived(SensorEvent event) {
        // Writes level, the same field AtmosIntListener sets, so whichever callback runs last
        // wins.
        this.layout.level = event.values[0];
    }
}
