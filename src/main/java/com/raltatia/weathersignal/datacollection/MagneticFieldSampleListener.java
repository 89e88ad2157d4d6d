/*
 * Handles magnetic field events. It copies the raw values into SensorHub's shared array, flags
 * that magnetic data exists and has SensorHub recompute orientation. It then caches each axis, the
 * accuracy, the vector length and the time before dispatching under TYPE_MAGNETIC_FIELD. With
 * unregisterAfterEvent true, it removes SensorHub.magneticListener afterwards.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class MagneticFieldSampleListener implements SensorEventListener {

    private final boolean unregisterAfterEvent;

    MagneticFieldSampleListener(boolean unregisterAfterEvent) {
        this.unregisterAfterEvent = unregisterAfterEvent;
    }

    /** Invoked on new magnetic field sensor event
      *
      * Stores the values and their vector magnitude
      */

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // The copy uses the event's length, so SensorHub.magneticValues must be at least that
        // long. The copy and the flag are set before updateOrientation runs.
        System.arraycopy(event.values, 0, SensorHub.magneticValues, 0,
                event.values.length);
        SensorHub.hasMagneticData = true;
        SensorHub.updateOrientation();

        SensorStateCache.setMagneticAccuracy(event.accuracy);
        SensorStateCache.setMagneticX(event.values[0]);
        SensorStateCache.setMagneticY(event.values[1]);
        SensorStateCache.setMagneticZ(event.values[2]);
        // Square root of the sum of squares: axes 3, 4 and 0 give 5.
        SensorStateCache.setMagneticMagnitude((float) Math.pow(((SensorStateCache.getMagneticX() * SensorStateCache.getMagneticX())+ (SensorStateCache.getMagneticY() * SensorStateCache.getMagneticY()) + (SensorStateCache.getMagneticZ() * SensorStateCache.getMagneticZ())), 0.5));
        SensorStateCache.markMagneticTime();

        SensorHub.dispatchSensorEvent(event, Sensor.TYPE_MAGNETIC_FIELD);

        if (unregisterAfterEvent) {
            try {
                SensorHub.sensorManager
                        .unregisterListener(SensorHub.magneticListener);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
