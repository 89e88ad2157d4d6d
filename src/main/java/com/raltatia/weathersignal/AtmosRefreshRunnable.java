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
    AtmosLayout.access$1400(task.layout);
  }
}
