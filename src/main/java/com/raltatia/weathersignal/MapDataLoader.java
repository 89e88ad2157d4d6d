/*
 * Loads markers for one metric inside a latitude/longitude box and adds them to the map. On the
 * worker thread, loadPoints runs one or both queries and publishes marker options for each new
 * row. onProgressUpdate, on the UI thread, adds each marker and records it in MapFragment's static
 * primary or secondary list. onPreExecute can clear the map and both lists first. onPostExecute
 * asks MapFragment to drop inactive markers and show the average, unless the task was stopped.
 */
package com.raltatia.weathersignal;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.metrics.MetricsDatabase;

import java.util.ArrayList;
import java.util.List;

final class MapDataLoader extends AsyncTask {
    final MapFragment fragment;
    double minLat;
    double minLon;
    /**
     * When true, onPreExecute clears the map and both marker lists before loading.
     */
    private boolean clearFirst;
    private GoogleMap googleMap;
    private Integer zoom;
    /**
     * 0 loads only aggregates into the primary list, 1 only base database rows into the secondary
     * list, 2 both, secondary first.
     */
    private int mode;
    /**
     * MarkerOptions built by the last aggregate query; only loadPoints adds to it.
     */
    private List primaryPoints;
    /**
     * MarkerOptions built by the last base database query.
     */
    private List secondaryPoints;
    private List pendingPrimaryPoints;
    private List pendingSecondaryPoints;
    /**
     * Volatile so that a cancel() from another thread is seen by the worker loops.
     */
    private volatile boolean active;
    /**
     * Reset to 0 when the map is cleared.
     */
    int processed;
    double maxLat;
    double maxLon;
    private String metric;

    @Override
    protected final Object doInBackground(Object... params) {
        return this.loadPoints();
    }

    @Override
    protected final void onPostExecute(Object params) {
        // Does nothing after AsyncTask cancellation or cancel(), so a stopped loader leaves the
        // markers alone.
        if (!this.isCancelled() && this.active) {
            MapFragment.removeInactiveMarkers();
            MapFragment.showAverage();
        }
    }

    /**
     * Only stores its arguments and makes empty lists; nothing is queried until execute.
     */
    public MapDataLoader(MapFragment fragment, Integer zoom, int mode, GoogleMap googleMap, boolean clearFirst, String metric, double minLat, double minLon, double maxLat, double maxLon) {
        super();
        this.primaryPoints = new ArrayList();
        this.secondaryPoints = new ArrayList();
        this.pendingPrimaryPoints = new ArrayList();
        this.pendingSecondaryPoints = new ArrayList();
        this.active = true;
        this.clearFirst = false;
        this.processed = 0;
        this.fragment = fragment;
        this.minLat = minLat;
        this.minLon = minLon;
        this.maxLat = maxLat;
        this.maxLon = maxLon;
        this.metric = metric;
        this.googleMap = googleMap;
        this.clearFirst = clearFirst;
        this.zoom = zoom;
        this.mode = mode;
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before the worker starts, so the map is empty before any marker of
        // this run is added.
        if (this.clearFirst) {
            this.googleMap.clear();
            this.processed = 0;
            // Locks each list on the same monitor that onProgressUpdate uses.
            synchronized (MapFragment.primaryMarkers) {
                MapFragment.primaryMarkers.clear();
            }

            synchronized (MapFragment.secondaryMarkers) {
                if (this.clearFirst) {
                    MapFragment.secondaryMarkers.clear();
                }
            }
        }

    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        // values holds a Boolean that picks the primary (true) or secondary (false) list, then the
        // MarkerOptions, the row id and the row value, in the order loadPoints publishes them.
        if (((Boolean) values[0]).booleanValue()) {
            synchronized (MapFragment.primaryMarkers) {
                // The marker is added inside the lock, so it and its entry join the list together.
                Marker marker = this.googleMap.addMarker((MarkerOptions) values[1]);
                MapFragment.primaryMarkers.add(new MarkerEntry(marker, ((Integer) values[2]).intValue(), ((Float) values[3]).floatValue()));
            }
        } else {
            synchronized (MapFragment.secondaryMarkers) {
                Marker marker = this.googleMap.addMarker((MarkerOptions) values[1]);
                MapFragment.secondaryMarkers.add(new MarkerEntry(marker, ((Integer) values[2]).intValue(), ((Float) values[3]).floatValue()));
            }
        }

        super.onProgressUpdate(values);
    }

