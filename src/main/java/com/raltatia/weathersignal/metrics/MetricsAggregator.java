/*
 * Runs after a fetch: it computes the count-weighted average temperature of stored metrics inside
 * the box, sets it in AppConfig and saves it under "moderator_temperature" in the "default" shared
 * preferences. Holding the MetricsDatabase singleton's lock keeps the open, query and release from
 * interleaving with WeatherFetchTask's writes. When no rows match, -998 is stored.
 */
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
  
  MetricsAggregator(Context context, double minLat, double minLng, double maxLat, double maxLng)
  {
    this.context = context;
    this.minLat = minLat;
    this.minLng = minLng;
    this.maxLat = maxLat;
    this.maxLng = maxLng;
  }
  
  public final void run()
  {
    synchronized (MetricsDatabase.getInstance(context))
    {
      MetricsDatabase.getInstance(context).open();
      AppConfig.setModeratorTemperature(MetricsDatabase.queryAverageTemperature((float) this.minLat, (float) this.minLng, (float) this.maxLat, (float) this.maxLng));
      MetricsDatabase.getInstance(context).releaseDatabase();
      this.context.getSharedPreferences("default", Context.MODE_PRIVATE).edit().putFloat("moderator_temperature", AppConfig.getModeratorTemperature()).commit();
    }
  }
}
