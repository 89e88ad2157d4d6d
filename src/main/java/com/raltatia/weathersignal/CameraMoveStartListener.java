package com.raltatia.weathersignal;

final class CameraMoveStartListener implements com.google.android.gms.maps.h
{
    final MapFragment owner;

    CameraMoveStartListener(MapFragment owner)
    {
        this.owner = owner;
    }

    /**
     * Any camera movement closes the readings panel.
     */
    @Override
    public final void a()
    {
        this.owner.collapsePanel();
    }
}
