/*
 * Wraps one SharedPreferences file with a typed getter and setter for each setting. Every write
 * uses commit, and list values go in as raw JSON text and come out through Gson with a TypeToken.
 * Children lists are keyed per route by appending the route id to a fixed prefix, which gives
 * three separate lists for each route.
 */
package com.zenneno.tracker.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenneno.tracker.models.ChildrenModel;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.models.VWeetContact;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything the app keeps between launches, in the preferences file "shared_prefs". Lists are
 * stored as the JSON text they were given and read back as objects; a getter gives null (or the
 * stated default) when nothing is stored. ChildrenTabActivity clears the children lists by their
 * keys, so the three CHILDREN keys must stay as they are.
 */
public class PreferenceManager {

    /**
     * Opened in private mode, so only this app reads the file.
     */
    private static final String PREFS = "shared_prefs";
    private static final String BACKGROUND_TIME = "background_time";
    private static final String REMIND_TIME = "remind_time";
    private static final String FORCEFULL_UPDATE = "forcefull_update";
    private static final String ALL_ROUTES = "all_routes";
    private static final String ALL_SELECTED_ROUTES = "all_selected_routes";
    private static final String ROUTE_ID = "route_id";
    private static final String TRIP_ID = "trip_id";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String VEHICLE_LICENSE_NUMBER = "vehicle_license_number";
    private static final String PREVIOUS_DAY_TIME = "previous_day_time";
    private static final String CURRENT_USER = "current_user";
    /**
     * A key prefix with the route id appended, so route 42's list is stored under all_Childerns42
     * and two routes never share a list.
     */
    private static final String CHILDREN = "all_Childerns";
    private static final String DROP_CHILDREN = "all_drop_Childerns";
    private static final String PICK_CHILDREN = "all_pick_Childerns";

    /**
     * A TypeToken keeps the element type that erasure would lose, so Gson builds RouteResponse
     * objects rather than generic maps.
     */
    private static final Type ROUTES = new TypeToken<ArrayList<RouteResponse>>() {
    }.getType();
    private static final Type CHILDREN_LIST = new TypeToken<ArrayList<ChildrenModel>>() {
    }.getType();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously, so a read right after a setter sees the new value.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Reads the raw JSON at the key and parses it as the given type. T comes from the caller's
     * return type, so the Type passed must match it, or a ClassCastException appears where the
     * value is used. A missing key gives null without calling Gson.
     */
    private static <T> T fromJson(Context context, String key, Type type) {
        String json = prefs(context).getString(key, null);
        return json == null ? null : new Gson().<T>fromJson(json, type);
    }

    public static int getBackgroundTime(Context context) {
        // -1 is returned when nothing is stored.
        return prefs(context).getInt(BACKGROUND_TIME, -1);
    }

    public static void setBackgroundTime(Context context, int time) {
        prefs(context).edit().putInt(BACKGROUND_TIME, time).commit();
    }

    /**
     * null when no reminder is stored; AccountTest reads null as no reminder pending.
     */
    public static String getRemindTime(Context context) {
        return prefs(context).getString(REMIND_TIME, null);
    }

    public static void setRemindTime(Context context, String time) {
        putString(context, REMIND_TIME, time);
    }

    public static void setForcefullUpdate(Context context, boolean forcefull) {
        prefs(context).edit().putBoolean(FORCEFULL_UPDATE, forcefull).commit();
    }

    public static ArrayList<RouteResponse> getAllRoutes(Context context) {
        return fromJson(context, ALL_ROUTES, ROUTES);
    }

    public static void setAllRoutes(Context context, String json) {
        putString(context, ALL_ROUTES, json);
    }

    /**
     * Uses the same JSON format as all routes under its own key, so the chosen subset also reads
     * back as RouteResponse objects.
     */
    public static ArrayList<RouteResponse> getAllSelectedRoutes(Context context) {
        return fromJson(context, ALL_SELECTED_ROUTES, ROUTES);
    }

    public static void setAllSelectedRoutes(Context context, String json) {
        putString(context, ALL_SELECTED_ROUTES, json);
    }

    public static long getRouteId(Context context) {
        // 0 when no route is stored; the children getters then look under their prefix plus 0.
        return prefs(context).getLong(ROUTE_ID, 0);
    }

    public static void setRouteId(Context context, long routeId) {
        prefs(context).edit().putLong(ROUTE_ID, routeId).commit();
    }

    public static long getTripId(Context context) {
        // 0 until a trip id is stored.
        return prefs(context).getLong(TRIP_ID, 0);
    }

    public static void setTripId(Context context, long tripId) {
        prefs(context).edit().putLong(TRIP_ID, tripId).commit();
    }

    /**
     * "0.0" until a fix is stored, since callers parse it with Double.parseDouble.
     */
    public static String getLatitude(Context context) {
        return prefs(context).getString(LATITUDE, "0.0");
    }

    public static void setLatitude(Context context, String latitude) {
        putString(context, LATITUDE, latitude);
    }

    public static String getLongitude(Context context) {
        return prefs(context).getString(LONGITUDE, "0.0");
    }

    public static void setLongitude(Context context, String longitude) {
        putString(context, LONGITUDE, longitude);
    }

    public static String getVehicleLicenseNumber(Context context) {
        return prefs(context).getString(VEHICLE_LICENSE_NUMBER, null);
    }

    public static long getPreviousDayTime(Context context) {
        return prefs(context).getLong(PREVIOUS_DAY_TIME, 0);
    }

    public static void setPreviousDayTime(Context context, long time) {
        prefs(context).edit().putLong(PREVIOUS_DAY_TIME, time).commit();
    }

    public static VWeetContact getCurrentUser(Context context) {
        // VWeetContact is not generic, so its class object is enough for Gson here.
        return fromJson(context, CURRENT_USER, VWeetContact.class);
    }

    public static void setCurrentUser(Context context, String json) {
        putString(context, CURRENT_USER, json);
    }

    public static List<ChildrenModel> getChildrenList(Context context, long routeId) {
        // For example, route 7 reads key all_Childerns7, and a route never stored gives null.
        return fromJson(context, CHILDREN + routeId, CHILDREN_LIST);
    }

    /**
     * The json is stored as given and is only parsed when the getter reads it.
     */
    public static void setChildrenList(Context context, String json, long routeId) {
        putString(context, CHILDREN + routeId, json);
    }

    public static List<ChildrenModel> getChildrenDropList(Context context, long routeId) {
        return fromJson(context, DROP_CHILDREN + routeId, CHILDREN_LIST);
    }

    public static void setChildrenDropList(Context context, String json, long routeId) {
        // Kept under all_drop_Childerns plus the route id, apart from the same route's pick list.
        putString(context, DROP_CHILDREN + routeId, json);
    }

    public static List<ChildrenModel> getChildrenPickList(Context context, long routeId) {
        return fromJson(context, PICK_CHILDREN + routeId, CHILDREN_LIST);
    }

    public static void setChildrenPickList(Context context, String json, long routeId) {
        putString(context, PICK_CHILDREN + routeId, json);
    }
}
