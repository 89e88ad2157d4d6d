package com.raltatia.weathersignal.datacollection;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SensorStateCache
 * Cache of values sensed by sensors
 * Most sensors have a pair of attributes: sensor (e.g. labelValueA) and timestamp (e.g. labelTime)
 * Useful methods:
 * get<Sensor><Attribute>: Returns requested value of sensor's attribute
 * set<Sensor><Attribute>: Caches passed in value for given sensor's attribute
 * mark<Sensor>Time: Caches current timestamp for given sensor
 * elapsedSince<Sensor>: Returns time since last time sensor was marked at, or -998 if it was never marked
 * Note: a value of -998 marks a value that is not available
 */
public final class SensorStateCache {
    /**
     * All state here is static, so it is shared by every caller in the process and is null again
     * whenever the process restarts. Only the step count and step time below are written to
     * storage. Accessors take no lock, so a caller reading several related fields while another
     * thread writes them must hold its own lock around the whole group.
     */
    private static Float tempA = null;
    private static Integer countA = null;
    private static Integer countB = null;
    private static Integer countC = null;
    private static Integer countD = null;
    private static Integer countE = null;
    private static Float tempB = null;
    private static Long startTime = null;
    private static Float tempD = null;
    private static Float tempE = null;
    private static Float tempF = null;
    private static Float tempG = null;
    private static Integer tempCount = null;
    private static Long tempTime = null;
    private static Float lightA = null;
    private static Float lightB = null;
    private static Float lightC = null;
    private static Float lightD = null;
    private static Float lightE = null;
    private static Integer lightCount = null;
    private static Long lightTime = null;
    private static Float pressureA = null;
    private static Integer pairBCount = null;
    private static Long sentTime = null;
    private static String label = null;
    private static Long sensorTime = null;
    private static Float magneticA = null;
    private static Float magneticB = null;
    private static Float magneticC = null;
    private static Float magneticD = null;
    private static Integer magneticCount = null;
    private static Long magneticTime = null;
    private static String labelOne = null;
    private static Float labelValueA = null;
    private static Float labelValueB = null;
    private static Float labelValueC = null;
    private static Float labelValueD = null;
    private static Integer labelCount = null;
    private static Long labelTime = null;
    private static String stringB = null;
    private static Float stringBValueA = null;
    private static Float stringBValueB = null;
    private static Float stringBValueC = null;
    private static Float stringBValueD = null;
    private static Integer stringBCount = null;
    private static Long stringBTime = null;
    private static Float motionA = null;
    private static Float motionB = null;
    private static Float motionC = null;
    private static Float motionD = null;
    private static Integer motionCount = null;
    private static Long motionTime = null;
    private static Float motionE = null;
    private static Float motionF = null;
    private static Float motionG = null;
    private static String labelTwo = null;
    private static Long lastEventTime = null;
    private static String labelThree = null;
    private static Long pendingTime = null;
    private static Integer cachedCount = null;
    private static Integer sensorPairCount = null;
    private static Long eventTime = null;
    private static Float pairCValue = null;
    private static Integer pairCCount = null;
    private static Long pairCTime = null;
    private static Float pairEValue = null;
    private static Integer pairECount = null;
    private static Long pairETime = null;
    private static Float pairDValue = null;
    private static Integer pairDCount = null;
    private static Long pairDTime = null;
    private static Double doubleA = null;
    private static Double doubleB = null;
    private static String stringA = null;
    private static Float stringAValueA = null;
    private static Float stringAValueB = null;
    private static Float stringAValueC = null;
    /**
     * This is the only field that starts non-null, so getStringC returns "" rather than null until
     * setStringC is called.
     */
    private static String stringC = "";
    private static Float stringAValueD = null;
    private static Long stringCTime = null;
    private static Integer stringCCount = null;
    private static Integer countPairA = null;
    private static Integer countPairB = null;
    private static Long stepTimeStart = null;
    private static Long stepCount = null;
    private static Integer timePairCount = null;

    private static Long timestamp = null;
    /**
     * Opened lazily from the first Context passed to a step method and then reused. It is the same
     * "default" file BackgroundSendTask reads, so key names must not clash with "bg_scan_nr" or
     * "last_sent".
     */
    private static SharedPreferences prefs = null;
    private static Long lastSampleTime;
    private static Integer scanState = null;
    private static Integer bootDelay = null;

    public static Float getTempA() {
        return tempA;
    }

