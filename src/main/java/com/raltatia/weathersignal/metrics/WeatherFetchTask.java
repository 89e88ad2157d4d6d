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

    protected final Void doInBackground(Void... paramVarArgs) {
        return fetchAndStore();
    }

    protected final void onPostExecute(Void paramVoid) {
        callback.run();
    }

    public WeatherFetchTask(Context paramContext, Runnable paramRunnable, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, int paramInt, String paramString) {
        south = paramFloat1;
        west = paramFloat2;
        north = paramFloat3;
        east = paramFloat4;
        timespan = paramString;
        zoom = paramInt;
        callback = paramRunnable;
        context = paramContext;
    }

    private Void fetchAndStore() {
        Log.e("QueryWeatherAPI", "" + buildUrl(south, west, north, east, zoom, timespan));
        JSONObject localJSONObject = HttpJsonClient.fetchJson(buildUrl(south, west, north, east, zoom, timespan));
        JSONArray featuresJSONarray = null;
        if (localJSONObject != null) synchronized (MetricsDatabase.getInstance(context)) {
            MetricsDatabase.getInstance(context).open();
            try {
                featuresJSONarray = localJSONObject.getJSONArray("features");
            } catch (JSONException e) {
                MetricsDatabase.getInstance(context).releaseDatabase();
                return null;
            }

            if (featuresJSONarray != null){
                for (int i = 0; i < featuresJSONarray.length(); i++ ) {
                    try {
                        JSONObject feature = (JSONObject) featuresJSONarray.getJSONObject(i);
                        MetricsDatabase.getInstance(context);
                        MetricsDatabase.insertMetric(feature, this.zoom);
                    } catch (JSONException e) {
                        MetricsDatabase.getInstance(context).releaseDatabase();
                        e.printStackTrace();
                        return null;
                    }
                }

                MetricsDatabase.getInstance(context);
                MetricsDatabase.trimOldRows();
                MetricsDatabase.getInstance(context).releaseDatabase();
            }
        }
        return null;
    }


    private static URL buildUrl(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, int paramInt, String paramString)
    {
      URL localURL = null;
      try
      {
        localURL = new URL(AppConfig.getMetricsFeedUrl() + "?zoom=" + paramInt + "&timespan=" + paramString + "&bounds=" + URLEncoder.encode(new StringBuilder(String.valueOf(paramFloat2)).append(" ").append(paramFloat1).append(",").append(paramFloat4).append(" ").append(paramFloat3).toString(), "utf-8") + "&timezone=" + DurationFormatter.getZoneOffsetMinutes());
        return localURL;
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
