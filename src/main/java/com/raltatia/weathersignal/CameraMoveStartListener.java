package com.raltatia.weathersignal;

import com.google.android.gms.maps.GoogleMap;

final class CameraMoveStartListener implements GoogleMap.OnCameraMoveStartedListener
{
    final MapFragment owner;

    CameraMoveStartListener(MapFragment owner)
    {
        this.owner = owner;
    }

    /**
     * A camera move made by the user closes the readings panel. Moves the map makes itself, such as
     * centring on a tapped marker, leave the panel that tap just opened.
     */
    @Override
    public final void onCameraMoveStarted(int reason)
    {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        {
            this.owner.collapsePanel();
        }
    }
}
