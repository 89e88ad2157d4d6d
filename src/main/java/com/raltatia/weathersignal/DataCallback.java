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
        // The loader keeps the map and both marker lists: clearing them here would wipe the
        // own-data markers loaded meanwhile.
        this.dashboard.secondaryLoader = new MapDataLoader(this.dashboard, Integer.valueOf((int) this.dashboard.zoomLevel), 1, this.dashboard.googleMap, this.forceReload && !this.keepExisting, MapFragment.metricName, this.dashboard.southWest.latitude, this.dashboard.northEast.longitude, this.dashboard.northEast.latitude, this.dashboard.southWest.longitude);
        this.dashboard.secondaryLoader.execute(new Void[0]);
    }
}
