// Stand-in for Google Maps Android API v2's GoogleMap: keeps markers and camera in memory and calls the
// registered listeners; no rendering. getMarkers, performMarkerClick and performCameraGesture are the
// stand-in's own, for tests to look at the map and act as the user.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        /** true if the listener consumed the click; false lets the map centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Size used for the visible region while the view is not laid out. */
    private static final int DEFAULT_WIDTH = 480;
    private static final int DEFAULT_HEIGHT = 800;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0d, 0d), MIN_ZOOM);
    private OnMarkerClickListener markerClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraIdleListener cameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        this.cameraMoveStartedListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.cameraIdleListener = listener;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        synchronized (markers) {
            markers.add(marker);
        }
        return marker;
    }

    /** Removes every marker from the map. */
    public final void clear() {
        synchronized (markers) {
            markers.clear();
        }
    }

    /** Moves the camera at once; the move-started (developer animation) and idle listeners follow. */
    public final void moveCamera(CameraUpdate update) {
        move(update.target, update.zoom, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    /** The projection of the current camera onto the view's size (480x800 px before layout). */
    public final Projection getProjection() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            width = DEFAULT_WIDTH;
            height = DEFAULT_HEIGHT;
        }
        return new Projection(camera, width, height);
    }

    /** Stand-in only: the markers now on the map, in the order they were added. */
    public final List<Marker> getMarkers() {
        synchronized (markers) {
            return new ArrayList<Marker>(markers);
        }
    }

    /**
     * Stand-in only: the user taps marker. The click listener runs; unless it returns true, the
     * map centres on the marker, reported as REASON_API_ANIMATION (a move made for a user action).
     * Returns what the listener returned.
     */
    public final boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        boolean consumed = listener != null && listener.onMarkerClick(marker);
        if (!consumed) {
            move(marker.getPosition(), Float.NaN, OnCameraMoveStartedListener.REASON_API_ANIMATION);
        }
        return consumed;
    }

    /** Stand-in only: the user pans or pinches the map to update (REASON_GESTURE). */
    public final void performCameraGesture(CameraUpdate update) {
        move(update.target, update.zoom, OnCameraMoveStartedListener.REASON_GESTURE);
    }

    private void move(LatLng target, float zoom, int reason) {
        LatLng newTarget = target != null ? target : camera.target;
        float newZoom = Float.isNaN(zoom) ? camera.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        camera = CameraPosition.fromLatLngZoom(newTarget, newZoom);
        OnCameraMoveStartedListener started = cameraMoveStartedListener;
        if (started != null) {
            started.onCameraMoveStarted(reason);
        }
        OnCameraIdleListener idle = cameraIdleListener;
        if (idle != null) {
            idle.onCameraIdle();
        }
    }
}
