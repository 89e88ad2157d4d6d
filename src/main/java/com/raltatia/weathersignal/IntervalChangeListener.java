package com.raltatia.weathersignal;

/**
 * A single timestamp callback; TimeRangeListener stores the value for the map.
 */
public abstract interface IntervalChangeListener {
   abstract public void onTimestamp(long timestamp);
}
