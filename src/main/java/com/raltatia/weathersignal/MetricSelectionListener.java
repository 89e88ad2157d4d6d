package com.raltatia.weathersignal;

final class MetricSelectionListener implements StringCallback {
    final MapFragment fragment;

    MetricSelectionListener(MapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void accept(String value) {
        MapFragment.metricNameSaved = value;
        // Clears the old value before selectMetric runs, so a stale reading never shows.
        MapFragment.metricValueView.setText("");
        MapFragment.selectMetric(this.fragment, MapFragment.context, value);
    }
}
