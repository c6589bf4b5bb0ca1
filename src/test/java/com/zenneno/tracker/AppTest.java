package com.zenneno.tracker;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;

import com.zenneno.tracker.network.TaskExecutor;
import com.zenneno.tracker.network.VersionCheck;
import com.zenneno.tracker.server.TrackerServer;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.NetworkUtils;
import com.zenneno.tracker.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against its own server replacement on this machine, with location granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected TrackerServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new TrackerServer(0, Paths.get(TrackerServer.DATA_FILE));
        Constants.BASE_URL = server.url() + "api/";
        VersionCheck.ASyncCheck.PLAY_STORE_ROOT_WEB = server.url() + "store/apps/details?id=";
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        online(true);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The device's network: Wi-Fi connected, or no network connected.
     */
    protected void online(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        network(manager, ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        network(manager, ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
    }

    private static void network(ConnectivityManager manager, int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", name);
        shadowOf(manager).setNetworkInfo(type, info);
    }

    /**
     * Runs the main looper until the condition holds, while tasks and the server work.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Stores the server's routes, as the route screen does.
     */
    protected void storeRoutes() throws Exception {
        PreferenceManager.setAllRoutes(app, NetworkUtils.sendHttpGet(Constants.BASE_URL + Constants.ROUTES_URL).getResponse());
    }

    /**
     * Creates the started LocationService, as the device does, and lets it connect.
     */
    protected LocationService createService() throws InterruptedException {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * Gives the device a GPS fix.
     */
    protected void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Fixes 10 s apart, so none falls within the request's interval.
        location.setTime(System.currentTimeMillis() + 10000L * fixes);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + 10_000_000_000L * fixes++);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int fixes;

    /**
     * What a task's listener reported, as "call: value".
     */
    protected String reported;

    /**
     * Runs a task as the app does and waits for its listener.
     */
    protected String run(AsyncTask<Void, ?, ?> task) throws InterruptedException {
        reported = null;
        TaskExecutor.execute(task);
        waitFor(() -> reported != null);
        return reported;
    }

    /**
     * Clicks a button of the dialog shown last and runs what it started on the main thread.
     */
    protected static AlertDialog clickDialog(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    protected static String buttonText(int which) {
        return ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).getText().toString();
    }

    /**
     * A private field of the app's object, for what a screen keeps but does not show as a view.
     */
    protected static Object field(Object owner, String name) throws Exception {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
