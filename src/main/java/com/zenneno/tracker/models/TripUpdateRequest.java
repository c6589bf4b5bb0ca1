/*
 * A Serializable pairing of a numeric id with a UserLocation; the primitive id reads 0 until setId
 * is called.
 */
package com.zenneno.tracker.models;

import java.io.Serializable;

public class TripUpdateRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private UserLocation location;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserLocation getLocation() {
        return location;
    }

    public void setLocation(UserLocation location) {
        this.location = location;
    }
}
