package com.raltatia.weathersignal;

/**
 * Rescales the graph's value axis on every run and refreshes the latest, low, high and average
 * labels only on every sixth run.
 */
final class SensorUpdateTask implements Runnable {
    final GraphRefreshTask owner;

    SensorUpdateTask(final GraphRefreshTask refreshTask) {
        owner = refreshTask;
    }

    @Override
    public final void run() {
        float minValue = owner.fragment.getMinReading();
        float maxValue = owner.fragment.getMaxReading();
        // Round the axis bounds outwards to a multiple of the current step size
        int min = (int) Math.floor(minValue / owner.fragment.axisSteps[owner.fragment.keyIndex].intValue()) * owner.fragment.axisSteps[owner.fragment.keyIndex].intValue();
        // With a step of 5, a minimum of 12.3 becomes floor(2.46) * 5 = 10, and a maximum of 17.1
        // becomes ceil(3.42) * 5 = 20.
        int max = (int) Math.ceil(maxValue / owner.fragment.axisSteps[owner.fragment.keyIndex].intValue()) * owner.fragment.axisSteps[owner.fragment.keyIndex].intValue();
        // The last argument is true only when the mode has changed since the previous run.
        owner.fragment.graph.setLiveData(owner.fragment.readings, new float[]{min, max}, owner.fragment.previousMode != owner.fragment.currentMode);
        owner.fragment.graph.invalidate();
        // The text labels are only refreshed on every sixth run
        if (owner.fragment.tickCount >= 5) {
            owner.fragment.tickCount = 0;
            // The latest label keeps its old text until a value has arrived.
            if (owner.fragment.lastReading != null) {
                owner.fragment.reading.setText(SensorGraph.dec.format(LevelCalculator.convertValue(owner.fragment.valueKey, owner.fragment.lastReading.floatValue(), true)));
            }
            owner.fragment.minText.setText(SensorGraph.dec.format(LevelCalculator.convertValue(owner.fragment.valueKey, minValue, true)));
            owner.fragment.maxText.setText(SensorGraph.dec.format(LevelCalculator.convertValue(owner.fragment.valueKey, maxValue, true)));
            owner.fragment.avgText.setText(SensorGraph.dec.format(LevelCalculator.convertValue(owner.fragment.valueKey, owner.fragment.getAverageReading(), true)));
        } else {
            owner.fragment.tickCount++;
        }
        // This is stored last so that the setLiveData call above compares against the previous run's
        // mode.
        owner.fragment.previousMode = owner.fragment.currentMode;
    }
}
