/*
 * Stores the length of each event's three-axis vector as the fragment's lastReading for the next
 * GraphRefreshTask run.
 */
package com.raltatia.weathersignal;

import android.hardware.SensorEvent;

import com.raltatia.weathersignal.datacollection.SensorEventCallback;

final class VectorMagnitudeListener implements SensorEventCallback
{
    final SensorGraph fragment;

    VectorMagnitudeListener(SensorGraph fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onSensorEventReceived(SensorEvent ev)
    {
        float x = ev.values[0];
        float y = ev.values[1];
        float z = ev.values[2];
        // A power of 0.5 takes the square root, so values (3, 4, 0) give 5.
        fragment.lastReading = (float)Math.pow(x*x+y*y+z*z, 0.5);
    }
}
