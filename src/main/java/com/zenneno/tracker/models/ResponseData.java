package com.zenneno.tracker.models;

/**
 * A server reply as NetworkUtils reads it: the HTTP status and the body text (empty when the
 * reply has none).
 */
public class ResponseData {

    private int responseCode;
    private String response;

    public ResponseData(int responseCode, String response) {
        this.responseCode = responseCode;
        this.response = response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponse() {
        return response;
    }
}
