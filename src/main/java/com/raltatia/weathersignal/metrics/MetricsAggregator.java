package com.raltatia.weathersignal.metrics;

import android.content.Context;

import com.raltatia.weathersignal.datacollection.AppConfig;

final class MetricsAggregator
  implements Runnable
{
  private final Context context;
  private final double maxLat;
  private final double maxLng;
  private final double minLat;
  private final double minLng;
  
  MetricsAggregator(Context paramContext, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4)
  {
    this.context = paramContext;
    this.minLat = paramDouble1;
    this.minLng = paramDouble2;
    this.maxLat = paramDouble3;
    this.maxLng = paramDouble4;
  }
  
  public final void run()
  {
    synchronized (MetricsDatabase.getInstance(context))
    {
      MetricsDatabase.getInstance(context).open();
      MetricsDatabase.getInstance(context);
      AppConfig.setModeratorTemperature(MetricsDatabase.queryAverageTemperature((float) this.minLat, (float) this.minLng, (float) this.maxLat, (float) this.maxLng));
      MetricsDatabase.getInstance(context).releaseDatabase();
      this.context.getSharedPreferences("default", 0).edit().putFloat("moderator_temperature", AppConfig.getModeratorTemperature()).commit();
    }
  }
}