    /**
     * Setters store whatever is passed, including null, which puts the field back to the never-set
     * state. The reset methods below write -998 instead, so null means never sensed and -998 means
     * cleared as not available.
     */
    public static void setTempA(Float tempA) {
        SensorStateCache.tempA = tempA;
    }

    public static Float getTempB() {
        return tempB;
    }

    /**
     * All elapsedSince methods follow this shape: -998 when no time was ever recorded, otherwise
     * currentTime minus the stored time in milliseconds. Example: marked at 500,000 and called
     * with 560,000 gives 60,000. The result is negative if currentTime is older than the mark, so
     * pass System.currentTimeMillis, the clock the mark methods use.
     */
    public static Long elapsedSinceStart(final long currentTime) {
        if (startTime == null) {
            return -998L;
        }
        return currentTime - startTime;
    }

    public static void markStartTime() {
        // This is wall-clock time, so a change to the device clock between mark and check shifts
        // the elapsed value by the same amount.
        startTime = System.currentTimeMillis();
    }

    public static Float getLightA() {
        return lightA;
    }

    public static void setLightA(Float lightA) {
        SensorStateCache.lightA = lightA;
    }

    public static Integer getPairBCount() {
        return pairBCount;
    }

    public static void setPairBCount(Integer pairBCount) {
        SensorStateCache.pairBCount = pairBCount;
    }

    public static Long elapsedSinceSent(final long currentTime) {
        if (sentTime == null) {
            return -998L;
        }
        return currentTime - sentTime;
    }

    /**
     * Unlike the mark methods, this stores the caller's time as given. Passing null makes
     * elapsedSinceSent return -998 again.
     */
    public static void setSentTime(Long sentTime) {
        SensorStateCache.sentTime = sentTime;
    }

    public static Float getPressureA() {
        return pressureA;
    }

    public static void setPressureA(Float pressureA) {
        SensorStateCache.pressureA = pressureA;
    }

    public static Integer getSensorPairCount() {
        return sensorPairCount;
    }

    public static void setSensorPairCount(Integer sensorPairCount) {
        SensorStateCache.sensorPairCount = sensorPairCount;
    }

    public static Long elapsedSinceEvent(final long currentTime) {
        if (eventTime == null) {
            return -998L;
        } else {
            return currentTime - eventTime;
        }
    }

    public static void markEventTime() {
        eventTime = System.currentTimeMillis();
    }

    public static Float getPairCValue() {
        return pairCValue;
    }

    public static void setPairCValue(Float pairCValue) {
        SensorStateCache.pairCValue = pairCValue;
    }

    public static Integer getPairCCount() {
        return pairCCount;
    }

    public static void setPairCCount(Integer pairCCount) {
        SensorStateCache.pairCCount = pairCCount;
    }

    public static Long elapsedSincePairC(final long currentTime) {
        if (pairCTime == null) {
            return -998L;
        }
        return currentTime - pairCTime;
    }

    public static void markPairCTime() {
        pairCTime = System.currentTimeMillis();
    }

    public static Float getPairEValue() {
        return pairEValue;
    }

    public static void setPairEValue(Float pairEValue) {
        SensorStateCache.pairEValue = pairEValue;
    }

    public static Integer getPairECount() {
        return pairECount;
    }

    public static void setPairECount(Integer pairECount) {
        SensorStateCache.pairECount = pairECount;
    }

    public static Long elapsedSincePairE(final long currentTime) {
        if (pairETime == null) {
            return -998L;
        }
        return currentTime - pairETime;
    }

    public static void markPairETime() {
        pairETime = System.currentTimeMillis();
    }

    public static Float getPairDValue() {
        return pairDValue;
    }

    public static void setPairDValue(Float pairDValue) {
        SensorStateCache.pairDValue = pairDValue;
    }

    public static Integer getPairDCount() {
        return pairDCount;
    }

    public static void setPairDCount(Integer pairDCount) {
        SensorStateCache.pairDCount = pairDCount;
    }

    public static Long elapsedSincePairD(final long currentTime) {
        if (pairDTime == null) {
            return -998L;
        }
        return currentTime - pairDTime;
    }

    public static void markPairDTime() {
        pairDTime = System.currentTimeMillis();
    }

    public static Float getTempD() {
        return tempD;
    }

    public static void setTempD(Float tempD) {
        SensorStateCache.tempD = tempD;
    }

    public static Float getTempE() {
        return tempE;
    }

    public static void setTempE(Float tempE) {
        SensorStateCache.tempE = tempE;
    }

    public static Float getTempF() {
        return tempF;
    }

