// Stand-in for Google Maps Android API v2's MapsInitializer: nothing to load, so it always answers success (0).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
