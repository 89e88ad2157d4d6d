// Stand-in for Google Maps Android API v2's MapView: a plain FrameLayout owning one in-memory GoogleMap; draws no map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The activity's lifecycle calls. Without a renderer, tiles or location layer there is
    // nothing to start, stop or free: the map's markers and camera live as long as the view.
    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }

    public final void onLowMemory() {
    }

    /** The one map of this view. */
    public final GoogleMap getMap() {
        return map;
    }
}
