/*
 * Stores the first value of each sensor event as the fragment's lastReading, where the next
 * GraphRefreshTask run picks it up.
 */
package com.raltatia.weathersignal;

import android.hardware.SensorEvent;

import com.raltatia.weathersignal.datacollection.SensorEventCallback;

final class SingleValueListener implements SensorEventCallback
{
    final SensorGraph fragment;

    SingleValueListener(SensorGraph fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onSensorEventReceived(SensorEvent ev)
    {
        fragment.lastReading = ev.values[0];
    }
}
