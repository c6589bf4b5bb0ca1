/*
 * Thin wrappers over android.util.Log: info-level messages under APP_TAG or a caller's tag,
 * prefixed with APP_TAG or "loggerCheck//: ", and error-level messages under APP_TAG.
 */
package com.zenneno.tracker.utils;

import android.util.Log;

public class Logger {

    public static final String APP_TAG = "AppTag:";

    //used for display logs.
    public static void logger(String msg) {
        Log.i(APP_TAG, APP_TAG + " " + msg);
    }
    public static void logger(String key, String msg) {
        Log.i(key, APP_TAG + " " + msg);
    }
    public static void loggerCheck(String key, String msg) {
        Log.i(key, "loggerCheck//" + ": " + msg);
    }
    public static void errorLog(String message){
        Log.e(APP_TAG, APP_TAG + " " + message);
    }
}
