/*
 * Keeps the latest sensor, battery, location, activity, step and report readings in static fields,
 * so every caller in the process shares one copy, with no locking in this class. Writers store
 * values through setters and a time through a mark method (current wall-clock time) or a set…Time
 * method (the caller's value); readers pass one current time to the elapsedSince methods. Reset
 * methods overwrite a sensor's values with -998, or "" for hex strings, but keep its time. Step
 * data also persists a last count and time in the "default" preferences, which the delta methods
 * compare against.
 */
package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SensorStateCache
 * Cache of values sensed by sensors
 * Most sensors have a pair of attributes: sensor (e.g. rgbRed) and timestamp (e.g. rgbTime)
 * Useful methods:
 * get<Sensor><Attribute>: Returns requested value of sensor's attribute
 * set<Sensor><Attribute>: Caches passed in value for given sensor's attribute
 * mark<Sensor>Time: Caches current timestamp for given sensor
 * elapsedSince<Sensor>: Returns time since last time sensor was marked at, or -998 if it was never marked
 * Note: a value of -998 marks a value that is not available
 */
public final class SensorStateCache {
    /**
     * Apart from altitudeSource, the fields start null and getters return them unchanged, so null
     * means never set while -998 comes from a reset or an explicit set; a caller that unboxes a
     * getter's result must handle null first, because unboxing null throws NullPointerException.
     */
    private static Float batteryTemperature = null;
    private static Integer batteryStatus = null;
    private static Integer batteryPlugged = null;
    private static Integer batteryLevel = null;
    private static Integer batteryHealth = null;
    private static Integer batteryVoltage = null;
    private static Float batteryTemperatureAccuracy = null;
    /**
     * Written only by markBatteryTemperatureTime.
     */
    private static Long batteryTemperatureTime = null;
    private static Float magneticMagnitude = null;
    private static Float magneticX = null;
    private static Float magneticY = null;
    private static Float magneticZ = null;
    private static Integer magneticAccuracy = null;
    /**
     * magneticTime and uncalibratedMagneticTime are separate clocks; marking one leaves the other
     * unchanged.
     */
    private static Long magneticTime = null;
    private static Float ambientTemperature = null;
    private static Float uncalibratedMagneticMagnitude = null;
    private static Float uncalibratedMagneticX = null;
    private static Float uncalibratedMagneticY = null;
    private static Float uncalibratedMagneticZ = null;
    private static Integer uncalibratedMagneticAccuracy = null;
    private static Long uncalibratedMagneticTime = null;
    private static Float pressure = null;
    private static Integer ambientTemperatureAccuracy = null;
    private static Long ambientTemperatureTime = null;
    private static String rgbHex = null;
    /**
     * Shared by azimuth, pitch and roll, and separate from gyroscopeTime even though
     * resetRotationSensors clears the values of both groups.
     */
    private static Long orientationTime = null;
    private static Float accelerationMagnitude = null;
    private static Float accelerationX = null;
    private static Float accelerationY = null;
    private static Float accelerationZ = null;
    private static Integer accelerationAccuracy = null;
    private static Long accelerationTime = null;
    /**
     * The report values note, precipitation and doors are Strings with their own times, and no
     * reset method touches them.
     */
    private static String note = null;
    private static Float rgbRed = null;
    private static Float rgbGreen = null;
    private static Float rgbBlue = null;
    private static Float rgbWhite = null;
    private static Integer rgbAccuracy = null;
    private static Long rgbTime = null;
    private static String irHex = null;
    private static Float irA = null;
    private static Float irB = null;
    private static Float irC = null;
    private static Float irD = null;
    private static Integer irAccuracy = null;
    private static Long irTime = null;
    private static Float gyroscopeMagnitude = null;
    private static Float gyroscopeX = null;
    private static Float gyroscopeY = null;
    private static Float gyroscopeZ = null;
    private static Integer gyroscopeAccuracy = null;
    private static Long gyroscopeTime = null;
    private static Float azimuth = null;
    private static Float pitch = null;
    private static Float roll = null;
    private static String precipitation = null;
    private static Long precipitationTime = null;
    private static String doors = null;
    private static Long doorsTime = null;
    /**
     * PeriodicScanTask writes 0 and BackgroundSendTask writes 1 just before each stores metrics,
     * so the value shows which of them ran last.
     */
    private static Integer foregroundBackground = null;
    private static Integer pressureAccuracy = null;
    private static Long pressureTime = null;
    private static Float humidity = null;
    private static Integer humidityAccuracy = null;
    private static Long humidityTime = null;
    private static Float proximity = null;
    private static Integer proximityAccuracy = null;
    private static Long proximityTime = null;
    private static Float light = null;
    private static Integer lightAccuracy = null;
    private static Long lightTime = null;
    /**
     * Coordinates are Double while the other location values are Float; locationTime is the one
     * time for all of them.
     */
    private static Double latitude = null;
    private static Double longitude = null;
    private static String locationSource = null;
    private static Float locationAccuracy = null;
    private static Float locationSpeed = null;
    private static Float locationAltitude = null;
    /**
     * This is the only field that starts non-null, so getAltitudeSource returns "" rather than null until
     * setAltitudeSource is called.
     */
    private static String altitudeSource = "";
    private static Float locationBearing = null;
    private static Long locationTime = null;
    private static Integer satelliteCount = null;
    private static Integer activityType = null;
    private static Integer activityConfidence = null;
    private static Long activityTime = null;
    private static Long stepCount = null;
    private static Integer stepAccuracy = null;

