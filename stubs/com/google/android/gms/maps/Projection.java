// Stand-in for Google Maps Android API v2's Projection: the visible region of one camera position, computed linearly (no Mercator).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final VisibleRegion visibleRegion;

    /**
     * The world is 256 * 2^zoom px wide for 360 degrees of longitude; the same degrees per pixel
     * are used for latitude. width and height are the map view's size in px.
     */
    Projection(CameraPosition camera, int width, int height) {
        double degreesPerPx = 360d / (256d * Math.pow(2d, camera.zoom));
        double halfLng = width / 2d * degreesPerPx;
        double halfLat = height / 2d * degreesPerPx;
        double lat = camera.target.latitude;
        double lng = camera.target.longitude;
        this.visibleRegion = new VisibleRegion(
                new LatLng(lat - halfLat, lng - halfLng),
                new LatLng(lat - halfLat, lng + halfLng),
                new LatLng(lat + halfLat, lng - halfLng),
                new LatLng(lat + halfLat, lng + halfLng));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
