// Stand-in for Google Maps Android API v2's BitmapDescriptor: names a marker icon (here only a default marker's hue); no bitmap.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor{defaultMarker hue=" + hue + "}";
    }
}
