package com.raltatia.weathersignal.datacollection;

/**
 * Display texts for the accessory light sensors: the RGB sensor that LightReadingTask reads and the
 * IR gesture sensor that GestureSelfTestTask reads. Values come from SensorStateCache; a value
 * that is missing or -998 (not available) shows as "--".
 */
public final class AccessorySensorData {

    private AccessorySensorData() {
    }

    private static String format(final Float value) {
        if (value == null || value.floatValue() <= -998f) {
            return "--";
        }
        return String.valueOf(Math.round(value.floatValue()));
    }

    public static String getRgbLine1() {
        return "R: " + format(SensorStateCache.getLabelValueA());
    }

    public static String getRgbLine2() {
        return "G: " + format(SensorStateCache.getLabelValueB());
    }

    public static String getRgbLine3() {
        return "B: " + format(SensorStateCache.getLabelValueC()) + "  W: " + format(SensorStateCache.getLabelValueD());
    }

    /**
     * Six hex digits, RRGGBB, as LightReadingTask builds them.
     */
    public static String getRgbHexColour() {
        return SensorStateCache.getLabel();
    }

    public static String getIrLine1() {
        return "A: " + format(SensorStateCache.getStringBValueA());
    }

    public static String getIrLine2() {
        return "B: " + format(SensorStateCache.getStringBValueB());
    }

    public static String getIrLine3() {
        return "C: " + format(SensorStateCache.getStringBValueC());
    }

    public static String getIrLine4() {
        return "D: " + format(SensorStateCache.getStringBValueD());
    }

    /**
     * Six hex digits, RRGGBB, as GestureSelfTestTask builds them.
     */
    public static String getIrHexColour() {
        return SensorStateCache.getStringB();
    }
}