    /**
     * In-memory time from markStepTime, kept apart from the last_step_time value that saveStepTime
     * writes to preferences.
     */
    private static Long stepTime = null;
    /**
     * Filled lazily from the first Context passed to a step save or delta method and reused
     * afterwards, so later calls ignore their Context for this lookup; the delta methods read
     * through it even when nothing was saved yet in this process.
     */
    private static SharedPreferences prefs = null;
    /**
     * noteTime, precipitationTime and doorsTime are written together by setReportTime; noteTime
     * also has setNoteTime, and the other two can be cleared one at a time.
     */
    private static Long noteTime;
    private static Integer screenState = null;
    private static Integer bootDelay = null;

    public static Float getBatteryTemperature() {
        return batteryTemperature;
    }

    /**
     * The boxed parameter lets null put the reading back to never set; the other setters behave
     * the same way.
     */
    public static void setBatteryTemperature(Float batteryTemperature) {
        SensorStateCache.batteryTemperature = batteryTemperature;
    }

    public static Float getBatteryTemperatureAccuracy() {
        return batteryTemperatureAccuracy;
    }

    /**
     * The caller supplies the current time, so one timestamp can be passed to every elapsedSince
     * method; for example, marked at 10,000 and asked at 12,500, this returns 2,500 milliseconds.
     */
    public static Long elapsedSinceBatteryTemperature(final long currentTime) {
        if (batteryTemperatureTime == null) {
            return -998L;
        }
        return currentTime - batteryTemperatureTime;
    }

    /**
     * System.currentTimeMillis is wall-clock time, so a clock change between the mark and an
     * elapsedSince call shifts the result and can make it negative.
     */
    public static void markBatteryTemperatureTime() {
        batteryTemperatureTime = System.currentTimeMillis();
    }

    public static Float getAmbientTemperature() {
        return ambientTemperature;
    }

    public static void setAmbientTemperature(Float ambientTemperature) {
        SensorStateCache.ambientTemperature = ambientTemperature;
    }

    public static Integer getAmbientTemperatureAccuracy() {
        return ambientTemperatureAccuracy;
    }

    public static void setAmbientTemperatureAccuracy(Integer ambientTemperatureAccuracy) {
        SensorStateCache.ambientTemperatureAccuracy = ambientTemperatureAccuracy;
    }

    /**
     * Ambient temperature has no mark method, so this ages from whatever setAmbientTemperatureTime
     * last stored, in the caller's units.
     */
    public static Long elapsedSinceAmbientTemperature(final long currentTime) {
        if (ambientTemperatureTime == null) {
            return -998L;
        }
        return currentTime - ambientTemperatureTime;
    }

    /**
     * Unlike the mark methods, this stores the caller's time as given. Passing null makes
     * elapsedSinceAmbientTemperature return -998 again.
     */
    public static void setAmbientTemperatureTime(Long ambientTemperatureTime) {
        SensorStateCache.ambientTemperatureTime = ambientTemperatureTime;
    }

    /**
     * Returns null before the first setPressure and -998f after resetPressureSensor, so callers
     * test for both.
     */
    public static Float getPressure() {
        return pressure;
    }

    public static void setPressure(Float pressure) {
        SensorStateCache.pressure = pressure;
    }

    public static Integer getPressureAccuracy() {
        return pressureAccuracy;
    }

    public static void setPressureAccuracy(Integer pressureAccuracy) {
        SensorStateCache.pressureAccuracy = pressureAccuracy;
    }

    /**
     * resetPressureSensor keeps pressureTime, so after a reset this still reports the age of the
     * last mark rather than -998.
     */
    public static Long elapsedSincePressure(final long currentTime) {
        if (pressureTime == null) {
            return -998L;
        } else {
            return currentTime - pressureTime;
        }
    }

