/*
 * Background task that looks up the elevation for the cached latitude and longitude from the
 * configured elevation service and, back on the main thread, stores it as the location altitude
 * with source GOOG. LocationScanner starts it whenever a published fix has no altitude of its own.
 */
package com.raltatia.weathersignal.datacollection;

import android.os.AsyncTask;
import android.util.Log;

import com.raltatia.weathersignal.metrics.HttpJsonClient;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ElevationFetcher extends AsyncTask {
    /**
     * Stays -998 when the request or parsing fails, and onPostExecute stores it regardless.
     */
    private float elevation = -998.0f;

    protected final Object doInBackground(Object ... params) {
        return this.fetchElevation();
    }

    protected final void onPostExecute(Object result) {
        SensorStateCache.setAltitudeSource("GOOG");
        SensorStateCache.setLocationAltitude(Float.valueOf(this.elevation));
    }

    private Void fetchElevation() {
        try {
            // Coordinates are read from the cache when the background work runs, so they are the
            // latest published fix at that moment.
            URL url = new URL(AppConfig.getElevationUrl() + "?locations=" + SensorStateCache.getLatitude() + "," + SensorStateCache.getLongitude() + "&sensor=true");
            JSONObject response = HttpJsonClient.fetchJson(url);
            JSONArray results = response.getJSONArray("results");
            // Only the first result is used; an empty results array throws JSONException, which
            // leaves elevation at its previous value.
            JSONObject firstResult = results.getJSONObject(0);
            this.elevation = (float)firstResult.getDouble("elevation");
        } catch (MalformedURLException e) {
            Log.e("ScanLocationFG", "MalformedURLException ", e);
            e.printStackTrace();
        } catch (JSONException e) {
            Log.e("ScanLocationFG", "JSONException ", e);
            e.printStackTrace();
        } catch (Exception exception) {
        }
        return null;
    }
}
