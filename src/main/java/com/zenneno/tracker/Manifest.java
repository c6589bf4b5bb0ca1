/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.zenneno.tracker;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenneno.tracker.permission.C2D_MESSAGE";
    }
}
