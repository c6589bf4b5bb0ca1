package com.zenneno.tracker.models;

import java.io.Serializable;

/**
 * A route as the server lists it. The name reads "from|to|time", the time part giving the order
 * (sequenceNumber), and enable records whether the driver ticked it as a favourite.
 */
public class RouteResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private int sequenceNumber;
    private boolean enable;
    private UserLocation startLocation;
    private UserLocation endLocation;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public UserLocation getStartLocation() {
        return startLocation;
    }

    public UserLocation getEndLocation() {
        return endLocation;
    }
}
