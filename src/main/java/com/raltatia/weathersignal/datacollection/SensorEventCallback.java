/*
 * Callback interface through which a listener receives a raw SensorEvent.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.SensorEvent;

public interface SensorEventCallback {
    public void onSensorEventReceived(final SensorEvent event);
}