    /**
     * setPressure does not mark the time itself, so a caller marks right after setting to keep the
     * age in step with the stored value.
     */
    public static void markPressureTime() {
        pressureTime = System.currentTimeMillis();
    }

    /**
     * Value and accuracy are set by separate calls, so nothing here ties an accuracy to the value
     * stored beside it.
     */
    public static Float getHumidity() {
        return humidity;
    }

    public static void setHumidity(Float humidity) {
        SensorStateCache.humidity = humidity;
    }

    public static Integer getHumidityAccuracy() {
        return humidityAccuracy;
    }

    public static void setHumidityAccuracy(Integer humidityAccuracy) {
        SensorStateCache.humidityAccuracy = humidityAccuracy;
    }

    /**
     * Example: markHumidityTime at 60,000, then elapsedSinceHumidity(90,000) returns 30,000.
     */
    public static Long elapsedSinceHumidity(final long currentTime) {
        if (humidityTime == null) {
            return -998L;
        }
        return currentTime - humidityTime;
    }

    public static void markHumidityTime() {
        humidityTime = System.currentTimeMillis();
    }

    /**
     * After resetProximitySensor this returns -998f rather than null.
     */
    public static Float getProximity() {
        return proximity;
    }

    public static void setProximity(Float proximity) {
        SensorStateCache.proximity = proximity;
    }

    public static Integer getProximityAccuracy() {
        return proximityAccuracy;
    }

    public static void setProximityAccuracy(Integer proximityAccuracy) {
        SensorStateCache.proximityAccuracy = proximityAccuracy;
    }

    public static Long elapsedSinceProximity(final long currentTime) {
        if (proximityTime == null) {
            return -998L;
        }
        return currentTime - proximityTime;
    }

    /**
     * A new setProximity without a new mark leaves the old time in place, e.g. marked at 5,000
     * then set again later, elapsedSinceProximity still measures from 5,000.
     */
    public static void markProximityTime() {
        proximityTime = System.currentTimeMillis();
    }

    /**
     * After resetLightSensor this returns -998f; lightTime is kept, so elapsedSinceLight still
     * counts from the last mark.
     */
    public static Float getLight() {
        return light;
    }

    public static void setLight(Float light) {
        SensorStateCache.light = light;
    }

    public static Integer getLightAccuracy() {
        return lightAccuracy;
    }

    public static void setLightAccuracy(Integer lightAccuracy) {
        SensorStateCache.lightAccuracy = lightAccuracy;
    }

    public static Long elapsedSinceLight(final long currentTime) {
        if (lightTime == null) {
            return -998L;
        }
        return currentTime - lightTime;
    }

    public static void markLightTime() {
        lightTime = System.currentTimeMillis();
    }

    /**
     * Magnitude is stored as given; nothing here derives it from X, Y and Z, so it matches them
     * only if the writer set all four from one reading.
     */
    public static Float getMagneticMagnitude() {
        return magneticMagnitude;
    }

    public static void setMagneticMagnitude(Float magneticMagnitude) {
        SensorStateCache.magneticMagnitude = magneticMagnitude;
    }

    public static Float getMagneticX() {
        return magneticX;
    }

    public static void setMagneticX(Float magneticX) {
        SensorStateCache.magneticX = magneticX;
    }

    public static Float getMagneticY() {
        return magneticY;
    }

    public static void setMagneticY(Float magneticY) {
        SensorStateCache.magneticY = magneticY;
    }

    public static Float getMagneticZ() {
        return magneticZ;
    }

    public static void setMagneticZ(Float magneticZ) {
        SensorStateCache.magneticZ = magneticZ;
    }

    public static Integer getMagneticAccuracy() {
        return magneticAccuracy;
    }

    public static void setMagneticAccuracy(Integer magneticAccuracy) {
        SensorStateCache.magneticAccuracy = magneticAccuracy;
    }

    public static Long elapsedSinceMagnetic(final long currentTime) {
        if (magneticTime == null) {
            return -998L;
        } else {
            return currentTime - magneticTime;
        }
    }

    /**
     * Marking does not check that any magnetic value was set, so a mark before any setter makes
     * elapsedSinceMagnetic report an age while the values are still null.
     */
    public static void markMagneticTime() {
        magneticTime = System.currentTimeMillis();
    }

    /**
     * Uncalibrated values are kept apart from the calibrated ones, and each group has its own
     * reset and time.
     */
    public static Float getUncalibratedMagneticMagnitude() {
        return uncalibratedMagneticMagnitude;
    }

    public static void setUncalibratedMagneticMagnitude(Float uncalibratedMagneticMagnitude) {
        SensorStateCache.uncalibratedMagneticMagnitude = uncalibratedMagneticMagnitude;
    }

