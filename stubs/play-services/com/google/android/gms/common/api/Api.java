/*
 * Stand-in for Google Play services (the Google Play services app is not on these machines).
 * Only the members Zenneno Tracker calls; see the README.
 */
package com.google.android.gms.common.api;

/**
 * An API a GoogleApiClient is built with, such as LocationServices.API.
 */
public final class Api {
}
