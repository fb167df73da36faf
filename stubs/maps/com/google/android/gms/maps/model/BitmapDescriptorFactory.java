/*
 * Stand-in for Google Maps (a renderer backed by Google Play services, which cannot run here).
 * Plain: it keeps what it is given in plain fields and draws nothing. See README.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;
    public static final float HUE_GREEN = 120.0f;
    public static final float HUE_VIOLET = 270.0f;

    private BitmapDescriptorFactory() {}

    /**
     * Never fails here, while the real factory throws until Maps is initialized.
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