    /**
     * Runs on the worker thread. minValue, maxValue and logScale depend on the metric and set the hue of
     * every marker in both queries.
     */
    private Void loadPoints() {
        float minValue = LevelCalculator.getMinValue(MapFragment.metricName);
        float maxValue = LevelCalculator.getMaxValue(MapFragment.metricName);
        boolean logScale = LevelCalculator.isLogScale(MapFragment.metricName);
        MapFragment.context.getResources().getString(MapFragment.metricTitleRes);
        // Mode 1 or 2 runs the base database query.
        if (this.mode == 1 || this.mode == 2) {
            // Clears what the last secondary load left before the new rows arrive.
            this.secondaryPoints.clear();
            MapFragment.clearSecondaryFlags();
            MapFragment.secondaryMarkerCache.clear();
            // This first block only logs the row count; each block opens the shared instance and
            // releases it while holding its lock.
            synchronized (MetricsDatabase.getInstance(MapFragment.context)) {
                MetricsDatabase.getInstance(MapFragment.context).open();
                Log.d("Tab_Map", "Rows in base DB " + MetricsDatabase.countRows());
                MetricsDatabase.getInstance(MapFragment.context).releaseDatabase();
            }

            synchronized (MetricsDatabase.getInstance(MapFragment.context)) {
                MetricsDatabase.getInstance(MapFragment.context).open();
                // "bat_tem" is queried under the "amb_tem" key
                Cursor cursor = MetricsDatabase.queryMetrics(this.metric == "bat_tem" ? "amb_tem" : this.metric, this.minLat, this.minLon, this.maxLat, this.maxLon, MapFragment.timeRange);

                // The loop stops early after either kind of cancellation; markers already
                // published stay on the map.
                while (cursor.moveToNext() && !this.isCancelled() && this.active) {
                    // Rows for which setMarkerFlag returns true are skipped; column 0 is the row
                    // id.
                    if (MapFragment.setMarkerFlag(1, cursor.getInt(0))) {
                        continue;
                    }

                    // Hue comes from column 3 scaled between minValue and maxValue. Columns 1 and 2 are
                    // used as latitude and longitude, in that order.
                    MarkerOptions markerOptions = (new MarkerOptions()).icon(BitmapDescriptorFactory.defaultMarker(MapFragment.valueToDegrees(cursor.getFloat(3), maxValue, minValue, logScale))).position(new LatLng(cursor.getFloat(1), cursor.getFloat(2)));
                    this.secondaryPoints.add(markerOptions);
                    // publishProgress hands the marker to onProgressUpdate on the UI thread; the
                    // worker never touches the map.
                    this.publishProgress(new Object[]{Boolean.valueOf(false), markerOptions, cursor.getInt(0), cursor.getFloat(3)});
                }

                // Reached also when the loop stopped early, so the cursor is always closed before
                // the database is released.
                cursor.close();
                MetricsDatabase.getInstance(MapFragment.context).releaseDatabase();
            }
        }

        // In mode 2 this runs after the secondary query, so aggregate markers arrive last.
        if (this.mode == 0 || this.mode == 2) {
            MapFragment.primaryMarkerCache.clear();
            this.primaryPoints.clear();
            MapFragment.clearPrimaryFlags();
            synchronized (MetricsDbAdapter.getInstance(MapFragment.context)) {
                MetricsDbAdapter.getInstance(MapFragment.context).openDatabase();
                // Aggregates are filtered by metric and box only, without the time range used by
                // the first query.
                Cursor cursor = MetricsDbAdapter.queryAggregates(this.metric, this.minLat, this.minLon, this.maxLat, this.maxLon);

                while (cursor.moveToNext() && !this.isCancelled() && this.active) {
                    if (MapFragment.setMarkerFlag(0, cursor.getInt(0))) {
                        continue;
                    }

                    // Hue and position follow the same column rules as the secondary query.
                    MarkerOptions markerOptions = (new MarkerOptions()).icon(BitmapDescriptorFactory.defaultMarker(MapFragment.valueToDegrees(cursor.getFloat(3), maxValue, minValue, logScale))).position(new LatLng(cursor.getFloat(1), cursor.getFloat(2)));
                    this.primaryPoints.add(markerOptions);
                    this.publishProgress(new Object[]{Boolean.valueOf(true), markerOptions, cursor.getInt(0), cursor.getFloat(3)});
                }

                cursor.close();
                MetricsDbAdapter.getInstance(MapFragment.context).releaseDatabase();
            }
        }

        // Returns null; results reach the UI only through progress updates.
        return null;
    }

    /**
     * Stops the query loops at the next row and makes onPostExecute do nothing, without cancelling
     * the AsyncTask.
     */
    public final void cancel() {
        this.active = false;
    }
}
