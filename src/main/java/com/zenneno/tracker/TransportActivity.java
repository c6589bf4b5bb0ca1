/*
 * Shows a trip-tracking screen with a map. The map holds the selected route's start and
 * destination, a bus marker at the latest position, and a status line that counts the seconds
 * since the last update. Setup is driven by the map callback: onMapReady binds the views and calls
 * addDefaultMap, which places the route markers, draws the stored position and connects the fused
 * location client. Positions arrive either as broadcasts carrying JSON or as provider fixes, and
 * both paths end in refreshPointer. A separate update broadcast resets the TimerThread count,
 * whose ticks run on the UI thread and raise a warning after long silences.
 */
package com.zenneno.tracker;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.models.UserLocation;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.MediaSounds;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;

/**
 * Acts as the map's LocationSource, so provider fixes can be passed to the map's own location
 * layer as well as moving the bus marker.
 */
@SuppressLint("NewApi")
public class TransportActivity extends BaseFragmentActivity
        implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, OnMapReadyCallback, LocationSource {
    /**
     * Log tag used when reporting location connection failures.
     */
    public static final String TAG = TransportActivity.class.getSimpleName();
    /**
     * Set true in onResume and false in onPause, so other code can check whether this screen is in
     * front. It is static, so it is shared by every instance.
     */
    public static boolean inForground = false;

    private GoogleMap googleMap;
    private Context context;

    private TextView tvActiveRoute, tvStatus;
    private RouteResponse selectedRoute;
    private Button btnStop;
    private ImageView childIcon;
    private ProgressBar progressBar;
    /**
     * Seconds since the last update broadcast. It is read and written only on the UI thread, by
     * the timer's posted runnable and by startTimer.
     */
    private int lastSec;
    /**
     * Starts at 17. Once real data has arrived, each camera move replaces it with the camera's
     * current zoom, so the user's zoom is kept.
     */
    private float zoomLevel = 17;
    /**
     * Stays true until the first position broadcast or provider fix. While it is true, camera
     * moves use the fixed zoomLevel instead of reading the camera's zoom.
     */
    protected boolean isFirstLoc = true;
    /**
     * The single bus marker, created for the first position and only moved afterwards.
     */
    private Marker marker;
    /**
     * The latest failure warning, kept so that a new warning or an update broadcast can dismiss it
     * first.
     */
    private AlertDialog alertDialog;

    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;

    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Set by the map through activate and cleared by deactivate. Null means the map's location
     * layer is not listening.
     */
    private LocationSource.OnLocationChangedListener mMapLocationListener = null;

    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after
     *                           previously being shut down then this Bundle contains
     *                           the data it most recently supplied in
     *                           onSaveInstanceState(Bundle). <b>Note: Otherwise it
     *                           is null.</b>
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport_activity);

        context = this;
        // Asks for fine location up front. The map is requested either way, and onMapReady checks
        // the permission again before enabling the location layer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.PERMISSION_ACCESS_FINE_LOCATION);
        }
        // Setup continues in onMapReady once the map exists, so neither the map nor the views are
        // touched here.
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Adds Start Point and Destination markers and centers the camera on the start point. Example:
     * while isFirstLoc is true, the camera goes to zoom 17. After a fix, if the user has zoomed
     * out to 12, the start is shown at 12.
     */
    private void addStartAndDestination(RouteResponse route) {
        Logger.logger("Route: " + new Gson().toJson(route));
        UserLocation start = route.getStartLocation();
        LatLng startLocation = new LatLng(start.getLatitude(), start.getLongitude());

        UserLocation end = route.getEndLocation();
        LatLng endLocation = new LatLng(end.getLatitude(), end.getLongitude());

        MarkerOptions startMarker = new MarkerOptions().position(startLocation).title("Start Point");

        MarkerOptions endMarker = new MarkerOptions().position(endLocation).title("Destination");

        googleMap.addMarker(startMarker);
        googleMap.addMarker(endMarker);

        zoomLevel = isFirstLoc ? zoomLevel : googleMap.getCameraPosition().zoom;

        CameraPosition cameraPosition = new CameraPosition.Builder().target(startLocation).zoom(zoomLevel).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        Logger.logger("Markers added");
    }

    /**
     * Centers the camera on fixed coordinates first, then restores the screen state from
     * preferences and starts the location client. It needs googleMap and the bound views, so it
     * runs only from onMapReady, after init.
     */
    private void addDefaultMap() {
        LatLng location = new LatLng(21, 78);
        CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(zoomLevel).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // When the trip was already running before this screen opened, the stop button is shown at
        // once instead of after the first position.
        boolean service_alredyStarting = getIntent().getBooleanExtra("ALREADY_STARTING", false);
        if (service_alredyStarting) {
            progressBar.setVisibility(View.GONE);
            btnStop.setVisibility(View.VISIBLE);
        }

        // Picks the first saved route whose id equals the stored route id. If none matches,
        // selectedRoute stays null and no route markers or name are shown.
        ArrayList<RouteResponse> routes = PreferenceManager.getAllRoutes(context);
        long selectedRouteId = PreferenceManager.getRouteId(context);
        for (RouteResponse routeResponse : routes) {
            if (selectedRouteId == routeResponse.getId()) {
                selectedRoute = routeResponse;
                addStartAndDestination(selectedRoute);
                tvActiveRoute.setText(selectedRoute.getName());
                break;
            }
        }
        // Draws the bus at the last stored position. The stored latitude and longitude are strings
        // and must parse as doubles here.
        UserLocation loc = new UserLocation();
        loc.setLatitude(Double.parseDouble(PreferenceManager.getLatitude(context)));
        loc.setLongitude(Double.parseDouble(PreferenceManager.getLongitude(context)));
        refreshPointer(loc);
        // The connection result is delivered to onConnected or onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
        // The request is built after connect() is called. onConnected uses it only when no last
        // known location is available.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds
    }

    /**
     * Binds the views once the map is ready and shows the progress bar until a first position
     * arrives.
     */
    private void init() {
        tvActiveRoute = (TextView) findViewById(R.id.tvActiveRoute);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        btnStop = (Button) findViewById(R.id.btnStop);
        childIcon = (ImageView) findViewById(R.id.childIcon);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        if (googleMap == null) {
            Toast.makeText(getApplicationContext(), "Sorry! unable to access map.", Toast.LENGTH_SHORT).show();
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the bus marker with the bus drawable on first use and only moves it on later calls,
     * so this method never adds a second bus marker.
     */
    private void addMarker(LatLng position) {
        if (marker == null) {
            MarkerOptions currentMarker = new MarkerOptions().position(position).title("Current Position");
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bus);
            currentMarker.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            marker = googleMap.addMarker(currentMarker);
        } else {
            marker.setPosition(position);
        }
    }

    /**
     * Moves the bus marker and the camera to the given position. Any exception, such as a null
     * address from a broadcast that did not decode, is printed and the screen is left unchanged.
     */
    protected void refreshPointer(UserLocation address) {
        try {
            LatLng currentBusLocation = new LatLng(address.getLatitude(), address.getLongitude());
            addMarker(currentBusLocation);
            zoomLevel = isFirstLoc ? zoomLevel : googleMap.getCameraPosition().zoom;

            CameraPosition cameraPosition = new CameraPosition.Builder().target(currentBusLocation).zoom(zoomLevel).build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            Logger.logger("Markers added");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForground = false;
    }


    /**
     * Handles position broadcasts: it hides the progress bar, shows the stop button and draws the
     * position decoded from the JSON extra.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The views are looked up once the map is ready; until then the map shows the stored
            // place.
            if (progressBar == null) {
                return;
            }
            // Marks that real data has arrived, so later camera moves keep the user's zoom.
            isFirstLoc = false;
            String details = intent.getStringExtra(Constants.LOCATION_DETAILS);
            progressBar.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.VISIBLE);

            refreshPointer(new Gson().fromJson(details, UserLocation.class));
        }
    };


    /**
     * Each update broadcast resets the seconds counter through startTimer.
     */
    private final BroadcastReceiver receiverUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            startTimer();
        }
    };

    TimerThread timer;

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Dismisses any open warning first. On the first call it creates and starts the timer;
     * startThread sets running, so the count is also reset to 0. On later calls it resets the
     * count if the timer is running, or resumes it if paused.
     */
    private void startTimer() {
        if (alertDialog != null) alertDialog.dismiss();
        if (timer == null) {
            timer = new TimerThread();
            timer.startThread();
        }
        if (timer.running)
            lastSec = 0;
        else
            timer.resumeThread();

    }

    /**
     * Registers this activity as the map's location source and enables the location layer only
     * when permission is already granted. It then binds the views and restores the map state.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setLocationSource(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.PERMISSION_ACCESS_FINE_LOCATION);
        } else {
            googleMap.setMyLocationEnabled(true);
        }
        if (googleMap == null) {
            Toast.makeText(getApplicationContext(), "Sorry! unable to access map.", Toast.LENGTH_SHORT).show();
        } else {
            init();
            addDefaultMap();
        }
    }

    /**
     * Stores the map's listener so that onLocationChanged can forward provider fixes to the map's
     * location layer.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mMapLocationListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mMapLocationListener = null;
    }

    /**
     * Registers both receivers each time the screen returns to the front. They are unregistered in
     * onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        inForground = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ufony.SchoolDiary.GetLocation");
        registerReceiver(receiver, intentFilter);

        IntentFilter intentFilterUpdate = new IntentFilter();
        intentFilterUpdate.addAction("com.ufony.SchoolDiary.UpdateLocation");
        registerReceiver(receiverUpdate, intentFilterUpdate);
    }


    /**
     * Unregisters both receivers, stops the timer thread and disconnects the location client.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null)
            unregisterReceiver(receiver);
        if (receiverUpdate != null)
            unregisterReceiver(receiverUpdate);
        // pauseThread stops the counting, and interrupt breaks the sleep in run, which ends its
        // loop. Clearing the field lets a later startTimer create a fresh thread.
        if (timer != null) {
            try {
                timer.pauseThread();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timer.interrupt();
            timer = null;
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is intentionally ignored on this screen.
    }

    /**
     * Stop asks for confirmation, using the unthemed dialog on Honeycomb and older. The child icon
     * opens ChildrenTabActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnStop:
                if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB)
                    ShowAlertDialogOLD("", "Do you want to stop the trip?");
                else
                    ShowAlertDialog("", "Do you want to stop the trip?");
                break;

            case R.id.childIcon:
                Logger.logger("AllClildrenActivity called");
                Intent intent = new Intent(this, ChildrenTabActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Wakes once per second and posts each tick to the UI thread, where the count advances only
     * while running is true. The thread keeps ticking while paused and stops only when
     * interrupted.
     */
    class TimerThread extends Thread {
        /**
         * Gates the counting. When it is false, ticks still fire but leave lastSec unchanged.
         */
        private volatile boolean running = false;

        @Override
        public void run() {
            try {
                while (!isInterrupted()) {
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (running) {
                                lastSec += 1;
                                tvStatus.setTextColor(Color.GREEN);
                                tvStatus.setText("Updated " + lastSec + " secs ago...");
                                Logger.logger("lastSec=" + lastSec);
                                // Shows a failure warning after every 65 seconds without an
                                // update, at 65, 130, 195 and so on, each time replacing the
                                // previous warning. An update broadcast resets lastSec to 0 and
                                // dismisses the warning.
                                if (lastSec % 65 == 0) {
                                    if (alertDialog != null) {
                                        alertDialog.dismiss();
                                        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB)
                                            alertDialog = ShowAlertDialogFailOLD("Tracker", "Location update failing frequently, Please check your internet.");
                                        else
                                            alertDialog = ShowAlertDialogFail("Tracker", "Location update failing frequently, Please check your internet.");
                                    } else {
                                        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB)
                                            alertDialog = ShowAlertDialogFailOLD("Tracker", "Location update failing frequently, Please check your internet.");
                                        else
                                            alertDialog = ShowAlertDialogFail("Tracker", "Location update failing frequently, Please check your internet.");
                                    }
                                }

                            }
                        }
                    });

                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Only clears the flag; the thread itself keeps looping.
         */
        public void pauseThread() throws InterruptedException {
            running = false;
        }

        public void resumeThread() {
            running = true;
        }

        /**
         * Sets running before start so that the very first tick already counts.
         */
        public void startThread() {
            resumeThread();
            start();
        }
    }

    /**
     * Confirms stopping the trip. Yes finishes with RESULT_OK only when IOUtils reports a
     * connection; otherwise a toast asks the user to retry and the screen stays. No only closes
     * the dialog.
     */
    public void ShowAlertDialog(String title, String message) {
        String positiveBtn = "Yes";
        String cancelBtn = "No";
        AlertDialog alert;
        alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (IOUtils.isConnectingToInternet(context)) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else
                    Toast.makeText(context, "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();

            }

        }).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();

        if (title != null) alert.setTitle(title);

        if (message != null) alert.setMessage(message);
        alert.show();

    }

    /**
     * Plays a notification sound, vibrates for 500 ms and shows a warning with only an Ok button.
     * It returns the dialog so the caller can dismiss it later.
     */
    public AlertDialog ShowAlertDialogFail(String title, String message) {
        String positiveBtn = "Ok";
        new MediaSounds(context, RingtoneManager.TYPE_NOTIFICATION);
        ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(500);
        AlertDialog alert;
        alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        }).create();

        if (title != null) alert.setTitle(title);

        if (message != null) alert.setMessage(message);
        alert.show();
        return alert;
    }


    /**
     * Same as ShowAlertDialogFail but built without the Holo Light theme, for Honeycomb and older.
     */
    public AlertDialog ShowAlertDialogFailOLD(String title, String message) {
        String positiveBtn = "Ok";
        new MediaSounds(context, RingtoneManager.TYPE_NOTIFICATION);
        ((Vibrator) context.getSystemService(VIBRATOR_SERVICE)).vibrate(500);
        AlertDialog alert;
        alert = new AlertDialog.Builder(context).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }

        }).create();

        if (title != null) alert.setTitle(title);

        if (message != null) alert.setMessage(message);
        alert.show();
        return alert;
    }

    /**
     * Same as ShowAlertDialog but built without the Holo Light theme, for Honeycomb and older.
     */
    public void ShowAlertDialogOLD(String title, String message) {
        String positiveBtn = "Yes";

        String cancelBtn = "No";

        AlertDialog alert;
        alert = new AlertDialog.Builder(context).setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (IOUtils.isConnectingToInternet(context)) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else
                    Toast.makeText(context, "Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();

            }

        }).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();

        if (title != null) alert.setTitle(title);

        if (message != null) alert.setMessage(message);
        alert.show();

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Google Play services can resolve some errors it detects.
        // If the error has a resolution, try sending an Intent to
        // start a Google Play services activity that can resolve
        // error.
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, log the error code.
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    /**
     * With permission granted, it uses the last known location if there is one. Periodic updates
     * are requested only when that location is null, and those updates reach onLocationChanged.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        // Log the connection status
        Logger.logger(TAG, "Location services connected.");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.PERMISSION_ACCESS_FINE_LOCATION);
        } else {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location == null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            } else {
                handleNewLocation(location);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.logger(TAG, "Location services suspended. Please reconnect.");
    }

    /**
     * Only logs the location; neither the marker nor the camera moves.
     */
    private void handleNewLocation(Location location) {
        Logger.logger(TAG, location.toString());
    }

    /**
     * Passes the fix to the map's location layer when it is active, then updates the screen the
     * same way a position broadcast does.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (mMapLocationListener != null) {
            mMapLocationListener.onLocationChanged(location);
        }

        UserLocation loc = new UserLocation();
        loc.setLatitude(location.getLatitude());
        loc.setLongitude(location.getLongitude());
        isFirstLoc = false;
        // progressBar is bound in init, which runs in onMapReady before the client connects, so it
        // is set by the time fixes arrive.
        progressBar.setVisibility(View.INVISIBLE);
        btnStop.setVisibility(View.VISIBLE);
        refreshPointer(loc);
    }

    /**
     * A granted permission causes no further setup here; setMyLocationEnabled is called only from
     * onMapReady.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case Constants.PERMISSION_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
            return;
        }
    }
}
