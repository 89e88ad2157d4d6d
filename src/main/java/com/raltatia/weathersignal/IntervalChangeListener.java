package com.raltatia.weathersignal;

/**
 * A single interval callback; TimeRangeListener stores the value for the map.
 */
public abstract interface IntervalChangeListener {
   abstract public void onIntervalSelected(long interval);
}
