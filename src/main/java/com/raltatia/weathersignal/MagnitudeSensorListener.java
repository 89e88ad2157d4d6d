/*
 * Stores the length of each sensor event's three-component vector in the sensorValues slot chosen
 * at construction.
 */
package com.raltatia.weathersignal;

import android.hardware.SensorEvent;

import com.raltatia.weathersignal.datacollection.SensorEventCallback;

final class MagnitudeSensorListener implements SensorEventCallback {
   final AllMetricsLayout layout;
   private final int index;

   MagnitudeSensorListener(AllMetricsLayout layout, int index) {
      this.layout = layout;
      this.index = index;
   }

   @Override
   public final void onSensorEventReceived(SensorEvent event) {
      float z = event.values[2];
      float x = event.values[0];
      float y = event.values[1];
      // Example: x 3, y 4, z 12 gives sqrt(9 + 16 + 144) = 13.
      this.layout.sensorValues[this.index] = (float)Math.pow(x * x + y * y + z * z, 0.5D);
   }
}
