package com.raltatia.weathersignal;

/**
 * Rescales the graph's value axis on every run and refreshes the latest, low, high and average
 * labels only on every sixth run.
 */
final class SensorUpdateTask implements Runnable {
    final GraphUpdateHolder owner;

    SensorUpdateTask(final GraphUpdateHolder graphUpdater) {
        owner = graphUpdater;
    }

    @Override
    public final void run() {
        float minValue = SensorGraph.getMinValue(owner.graph);
        float maxValue = SensorGraph.getMaxValue(owner.graph);
        // Round the axis bounds outwards to a multiple of the current step size
        int min = (int) Math.floor(minValue / owner.graph.steps[owner.graph.stepIndex].intValue()) * owner.graph.steps[owner.graph.stepIndex].intValue();
        // With a step of 5, a minimum of 12.3 becomes floor(2.46) * 5 = 10, and a maximum of 17.1
        // becomes ceil(3.42) * 5 = 20.
        int max = (int) Math.ceil(maxValue / owner.graph.steps[owner.graph.stepIndex].intValue()) * owner.graph.steps[owner.graph.stepIndex].intValue();
        // The last argument is true only when the mode has changed since the previous run.
        owner.graph.chart.setRange(owner.graph.lineId, new float[]{min, max}, owner.graph.previousMode != owner.graph.currentMode);
        owner.graph.chart.invalidate();
        // The text labels are only refreshed on every sixth run
        if (owner.graph.tickCount >= 5) {
            owner.graph.tickCount = 0;
            // The latest label keeps its old text until a value has arrived.
            if (owner.graph.latestValue != null) {
                owner.graph.latestText.setText(SensorGraph.formatter.format(LevelCalculator.convert(owner.graph.unitMode, owner.graph.latestValue.floatValue(), true)));
            }
            owner.graph.lowText.setText(SensorGraph.formatter.format(LevelCalculator.convert(owner.graph.unitMode, minValue, true)));
            owner.graph.highText.setText(SensorGraph.formatter.format(LevelCalculator.convert(owner.graph.unitMode, maxValue, true)));
            owner.graph.averageText.setText(SensorGraph.formatter.format(LevelCalculator.convert(owner.graph.unitMode, SensorGraph.getAverageValue(owner.graph), true)));
        } else {
            owner.graph.tickCount++;
        }
        // This is stored last so that the setRange call above compares against the previous run's
        // mode.
        owner.graph.previousMode = owner.graph.currentMode;
    }
}
