/*
 * Refreshes the values AllMetricsLayout shows, for the layout held by the given RefreshTimerTask.
 */
package com.raltatia.weathersignal;

final class DisplayedValuesUpdater implements Runnable {
   final RefreshTimerTask task;

   DisplayedValuesUpdater(RefreshTimerTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      AllMetricsLayout.updateDisplayedValues(this.task.layout);
   }
}
