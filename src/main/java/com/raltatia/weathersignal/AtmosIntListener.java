package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.IntCallback;

final class AtmosIntListener implements IntCallback {
    final AtmosLayout layout;

    AtmosIntListener(AtmosLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onIntReceived(int value) {
        // Uses the same conversion as AllMetricsIntListener, but stores the result in level.
        this.layout.level = LevelCalculator.rawToScale(value);
    }
}
