package com.raltatia.weathersignal;

final class CameraIdleListener implements com.google.android.gms.maps.g
{

    final MapFragment owner;

    CameraIdleListener(MapFragment owner)
    {
        this.owner = owner;
    }

    /**
     * A non-forced, non-substantial refresh only reloads markers unless the zoom changed or the
     * view left the padded bounds.
     */
    @Override
    public final void a()
    {
        this.owner.refreshMapData(false, false);
    }
}
