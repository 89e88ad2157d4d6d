/*
 * Each time the map camera comes to rest, asks MapFragment for a non-forced refresh with no
 * substantial filter change.
 */
package com.raltatia.weathersignal;

import com.google.android.gms.maps.GoogleMap;

final class CameraIdleListener implements GoogleMap.OnCameraIdleListener
{

    final MapFragment owner;

    CameraIdleListener(MapFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCameraIdle()
    {
        this.owner.refreshMapData(false, false);
    }
}
