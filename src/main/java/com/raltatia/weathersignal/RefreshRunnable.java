/*
 * Runs a refresh that is both forced and substantial; setupMap posts it 4000 ms after setup.
 */
package com.raltatia.weathersignal;

final class RefreshRunnable implements Runnable
{

    final MapFragment owner;

    RefreshRunnable(MapFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        this.owner.refreshMapData(true, true);
    }
}
