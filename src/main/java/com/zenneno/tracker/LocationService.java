/*
 * Runs as a started Android service that shows an ongoing notification, tracks the device through
 * the fused location provider and reports each fix to the trip server. onCreate posts the
 * notification and connects the API client. When the stored route has no children, pick or drop
 * list, onCreate also fetches the children list into preferences. Once the client connects and a
 * location permission is granted, fixes can arrive every two seconds, and each one runs
 * sendLocation on its own thread. While IS_FIRST is true a fix starts a trip and the returned id
 * is stored; other fixes post updates carrying that id, and onDestroy clears the notifications and
 * stops updates.
 */
package com.zenneno.tracker;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.ChildrenModel;
import com.zenneno.tracker.models.TripRequest;
import com.zenneno.tracker.models.TripUpdateRequest;
import com.zenneno.tracker.models.UserLocation;
import com.zenneno.tracker.network.TaskExecutor;
import com.zenneno.tracker.network.TransportTask;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * While true, fixes go down the start-trip path. It is cleared only when a start-trip call
     * succeeds; fixes that arrive while that call is pending are not sent.
     */
    public static boolean IS_FIRST = false;

    // Set while a start-trip request is pending, so that only one trip is started.
    private final AtomicBoolean startPending = new AtomicBoolean();

    public static final String TAG = "LocationService";

    AppUfony appUfony;
    /**
     * Application context from AppUfony, set first in onCreate and used for preferences, toasts,
     * broadcasts and the notification manager.
     */
    private Context context;

    /**
     * Built in onCreate; onConnected requests updates on it with mLocationRequest, and onDestroy
     * removes them.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    /**
     * Holds only the thread started for the latest fix; each fix overwrites it and nothing joins
     * it.
     */
    Thread locationThread;
    private static final String ONGOING_MESSAGE = "Bus is moving";

    @Override
    public void onCreate() {
        // context must be set before generateNotification, which reads it for the app name, the
        // pending intent and the notification manager.
        context = AppUfony.getAppContext();
        generateNotification();

        appUfony = (AppUfony) getApplicationContext();

        //It keeps track of location connected and update on server
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(LocationService.this)
                .addOnConnectionFailedListener(LocationService.this)
                .addApi(LocationServices.API)
                .build();

        // Interval and fastest interval are both 2000 ms, so with high accuracy a new fix, and
        // with it a new thread, can come every two seconds.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(2000L)
                .setFastestInterval(2000L);

        // connect returns before the connection exists; updates are requested in onConnected, not
        // here.
        mGoogleApiClient.connect();

        long routeId = PreferenceManager.getRouteId(context);
        List<ChildrenModel> childrenList = PreferenceManager.getChildrenList(context, routeId);
        List<ChildrenModel> dropList = PreferenceManager.getChildrenDropList(context, routeId);
        List<ChildrenModel> pickList = PreferenceManager.getChildrenPickList(context, routeId);

        // The children are fetched only when all three stored lists are null or empty; a single
        // stored pick-list child is enough to skip the request.
        if ((childrenList == null || childrenList.size() == 0)
                && (dropList == null || dropList.size() == 0) && (pickList == null || pickList.size() == 0)){

            //===============================api for getting children list === start
            TaskExecutor.execute(new TransportTask.GetAllChildsTask(context, routeId, getChildsListener));

        }

    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound; it runs only when started.
        return null;
    }



    @Override
    public void onDestroy() {
        // cancelAll removes the ongoing notification that generateNotification posted, which the
        // user cannot clear.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        // A client still connecting has no updates registered yet, so it is only disconnected.
        if (mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }

        // Updates are removed while the client is still connected, since the removal call goes
        // through it.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Reads the sticky battery broadcast, which registerReceiver with a null receiver returns
     * without registering anything, and scales it to a percent: level 45 with scale 50 gives 45 *
     * 100 / 50 = 90.0. The default scale of 1 keeps the division defined when that extra is
     * absent.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public double getBatteryLevel() {
        double batteryLevel = 0.0;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR){
            Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            batteryLevel = (double) level * 100 / scale;
        }else{
            // below 2.0 not be supported it has no change
        }
        return batteryLevel;
    }


    /**
     * Fills the children cache that onCreate found empty; the route id is read again when the
     * response arrives and the raw response is stored under it.
     */
    CustomListener.AllChildsListener getChildsListener = new CustomListener.AllChildsListener() {
        @Override
        public void onSuccess(String response) {
            Logger.logger("response = " + response);
            long routeId = PreferenceManager.getRouteId(context);
            PreferenceManager.setChildrenList(context, response, routeId);
        }

        @Override
        public void onError(String msg) {
            // A null message falls back to the generic error string.
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_error, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Runs on the thread started by updateLocationToServer. A start request carries route and
     * vehicle, and an update carries the stored trip id. The coordinates are saved as strings in
     * both branches, and any exception is printed and swallowed. A fix that comes while the start
     * request is pending is dropped.
     */
    private void sendLocation(double lat, double lng) {
        try {
            if (IS_FIRST) {
                // getAndSet checks and claims the pending flag in one atomic step, so of two fix
                // threads arriving together only one builds the start request.
                if (startPending.getAndSet(true)) {
                    return;
                }
                TripRequest request = new TripRequest();
                // Final so the start callback can broadcast this same location once the trip id is
                // known.
                final UserLocation loc = new UserLocation();
                loc.setLatitude(lat);
                loc.setLongitude(lng);
                request.setLocation(loc);
                request.setRouteId(PreferenceManager.getRouteId(context));
                request.setVehicleLicenseNumber(PreferenceManager.getVehicleLicenseNumber(context));
                Gson gson = new Gson();
                String strLocaiton = gson.toJson(request);
                Logger.logger(LocationService.TAG, "START TRIP LOCATION : "
                        + strLocaiton);
                //Handle new location...
                TaskExecutor.execute(new TransportTask.StartTripTask(context,
                        new CustomListener.ResponseListener() {

                            @Override
                            public void onSuccess(String response) {
                                Logger.logger(TAG, "TRIP ID : " + response);
                                // The trip id, from the trimmed response body, is saved before the
                                // flag is cleared and the broadcasts go out. A non-numeric body
                                // makes parseLong throw here, so the next fix starts the trip again.
                                PreferenceManager.setTripId(context,
                                        Long.parseLong(response.trim()));
                                // IS_FIRST is cleared before startPending, so a fix that lands
                                // between the two goes down the update path rather than starting a
                                // second trip.
                                IS_FIRST = false;
                                startPending.set(false);
                                sendLocalBroadCast(loc);
                                sendServerUpdateBroadCast();
                                Toast.makeText(context, "Trip Started...", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onError(String msg) {
                                // Only the pending flag is reset; IS_FIRST stays true, so the next
                                // fix tries to start the trip again.
                                startPending.set(false);
                                Logger.logger(TAG, "TRIP START FAILS : " + msg);
                                Toast.makeText(
                                        context,
                                        "Error occurred... Please wait, we are trying to reconnect...",
                                        Toast.LENGTH_LONG).show();
                            }
                        }, strLocaiton));

            } else {
                //Handle new location
                TripUpdateRequest request = new TripUpdateRequest();
                final UserLocation  loc = new UserLocation();
                loc.setLatitude(lat);
                loc.setLongitude(lng);
                request.setLocation(loc);
                // Carries the trip id stored by the start callback's onSuccess.
                request.setId(PreferenceManager.getTripId(context));
                Gson gson = new Gson();
                String strLocaiton = gson.toJson(request);
                Logger.logger(TAG, "TRIP LOCATION UPDATE: " + strLocaiton);
                // Here the location is broadcast before the server answers, while the start path
                // broadcasts only after the trip id has been stored.
                sendLocalBroadCast(loc);
                TaskExecutor.execute(new TransportTask.UpdateTripLocationTask(context, responseListener,
                        strLocaiton));
            }
            PreferenceManager.setLatitude(context, ""+lat);
            PreferenceManager.setLongitude(context, ""+lng);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the location as JSON under Constants.LOCATION_DETAILS; setPackage limits delivery to
     * receivers inside this app.
     */
    private void sendLocalBroadCast(UserLocation loc) {
        Intent intent = new Intent();
        intent.putExtra(Constants.LOCATION_DETAILS,
                new Gson().toJson(loc));
        intent.setAction("com.ufony.SchoolDiary.GetLocation");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Unlike sendLocalBroadCast it sets no package and no extras, so receivers get only the
     * action. It is sent after a trip starts and after each update succeeds.
     */
    protected void sendServerUpdateBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.ufony.SchoolDiary.UpdateLocation");
        context.sendBroadcast(intent);
    }

    /**
     * One listener shared by every update task; a success sends the server-update broadcast, a
     * failure only logs and shows a toast.
     */
    CustomListener.ResponseListener responseListener = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String response) {
            Logger.logger("LOCATION UPDATE SUCCESS");
            sendServerUpdateBroadCast();
        }

        @Override
        public void onError(String msg) {
            Logger.logger("LOCATION UPDATE UNSUCCESS: " + msg);
            Toast.makeText(context, "Location update failed.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Each fix gets a new thread so the network work leaves the location callback; the threads are
     * not joined, so several sendLocation calls can overlap, which is what startPending guards
     * against.
     */
    private void updateLocationToServer(final Location location){
        locationThread = new Thread() {
            @Override
            public void run() {
                sendLocation(location.getLatitude(), location.getLongitude());
            }
        };
        locationThread.start();
    }

    /**
     * Builds an ongoing notification whose tap opens HomeTabActivity with NEW_TASK and CLEAR_TOP.
     * All of the app's notifications are cancelled before it is posted, and any exception is
     * printed and ignored.
     */
    private void generateNotification() {

        try {
            Logger.logger("generateNotification Start = ");
            long when = System.currentTimeMillis();
            int pushId = (int) when / 550;

            String title = context.getString(R.string.app_name);

            Intent notificationIntent = new Intent();
            notificationIntent.setClass(context, HomeTabActivity.class);
            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent is
            // reused with its extras replaced.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.bus).setContentTitle(title)
                    .setLargeIcon(largeIcon)
                    .setTicker(ONGOING_MESSAGE)
                    .setContentIntent(contentIntent)
                    .setContentText(ONGOING_MESSAGE)
                    .setVibrate(new long[] { 300L, 300L, 300L, 300L, 300L })
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setAutoCancel(true);

            notificationIntent
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setOngoing(true);
            Notification notification = builder.getNotification();

            // FLAG_NO_CLEAR keeps the notification through a clear-all; it goes away in onDestroy.
            notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            notificationManager.notify(pushId, notification);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The UserLocation built here serves only the log line; the raw Location is what goes down the
     * server path.
     */
    @Override
    public void onLocationChanged(Location location) {
        UserLocation currentLocation = new UserLocation();
        currentLocation.setLatitude(location.getLatitude());
        currentLocation.setLongitude(location.getLongitude());
        Logger.logger("LOCATION FROM GOOGLE=" + new Gson().toJson(currentLocation));
        updateLocationToServer(location);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only a toast is shown; the client is connected only in onCreate, so no fixes arrive
        // after this until the service is created again.
        Toast.makeText(context, "connection is failing, Please close your app and try again.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.logger(TAG, "Location services connected.");
        // Either fine or coarse permission is enough; with neither, no updates are requested and
        // the service runs without fixes.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    mLocationRequest,
                    this
            );
            Toast.makeText(context, "Connecting", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A suspension is ignored; nothing re-requests updates here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }
}