    public static void setTempF(Float tempF) {
        SensorStateCache.tempF = tempF;
    }

    public static Float getTempG() {
        return tempG;
    }

    public static void setTempG(Float tempG) {
        SensorStateCache.tempG = tempG;
    }

    public static Integer getTempCount() {
        return tempCount;
    }

    public static void setTempCount(Integer tempCount) {
        SensorStateCache.tempCount = tempCount;
    }

    public static Long elapsedSinceTemp(final long currentTime) {
        if (tempTime == null) {
            return -998L;
        } else {
            return currentTime - tempTime;
        }
    }

    public static void markTempTime() {
        tempTime = System.currentTimeMillis();
    }

    public static Float getLightB() {
        return lightB;
    }

    public static void setLightB(Float lightB) {
        SensorStateCache.lightB = lightB;
    }

    public static Float getLightC() {
        return lightC;
    }

    public static void setLightC(Float lightC) {
        SensorStateCache.lightC = lightC;
    }

    public static Float getLightD() {
        return lightD;
    }

    public static void setLightD(Float lightD) {
        SensorStateCache.lightD = lightD;
    }

    public static Float getLightE() {
        return lightE;
    }

    public static void setLightE(Float lightE) {
        SensorStateCache.lightE = lightE;
    }

    public static Integer getLightCount() {
        return lightCount;
    }

    public static void setLightCount(Integer lightCount) {
        SensorStateCache.lightCount = lightCount;
    }

    public static Long elapsedSinceLight(final long currentTime) {
        if (lightTime == null) {
            return -998L;
        } else {
            return currentTime - lightTime;
        }
    }

    public static void markLightTime() {
        lightTime = System.currentTimeMillis();
    }

    public static Float getMagneticA() {
        return magneticA;
    }

    public static void setMagneticA(Float magneticA) {
        SensorStateCache.magneticA = magneticA;
    }

    public static Float getMagneticB() {
        return magneticB;
    }

    public static void setMagneticB(Float magneticB) {
        SensorStateCache.magneticB = magneticB;
    }

    public static Float getMagneticC() {
        return magneticC;
    }

    public static void setMagneticC(Float magneticC) {
        SensorStateCache.magneticC = magneticC;
    }

    public static Float getMagneticD() {
        return magneticD;
    }

    public static void setMagneticD(Float magneticD) {
        SensorStateCache.magneticD = magneticD;
    }

    public static Integer getMagneticCount() {
        return magneticCount;
    }

    public static void setMagneticCount(Integer magneticCount) {
        SensorStateCache.magneticCount = magneticCount;
    }

    public static Long elapsedSinceMagnetic(final long currentTime) {
        if (magneticTime == null) {
            return -998L;
        }
        return currentTime - magneticTime;
    }

    public static void markMagneticTime() {
        magneticTime = System.currentTimeMillis();
    }

    public static String getLabel() {
        return label;
    }

    public static void setLabel(String label) {
        SensorStateCache.label = label;
    }

    public static Float getLabelValueA() {
        return labelValueA;
    }

    public static void setLabelValueA(Float labelValueA) {
        SensorStateCache.labelValueA = labelValueA;
    }

    public static Float getLabelValueB() {
        return labelValueB;
    }

    public static void setLabelValueB(Float labelValueB) {
        SensorStateCache.labelValueB = labelValueB;
    }

    public static Float getLabelValueC() {
        return labelValueC;
    }

    public static void setLabelValueC(Float labelValueC) {
        SensorStateCache.labelValueC = labelValueC;
    }

    public static Float getLabelValueD() {
        return labelValueD;
    }

    public static void setLabelValueD(Float labelValueD) {
        SensorStateCache.labelValueD = labelValueD;
    }

    public static Integer getLabelCount() {
        return labelCount;
    }

    public static Long elapsedSinceLabelTime(final long currentTime) {
        if (labelTime == null) {
            return -998L;
        }
        return currentTime - labelTime;
    }

    public static void markLabelTime() {
        labelTime = System.currentTimeMillis();
    }

    public static String getStringB() {
        return stringB;
    }

    public static void setStringB(String stringB) {
        SensorStateCache.stringB = stringB;
    }

    public static Float getStringBValueA() {
        return stringBValueA;
    }

    public static void setStringBValueA(Float stringBValueA) {
        SensorStateCache.stringBValueA = stringBValueA;
    }

    public static Float getStringBValueB() {
        return stringBValueB;
    }

    public static void setStringBValueB(Float stringBValueB) {
        SensorStateCache.stringBValueB = stringBValueB;
    }

