package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class LightSampleListener implements SensorEventListener {

    private final boolean unregisterAfterEvent;

    LightSampleListener(boolean unregisterAfterEvent) {
        this.unregisterAfterEvent = unregisterAfterEvent;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {

        /** Optional extra readings */

        if (SensorHub.hasExtraSensorOne) {
            // Each event starts a new background read. Its result lands in the cache later, after
            // the code-100 dispatch and the light value below.
            LightSensorCalibration cal = new LightSensorCalibration();
            new LightReadingTask(cal).execute();
            SensorHub.dispatchSensorEvent(event, 100);
        }

        if (SensorHub.hasExtraSensorTwo) {

            // Each event starts a new GestureSelfTestTask before the code-101 dispatch.
            Vector3 sample = new Vector3();
            new GestureSelfTestTask(sample).execute();
            SensorHub.dispatchSensorEvent(event, 101);
        }

        SensorStateCache.setLightAccuracy(event.accuracy);
        SensorStateCache.setLight(event.values[0]);
        SensorStateCache.markLightTime();

        SensorHub.dispatchSensorEvent(event, 5);

        if (unregisterAfterEvent) {
            // With the flag set, SensorHub.lightListener is unregistered after the first event.
            try {
                SensorHub.sensorManager
                        .unregisterListener(SensorHub.lightListener);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
