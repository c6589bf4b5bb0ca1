/*
 * A Serializable payload holding a child id, a guardian id and a timestamp string.
 * childPickDropTask turns it into JSON with Gson, so these field names become the JSON keys sent
 * to the pick or drop endpoint.
 */
package com.zenneno.tracker.models;

import java.io.Serializable;

public class ChildPickDropRequestModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private long childId;
    private long gurdianId;
    /**
     * Kept as a string, so no date format is checked or enforced here.
     */
    private String timeStamp;

    public long getChildId() {
        return childId;
    }

    public void setChildId(long childId) {
        this.childId = childId;
    }

    public long getGurdianId() {
        return gurdianId;
    }

    public void setGurdianId(long gurdianId) {
        this.gurdianId = gurdianId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
