package com.zenneno.tracker.models;

/**
 * The signed-in user, as the server's user call returns it and PUT user takes it.
 */
public class VWeetContact {

    private long id;
    private String firstName;
    private String lastName;
    private String email;
    private Phone phone;

    public Phone getPhone() {
        return phone;
    }

    public static class Phone {

        private String countryCode;
        private String number;

        public String getCountryCode() {
            return countryCode;
        }
    }
}
