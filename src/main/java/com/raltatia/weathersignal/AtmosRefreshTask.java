/*
 * Runs on the Timer thread and only posts an AtmosRefreshRunnable to the handler, so the layout
 * refresh happens on the handler's thread.
 */
package com.raltatia.weathersignal;

import android.os.Handler;

import java.util.TimerTask;

final class AtmosRefreshTask
  extends TimerTask
{
  final AtmosLayout layout;
  private final Handler handler;
  
  AtmosRefreshTask(AtmosLayout parent, Handler handler)
  {
    this.layout = parent;
    this.handler = handler;
  }
  
  public final void run()
  {
    this.handler.post(new AtmosRefreshRunnable(this));
  }
}
