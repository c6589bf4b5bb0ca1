/*
 * Drives the trip flow under Robolectric. Each test stores the routes and picks one, creates
 * LocationService and feeds it GPS fixes, then checks two things: what reaches the in-memory
 * tracker server through server.trips, and what the trip screens show. On the map, markers 0 and 1
 * are the route's ends and index 2 is the bus, moved either by fix broadcasts or by the screen's
 * own fixes. runningTrip builds the state the stop and reopen tests share: a started trip whose
 * service is listed as running, so HomeTabActivity starts the trip screen for a result that the
 * tests then hand back.
 */
package com.zenneno.tracker;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip screens and the service.
 */
public class TripTest extends AppTest {

    /**
     * A trip the server has started for route 1, with the last place stored.
     */
    private long runningTrip() throws Exception {
        storeRoutes();
        PreferenceManager.setRouteId(app, 1);
        // A static field, so each test that depends on it sets it again rather than inheriting the
        // value from an earlier test.
        LocationService.IS_FIRST = true;
        LocationService service = createService();
        fix(12.95, 77.60);
        // The returned id is used as the key into server.trips, so it is read only after a
        // non-zero id has been stored.
        waitFor(() -> PreferenceManager.getTripId(app) != 0);
        // Lists LocationService as running in the shadow ActivityManager, replacing any list set
        // before, so code asking ActivityManager for running services finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, service.getClass());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        return PreferenceManager.getTripId(app);
    }

    @Test
    public void laterFixesGoLiveAndMoveTheBus() throws Exception {
        storeRoutes();
        PreferenceManager.setRouteId(app, 1);
        LocationService.IS_FIRST = true;
        ActivityController<TransportActivity> screen = Robolectric.buildActivity(TransportActivity.class).setup();
        TransportActivity activity = screen.get();
        GoogleMap map = (GoogleMap) field(activity, "googleMap");
        // Markers 0 and 1 are the route's ends; index 1 is checked only by its latitude.
        assertEquals("Start Point", map.getMarkers().get(0).getTitle());
        assertEquals(12.9352, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals("Depot|Green Valley School|7:30 AM", ((TextView) activity.findViewById(R.id.tvActiveRoute)).getText());

        createService();
        fix(12.95, 77.60);
        waitFor(() -> PreferenceManager.getTripId(app) != 0);
        // The server keeps updating this same map for later fixes, so holding it lets the waits
        // below see new locations.
        final Map<String, Object> trip = server.trips.get(PreferenceManager.getTripId(app));
        fix(12.96, 77.61);
        // "12.96" in the request body does not match the server's integer pattern, so it is stored
        // as a Double and equals the boxed 12.96 here.
        waitFor(() -> ((Map<?, ?>) trip.get("location")).get("latitude").equals(12.96));
        // Index 2 is the bus marker, added after the two route markers.
        Marker bus = map.getMarkers().get(2);
        assertEquals("Current Position", bus.getTitle());
        // The marker moves asynchronously, so its position is waited for rather than asserted.
        waitFor(() -> bus.getPosition().latitude == 12.96);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStop).getVisibility());
        final TextView status = (TextView) activity.findViewById(R.id.tvStatus);
        // Matches text such as "Updated 3 secs ago..."; the dots are escaped so they match
        // literally.
        waitFor(() -> status.getText().toString().matches("Updated \\d+ secs ago\\.\\.\\."));

