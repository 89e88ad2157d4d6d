/*
 * Takes pressure events: each one stores the accuracy and first value in SensorStateCache and
 * marks the time there, then passes the event to SensorHub.dispatchSensorEvent under
 * TYPE_PRESSURE. With unregisterAfterEvent set, the listener takes one sample and stops.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class PressureSampleListener implements SensorEventListener {

	private final boolean unregisterAfterEvent;

	PressureSampleListener(boolean unregisterAfterEvent) {
		this.unregisterAfterEvent = unregisterAfterEvent;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		SensorStateCache.setPressureAccuracy(event.accuracy);
		// Only the first value is kept, stored through setPressure.
		SensorStateCache.setPressure(event.values[0]);
		SensorStateCache.markPressureTime();

		// The event goes on only after the cache holds this event's values.
		SensorHub.dispatchSensorEvent(event, Sensor.TYPE_PRESSURE);

		// With the flag set, SensorHub.pressureListener is unregistered after each event.
		if (unregisterAfterEvent) {
			try {
				SensorHub.sensorManager
						.unregisterListener(SensorHub.pressureListener);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
