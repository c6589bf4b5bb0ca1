/*
 * Base for activities that checks GPS and handles app updates. onCreate plays the enter/exit
 * transition and shows a settings alert when the GPS provider is off. It then compares the current
 * time with the time onPause saved; when the gap is over 4 and GPS is on, it runs checkForUpdate.
 * That method fetches the server version in the background unless a stored remind time holds it
 * back. The callback compares the installed versionName with that version through IOUtils.isMajor:
 * a major update shows a dialog that cannot be dismissed, a minor one offers "Upgrade Now" or
 * "Later". The remind time in preferences is the shared state: "Later" sets it, and the major,
 * none and "Upgrade Now" paths clear it.
 */
package com.zenneno.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.network.TaskExecutor;
import com.zenneno.tracker.network.VersionCheck;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.Logger;
import com.zenneno.tracker.utils.PreferenceManager;

import java.util.Calendar;

/**
 * <h1>BaseActivity</h1>
 * <p>
 * It contains all necessary scopes for common activities of application.
 * </p>
 *
 *
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate. The listeners and dialogs below use it.
     */
    private Context context;
    /**
     * Both values come from IOUtils.getCurrentTime. backgroundTime is the value stored at the last
     * pause, or -1 when none is stored.
     */
    private int currentTime, backgroundTime;
    /**
     * Passed to overridePendingTransition in onCreate as the enter and exit animations.
     */
    public int screenIn = R.anim.enter;
    public int exitIn = R.anim.exit;
    protected LocationManager locationManager;
    // checking GPS status
    protected boolean isGPSEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(screenIn, exitIn);
        context = this;
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Read once here and read again in each onResume, so it follows GPS changes made while the
        // activity was away.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnabled) {
            // show alert
            IOUtils.showSettingsAlert(context, gpsListener);
        }

        currentTime = IOUtils.getCurrentTime();
        backgroundTime = PreferenceManager.getBackgroundTime(this);
        // -1 means no pause time is stored yet, so the first start skips the update check.
        if (backgroundTime != -1) {
            int timeDifference;
            // Takes the absolute gap, so the order does not matter: current 10 with stored 3 gives
            // 7, and current 3 with stored 10 also gives 7. Both exceed 4 and trigger a check.
            if (currentTime > backgroundTime) {
                timeDifference = currentTime - backgroundTime;
            } else {
                timeDifference = backgroundTime - currentTime;
            }
            if (timeDifference > 4 && isGPSEnabled) {
                checkForUpdate();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saved on every pause. Any BaseActivity subclass reads it in its next onCreate, so
        // switching between activities also updates it.
        PreferenceManager.setBackgroundTime(this, IOUtils.getCurrentTime());
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: the result is always RESULT_CANCELED and the
        // activity finishes.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * <p>Check whether the application requires an update and perform actions.</p>
     * <p>
     * Checks if no remind time is stored or <br>
     * if the stored remind time does not lie a day or more back.
     * </p>
     */
    public void checkForUpdate() {

        // No remind time means nothing is deferring the check, so the server version is fetched at
        // once.
        if (PreferenceManager.getRemindTime(context) == null) {
            TaskExecutor.executeStringTask(new VersionCheck.ASyncCheck(versionCheckListner, this));
        } else {
            String duration = IOUtils.getDuration(PreferenceManager.getRemindTime(context));
            // A check runs only when the text IOUtils.getDuration returns for the remind time
            // contains neither "day" nor "ago". Otherwise the "Later" choice still holds back the
            // check.
            if (!(duration.contains("day") || duration.contains("ago"))) {
                TaskExecutor.executeStringTask(new VersionCheck.ASyncCheck(versionCheckListner, this));
            }
        }
    }

    /**
     * Given to IOUtils.showSettingsAlert. Only its error path reacts, with a long toast.
     */
    CustomListener.GPSListener gpsListener = new CustomListener.GPSListener() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError() {
            Toast.makeText(context, "Please check your GPS is ON",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * <p>Execute when version fetched from server</p>
     */
    CustomListener.ResponseListener versionCheckListner = new CustomListener.ResponseListener() {
        @Override
        public void onSuccess(String version) {
            // The server version string goes straight into the comparison with the installed
            // version.
            getActionOnUpdate(version);
        }

        @Override
        public void onError(String msg) {

        }
    };

    /**
     * <p>Take action on update based on version</p>
     */
    private void getActionOnUpdate(String availableVersion) {
        try {
            // Looks up this app's own package for its versionName. A lookup failure is caught
            // below and only printed.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersion = pInfo.versionName;

            // Any other result leaves the preferences untouched.
            switch (IOUtils.isMajor(appVersion, availableVersion)) {
                // A major update sets the forced-update flag, clears any deferral and shows the
                // blocking dialog.
                case Constants.VERSION_MAJOR:
                    PreferenceManager.setForcefullUpdate(context, true);
                    PreferenceManager.setRemindTime(context, null);
                    forceUpdate(this, Constants.APP_TITLE, "The current version on your phone is outdated and must be updated now to function properly.");
                    break;
                // A minor update leaves the remind time as it is. The dialog's buttons decide
                // whether to clear it or set it.
                case Constants.VERSION_MINOR:
                    PreferenceManager.setForcefullUpdate(context, false);
                    ShowAlertDialog(Constants.APP_TITLE, Constants.MESSAGE_VESION_UPGRADE);
                    break;
                case Constants.VERSION_NONE:
                    PreferenceManager.setForcefullUpdate(context, false);
                    PreferenceManager.setRemindTime(context, null);
                    // no need to update
                    break;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>Check version is major or minor or nothing</p>
     */
    public static int isMajor(String appVersion, String availableVersion) {
        // Returns VERSION_MAJOR, VERSION_MINOR or VERSION_NONE. The parts are compared as numbers
        // from the left, a missing part counting as 0. "1.2" against "2.0" is newer and the first
        // part rises from 1 to 2, so the update is major. "1.2" against "1.10" is newer with the
        // same first part, so it is minor. A non-numeric part throws NumberFormatException.
        int status = Constants.VERSION_MAJOR;

        // The dot is escaped because split takes a regular expression, where a bare "." would
        // match any character.
        String[] appVerIntArray = appVersion.split("\\.");
        String[] availableVerIntArray = availableVersion.split("\\.");
        Logger.logger("appVersion=" + appVerIntArray.toString() + "  availableVersion=" + availableVerIntArray.toString());

        int compared = 0;
        for (int i = 0; compared == 0 && i < Math.max(appVerIntArray.length, availableVerIntArray.length); i++) {
            compared = Long.compare(i < availableVerIntArray.length ? Long.parseLong(availableVerIntArray[i]) : 0,
                    i < appVerIntArray.length ? Long.parseLong(appVerIntArray[i]) : 0);
        }

        // Zero covers equal versions and a negative result an older server version. For example,
        // "2.0" against "1.9" gives NONE.
        if (compared > 0) {
            // If either version has only one part, any newer version counts as minor. For example,
            // "1" against "2" gives MINOR even though the number rose.
            if (appVerIntArray != null && appVerIntArray.length > 1
                    && availableVerIntArray != null && availableVerIntArray.length > 1) {
                // The first parts are parsed again as int. By this point the loop has already
                // shown that the server version is newer.
                if (Integer.parseInt(availableVerIntArray[0]) > Integer.parseInt(appVerIntArray[0])) {
                    status = Constants.VERSION_MAJOR;
                } else {
                    status = Constants.VERSION_MINOR;
                }
            } else {
                status = Constants.VERSION_MINOR;
            }
        } else {
            status = Constants.VERSION_NONE;
        }
        return status;
    }

    /**
     * <p> Showing Alert Dialog</p>
     *
     */
    private void forceUpdate(Activity activity, String title, String message) {
        // Has only a positive button and is set non-cancelable, so back presses and outside
        // touches do not close it. Its one action opens Constants.APP_URL in a viewer.
        String positiveBtn = "Upgrade Now";

        AlertDialog alert = new AlertDialog.Builder(activity)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_URL));
                        startActivity(browserIntent);
                    }
                }).create();
        alert.setCancelable(false);
        if (title != null) alert.setTitle(title);
        if (message != null) alert.setMessage(message);

        alert.show();
    }

    /**
     * <p> Showing Alert Dialog</p>
     *
     */
    public void ShowAlertDialog(String title, String message) {
        // Unlike forceUpdate, this dialog keeps the default cancelable setting and has a "Later"
        // button.
        String positiveBtn = "Upgrade Now";
        String cancelBtn = "Later";
        AlertDialog alert = new AlertDialog.Builder(this)
                .setPositiveButton(positiveBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing to upgrade clears the deferral, so the next checkForUpdate
                        // fetches the version without waiting.
                        PreferenceManager.setRemindTime(context, null);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_URL));
                        startActivity(browserIntent);
                    }
                }).setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "Later" stores the current time, converted by IOUtils.localToGMT.
                        // checkForUpdate reads it to hold back checks.
                        PreferenceManager.setRemindTime(context, IOUtils.localToGMT(Calendar.getInstance().getTime()));
                    }
                }).create();
        if (title != null) alert.setTitle(title);
        if (message != null) alert.setMessage(message);

        alert.show();
    }
}
