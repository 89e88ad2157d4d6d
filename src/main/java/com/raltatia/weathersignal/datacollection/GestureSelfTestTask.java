/*
 * Reads a comma-separated self-test line from the gesture sensor's sysfs file on a background
 * thread, then on the main thread scales the first three channels into a six-digit hex colour and
 * stores it, together with all four raw values, in SensorStateCache. The calibration object holds
 * the per-channel divisors, which onPostExecute sets before using them.
 */
package com.raltatia.weathersignal.datacollection;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

final class GestureSelfTestTask
        extends AsyncTask {
    final GestureSensorCalibration calibration;

    protected final Object doInBackground(Object[] params) {
        return GestureSelfTestTask.readSelfTest();
    }

    /**
     * Returns the four parsed integers as floats, or null when the line does not split into
     * exactly four comma-separated parts.
     */
    private static float[] readSelfTest() {
        float[] values = new float[4];
        File file = new File("/sys/devices/virtual/sensors/gesture_sensor/selftest");
        String line;
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            line = bufferedReader.readLine();
            bufferedReader.close();
        } catch (Exception exception) {
            // This fallback contains no commas, so it splits into a single part and the method
            // returns null, which makes onPostExecute store nothing.
            line = "0 0 0 0";
        }
        // An empty file gives no line, which is taken as a failed read.
        if (line == null) {
            line = "0 0 0 0";
        }
        String[] parts = line.split(",");
        if (parts.length != 4) {
            values = null;
        } else {
            // A non-numeric part makes parseInt throw NumberFormatException, which nothing in this
            // method catches.
            values[0] = Integer.parseInt(parts[0]);
            values[1] = Integer.parseInt(parts[1]);
            values[2] = Integer.parseInt(parts[2]);
            values[3] = Integer.parseInt(parts[3]);
        }
        return values;
    }

    protected final void onPostExecute(Object result) {
        float[] values = (float[])result;
        // Per-channel divisors, stored on the calibration before they are used below.
        this.calibration.redScale = 0.88f;
        this.calibration.greenScale = 1.0f;
        this.calibration.blueScale = 0.62f;
        if (values != null) {
            float redLevel = values[0] / this.calibration.redScale;
            float greenLevel = values[1] / this.calibration.greenScale;
            float blueLevel = values[2] / this.calibration.blueScale;
            // The largest scaled channel maps to 255, but the divisor is never below 20, so weak
            // readings stay dim. Raw 44, 50, 31 each scale to 50 and give ffffff; raw 10 on all
            // channels scales to 11.4, 10, 16.1 and gives 145, 128, 206, i.e. 9180ce.
            float maxLevel = 20.0f;
            if (redLevel > 20.0f) {
                maxLevel = redLevel;
            }
            if (greenLevel > maxLevel) {
                maxLevel = greenLevel;
            }
            if (blueLevel > maxLevel) {
                maxLevel = blueLevel;
            }
            float greenFraction = greenLevel / maxLevel;
            float blueFraction = blueLevel / maxLevel;
            // Scale each channel to 0..255 and build a two-digit hex string per channel
            int red = Math.round(redLevel / maxLevel * 255.0f);
            int green = Math.round(greenFraction * 255.0f);
            int blue = Math.round(blueFraction * 255.0f);
            // Values below 16 give a single hex digit, so a leading zero keeps each channel two
            // characters wide.
            String redHex = (red < 16 ? "0" : "") + Integer.toHexString(red);
            String greenHex = (green < 16 ? "0" : "") + Integer.toHexString(green);
            String blueHex = (blue < 16 ? "0" : "") + Integer.toHexString(blue);
            SensorStateCache.setIrHex(redHex + greenHex + blueHex);
            // The stored raw values are unscaled; only the hex string applies the divisors.
            SensorStateCache.setIrA(Float.valueOf(values[0]));
            SensorStateCache.setIrB(Float.valueOf(values[1]));
            SensorStateCache.setIrC(Float.valueOf(values[2]));
            SensorStateCache.setIrD(Float.valueOf(values[3]));
            SensorStateCache.markIrTime();
        }
    }

    GestureSelfTestTask(GestureSensorCalibration calibration) {
        super();
        this.calibration = calibration;
    }
}