    public static Float getStringBValueC() {
        return stringBValueC;
    }

    public static void setStringBValueC(Float stringBValueC) {
        SensorStateCache.stringBValueC = stringBValueC;
    }

    public static Float getStringBValueD() {
        return stringBValueD;
    }

    public static void setStringBValueD(Float stringBValueD) {
        SensorStateCache.stringBValueD = stringBValueD;
    }

    public static Integer getStringBCount() {
        return stringBCount;
    }

    public static Long elapsedSinceStringB(final long currentTime) {
        if (stringBTime == null) {
            return -998L;
        }
        return currentTime - stringBTime;
    }

    public static void markStringBTime() {
        stringBTime = System.currentTimeMillis();
    }

    public static Float getMotionA() {
        return motionA;
    }

    public static void setMotionA(Float motionA) {
        SensorStateCache.motionA = motionA;
    }

    public static Float getMotionB() {
        return motionB;
    }

    public static void setMotionB(Float motionB) {
        SensorStateCache.motionB = motionB;
    }

    public static Float getMotionC() {
        return motionC;
    }

    public static void setMotionC(Float motionC) {
        SensorStateCache.motionC = motionC;
    }

    public static Float getMotionD() {
        return motionD;
    }

    public static void setMotionD(Float motionD) {
        SensorStateCache.motionD = motionD;
    }

    public static Integer getMotionCount() {
        return motionCount;
    }

    public static void setMotionCount(Integer motionCount) {
        SensorStateCache.motionCount = motionCount;
    }

    public static Long elapsedSinceMotion(final long currentTime) {
        if (motionTime == null) {
            return -998L;
        }
        return currentTime - motionTime;
    }

    public static void markMotionTime() {
        motionTime = System.currentTimeMillis();
    }

    public static Double getDoubleA() {
        return doubleA;
    }

    public static void setDoubleA(Double doubleA) {
        SensorStateCache.doubleA = doubleA;
    }

    public static Double getDoubleB() {
        return doubleB;
    }

    public static void setDoubleB(Double doubleB) {
        SensorStateCache.doubleB = doubleB;
    }

    public static String getStringA() {
        return stringA;
    }

    public static void setStringA(String stringA) {
        SensorStateCache.stringA = stringA;
    }

    public static Float getStringAValueA() {
        return stringAValueA;
    }

    public static void setStringAValueA(Float stringAValueA) {
        SensorStateCache.stringAValueA = stringAValueA;
    }

    public static Float getStringAValueB() {
        return stringAValueB;
    }

    public static void setStringAValueB(Float stringAValueB) {
        SensorStateCache.stringAValueB = stringAValueB;
    }

    public static Float getStringAValueC() {
        return stringAValueC;
    }

    public static void setStringAValueC(Float stringAValueC) {
        SensorStateCache.stringAValueC = stringAValueC;
    }

    public static Float getStringAValueD() {
        return stringAValueD;
    }

    public static void setStringAValueD(Float stringAValueD) {
        SensorStateCache.stringAValueD = stringAValueD;
    }

    public static Long elapsedSinceStringC(final long currentTime) {
        if (stringCTime == null) {
            return -998L;
        }
        return currentTime - stringCTime;
    }

    /**
     * Stores the caller's time as given. Null makes elapsedSinceStringC return -998 again.
     */
    public static void setStringCTime(final Long stringCTime) {
        SensorStateCache.stringCTime = stringCTime;
    }

    public static Integer getStringCCount() {
        return stringCCount;
    }

    public static void setStringCCount(Integer stringCCount) {
        SensorStateCache.stringCCount = stringCCount;
    }

    public static Float getMotionE() {
        return motionE;
    }

    public static void setMotionE(Float motionE) {
        SensorStateCache.motionE = motionE;
    }

    public static Float getMotionF() {
        return motionF;
    }

    public static void setMotionF(Float motionF) {
        SensorStateCache.motionF = motionF;
    }

    public static Float getMotionG() {
        return motionG;
    }

    public static void setMotionG(Float motionG) {
        SensorStateCache.motionG = motionG;
    }

    public static Long elapsedSinceSensorTime(final long currentTime) {
        if (sensorTime == null) {
            return -998L;
        }
        return currentTime - sensorTime;
    }

    public static void markSensorTime() {
        sensorTime = System.currentTimeMillis();
    }

    public static String getLabelOne() {
        return labelOne;
    }

    public static void setLabelOne(final String labelOne) {
        SensorStateCache.labelOne = labelOne;
    }