        // Closing the screen ends its timer.
        Thread timer = (Thread) field(activity, "timer");
        screen.pause().stop().destroy();
        // join waits at most 3000 ms, so a timer that never ends fails the assertion instead of
        // hanging the test.
        timer.join(3000);
        assertFalse(timer.isAlive());
    }

    /**
     * Builds the broadcast a fix is sent with; located(12.95, 77.60) carries
     * {"latitude":12.95,"longitude":77.6}, since Java prints 77.60 as 77.6.
     */
    private static Intent located(double latitude, double longitude) {
        return new Intent("com.ufony.SchoolDiary.GetLocation")
                .putExtra(Constants.LOCATION_DETAILS, "{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}");
    }

    @Test
    public void busMarkerFollowsBroadcastsAndTheScreensOwnFixes() throws Exception {
        storeRoutes();
        PreferenceManager.setRouteId(app, 1);
        // Stops short of visible(), so the map has not yet been handed to the screen when the
        // receiver is called below.
        ActivityController<TransportActivity> screen = Robolectric.buildActivity(TransportActivity.class).create().start().resume();
        TransportActivity activity = screen.get();
        // A fix broadcast can come before the map is ready.
        ((BroadcastReceiver) field(activity, "receiver")).onReceive(activity, located(12.94, 77.59));
        screen.visible();
        // The map-ready callback is posted to the main looper, so idling it here runs that
        // callback before marker 2 is read.
        shadowOf(Looper.getMainLooper()).idle();

        Marker bus = ((GoogleMap) field(activity, "googleMap")).getMarkers().get(2);
        // Goes through the real broadcast path this time, unlike the direct onReceive call above.
        app.sendBroadcast(located(12.95, 77.60));
        waitFor(() -> bus.getPosition().latitude == 12.95);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnStop).getVisibility());
        fix(12.96, 77.61);
        // Asserted without waiting: the screen's own fix must have moved the marker by the time
        // fix returns.
        assertEquals(12.96, bus.getPosition().latitude, 1e-9);
    }

    @Test
    public void fixesBeforeTheStartReplyStartOneTrip() throws Exception {
        storeRoutes();
        PreferenceManager.setRouteId(app, 1);
        LocationService.IS_FIRST = true;
        LocationService service = createService();
        // The server answers nothing until both fixes are handled.
        synchronized (server) {
            // TrackerServer.handle is synchronized on the server, so holding its monitor keeps
            // every request waiting until this block ends.
            fix(12.95, 77.60);
            fix(12.96, 77.61);
            ((Thread) field(service, "locationThread")).join();
        }
        // Also waiting for the AsyncTask pool to go idle lets any second start request finish
        // before the trips are counted.
        waitFor(() -> PreferenceManager.getTripId(app) != 0
                && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Two fixes sent before the start reply must still give exactly one trip.
        assertEquals(1, server.trips.size());
        fix(12.97, 77.62);
        // The server numbers trips from 1, so the single trip is 1L; the third fix must update it
        // rather than start another.
        waitFor(() -> ((Map<?, ?>) server.trips.get(1L).get("location")).get("latitude").equals(12.97));
    }

    @Test
    public void stopConfirmedStopsTripAndService() throws Exception {
        long trip = runningTrip();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        // With the service listed as running, the home screen starts the trip screen for a result;
        // that intent is reused to build it.
        Intent reopened = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity transport = Robolectric.buildActivity(TransportActivity.class, reopened).setup().get();
        transport.findViewById(R.id.btnStop).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(transport).getResultCode());
        assertTrue(transport.isFinishing());

        // Handing RESULT_OK back to the home screen makes it stop the trip; the confirming toast
        // is waited for.
        shadowOf(home).receiveResult(reopened, Activity.RESULT_OK, new Intent());
        waitFor(() -> "Trip stopped successfully.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(true, server.trips.get(trip).get("stopped"));
        // 12.95 is the only fix sent in runningTrip, so the stop call carries that place.
        assertEquals(12.95, ((Map<?, ?>) server.trips.get(trip).get("location")).get("latitude"));
        assertEquals(LocationService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void stopOfflineOffersTryAgain() throws Exception {
        runningTrip();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        Intent reopened = shadowOf(home).getNextStartedActivityForResult().intent;
        // The app is put offline and the server is shut down, so the stop call after the result
        // cannot succeed.
        online(false);
        server.stop();
        shadowOf(home).receiveResult(reopened, Activity.RESULT_OK, new Intent());
        waitFor(() -> shadowOf(home).getNextStoppedService() != null);
        // The failed stop must leave a dialog whose positive button offers a retry.
        assertEquals("Try again", buttonText(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void reopeningDuringTripShowsOngoingNotificationAndStop() throws Exception {
        runningTrip();
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).setup().get();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification ongoing = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bus is moving", shadowOf(ongoing).getContentText());
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the trip runs.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        Intent reopened = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(reopened.getBooleanExtra("ALREADY_STARTING", false));
        Activity transport = Robolectric.buildActivity(TransportActivity.class, reopened).setup().get();
        assertEquals(View.VISIBLE, transport.findViewById(R.id.btnStop).getVisibility());
    }

    @Test
    public void tripScreenWithoutMapShowsStartAndStops() throws Exception {
        storeRoutes();
        // Route 2 runs the other way, so its start and end appear reversed in the route text
        // below.
        PreferenceManager.setRouteId(app, 2);
        LocationService.IS_FIRST = true;
        Activity activity = Robolectric.buildActivity(TransportWithoutMapActivity.class).setup().get();
        assertEquals("Green Valley School|Depot|3:15 PM", ((TextView) activity.findViewById(R.id.tvActiveRoute)).getText());
        createService();
        fix(12.93, 77.62);
        final TextView status = (TextView) activity.findViewById(R.id.tvStatus);
        waitFor(() -> status.getText().toString().equals("Trip Started..."));

        activity.findViewById(R.id.btnStop).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Confirming the stop on the screen without a map also finishes it with RESULT_OK, just as
        // TransportActivity does.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
