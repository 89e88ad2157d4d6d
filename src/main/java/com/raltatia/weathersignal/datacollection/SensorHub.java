/*
 * Coordinates device sensing: detects which sensors exist, resets their cached state, registers
 * one listener per available sensor, starts battery polling and activity recognition, and tears
 * all of it down again. Sensor listeners write into the shared static arrays and SensorStateCache,
 * call updateOrientation to combine accelerometer and magnetic readings, and fan events out
 * through dispatchSensorEvent to callbacks registered by sensor type. Separate lists hold integer
 * and string callbacks, fed by notifyGlobalListeners and notifyStringListeners. The timer and
 * recognition manager that stopSensors releases are created in startSensors.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public final class SensorHub {
    /**
     * Created fresh by each startSensors call to poll the battery; stopSensors cancels it.
     */
    static Timer timer;
    /**
     * Set by detectSensors, fetched again in startSensors after detection, and cleared to null at
     * the end of stopSensors.
     */
    static SensorManager sensorManager;
    private static Context context;
    private static ActivityRecognitionManager activityRecognitionManager;
    public static boolean hasMagnetometer = false;
    public static boolean hasPressure = false;
    public static boolean hasAmbientTemperature = false;
    public static boolean hasLight = false;
    public static boolean hasHumidity = false;
    public static boolean hasProximity = false;
    public static boolean hasAccelerometer = false;
    public static boolean hasGyroscope = false;
    public static boolean hasStepCounter = false;
    public static boolean hasUncalibratedMagnetometer = false;
    public static boolean hasRgbSensor = false;
    public static boolean hasIrSensor = false;
    /**
     * Each listener field holds the instance registered by the latest startSensors call, so
     * stopSensors and one-shot listeners unregister exactly that instance.
     */
    static SensorEventListener pressureListener;
    static SensorEventListener temperatureListener;
    static SensorEventListener humidityListener;
    static SensorEventListener lightListener;
    static SensorEventListener proximityListener;
    static SensorEventListener magneticListener;
    static SensorEventListener accelerometerListener;
    static SensorEventListener gyroscopeListener;
    static SensorEventListener stepListener;
    static SensorEventListener uncalibratedMagneticListener;
    /**
     * Latest raw accelerometer and magnetic vectors; updateOrientation reads both, and the
     * has*Data flags below say whether each has been filled yet.
     */
    static float[] accelerometerValues;
    static float[] magneticValues;
    private static float[] scratchValues;
    static boolean hasAccelerometerData;
    static boolean hasMagneticData;
    private static boolean pendingFlag;
    /**
     * Reused output buffers: a 3x3 row-major rotation matrix of nine floats and azimuth, pitch and
     * roll in radians.
     */
    static float[] rotationMatrix;
    static float[] orientationAngles;
    /**
     * Callbacks keyed by Sensor.TYPE_* constant; a type's list is created on its first addListener
     * and is afterwards only emptied, never removed.
     */
    static SparseArray<List<SensorEventCallback>> listenersByType;
    private static List<IntCallback> globalListeners;
    private static List<StringCallback> stringListeners;

    static {
        accelerometerValues = new float[3];
        magneticValues = new float[3];
        scratchValues = new float[3];
        hasAccelerometerData = false;
        hasMagneticData = false;
        pendingFlag = false;
        rotationMatrix = new float[9];
        orientationAngles = new float[3];
        listenersByType = new SparseArray<>();
        globalListeners = new ArrayList<>();
        stringListeners = new ArrayList<>();
    }

    /**
     * Sets the has* flags from whether each sensor type has a default sensor. hasRgbSensor
     * and hasIrSensor (RGB and IR) from whether the sysfs files that LightReadingTask and
     * GestureSelfTestTask read exist.
     */
    public static void detectSensors(Context context) {
        // Storing the manager here is what restores the shared field after stopSensors has cleared
        // it.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        synchronized (sensorManager) {
            hasMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
            hasPressure = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;
            hasAmbientTemperature = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null;
            hasHumidity = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null;
            hasLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
            hasProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null;
            hasAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
            hasGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
            hasStepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;
            hasUncalibratedMagnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) != null;
            hasRgbSensor = new File("/sys/devices/virtual/sensors/light_sensor/raw_data").exists();
            hasIrSensor = new File("/sys/devices/virtual/sensors/gesture_sensor/selftest").exists();
        }
    }

    /**
     * Restarts collection from scratch. collectAndSendNow is passed to every listener, the
     * accelerometer one unregistering after its first event, and schedules one SampleTimerTask
     * after AppConfig.getMinPeriod(); together with enableBackground it also starts the background
     * send. Activity recognition connects when background is enabled or collection is not
     * immediate.
     */
    public static void startSensors(Context context, boolean collectAndSendNow, boolean enableBackground) {
        SensorHub.context = context;
        // Stopping first releases listeners, the timer and recognition from any earlier start, so
        // repeated calls do not register twice; it leaves sensorManager null, which detectSensors
        // then sets again.
        SensorHub.stopSensors();
        SensorHub.detectSensors(context);
        // Only sensors found present have their cached state reset; entries for absent sensors
        // keep whatever they held.
        if (hasMagnetometer) {
            SensorStateCache.resetMagnetometer();
        }
        if (hasPressure) {
            SensorStateCache.resetPressureSensor();
        }
        if (hasAmbientTemperature) {
            SensorStateCache.resetAmbientTemperatureSensor();
        }
        if (hasHumidity) {
            SensorStateCache.resetHumiditySensor();
        }
        if (hasLight) {
            SensorStateCache.resetLightSensor();
        }
        if (hasProximity) {
            SensorStateCache.resetProximitySensor();
        }
        if (hasAccelerometer) {
            SensorStateCache.resetAccelerometer();
        }
        if (hasGyroscope) {
            SensorStateCache.resetRotationSensors();
        }
        if (hasStepCounter) {
            SensorStateCache.resetStepCounter();
        }
        if (hasUncalibratedMagnetometer) {
            SensorStateCache.resetUncalibratedMagnetometer();
        }
        if (hasRgbSensor) {
            SensorStateCache.resetRgbSensor();
        }
        if (hasIrSensor) {
            SensorStateCache.resetIrSensor();
        }
        // Whether Google Play services are available gates both this reset and the recorder
        // connection below.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            SensorStateCache.resetActivityRecognition();
        }
        // Integer callbacks receive 100 here; the same channel later carries the battery
        // temperature from BatteryStatusTask.
        SensorHub.notifyGlobalListeners(100);
        if (enableBackground || !collectAndSendNow) {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                activityRecognitionManager = new ActivityRecognitionManager(context);
                activityRecognitionManager.connect();
            }
        }
        timer = new Timer();
        // Battery polling starts at once and repeats every 500 ms on this timer's thread until
        // stopSensors cancels it.
        timer.schedule(new BatteryStatusTask(context), 0, 500);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (collectAndSendNow) {
            if (enableBackground) {
                CollectionTimer.startBackgroundSend(context);
            }
            // A separate one-off Timer rather than the shared field, so stopSensors does not
            // cancel this scheduled sample.
            new Timer().schedule(new SampleTimerTask(), AppConfig.getMinPeriod());
        }
        // Each block requires both the sensor and a non-null manager; every listener is registered
        // at SENSOR_DELAY_UI.
        if (hasPressure && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            pressureListener = new PressureSampleListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(pressureListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasStepCounter && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            stepListener = new StepCounterSampleListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(stepListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasAmbientTemperature && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            temperatureListener = new AmbientTemperatureSampleListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(temperatureListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasHumidity && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
            humidityListener = new HumiditySampleListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(humidityListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasLight && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            lightListener = new LightSampleListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(lightListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasProximity && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            proximityListener = new ProximitySampleListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasMagnetometer && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            magneticListener = new MagneticFieldSampleListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(magneticListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasUncalibratedMagnetometer && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
            uncalibratedMagneticListener = new UncalibratedMagneticFieldListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(uncalibratedMagneticListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasAccelerometer && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            accelerometerListener = new AccelerometerListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(accelerometerListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
        if (hasGyroscope && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            gyroscopeListener = new GyroscopeSampleListener(collectAndSendNow);
            SensorHub.sensorManager.registerListener(gyroscopeListener, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    // Derives orientation once both accelerometer and magnetic field readings are available
    static void updateOrientation() {
        // Nothing is derived until both vectors have arrived at least once; after that each new
        // reading of either one recomputes the angles.
        if (hasAccelerometerData && hasMagneticData) {
            // Passing null skips the inclination matrix; the rotation matrix relates device axes
            // to world axes using gravity and the magnetic field.
            SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
            SensorManager.getOrientation(rotationMatrix, orientationAngles);
            SensorStateCache.setAzimuth(Float.valueOf(orientationAngles[0]));
            SensorStateCache.setPitch(Float.valueOf(orientationAngles[1]));
            SensorStateCache.setRoll(Float.valueOf(orientationAngles[2]));
            SensorStateCache.markOrientationTime();
        }
    }

    /**
     * Each release is wrapped separately so a failure, such as a null manager or listener on the
     * very first call, does not stop the rest from being released.
     */
    public static void stopSensors() {
        try {
            SensorHub.sensorManager.unregisterListener(pressureListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(humidityListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(lightListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(temperatureListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(magneticListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(proximityListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(accelerometerListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(gyroscopeListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(stepListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.sensorManager.unregisterListener(uncalibratedMagneticListener);
        } catch (Exception e) {
        }
        try {
            SensorHub.timer.cancel();
        } catch (Exception e) {
        }
        try {
            // The recognition manager exists only if startSensors connected it; when it is null
            // the call throws and the exception is swallowed.
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(SensorHub.context) == ConnectionResult.SUCCESS) {
                SensorHub.activityRecognitionManager.disconnect();
            }
        } catch (Exception e) {
        }
        // After this, unregister calls through the manager throw and are swallowed until
        // detectSensors sets it again.
        SensorHub.sensorManager = null;
    }

    static void dispatchSensorEvent(SensorEvent event, int sensorType) {
        // Types with no list are ignored; iteration holds the listenersByType lock and skips null
        // entries.
        List<SensorEventCallback> listeners = listenersByType.get(sensorType);
        if (listeners != null) {
            synchronized (listenersByType) {
                for (SensorEventCallback listener : listeners) {
                    if (listener == null) continue;
                    listener.onSensorEventReceived(event);
                }
            }
        }
    }

    /**
     * Callbacks run on the caller's thread, such as the battery timer thread, and null entries are
     * skipped.
     */
    static void notifyGlobalListeners(int value) {
        for (IntCallback listener : globalListeners) {
            if (listener == null) continue;
            listener.onIntReceived(value);
        }
    }

    /**
     * Duplicates are allowed: adding the same callback twice makes it receive each event twice.
     */
    public static void addListener(int sensorType, SensorEventCallback listener) {
        List<SensorEventCallback> listeners = listenersByType.get(sensorType);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenersByType.put(sensorType, listeners);
        }
        listeners.add(listener);
    }

    public static void addGlobalListener(IntCallback listener) {
        globalListeners.add(listener);
    }

    /**
     * Removes one occurrence; unknown types or callbacks are ignored.
     */
    public static void removeListener(int sensorType, SensorEventCallback listener) {
        List<SensorEventCallback> listeners = listenersByType.get(sensorType);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public static void removeGlobalListener(IntCallback listener) {
        globalListeners.remove(listener);
    }

    public static void addStringListener(StringCallback listener) {
        stringListeners.add(listener);
    }

    public static void removeStringListener(StringCallback listener) {
        stringListeners.remove(listener);
    }

    /**
     * Callbacks run in registration order on the caller's thread; null entries are skipped.
     */
    public static void notifyStringListeners(String value) {
        for (StringCallback listener : stringListeners) {
            if (listener == null) continue;
            listener.onStringReceived(value);
        }
    }
}
