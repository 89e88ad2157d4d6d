/*
 * Starts a background fetch of nearby metrics at most once every four hours, over a box reaching 2
 * degrees each way from MainDash's last location; MetricsAggregator is the callback that runs when
 * the fetch finishes.
 */
package com.raltatia.weathersignal.metrics;

import android.content.Context;

import com.raltatia.weathersignal.MainDash;

public final class FetchScheduler
{
  private static long lastFetchTime = 0L;
  
  public static void fetchIfDue(Context context)
  {
    // fetch at most once every four hours
    if (lastFetchTime + 14400000L <= System.currentTimeMillis())
    {
      if (MainDash.lastLocation != null)
      {
        // The time is recorded before the fetch starts, so a failed fetch still waits the full
        // interval; with no location nothing is recorded and the next call tries again.
        // lastFetchTime is static, so the limit is shared across the process.
        lastFetchTime = System.currentTimeMillis();
        double maxLat = MainDash.lastLocation.getLatitude() + 2.0D;
        double minLat = MainDash.lastLocation.getLatitude() - 2.0D;
        double maxLng = MainDash.lastLocation.getLongitude() + 2.0D;
        double minLng = MainDash.lastLocation.getLongitude() - 2.0D;
        Runnable aggregator = new MetricsAggregator(context, minLat, minLng, maxLat, maxLng);
        new WeatherFetchTask(context, aggregator, (float)minLat, (float)minLng, (float)maxLat, (float)maxLng, 8, "today").execute();
      }
    }
  }
}
