/*
 * Gives the back key a staged close: an open readings panel is collapsed first, then an open
 * filter panel is closed, and only when neither is open may back proceed.
 */
package com.raltatia.weathersignal;

final class MapBackHandler implements BackKeyListener
{
    final MapFragment owner;

    MapBackHandler(MapFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public final boolean allowsBack()
    {
        if (MapFragment.panelVisible)
        {
            this.owner.collapsePanel();
            return false;
        }

        if (this.owner.filterOpen)
        {
            MapFragment.closeFilter(this.owner);
            return false;
        }

        return true;

    }
}
