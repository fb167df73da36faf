/*
 * Stand-in for Google Maps (a renderer backed by Google Play services, which cannot run here).
 * Plain: it keeps what it is given in plain fields and draws nothing. See README.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    /**
     * Keeps only the hue; the real descriptor is an opaque image handle.
     */
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