    public static void setLastSampleTime(final Long lastSampleTime) {
        SensorStateCache.lastSampleTime = lastSampleTime;
    }

    /**
     * Any negative stored time also counts as not available, so storing -998 through
     * setLastSampleTime yields -998 here. The other elapsedSince methods would subtract such a
     * value instead.
     */
    public static Long elapsedSinceLabel(final long now) {
        if (lastSampleTime == null) {
            return -998L;
        } else if (lastSampleTime < 0) {
            return -998L;
        } else {
            return now - lastSampleTime;
        }
    }

    public static String getLabelTwo() {
        return labelTwo;
    }

    public static void setLabelTwo(final String labelTwo) {
        SensorStateCache.labelTwo = labelTwo;
    }

    public static Long elapsedSinceLastEvent(final long now) {
        if (lastEventTime == null) {
            return -998L;
        } else {
            return now - lastEventTime;
        }
    }

    /**
     * Setting null rather than -998 makes elapsedSinceLastEvent report -998 instead of a large
     * positive difference.
     */
    public static void clearEventTime() {
        lastEventTime = null;
    }

    public static String getLabelThree() {
        return labelThree;
    }

    public static void setLabelThree(final String labelThree) {
        SensorStateCache.labelThree = labelThree;
    }

    public static Long elapsedSincePending(final long now) {
        if (pendingTime == null) {
            return -998L;
        } else {
            return now - pendingTime;
        }
    }

    /**
     * Null rather than -998, so elapsedSincePending reports -998 instead of subtracting a marker
     * value.
     */
    public static void clearPendingTime() {
        pendingTime = null;
    }

    /** The time of the user's report, from which its note, precipitation and doors values age. */
    public static void setReportTime(final Long time) {
        lastSampleTime = lastEventTime = pendingTime = time;
    }

    /**
     * PeriodicScanTask sets this to 0 and BackgroundSendTask sets it to 1, each just before its
     * metrics insert.
     */
    public static Integer getCachedInt() {
        return cachedCount;
    }

    public static void setCachedInt(Integer cachedCount) {
        SensorStateCache.cachedCount = cachedCount;
    }

    /**
     * Resets the cached values to -998
     */
    public static void resetTempSensors() {
        // Only the count and values are reset. tempTime is kept, so elapsedSinceTemp still
        // measures from the last mark.
        tempCount = -998;
        tempD = -998f;
        tempE = -998f;
        tempF = -998f;
        tempG = -998f;
    }

    /**
     * lightA is not reset here; resetSensorPairB resets it. lightTime is kept.
     */
    public static void resetLightSensors() {
        lightCount = -998;
        lightB = -998f;
        lightC = -998f;
        lightD = -998f;
        lightE = -998f;
    }

    /**
     * pressureA is reset together with sensorPairCount.
     */
    public static void resetSensorPair() {
        sensorPairCount = -998;
        pressureA = -998f;
    }

    public static void resetCountPair() {
        countPairA = -998;
        countPairB = -998;
    }

    public static void resetSensorPairB() {
        // lightA is reset with pairBCount rather than with the other light values.
        pairBCount = -998;
        lightA = -998f;
    }

    public static void resetSensorPairC() {
        pairCCount = -998;
        pairCValue = -998f;
    }

    public static void resetSensorPairD() {
        pairDCount = -998;
        pairDValue = -998f;
    }

    public static void resetSensorPairE() {
        pairECount = -998;
        pairEValue = -998f;
    }

    public static void resetMagneticSensors() {
        magneticCount = -998;
        magneticA = -998f;
        magneticB = -998f;
        magneticC = -998f;
        magneticD = -998f;
    }

    public static void resetMotionSensors() {
        motionCount = -998;
        motionA = -998f;
        motionB = -998f;
        motionC = -998f;
        motionD = -998f;
        motionE = -998f;
        motionF = -998f;
        motionG = -998f;
    }

    /**
     * stepCount becomes -998, so getStepCount then returns -998 rather than the -1 it gives when
     * never set.
     */
    public static void resetTimePair() {
        timePairCount = -998;
        stepCount = -998L;
    }

    public static void resetLabels() {
        // Text fields are reset to "" rather than -998, so callers cannot detect a reset label by
        // comparing with -998. The same holds for stringB in resetLabelValues.
        label = "";
        labelCount = -998;
        labelValueA = -998f;
        labelValueB = -998f;
        labelValueC = -998f;
        labelValueD = -998f;
    }