    public static Float getUncalibratedMagneticX() {
        return uncalibratedMagneticX;
    }

    public static void setUncalibratedMagneticX(Float uncalibratedMagneticX) {
        SensorStateCache.uncalibratedMagneticX = uncalibratedMagneticX;
    }

    public static Float getUncalibratedMagneticY() {
        return uncalibratedMagneticY;
    }

    public static void setUncalibratedMagneticY(Float uncalibratedMagneticY) {
        SensorStateCache.uncalibratedMagneticY = uncalibratedMagneticY;
    }

    public static Float getUncalibratedMagneticZ() {
        return uncalibratedMagneticZ;
    }

    public static void setUncalibratedMagneticZ(Float uncalibratedMagneticZ) {
        SensorStateCache.uncalibratedMagneticZ = uncalibratedMagneticZ;
    }

    public static Integer getUncalibratedMagneticAccuracy() {
        return uncalibratedMagneticAccuracy;
    }

    public static void setUncalibratedMagneticAccuracy(Integer uncalibratedMagneticAccuracy) {
        SensorStateCache.uncalibratedMagneticAccuracy = uncalibratedMagneticAccuracy;
    }

    public static Long elapsedSinceUncalibratedMagnetic(final long currentTime) {
        if (uncalibratedMagneticTime == null) {
            return -998L;
        } else {
            return currentTime - uncalibratedMagneticTime;
        }
    }

    public static void markUncalibratedMagneticTime() {
        uncalibratedMagneticTime = System.currentTimeMillis();
    }

    /**
     * As with the magnetometer, magnitude is stored as given and not computed from the axes.
     */
    public static Float getAccelerationMagnitude() {
        return accelerationMagnitude;
    }

    public static void setAccelerationMagnitude(Float accelerationMagnitude) {
        SensorStateCache.accelerationMagnitude = accelerationMagnitude;
    }

    public static Float getAccelerationX() {
        return accelerationX;
    }

    public static void setAccelerationX(Float accelerationX) {
        SensorStateCache.accelerationX = accelerationX;
    }

    public static Float getAccelerationY() {
        return accelerationY;
    }

    public static void setAccelerationY(Float accelerationY) {
        SensorStateCache.accelerationY = accelerationY;
    }

    public static Float getAccelerationZ() {
        return accelerationZ;
    }

    public static void setAccelerationZ(Float accelerationZ) {
        SensorStateCache.accelerationZ = accelerationZ;
    }

    public static Integer getAccelerationAccuracy() {
        return accelerationAccuracy;
    }

    public static void setAccelerationAccuracy(Integer accelerationAccuracy) {
        SensorStateCache.accelerationAccuracy = accelerationAccuracy;
    }

    /**
     * accelerationTime survives resetAccelerometer, so this measures from the last
     * markAccelerationTime.
     */
    public static Long elapsedSinceAcceleration(final long currentTime) {
        if (accelerationTime == null) {
            return -998L;
        }
        return currentTime - accelerationTime;
    }

    public static void markAccelerationTime() {
        accelerationTime = System.currentTimeMillis();
    }

    /**
     * null before any setRgbHex and "" after resetRgbSensor.
     */
    public static String getRgbHex() {
        return rgbHex;
    }

    public static void setRgbHex(String rgbHex) {
        SensorStateCache.rgbHex = rgbHex;
    }

    /**
     * The colour channels are set one at a time; resetRgbSensor is the one call here that changes
     * them together.
     */
    public static Float getRgbRed() {
        return rgbRed;
    }

    public static void setRgbRed(Float rgbRed) {
        SensorStateCache.rgbRed = rgbRed;
    }

    public static Float getRgbGreen() {
        return rgbGreen;
    }

    public static void setRgbGreen(Float rgbGreen) {
        SensorStateCache.rgbGreen = rgbGreen;
    }

    public static Float getRgbBlue() {
        return rgbBlue;
    }

    public static void setRgbBlue(Float rgbBlue) {
        SensorStateCache.rgbBlue = rgbBlue;
    }

    public static Float getRgbWhite() {
        return rgbWhite;
    }

    public static void setRgbWhite(Float rgbWhite) {
        SensorStateCache.rgbWhite = rgbWhite;
    }

    public static Integer getRgbAccuracy() {
        return rgbAccuracy;
    }

    /**
     * Ages from markRgbTime; resetRgbSensor does not clear rgbTime.
     */
    public static Long elapsedSinceRgb(final long currentTime) {
        if (rgbTime == null) {
            return -998L;
        }
        return currentTime - rgbTime;
    }

    public static void markRgbTime() {
        rgbTime = System.currentTimeMillis();
    }

    /**
     * null before any setIrHex and "" after resetIrSensor.
     */
    public static String getIrHex() {
        return irHex;
    }

