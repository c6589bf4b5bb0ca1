package com.zenneno.tracker.models;

/**
 * The login reply: the token that authorizes the driver's later calls.
 */
public class Authorization {

    private String token;

    public String getToken() {
        return token;
    }
}
