/*
 * Serializable with a fixed serialVersionUID, so a list of guardians can be put into an intent
 * extra and read back. It has getters only.
 */
package com.zenneno.tracker.models;

import java.io.Serializable;

/**
 * A person allowed to hand over or take a child.
 */
public class GuardiansModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String relation;
    private String imageUrl;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getRelation() {
        return relation;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
