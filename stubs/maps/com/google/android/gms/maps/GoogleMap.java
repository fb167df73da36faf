/*
 * Stand-in for Google Maps (a renderer backed by Google Play services, which cannot run here).
 * Plain: it keeps what it is given in plain fields and draws nothing. See README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
    public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    public final UiSettings uiSettings = new UiSettings();
    public int mapType = MAP_TYPE_NORMAL;
    public boolean myLocationEnabled;
    public CameraUpdate camera;
    public OnCameraChangeListener cameraChangeListener;

    public UiSettings getUiSettings() { return uiSettings; }

    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setMapType(int type) { mapType = type; }

    public void clear() {
        polylines.clear();
        markers.clear();
    }

    public void addPolyline(PolylineOptions options) { polylines.add(options); }

    public void addMarker(MarkerOptions options) { markers.add(options); }

    /**
     * Only keeps the last update: the listener is never called, and bounds are never checked
     * against the map's size, where the real map moves and notifies.
     */
    public void moveCamera(CameraUpdate update) { camera = update; }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraChangeListener = listener; }
}