    public static void setIrHex(String irHex) {
        SensorStateCache.irHex = irHex;
    }

    /**
     * Like the colour channels, irA to irD are set one at a time and cleared together by
     * resetIrSensor.
     */
    public static Float getIrA() {
        return irA;
    }

    public static void setIrA(Float irA) {
        SensorStateCache.irA = irA;
    }

    public static Float getIrB() {
        return irB;
    }

    public static void setIrB(Float irB) {
        SensorStateCache.irB = irB;
    }

    public static Float getIrC() {
        return irC;
    }

    public static void setIrC(Float irC) {
        SensorStateCache.irC = irC;
    }

    public static Float getIrD() {
        return irD;
    }

    public static void setIrD(Float irD) {
        SensorStateCache.irD = irD;
    }

    public static Integer getIrAccuracy() {
        return irAccuracy;
    }

    public static Long elapsedSinceIr(final long currentTime) {
        if (irTime == null) {
            return -998L;
        }
        return currentTime - irTime;
    }

    public static void markIrTime() {
        irTime = System.currentTimeMillis();
    }

    /**
     * Gyroscope values are reset together with azimuth, pitch and roll by resetRotationSensors.
     */
    public static Float getGyroscopeMagnitude() {
        return gyroscopeMagnitude;
    }

    public static void setGyroscopeMagnitude(Float gyroscopeMagnitude) {
        SensorStateCache.gyroscopeMagnitude = gyroscopeMagnitude;
    }

    public static Float getGyroscopeX() {
        return gyroscopeX;
    }

    public static void setGyroscopeX(Float gyroscopeX) {
        SensorStateCache.gyroscopeX = gyroscopeX;
    }

    public static Float getGyroscopeY() {
        return gyroscopeY;
    }

    public static void setGyroscopeY(Float gyroscopeY) {
        SensorStateCache.gyroscopeY = gyroscopeY;
    }

    public static Float getGyroscopeZ() {
        return gyroscopeZ;
    }

    public static void setGyroscopeZ(Float gyroscopeZ) {
        SensorStateCache.gyroscopeZ = gyroscopeZ;
    }

    public static Integer getGyroscopeAccuracy() {
        return gyroscopeAccuracy;
    }

    public static void setGyroscopeAccuracy(Integer gyroscopeAccuracy) {
        SensorStateCache.gyroscopeAccuracy = gyroscopeAccuracy;
    }

    /**
     * Ages from markGyroscopeTime alone; markOrientationTime does not affect it.
     */
    public static Long elapsedSinceGyroscope(final long currentTime) {
        if (gyroscopeTime == null) {
            return -998L;
        }
        return currentTime - gyroscopeTime;
    }

    public static void markGyroscopeTime() {
        gyroscopeTime = System.currentTimeMillis();
    }

    /**
     * Latitude and longitude are set by separate calls, so nothing here keeps the pair from one
     * location reading.
     */
    public static Double getLatitude() {
        return latitude;
    }

    public static void setLatitude(Double latitude) {
        SensorStateCache.latitude = latitude;
    }

    public static Double getLongitude() {
        return longitude;
    }

    public static void setLongitude(Double longitude) {
        SensorStateCache.longitude = longitude;
    }

    public static String getLocationSource() {
        return locationSource;
    }

    public static void setLocationSource(String locationSource) {
        SensorStateCache.locationSource = locationSource;
    }

    public static Float getLocationAccuracy() {
        return locationAccuracy;
    }

    public static void setLocationAccuracy(Float locationAccuracy) {
        SensorStateCache.locationAccuracy = locationAccuracy;
    }

    public static Float getLocationSpeed() {
        return locationSpeed;
    }

    public static void setLocationSpeed(Float locationSpeed) {
        SensorStateCache.locationSpeed = locationSpeed;
    }

    public static Float getLocationAltitude() {
        return locationAltitude;
    }

    public static void setLocationAltitude(Float locationAltitude) {
        SensorStateCache.locationAltitude = locationAltitude;
    }

    public static Float getLocationBearing() {
        return locationBearing;
    }

    public static void setLocationBearing(Float locationBearing) {
        SensorStateCache.locationBearing = locationBearing;
    }

    /**
     * Example: setLocationTime(1,000) then elapsedSinceLocation(4,000) returns 3,000.
     */
    public static Long elapsedSinceLocation(final long currentTime) {
        if (locationTime == null) {
            return -998L;
        }
        return currentTime - locationTime;
    }

    /**
     * Stores the caller's time as given. Null makes elapsedSinceLocation return -998 again.
     */
    public static void setLocationTime(final Long locationTime) {
        SensorStateCache.locationTime = locationTime;
    }

