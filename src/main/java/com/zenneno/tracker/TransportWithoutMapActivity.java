/*
 * Shows trip status without a map: the active route's name, a progress bar until the first
 * location broadcast, then a green Trip Started status and a stop button. The receiver is
 * registered in onResume and unregistered in onStop, so broadcasts change the screen only while it
 * is visible. Stopping asks for confirmation and finishes with RESULT_OK when a connection is
 * available.
 */
package com.zenneno.tracker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneno.tracker.models.RouteResponse;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class TransportWithoutMapActivity extends BaseActivity
        implements View.OnClickListener {
    /**
     * Set true in onResume and false in onPause and onStop. It is static, so it is shared by every
     * instance.
     */
    public static boolean inForground = false;

    private Context context;

    private TextView tvActiveRoute, tvStatus;
    RouteResponse selectedRoute;
    Button btnStop;
    private ProgressBar progressBar;
    boolean isParent;
    protected boolean isFirstLoc = true;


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
        setContentView(R.layout.transport_without_map_activity);

        context = this;

        // The views must be bound before the intent extra and route lookup below use them.
        init();
        // If the trip was already running, the waiting state is skipped and the stop button is
        // shown at once.
        boolean service_alredyStarting = getIntent().getBooleanExtra("ALREADY_STARTING", false);
        if (service_alredyStarting) {
            progressBar.setVisibility(View.GONE);
            btnStop.setVisibility(View.VISIBLE);
        }

        // Shows the name of the first saved route whose id matches the stored one. With no match,
        // the route label keeps its layout text.
        ArrayList<RouteResponse> routes = PreferenceManager.getAllRoutes(context);
        long selectedRouteId = PreferenceManager.getRouteId(context);
        for (RouteResponse routeResponse : routes) {
            if (selectedRouteId == routeResponse.getId()) {
                selectedRoute = routeResponse;
                tvActiveRoute.setText(selectedRoute.getName());
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inForground = false;
    }

    private void init() {
        tvActiveRoute = (TextView) findViewById(R.id.tvActiveRoute);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        btnStop = (Button) findViewById(R.id.btnStop);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The location details extra is read but not used, so any position broadcast simply switches
     * the screen to its started state.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            isFirstLoc = false;
            intent.getStringExtra(Constants.LOCATION_DETAILS);
            progressBar.setVisibility(View.INVISIBLE);
            btnStop.setVisibility(View.VISIBLE);
            tvStatus.setText("Trip Started...");
            tvStatus.setTextColor(Color.GREEN);
        }
    };

    /**
     * Pairs with the registration in onResume, so each resume registers the receiver against a
     * clean state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        inForground = false;
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inForground = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ufony.SchoolDiary.GetLocation");
        registerReceiver(receiver, intentFilter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnStop:
                ShowAlertDialog("", "Do you want to stop the trip?");
                break;

        }
    }


    /**
     * Yes finishes with RESULT_OK only when IOUtils reports a connection; otherwise a toast asks
     * the user to retry and the screen stays open. No only closes the dialog.
     */
    @Override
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


}
