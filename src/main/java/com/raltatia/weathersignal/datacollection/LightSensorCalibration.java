/*
 * Holds the per-channel divisors that LightReadingTask sets and then applies to raw red, green and
 * blue.
 */
package com.raltatia.weathersignal.datacollection;

/** Color Calibration Data */

public final class LightSensorCalibration {
	float redScale;
	float greenScale;
	float blueScale;
}