    public static Integer getSatelliteCount() {
        return satelliteCount;
    }

    public static void setSatelliteCount(Integer satelliteCount) {
        SensorStateCache.satelliteCount = satelliteCount;
    }

    /**
     * Azimuth, pitch and roll share orientationTime, which one markOrientationTime call sets for
     * all three.
     */
    public static Float getAzimuth() {
        return azimuth;
    }

    public static void setAzimuth(Float azimuth) {
        SensorStateCache.azimuth = azimuth;
    }

    public static Float getPitch() {
        return pitch;
    }

    public static void setPitch(Float pitch) {
        SensorStateCache.pitch = pitch;
    }

    public static Float getRoll() {
        return roll;
    }

    public static void setRoll(Float roll) {
        SensorStateCache.roll = roll;
    }

    /**
     * resetRotationSensors leaves orientationTime in place, so this keeps aging from the last mark
     * after a reset.
     */
    public static Long elapsedSinceOrientation(final long currentTime) {
        if (orientationTime == null) {
            return -998L;
        }
        return currentTime - orientationTime;
    }

    public static void markOrientationTime() {
        orientationTime = System.currentTimeMillis();
    }

    /**
     * The note's age comes from noteTime, which setNoteTime or setReportTime sets.
     */
    public static String getNote() {
        return note;
    }

    public static void setNote(final String note) {
        SensorStateCache.note = note;
    }

    /**
     * Overwrites noteTime alone, leaving precipitationTime and doorsTime as setReportTime left
     * them.
     */
    public static void setNoteTime(final Long noteTime) {
        SensorStateCache.noteTime = noteTime;
    }

    /**
     * Any negative stored time also counts as not available, so storing -998 through
     * setNoteTime yields -998 here. The other elapsedSince methods would subtract such a
     * value instead.
     */
    public static Long elapsedSinceNote(final long now) {
        if (noteTime == null) {
            return -998L;
        } else if (noteTime < 0) {
            return -998L;
        } else {
            return now - noteTime;
        }
    }

    public static String getPrecipitation() {
        return precipitation;
    }

    public static void setPrecipitation(final String precipitation) {
        SensorStateCache.precipitation = precipitation;
    }

    /**
     * A stored negative time is subtracted here, unlike in elapsedSinceNote: a stored -998 with
     * now at 5,000 gives 5,998.
     */
    public static Long elapsedSincePrecipitation(final long now) {
        if (precipitationTime == null) {
            return -998L;
        } else {
            return now - precipitationTime;
        }
    }

    /**
     * Setting null rather than -998 makes elapsedSincePrecipitation report -998 instead of a large
     * positive difference.
     */
    public static void clearPrecipitationTime() {
        precipitationTime = null;
    }

    public static String getDoors() {
        return doors;
    }

    public static void setDoors(final String doors) {
        SensorStateCache.doors = doors;
    }

    /**
     * doorsTime is written only by setReportTime and clearDoorsTime.
     */
    public static Long elapsedSinceDoors(final long now) {
        if (doorsTime == null) {
            return -998L;
        } else {
            return now - doorsTime;
        }
    }

    /**
     * Null rather than -998, so elapsedSinceDoors reports -998 instead of subtracting a marker
     * value.
     */
    public static void clearDoorsTime() {
        doorsTime = null;
    }

    /** The time of the user's report, from which its note, precipitation and doors values age. */
    public static void setReportTime(final Long time) {
        // The chained assignment gives all three fields the same Long, e.g. setReportTime(50,000)
        // then elapsedSinceDoors(80,000) returns 30,000; passing null makes all three elapsedSince
        // methods return -998.
        noteTime = precipitationTime = doorsTime = time;
    }

    public static Integer getForegroundBackground() {
        return foregroundBackground;
    }

    public static void setForegroundBackground(Integer foregroundBackground) {
        SensorStateCache.foregroundBackground = foregroundBackground;
    }

    /**
     * Resets the cached values to -998
     */
    public static void resetMagnetometer() {
        // Only the count and values are reset. magneticTime is kept, so elapsedSinceMagnetic still
        // measures from the last mark.
        magneticAccuracy = -998;
        // Float fields get -998f and the Integer accuracy gets -998, so each one unboxes to a
        // value equal to -998.
        magneticMagnitude = -998f;
        magneticX = -998f;
        magneticY = -998f;
        magneticZ = -998f;
    }

    /**
     * uncalibratedMagneticTime is kept.
     */
    public static void resetUncalibratedMagnetometer() {
        uncalibratedMagneticAccuracy = -998;
        uncalibratedMagneticMagnitude = -998f;
        uncalibratedMagneticX = -998f;
        uncalibratedMagneticY = -998f;
        uncalibratedMagneticZ = -998f;
    }

