/*
 * Handles a marker tap: opens the readings panel, looks the marker up among the primary markers,
 * read from MetricsDbAdapter, and failing that among the secondary markers, read from
 * MetricsDatabase, then shows that row's readings.
 */
package com.raltatia.weathersignal;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.raltatia.weathersignal.datacollection.MetricsDbAdapter;
import com.raltatia.weathersignal.datacollection.SensorDatabase;
import com.raltatia.weathersignal.metrics.MetricsDatabase;

final class MarkerClickListener implements GoogleMap.OnMarkerClickListener
{
    final MapFragment owner;

    MarkerClickListener(MapFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean onMarkerClick(Marker marker)
    {
        // The panel opens even when the marker turns out not to be known.
        MapFragment.expandPanel(this.owner);



        Integer rowId = MapFragment.findPrimaryMarkerId(marker);

        SensorDatabase dba = MetricsDbAdapter.getInstance(MapFragment.context);

        if (rowId == null)
        {
            dba = MetricsDatabase.getInstance(MapFragment.context);
            rowId = MapFragment.findSecondaryMarkerId(marker);
        }

        if (rowId == null)
        {
            Log.d("Tab_Map", "No marker found");
        }
        else
        {
            MapFragment.showReadings(this.owner, dba, rowId);
        }
        // Returning false keeps the map's default tap handling, so the camera moves to the marker
        // without a gesture and the panel stays open.
        return false;
    }
}
