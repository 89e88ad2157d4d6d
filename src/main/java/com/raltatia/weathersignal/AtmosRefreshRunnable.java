/*
 * Refreshes the task's layout; AtmosRefreshTask posts it through a Handler.
 */
package com.raltatia.weathersignal;

final class AtmosRefreshRunnable
  implements Runnable
{
  final AtmosRefreshTask task;
  
  AtmosRefreshRunnable(AtmosRefreshTask task)
  {
    this.task = task;
  }
  
  public final void run()
  {
    task.layout.refresh();
  }
}
