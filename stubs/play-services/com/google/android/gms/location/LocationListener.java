/*
 * Stand-in for Google Play services (the Google Play services app is not on these machines).
 * Only the members Zenneno Tracker calls; see the README.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
