/*
 * Turns each raw integer from the data callback into an estimated ambient temperature and stores
 * it as the fragment's lastReading for the next refresh run.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.IntCallback;

final class IntValueListener implements IntCallback{
    final SensorGraph fragment;

    IntValueListener(SensorGraph fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onIntReceived(int value) {
        fragment.lastReading = LevelCalculator.estimateAmbientTemperature(value);
    }
}
