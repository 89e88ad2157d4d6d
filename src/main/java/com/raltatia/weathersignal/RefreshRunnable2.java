package com.raltatia.weathersignal;

final class RefreshRunnable2 implements Runnable {
   final RefreshTimerTask task;

   RefreshRunnable2(RefreshTimerTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      // Runs on the handler's thread, posted by RefreshTimerTask.
      AllMetricsLayout.updateDisplayedValues(this.task.layout);
   }
}
