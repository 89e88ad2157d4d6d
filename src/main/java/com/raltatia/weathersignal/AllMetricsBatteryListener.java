/*
 * Receives an integer reading and stores the temperature that
 * LevelCalculator.estimateAmbientTemperature returns for it in the layout's sensorValues.
 */
package com.raltatia.weathersignal;

import com.raltatia.weathersignal.datacollection.IntCallback;

final class AllMetricsBatteryListener implements IntCallback {
   final AllMetricsLayout layout;
   /**
    * Always 0, so every reading lands in the first slot of sensorValues.
    */
   private final int index = 0;

   AllMetricsBatteryListener(AllMetricsLayout layout) {
      this.layout = layout;
   }

   @Override
   public final void onIntReceived(int value) {
      this.layout.sensorValues[this.index] = LevelCalculator.estimateAmbientTemperature(value);
   }
}