    /**
     * pressure is reset together with pressureAccuracy.
     */
    public static void resetPressureSensor() {
        pressureAccuracy = -998;
        pressure = -998f;
    }

    /**
     * activityTime is kept, so elapsedSinceActivity still measures from the last setActivityTime.
     */
    public static void resetActivityRecognition() {
        activityType = -998;
        activityConfidence = -998;
    }

    /**
     * This reset and the humidity, light and proximity resets each clear a value and its accuracy
     * but keep that sensor's time.
     */
    public static void resetAmbientTemperatureSensor() {
        ambientTemperatureAccuracy = -998;
        ambientTemperature = -998f;
    }

    public static void resetHumiditySensor() {
        humidityAccuracy = -998;
        humidity = -998f;
    }

    public static void resetLightSensor() {
        lightAccuracy = -998;
        light = -998f;
    }

    public static void resetProximitySensor() {
        proximityAccuracy = -998;
        proximity = -998f;
    }

    /**
     * Clears magnitude, axes and accuracy together; accelerationTime is kept.
     */
    public static void resetAccelerometer() {
        accelerationAccuracy = -998;
        accelerationMagnitude = -998f;
        accelerationX = -998f;
        accelerationY = -998f;
        accelerationZ = -998f;
    }

    /**
     * Clears gyroscope and orientation values in one call while keeping both gyroscopeTime and
     * orientationTime, so both elapsedSince methods still count from their last marks.
     */
    public static void resetRotationSensors() {
        gyroscopeAccuracy = -998;
        gyroscopeMagnitude = -998f;
        gyroscopeX = -998f;
        gyroscopeY = -998f;
        gyroscopeZ = -998f;
        azimuth = -998f;
        pitch = -998f;
        roll = -998f;
    }

    /**
     * stepTime and the saved preferences are kept. Afterwards getStepCount returns -998, and
     * stepCountDelta subtracts the saved count from -998, e.g. a saved 100 gives -1,098.
     */
    public static void resetStepCounter() {
        stepAccuracy = -998;
        stepCount = -998L;
    }

    public static void resetRgbSensor() {
        // Text fields are reset to "" rather than -998, so callers cannot detect a reset rgbHex by
        // comparing with -998. The same holds for irHex in resetIrSensor.
        rgbHex = "";
        rgbAccuracy = -998;
        rgbRed = -998f;
        rgbGreen = -998f;
        rgbBlue = -998f;
        rgbWhite = -998f;
    }

    public static void resetIrSensor() {
        irHex = "";
        irAccuracy = -998;
        irA = -998f;
        irB = -998f;
        irC = -998f;
        irD = -998f;
    }

    /**
     * Battery values carry no times of their own; batteryTemperature is the one battery reading
     * with a mark method.
     */
    public static Integer getBatteryStatus() {
        return batteryStatus;
    }

    public static void setBatteryStatus(Integer batteryStatus) {
        SensorStateCache.batteryStatus = batteryStatus;
    }

    public static Integer getBatteryPlugged() {
        return batteryPlugged;
    }

    public static void setBatteryPlugged(Integer batteryPlugged) {
        SensorStateCache.batteryPlugged = batteryPlugged;
    }

    /**
     * Stored as given, with no range check, so any Integer, including null, can come back.
     */
    public static Integer getBatteryLevel() {
        return batteryLevel;
    }

    public static void setBatteryLevel(Integer batteryLevel) {
        SensorStateCache.batteryLevel = batteryLevel;
    }

    public static Integer getBatteryHealth() {
        return batteryHealth;
    }

    public static void setBatteryHealth(Integer batteryHealth) {
        SensorStateCache.batteryHealth = batteryHealth;
    }

    public static Integer getBatteryVoltage() {
        return batteryVoltage;
    }

    public static void setBatteryVoltage(Integer batteryVoltage) {
        SensorStateCache.batteryVoltage = batteryVoltage;
    }

    /**
     * Type and confidence are set apart from setActivityTime, and resetActivityRecognition sets
     * both to -998.
     */
    public static Integer getActivityType() {
        return activityType;
    }

    public static void setActivityType(Integer activityType) {
        SensorStateCache.activityType = activityType;
    }

    public static Integer getActivityConfidence() {
        return activityConfidence;
    }

    public static void setActivityConfidence(Integer activityConfidence) {
        SensorStateCache.activityConfidence = activityConfidence;
    }

    /**
     * Example: setActivityTime(20,000) then elapsedSinceActivity(21,500) returns 1,500.
     */
    public static Long elapsedSinceActivity(final long currentTime) {
        if (activityTime == null) {
            return -998L;
        }
        return currentTime - activityTime;
    }

