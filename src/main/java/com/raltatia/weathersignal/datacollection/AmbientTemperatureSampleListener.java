/*
 * Takes ambient temperature events: each one stores the accuracy, the first value and the
 * wall-clock time in SensorStateCache, then passes the event to SensorHub.dispatchSensorEvent
 * under its sensor type. With unregisterAfterEvent set, the listener takes one sample and stops.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AmbientTemperatureSampleListener implements SensorEventListener {

	private final boolean unregisterAfterEvent;

	AmbientTemperatureSampleListener(boolean unregisterAfterEvent) {
		this.unregisterAfterEvent = unregisterAfterEvent;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		SensorStateCache.setAmbientTemperatureAccuracy(event.accuracy);
		// Only the first value is kept, stored through setAmbientTemperature.
		SensorStateCache.setAmbientTemperature(event.values[0]);
		SensorStateCache.setAmbientTemperatureTime(System.currentTimeMillis());

		// Dispatch comes after the cache writes, so the values this event stored are already in
		// SensorStateCache when the event goes on.
		SensorHub.dispatchSensorEvent(event, Sensor.TYPE_AMBIENT_TEMPERATURE);

		if (unregisterAfterEvent) {
			// With the flag set, SensorHub.temperatureListener is unregistered after each event.
			try {
				SensorHub.sensorManager
						.unregisterListener(SensorHub.temperatureListener);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
