/*
 * A latitude and longitude pair, Serializable so it can travel inside RouteResponse. Unlike most
 * models here, both values can also be set.
 */
package com.zenneno.tracker.models;

import java.io.Serializable;

public class UserLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
