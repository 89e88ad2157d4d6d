package com.raltatia.weathersignal;

/**
 * Runnable that swaps in a fresh MapDataLoader in mode 1, so only the secondary query runs.
 */
final class DataCallback implements Runnable {
    final MapFragment dashboard;
    private final boolean forceReload;
    private final boolean keepExisting;

    DataCallback(MapFragment dashboard, boolean forceReload, boolean keepExisting) {
        this.dashboard = dashboard;
        this.forceReload = forceReload;
        this.keepExisting = keepExisting;
    }

    @Override
    public final void run() {
        // The old loader is handed to cancelLoader before the field is overwritten; otherwise two
        // loaders could add markers at once.
        MapFragment.cancelLoader(this.dashboard.secondaryLoader);
        // If either flag is true, the loader clears the map and both marker lists before it loads.
        this.dashboard.secondaryLoader = new MapDataLoader(this.dashboard, Integer.valueOf((int) this.dashboard.zoomLevel), 1, this.dashboard.googleMap, this.forceReload || this.keepExisting, MapFragment.metricName, this.dashboard.southWest.b, this.dashboard.northEast.c, this.dashboard.northEast.b, this.dashboard.southWest.c);
        this.dashboard.secondaryLoader.execute(new Void[0]);
    }
}
