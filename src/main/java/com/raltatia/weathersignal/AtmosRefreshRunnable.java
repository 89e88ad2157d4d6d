package com.raltatia.weathersignal;

final class AtmosRefreshRunnable
  implements Runnable
{
  final AtmosRefreshTask task;
  
  AtmosRefreshRunnable(AtmosRefreshTask paramAtmosRefreshTask)
  {
    this.task = paramAtmosRefreshTask;
  }
  
  public final void run()
  {
    task.layout.refresh();
  }
}
