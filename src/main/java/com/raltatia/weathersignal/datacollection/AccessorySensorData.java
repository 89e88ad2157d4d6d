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
        return "R: " + format(SensorStateCache.getRgbRed());
    }

    public static String getRgbLine2() {
        return "G: " + format(SensorStateCache.getRgbGreen());
    }

    public static String getRgbLine3() {
        return "B: " + format(SensorStateCache.getRgbBlue()) + "  W: " + format(SensorStateCache.getRgbWhite());
    }

    /**
     * Six hex digits, RRGGBB, as LightReadingTask builds them.
     */
    public static String getRgbHexColour() {
        return SensorStateCache.getRgbHex();
    }

    public static String getIrLine1() {
        return "A: " + format(SensorStateCache.getIrA());
    }

    public static String getIrLine2() {
        return "B: " + format(SensorStateCache.getIrB());
    }

    public static String getIrLine3() {
        return "C: " + format(SensorStateCache.getIrC());
    }

    public static String getIrLine4() {
        return "D: " + format(SensorStateCache.getIrD());
    }

    /**
     * Six hex digits, RRGGBB, as GestureSelfTestTask builds them.
     */
    public static String getIrHexColour() {
        return SensorStateCache.getIrHex();
    }
}
