/*
 * Base for ListActivity screens, working the same way as BaseFragmentActivity. onCreate checks the
 * GPS provider and shows a settings alert through IOUtils when it is off. onResume reads the
 * status again and sets isVisible, and onPause clears isVisible. A back press sets the static
 * isBackPressed, sets RESULT_CANCELED and finishes.
 */
package com.zenneno.tracker;

import android.app.ListActivity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.utils.IOUtils;

/**
 * <h1>BaseListActivity</h1>
 * <p>
 * It contains nessary scopes for certain activities of applications
 * </p>
 */

public class BaseListActivity extends ListActivity {
    boolean isVisible = true;
    private Context context;
    /**
     * Static and shared by all instances of this class. It is a different field from
     * BaseFragmentActivity.isBackPressed, so each base class keeps its own flag.
     */
    public static boolean isBackPressed;
    protected LocationManager locationManager;
    // checking GPS status
    protected boolean isGPSEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // Reset on every creation, so a flag left by an earlier back press does not carry over.
        isBackPressed = false;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnabled) {
            // show alert
            IOUtils.showSettingsAlert(context, gpsListener);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Picks up any GPS change the user made in settings while the screen was paused.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;

    }

    @Override
    public void onBackPressed() {
        isBackPressed = true;
        setResult(RESULT_CANCELED);
        finish();
    }

    CustomListener.GPSListener gpsListener = new CustomListener.GPSListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {
            // Runs when the settings alert reports an error, asking the user to turn GPS on.
            Toast.makeText(context, "Please check your GPS is ON", Toast.LENGTH_LONG).show();
        }
    };
}
