/*
 * Restarts the map's secondary data load: cancels the running loader and starts a new
 * MapDataLoader in mode 1, using the fragment's current bounds, zoom and metric.
 */
package com.raltatia.weathersignal;

final class DataCallback implements Runnable {
    final MapFragment fragment;
    private final boolean forceReload;
    private final boolean keepExisting;

    DataCallback(MapFragment fragment, boolean forceReload, boolean keepExisting) {
        this.fragment = fragment;
        this.forceReload = forceReload;
        this.keepExisting = keepExisting;
    }

    @Override
    public final void run() {
        MapFragment.cancelLoader(this.fragment.secondaryLoader);
        // The loader keeps the map and both marker lists: clearing them here would wipe the
        // own-data markers loaded meanwhile.
        this.fragment.secondaryLoader = new MapDataLoader(this.fragment, Integer.valueOf((int) this.fragment.zoomLevel), 1, this.fragment.googleMap, this.forceReload && !this.keepExisting, MapFragment.metricName, this.fragment.southEast.latitude, this.fragment.northWest.longitude, this.fragment.northWest.latitude, this.fragment.southEast.longitude);
        this.fragment.secondaryLoader.execute(new Void[0]);
    }
}