    public static void resetLabelValues() {
        stringB = "";
        stringBCount = -998;
        stringBValueA = -998f;
        stringBValueB = -998f;
        stringBValueC = -998f;
        stringBValueD = -998f;
    }

    public static Integer getCountA() {
        return countA;
    }

    public static void setCountA(Integer countA) {
        SensorStateCache.countA = countA;
    }

    public static Integer getCountB() {
        return countB;
    }

    public static void setCountB(Integer countB) {
        SensorStateCache.countB = countB;
    }

    public static Integer getCountC() {
        return countC;
    }

    public static void setCountC(Integer countC) {
        SensorStateCache.countC = countC;
    }

    public static Integer getCountD() {
        return countD;
    }

    public static void setCountD(Integer countD) {
        SensorStateCache.countD = countD;
    }

    public static Integer getCountE() {
        return countE;
    }

    public static void setCountE(Integer countE) {
        SensorStateCache.countE = countE;
    }

    public static Integer getCountPairA() {
        return countPairA;
    }

    public static void setCountPairA(Integer countPairA) {
        SensorStateCache.countPairA = countPairA;
    }

    public static Integer getCountPairB() {
        return countPairB;
    }

    public static void setCountPairB(Integer countPairB) {
        SensorStateCache.countPairB = countPairB;
    }

    public static Long elapsedSinceStepTimeStart(final long currentTime) {
        if (stepTimeStart == null) {
            return -998L;
        }
        return currentTime - stepTimeStart;
    }

    /**
     * Stores the caller's time as given. Null makes elapsedSinceStepTimeStart return -998 again.
     */
    public static void setStepTimeStart(Long stepTimeStart) {
        SensorStateCache.stepTimeStart = stepTimeStart;
    }

    public static String getStringC() {
        return stringC;
    }

    public static void setStringC(String stringC) {
        SensorStateCache.stringC = stringC;
    }

    /**
     * The receivers in this package write 1 on screen on, 2 on screen off and 20 on scan start. It
     * is null until one of them runs.
     */
    public static Integer getScanState() {
        return scanState;
    }

    public static void setScanState(Integer scanState) {
        SensorStateCache.scanState = scanState;
    }

    /**
     * Returns -1 when never set, a different marker from the -998 used elsewhere. After
     * resetTimePair it returns -998, so callers must check for both.
     */
    public static Long getStepCount() {
        if (stepCount == null) {
            return -1l;
        } else {
            return stepCount;
        }
    }

    public static void setStepCount(Long stepCount) {
        SensorStateCache.stepCount = stepCount;
    }

    public static void saveStepCount(final Context context, final long stepCount) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        // commit() writes before returning, which blocks the calling thread. Its success result is
        // not checked.
        prefs.edit().putLong("last_step_count", stepCount).commit();

    }

    public static void saveStepTime(final Context context, final long stepTime) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        // Stores -998 instead of stepTime while the in-memory step count is unset, so no real step
        // time is saved without a count.
        if (stepCount == null) {
            prefs.edit().putLong("last_step_time", -998L).commit();
        } else {
            prefs.edit().putLong("last_step_time", stepTime).commit();
        }
    }

    public static long stepCountDelta(final Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("default", Context.MODE_PRIVATE);
        }
        // Any negative saved count, including the -1 default for a key never written, yields -998.
        // With a saved count but no in-memory count the result is -1. Example: saved 1,200 and
        // current 1,350 gives 150.
        long lastHistorySensorCount = prefs.getLong("last_step_count", -1l);
        if (lastHistorySensorCount < 0) {
            return -998;
        } else {
            if (stepCount == null) {
                return -1;
            } else {
                return stepCount - lastHistorySensorCount;
            }
        }
    }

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

    public static void setTimePairCount(Integer timePairCount) {
        SensorStateCache.timePairCount = timePairCount;
    }

    public static void markTimestamp() {
        timestamp = System.currentTimeMillis();
    }

    public static Long elapsedSinceTimestamp(final long currentTime) {
        if(timestamp == null) {
            return -998L;
        }
        return currentTime - timestamp;
    }

    /**
     * Returns -998 rather than null when markTimestamp was never called, so the result can be
     * unboxed without a null check.
     */
    public static Long getTimestamp() {
        if(timestamp == null) {
            return -998L;
        }
        return timestamp;
    }

    /**
     * ScanDataBG stores the delay it was started with after boot. Nothing reads it yet.
     */
    public static void setBootDelay(Integer delay) {
        bootDelay = delay;
    }
}
