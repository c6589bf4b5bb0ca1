/*
 * Holds one child as the server describes it and as the route's children lists store it. The class
 * is Serializable together with its nested grade, routes and guardians, so a child can travel in
 * an intent extra. Only picked and dropped have setters.
 */
package com.zenneno.tracker.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A child on a route: picked up on its inRoute, dropped off on its outRoute.
 */
public class ChildrenModel implements Serializable {

    /**
     * Kept fixed so that serialized children read back into the same class.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private Grade grade;
    private RouteResponse inRoute;
    private RouteResponse outRoute;
    /**
     * An ArrayList is Serializable, so this list can go straight into an extra such as the one
     * AllAuthorizedPeopleActivity reads.
     */
    private ArrayList<GuardiansModel> guardians;
    private boolean dropped;
    private boolean picked;

    public long getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Grade getGrade() {
        return grade;
    }

    public RouteResponse getInRoute() {
        return inRoute;
    }

    public RouteResponse getOutRoute() {
        return outRoute;
    }

    public ArrayList<GuardiansModel> getGuardians() {
        return guardians;
    }

    public boolean isDropped() {
        return dropped;
    }

    public void setDropped(boolean dropped) {
        this.dropped = dropped;
    }

    public boolean isPicked() {
        return picked;
    }

    public void setPicked(boolean picked) {
        this.picked = picked;
    }

    public static class Grade implements Serializable {

        private static final long serialVersionUID = 1L;

        private String displayText;

        public String getDisplayText() {
            return displayText;
        }
    }
}
