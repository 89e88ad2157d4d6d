package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.IntCallback;

final class AtmosBatteryListener implements IntCallback {
    final AtmosLayout layout;

    AtmosBatteryListener(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onIntReceived(int value) {
        // Uses the same conversion as AllMetricsBatteryListener, but stores the result in temperature.
        this.layout.temperature = LevelCalculator.estimateAmbientTemperature(value);
    }
}
