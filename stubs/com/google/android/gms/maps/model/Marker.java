// Stand-in for Google Maps Android API v2's Marker: a marker kept in its map's in-memory list; equal only to itself.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {

    private final Collection<Marker> owner;
    private final BitmapDescriptor icon;
    private LatLng position;
    private String title;

    /** Made by GoogleMap.addMarker, which passes the list of markers on the map. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Takes the marker off its map; removing it again does nothing. */
    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }

    @Override
    public String toString() {
        return "Marker{" + position + " " + icon + "}";
    }
}
