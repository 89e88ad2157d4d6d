package com.raltatia.weathersignal.datacollection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * This is a raw AsyncTask, so the float[] result arrives as Object and is cast in onPostExecute.
 */
final class LightReadingTask extends AsyncTask
{

    /** Setup instance of calibration data */

    final LightSensorCalibration calibration;

    /** Reads the raw light sensor data in the background */

    protected final Object doInBackground(final Object... params) {
        return readLightSensorRaw();
    }

    /**
     * Reads raw r, g, b, white from the light sensor using sysfs
     *
     * @return the red, green, blue, white spectral response as an array of
     *         floats. Null if the spectral response could not be read.
     */
    private static float[] readLightSensorRaw() {
        final float[] lightSensorData = new float[4];

        // Reading this sysfs file may fail. Any failure falls back to the default string below.
        final File lightSensorRawData = new File(
                "/sys/devices/virtual/sensors/light_sensor/raw_data");
        String strLightSensorData = "0 0 0 0";

        /** Collect and Cleanup DataPoints */

        try {

            final BufferedReader reader = new BufferedReader(new FileReader(
                    lightSensorRawData));
            // Only the first line of the file is read.
            strLightSensorData = reader.readLine();
            reader.close();
        } catch (final Exception ex) {
            strLightSensorData = "0 0 0 0";
        }
        // An empty file gives no line, which is taken as a failed read.
        if (strLightSensorData == null) {
            strLightSensorData = "0 0 0 0";
        }

        // The input must be exactly four comma-separated values, or the result is null. The
        // fallback "0 0 0 0" has no commas, so a failed read also ends in null and no update.
        final String[] strLightSensorDataElems = strLightSensorData.split(",");
        if (strLightSensorDataElems.length != 4) {
            return null;
        }
        // Each element must be a plain integer. Integer.parseInt rejects surrounding spaces.
        lightSensorData[0] = Integer.parseInt(strLightSensorDataElems[0]);
        lightSensorData[1] = Integer.parseInt(strLightSensorDataElems[1]);
        lightSensorData[2] = Integer.parseInt(strLightSensorDataElems[2]);
        lightSensorData[3] = Integer.parseInt(strLightSensorDataElems[3]);

        return lightSensorData;
    }

    @Override
    protected final void onPostExecute(final Object result) {

        final float[] lightData = (float[]) result;
        String label = "";
        // The scales are written on every run, before the null check, so the calibration object
        // holds them even when no data was read.
        calibration.redScale = 0.88f;
        calibration.greenScale = 1;
        calibration.blueScale = 0.62f;

        if (lightData == null) {
            return;
        }

        final float r = lightData[0] / calibration.redScale;
        final float g = lightData[1] / calibration.greenScale;
        final float b = lightData[2] / calibration.blueScale;

        // The divisor is max(20, r, g, b), so dim light is not stretched to full brightness. Raw
        // 44, 50, 31 scale to 50, 50, 50, giving 255 each, "ffffff". Raw 0, 10, 0 gives x = 20 and
        // green 0.5 becomes 128, "008000".
        float x = 20;

        if (r > x) {
            x = r;
        }
        if (g > x) {
            x = g;
        }
        if (b > x) {
            x = b;
        }

        final float rp = (r / x);
        final float gp = (g / x);
        final float bp = (b / x);

        // Each channel is in 0..255 because the divisor is at least the largest channel.
        final int red = Math.round(rp * 255);
        final int green = Math.round(gp * 255);
        final int blue = Math.round(bp * 255);

        // This log line is not zero-padded, so it can be shorter than six digits.
        Log.i("ScanRGB", " " + Integer.toHexString(red)+ Integer.toHexString(green) + Integer.toHexString(blue));
        Log.i("ScanRGB", "R " + lightData[0]);
        Log.i("ScanRGB", "G " + lightData[1]);
        Log.i("ScanRGB", "B " + lightData[2]);
        Log.i("ScanRGB", "W " + lightData[3]);

        // Padding to two digits keeps the label at six hex digits, RRGGBB. For example, 10 becomes
        // "0a".
        final String rHex = (red < 16 ? "0" : "") + Integer.toHexString(red);
        final String gHex = (green < 16 ? "0" : "") + Integer.toHexString(green);
        final String bHex = (blue < 16 ? "0" : "") + Integer.toHexString(blue);
        label = rHex + gHex + bHex;

        /** Update SensorStateCache with latest values */

        SensorStateCache.setRgbHex(label);
        // Raw channel values are cached, not the calibrated ones.
        SensorStateCache.setRgbRed(lightData[0]);
        SensorStateCache.setRgbGreen(lightData[1]);
        SensorStateCache.setRgbBlue(lightData[2]);
        SensorStateCache.setRgbWhite(lightData[3]);
        SensorStateCache.markRgbTime();
    }

    /** Inject sensor calibration data */

    LightReadingTask(LightSensorCalibration calibration)
    {
        super();
        this.calibration= calibration;
    }
}
