package com.zenneno.tracker;

import android.app.Application;
import android.content.Context;

/**
 * <h1>AppUfony</h1>
 * <p>
 * The application class named in the manifest. It keeps the application context for code that
 * has none of its own.
 * </p>
 */
public class AppUfony extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
