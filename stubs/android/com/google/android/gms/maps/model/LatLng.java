// Stand-in for com.google.android.gms.maps.model.LatLng, because Google Maps is not served here.
package com.google.android.gms.maps.model;

/**
 * A point in degrees; latitude is clamped to [-90, 90] and longitude wrapped into [-180, 180).
 */
public class LatLng {
    /**
     * There is no equals or hashCode here, unlike the real LatLng, which compares by coordinates.
     */
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        this.longitude = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
    }
}
