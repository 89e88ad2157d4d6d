/*
 * Stores each relative humidity event's first value, its accuracy and the time in
 * SensorStateCache, then forwards the event to SensorHub under TYPE_RELATIVE_HUMIDITY. With
 * unregisterAfterEvent true, it removes SensorHub.humidityListener only after caching and
 * dispatch.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class HumiditySampleListener implements SensorEventListener {

	private final boolean unregisterAfterEvent;

	HumiditySampleListener(boolean unregisterAfterEvent) {
		this.unregisterAfterEvent = unregisterAfterEvent;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		SensorStateCache.setHumidityAccuracy(event.accuracy);
		SensorStateCache.setHumidity(event.values[0]);
		SensorStateCache.markHumidityTime();

		SensorHub.dispatchSensorEvent(event, Sensor.TYPE_RELATIVE_HUMIDITY);

		if (unregisterAfterEvent) {
			try {
				SensorHub.sensorManager
						.unregisterListener(SensorHub.humidityListener);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