    /**
     * Stores the caller's time as given. Null makes elapsedSinceActivity return -998 again.
     */
    public static void setActivityTime(Long activityTime) {
        SensorStateCache.activityTime = activityTime;
    }

    public static String getAltitudeSource() {
        return altitudeSource;
    }

    /**
     * Passing null replaces the initial "" and makes getAltitudeSource return null.
     */
    public static void setAltitudeSource(String altitudeSource) {
        SensorStateCache.altitudeSource = altitudeSource;
    }

    /**
     * The receivers in this package write 1 on screen on, 2 on screen off and 20 on shutdown. It
     * is null until one of them runs.
     */
    public static Integer getScreenState() {
        return screenState;
    }

    /**
     * The code is stored as given, with no range check.
     */
    public static void setScreenState(Integer screenState) {
        SensorStateCache.screenState = screenState;
    }

    /**
     * Returns -1 when never set, a different marker from the -998 used elsewhere. After
     * resetStepCounter it returns -998, so callers must check for both.
     */
    public static Long getStepCount() {
        if (stepCount == null) {
            return -1l;
        } else {
            return stepCount;
        }
    }

    /**
     * Changes memory alone; stepCountDelta compares this cached count with last_step_count, which
     * saveStepCount writes.
     */
    public static void setStepCount(Long stepCount) {
        SensorStateCache.stepCount = stepCount;
    }

    /**
     * Saves the count passed in, not the cached stepCount, and commit writes it before returning,
     * so a following stepCountDelta reads it.
     */
    public static void saveStepCount(final Context context, final long stepCount) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        prefs.edit().putLong("last_step_count", stepCount).commit();

    }

    /**
     * The cached stepCount decides what is saved: with no count set it stores -998 in place of
     * stepTime, e.g. stepCount null and stepTime 7,000 saves -998, which stepTimeDelta then
     * returns as it is.
     */
    public static void saveStepTime(final Context context, final long stepTime) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        // Checks the cached count, not whether a count was ever saved to preferences.
        if (stepCount == null) {
            prefs.edit().putLong("last_step_time", -998L).commit();
        } else {
            prefs.edit().putLong("last_step_time", stepTime).commit();
        }
    }

    /**
     * Three outcomes: -998 when no count was saved, -1 when no count is cached in this process,
     * and otherwise the cached count minus the saved one.
     */
    public static long stepCountDelta(final Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        // -1 is the default for a missing key, so any negative saved value counts as nothing
        // saved, while a saved 0 counts as a real count.
        long lastHistorySensorCount = prefs.getLong("last_step_count", -1l);
        if (lastHistorySensorCount < 0) {
            return -998;
        } else {
            // A saved count with no cached one, as after a process restart before the first
            // setStepCount, gives -1.
            if (stepCount == null) {
                return -1;
            } else {
                // Example: cached 1,250 and saved 1,000 gives 250; a cached count below the saved
                // one gives a negative result.
                return stepCount - lastHistorySensorCount;
            }
        }
    }

    /**
     * The markers differ from stepCountDelta's: here -1 means no time was saved, and -998 means a
     * time was saved while no count was cached.
     */
    public static long stepTimeDelta(final Context context, final long stepTime) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        // An absent key yields -1 and a saved -998 (no step time) yields -998. Example: saved 5,000
        // and stepTime 8,000 gives 3,000.
        long lastHistorySensorTime = prefs.getLong("last_step_time", -1l);
        if (lastHistorySensorTime == -1 || lastHistorySensorTime == -998) {
            return lastHistorySensorTime;
        }
        return stepTime - lastHistorySensorTime;

    }

    public static void setStepAccuracy(Integer stepAccuracy) {
        SensorStateCache.stepAccuracy = stepAccuracy;
    }

    /**
     * Keeps the time in memory; saveStepTime has to be called to persist a time for stepTimeDelta.
     */
    public static void markStepTime() {
        stepTime = System.currentTimeMillis();
    }

    /**
     * Example: markStepTime at 2,000, then elapsedSinceStep(2,600) returns 600.
     */
    public static Long elapsedSinceStep(final long currentTime) {
        if(stepTime == null) {
            return -998L;
        }
        return currentTime - stepTime;
    }

    /**
     * Returns -998 rather than null when markStepTime was never called, so the result can be
     * unboxed without a null check.
     */
    public static Long getStepTime() {
        if(stepTime == null) {
            return -998L;
        }
        return stepTime;
    }

    /**
     * ScanDataBG stores the delay it was started with after boot. Nothing reads it yet.
     */
    public static void setBootDelay(Integer delay) {
        bootDelay = delay;
    }
}
