/*
 * Stand-in for Google Maps (a renderer backed by Google Play services, which cannot run here).
 * Plain: it keeps what it is given in plain fields and draws nothing. See README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Exposes its bounds and padding, where the real update is opaque.
 */
public final class CameraUpdate {
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
