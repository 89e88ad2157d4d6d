// Stand-in for Google Maps Android API v2's VisibleRegion: the four corners of the area the camera shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    /** Bottom left, bottom right, top left and top right corners of the view. */
    public final LatLng nearLeft;
    public final LatLng nearRight;
    public final LatLng farLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng nearRight, LatLng farLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.nearRight = nearRight;
        this.farLeft = farLeft;
        this.farRight = farRight;
    }
}
