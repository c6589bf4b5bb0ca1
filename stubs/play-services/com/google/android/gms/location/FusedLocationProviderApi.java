/*
 * Stand-in for Google Play services (the Google Play services app is not on these machines).
 * Only the members Zenneno Tracker calls; see the README.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Fused location through a connected client, which hands on the device's GPS fixes.
 */
public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        return client.getLastLocation();
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.requestLocationUpdates(request.getInterval(), listener);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        client.removeLocationUpdates(listener);
    }
}
