/*
 * Takes step counter events: each one stores the accuracy and the count as a long in
 * SensorStateCache and marks the time, then passes the event to SensorHub.dispatchSensorEvent
 * under TYPE_STEP_COUNTER. With unregisterAfterEvent set, the listener takes one sample and stops.
 */
package com.raltatia.weathersignal.datacollection;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class StepCounterSampleListener implements SensorEventListener {

	private final boolean unregisterAfterEvent;

	StepCounterSampleListener(boolean unregisterAfterEvent) {
		this.unregisterAfterEvent = unregisterAfterEvent;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		SensorStateCache.setStepAccuracy(event.accuracy);
		// The cast to long truncates, so 4.9 is stored as 4.
		SensorStateCache.setStepCount((long) event.values[0]); 
		SensorStateCache.markStepTime();

		// The event goes on only after the cache holds this event's count.
		SensorHub.dispatchSensorEvent(event, Sensor.TYPE_STEP_COUNTER);

		// With the flag set, SensorHub.stepListener is unregistered after each event.
		if (unregisterAfterEvent) {
			try {
				SensorHub.sensorManager
						.unregisterListener(SensorHub.stepListener);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
