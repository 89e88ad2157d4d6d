/*
 * Downloads metric features for a bounding box in the background, stores them in MetricsDatabase,
 * then runs the given callback on the UI thread. doInBackground builds the request URL, fetches
 * JSON through HttpJsonClient and, under the database singleton's lock, opens the database,
 * inserts each entry of "features" with this task's zoom, trims the table to its newest 400 rows
 * and releases it. The callback runs even when the fetch or parsing fails.
 */
package com.raltatia.weathersignal.metrics;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.raltatia.weathersignal.datacollection.AppConfig;
import com.raltatia.weathersignal.datacollection.DurationFormatter;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherFetchTask extends AsyncTask<Void, Void, Void> {
    private Runnable callback;
    private Context context;
    private float north;
    private float south;
    private float west;
    private float east;
    private int zoom;
    private String timespan;

    protected final Void doInBackground(Void... params) {
        return fetchAndStore();
    }

    protected final void onPostExecute(Void result) {
        callback.run();
    }

    public WeatherFetchTask(Context context, Runnable callback, float south, float west, float north, float east, int zoom, String timespan) {
        this.south = south;
        this.west = west;
        this.north = north;
        this.east = east;
        this.timespan = timespan;
        this.zoom = zoom;
        this.callback = callback;
        this.context = context;
    }

    private Void fetchAndStore() {
        Log.e("QueryWeatherAPI", "" + buildUrl(south, west, north, east, zoom, timespan));
        JSONObject response = HttpJsonClient.fetchJson(buildUrl(south, west, north, east, zoom, timespan));
        JSONArray features = null;
        // Locking the shared instance keeps this open, insert and release sequence from
        // overlapping MetricsAggregator's query, since both use the same static handle.
        if (response != null) synchronized (MetricsDatabase.getInstance(context)) {
            MetricsDatabase.getInstance(context).open();
            try {
                // A response with no "features" array releases the database and stops without
                // inserting.
                features = response.getJSONArray("features");
            } catch (JSONException e) {
                MetricsDatabase.getInstance(context).releaseDatabase();
                return null;
            }

            if (features != null){
                for (int i = 0; i < features.length(); i++ ) {
                    try {
                        JSONObject feature = features.getJSONObject(i);
                        // An entry that is not an object stops the loop, keeping rows already
                        // inserted and skipping the trim; entries with missing fields are instead
                        // skipped inside insertMetric, which returns 0.
                        MetricsDatabase.insertMetric(feature, this.zoom);
                    } catch (JSONException e) {
                        MetricsDatabase.getInstance(context).releaseDatabase();
                        e.printStackTrace();
                        return null;
                    }
                }

                MetricsDatabase.trimOldRows();
                MetricsDatabase.getInstance(context).releaseDatabase();
            }
        }
        return null;
    }


    private static URL buildUrl(float south, float west, float north, float east, int zoom, String timespan)
    {
      try
      {
        // The query carries zoom, timespan, bounds as "west south,east north" URL-encoded in
        // UTF-8, and the time zone offset in minutes; e.g. west 8.5, south 46.0, east 12.5, north
        // 50.0 gives "8.5 46.0,12.5 50.0", sent as 8.5+46.0%2C12.5+50.0.
        return new URL(AppConfig.getMetricsFeedUrl() + "?zoom=" + zoom + "&timespan=" + timespan + "&bounds=" + URLEncoder.encode(new StringBuilder(String.valueOf(west)).append(" ").append(south).append(",").append(east).append(" ").append(north).toString(), "utf-8") + "&timezone=" + DurationFormatter.getZoneOffsetMinutes());
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
        return null;
      }
      catch (UnsupportedEncodingException e)
      {
          e.printStackTrace();
      }
      return null;
    }
}
