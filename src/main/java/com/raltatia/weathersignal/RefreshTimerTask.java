/*
 * Each timer run posts a DisplayedValuesUpdater to the handler, so the displayed values change on
 * the handler's thread, not the timer thread.
 */
package com.raltatia.weathersignal;

import android.os.Handler;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
   final AllMetricsLayout layout;
   private final Handler handler;

   RefreshTimerTask(AllMetricsLayout layout, Handler handler) {
      this.layout = layout;
      this.handler = handler;
   }

   @Override
   public final void run() {
      this.handler.post(new DisplayedValuesUpdater(this));
   }
}
