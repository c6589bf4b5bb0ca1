/*
 * A Serializable holder for a route id, a vehicle license number and a UserLocation, with plain
 * accessors. StartTripTask and StopTripTask take an already-built string payload, so any
 * conversion of this object happens before those tasks exist.
 */
package com.zenneno.tracker.models;

import java.io.Serializable;

public class TripRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so it reads 0 until setRouteId is called.
     */
    private long routeId;
    private String vehicleLicenseNumber;
    private UserLocation location;

    public long getRouteId() {
        return routeId;
    }

    public void setRouteId(long routeId) {
        this.routeId = routeId;
    }

    public String getVehicleLicenseNumber() {
        return vehicleLicenseNumber;
    }

    public void setVehicleLicenseNumber(String vehicleLicenseNumber) {
        this.vehicleLicenseNumber = vehicleLicenseNumber;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }
}
