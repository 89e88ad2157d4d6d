package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener
        implements SensorEventListener {
    private final boolean oneShot;

    AccelerometerListener(boolean oneShot) {
        this.oneShot = oneShot;
    }

    public final void onSensorChanged(SensorEvent sensorEvent) {
        // The values must be copied and the flag set before updateOrientation, which reads this
        // shared array.
        System.arraycopy(sensorEvent.values, 0, SensorHub.accelerometerValues, 0, sensorEvent.values.length);
        SensorHub.hasAccelerometerData = true;
        SensorHub.updateOrientation();
        SensorStateCache.setMagneticCount(sensorEvent.accuracy);
        SensorStateCache.setMagneticB(Float.valueOf(sensorEvent.values[0]));
        SensorStateCache.setMagneticC(Float.valueOf(sensorEvent.values[1]));
        SensorStateCache.setMagneticD(Float.valueOf(sensorEvent.values[2]));
        // Magnitude is sqrt(x²+y²+z²). A device at rest reading 0, 0, 9.81 gives about 9.81.
        SensorStateCache.setMagneticA((float)Math.pow(SensorStateCache.getMagneticB().floatValue() * SensorStateCache.getMagneticB().floatValue() + SensorStateCache.getMagneticC().floatValue() * SensorStateCache.getMagneticC().floatValue() + SensorStateCache.getMagneticD().floatValue() * SensorStateCache.getMagneticD().floatValue(), 0.5));
        SensorStateCache.markMagneticTime();
        // 1 is the value of Sensor.TYPE_ACCELEROMETER.
        SensorHub.dispatchSensorEvent(sensorEvent, 1);
        if (this.oneShot) {
            // In one-shot mode only the first reading is kept. The try catches the null manager
            // left after stopSensors.
            try {
                SensorHub.sensorManager.unregisterListener(SensorHub.accelerometerListener);
            } catch (Exception e) {
            }
        }
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
