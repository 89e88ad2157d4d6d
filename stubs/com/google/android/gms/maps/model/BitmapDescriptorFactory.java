// Stand-in for Google Maps Android API v2's BitmapDescriptorFactory: makes default-marker icons of a given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** The default marker pin tinted with hue, in degrees on the colour wheel. */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
