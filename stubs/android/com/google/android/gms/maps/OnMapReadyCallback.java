// Stand-in for com.google.android.gms.maps.OnMapReadyCallback, because Google Maps is not served here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
