/*
 * Handles light sensor events. When SensorHub reports extra sensors, it first starts a
 * LightReadingTask and a GestureSelfTestTask, each of which dispatches the event under its own
 * numeric code. It then stores the lux value, accuracy and time in SensorStateCache and dispatches
 * the event under TYPE_LIGHT. With unregisterAfterEvent true, it removes SensorHub.lightListener
 * afterwards.
 */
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

        if (SensorHub.hasRgbSensor) {
            LightSensorCalibration lightCalibration = new LightSensorCalibration();
            // The task reads in the background and writes the RGB values in onPostExecute, so the
            // dispatch under code 100 can fire before this event's RGB values are stored.
            new LightReadingTask(lightCalibration).execute();
            SensorHub.dispatchSensorEvent(event, 100);
        }

        if (SensorHub.hasIrSensor) {

            GestureSensorCalibration gestureCalibration = new GestureSensorCalibration();
            new GestureSelfTestTask(gestureCalibration).execute();
            SensorHub.dispatchSensorEvent(event, 101);
        }

        SensorStateCache.setLightAccuracy(event.accuracy);
        SensorStateCache.setLight(event.values[0]);
        SensorStateCache.markLightTime();

        SensorHub.dispatchSensorEvent(event, Sensor.TYPE_LIGHT);

        if (unregisterAfterEvent) {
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
