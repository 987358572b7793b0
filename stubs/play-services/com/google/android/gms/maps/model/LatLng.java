// Stand-in for Google Play Services' LatLng, which Maven Central does not serve: a plain pair of
// coordinates in degrees, holding only what the app reads.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
