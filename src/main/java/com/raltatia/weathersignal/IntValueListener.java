package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.IntCallback;

final class IntValueListener implements IntCallback{
    final SensorGraph fragment;

    IntValueListener(SensorGraph fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onIntReceived(int value) {
        // rawToScale is static, so the instance expression is never dereferenced.
        fragment.lastReading = MainDash.levelCalculator.rawToScale(value);
    }
}
