/*
 * Drives the account flows against the server AppTest starts for each test. Each listener below
 * writes one string into reported, and run waits for that string, so every task result is checked
 * as text such as success: true. The update check is tested by setting the store's published
 * version on the server and reopening a screen. Network failures are tested by stopping the server
 * partway through.
 */
package com.zenneno.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;

import com.zenneno.tracker.listeners.CustomListener;
import com.zenneno.tracker.models.Authorization;
import com.zenneno.tracker.models.VWeetContact;
import com.zenneno.tracker.network.UserTask;
import com.zenneno.tracker.utils.Constants;
import com.zenneno.tracker.utils.ErrorMessages;
import com.zenneno.tracker.utils.IOUtils;
import com.zenneno.tracker.utils.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check, GPS off and the account calls.
 */
public class AccountTest extends AppTest {

    /**
     * success: true or false tells only whether a token came back, not what it is.
     */
    private final CustomListener.LogInListener logIn = new CustomListener.LogInListener() {
        public void onSuccess(Authorization auth) {
            reported = "success: " + (auth.getToken() != null);
        }

        public void onUnauthorized() {
            reported = "unauthorized";
        }

        public void onError(String errorMsg) {
            reported = "error: " + errorMsg;
        }
    };

    private final CustomListener.ForgotPasswordListener forgotPassword = new CustomListener.ForgotPasswordListener() {
        public void onSuccess(String response) {
            reported = "success: " + response;
        }

        public void onError() {
            reported = "error";
        }
    };

    /**
     * Reports the phone's country code, so it needs the returned user to have a phone.
     */
    private final CustomListener.UserListener user = new CustomListener.UserListener() {
        public void onSuccess(VWeetContact contact) {
            reported = "success: " + contact.getPhone().getCountryCode();
        }

        public void onError() {
            reported = "error";
        }

        public void onUnauthorized() {
            reported = "unauthorized";
        }
    };

    private final CustomListener.SignupListener profile = new CustomListener.SignupListener() {
        public void onSuccess(String response) {
            reported = "success: " + response;
        }

        public void onUnauthorized() {
            reported = "unauthorized";
        }

        public void onError(String errorMsg) {
            reported = "error: " + errorMsg;
        }
    };

    /**
     * A lambda, since this listener has a single method; isUpgraded is reported as true or false.
     */
    private final CustomListener.VersionUpgradeListener upgrade = isUpgraded -> reported = "success: " + isUpgraded;

    private final CustomListener.LocationUpdateListener location = new CustomListener.LocationUpdateListener() {
        public void onSuccess(Boolean isChecked) {
            reported = "success: " + isChecked;
        }

        public void onError() {
            reported = "error";
        }
    };

    /**
     * A screen opened again after a pause of more than a few seconds.
     */
    private Activity reopen() {
        // Stores a background time 30 units past IOUtils.getCurrentTime, then builds
        // AllAuthorizedPeopleActivity, which needs no extras because a missing guardian list
        // becomes an empty one.
        PreferenceManager.setBackgroundTime(app, IOUtils.getCurrentTime() + 30);
        return Robolectric.buildActivity(AllAuthorizedPeopleActivity.class).setup().get();
    }

    @Test
    public void updateCheckChoosesByTheStoreVersion() throws Exception {
        // Both store versions give a dialog; they differ in whether the driver may put the update
        // off.
        server.data.put("publishedVersion", "2.0");
        reopen();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Upgrade Now", buttonText(DialogInterface.BUTTON_POSITIVE));
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());

        ShadowAlertDialog.reset();
        // At 1.3 the dialog can be put off, and Later stores a remind time.
        server.data.put("publishedVersion", "1.3");
        reopen();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Later", buttonText(DialogInterface.BUTTON_NEGATIVE));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(PreferenceManager.getRemindTime(app));

        // "Later" holds the check back: nothing is asked of the store.
        ShadowAlertDialog.reset();
        reopen();
        // With nothing to wait for, the test idles the main looper for one second so any pending
        // check can finish before it asserts that no dialog appeared.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sameVersionAsksNothingAndClearsTheReminder() throws Exception {
        // A stored reminder; the check must run and clear it, and waitFor watches for that because
        // no dialog appears.
        PreferenceManager.setRemindTime(app, "2020-01-01T00:00:00.00Z");
        reopen();
        waitFor(() -> PreferenceManager.getRemindTime(app) == null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gpsOffAsksForSettingsAndCancelWarns() {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Switched off before HomeActivity is built, so its GPS check sees the provider disabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The dialog exists as soon as setup returns, so this test needs no waitFor.
        assertEquals("Settings", buttonText(DialogInterface.BUTTON_POSITIVE));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Please check your GPS is ON", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accountCallsReachTheirEndpoints() throws Exception {
        // Built because ForgotPasswordTask and UpdateProfileTask take an Activity, while the other
        // tasks take the application.
        Activity screen = Robolectric.buildActivity(AllAuthorizedPeopleActivity.class).setup().get();
        assertEquals("success: true", run(new UserTask.LogInTask(app, "driver", "bus123", logIn)));
        assertEquals("success: Reset link sent",
                run(new UserTask.ForgotPasswordTask(screen, "driver@zenneno.example", forgotPassword)));
        assertEquals("success: +91", run(new UserTask.CurrentUserTask(app, user)));
        // The following lines read the current user back from preferences, so they must stay after
        // the calls above.
        assertEquals("+91", IOUtils.getFormatedCountryCode(app, "98765-43210"));

        VWeetContact me = PreferenceManager.getCurrentUser(app);
        assertTrue(run(new UserTask.UpdateProfileTask(screen, me, profile)).startsWith("success: {\"id\":7,"));
        assertEquals("success: true", run(new UserTask.UpdateUserLocationTask(app,
                "{\"location\":{\"latitude\":12.9,\"longitude\":77.6}}", location)));
        // The server parsed the body, so the value is a Double, and 12.9 boxes to an equal Double.
        assertEquals(12.9, ((Map<?, ?>) ((Map<?, ?>) server.data.get("user")).get("location")).get("latitude"));

        server.data.put("publishedVersion", "1.3");
        // With the store at 1.3 the upgrade task reports true; the next test, without this
        // setting, expects false.
        assertEquals("success: true", run(new UserTask.VersionUpgradeTask(app, upgrade)));
    }

    @Test
    public void accountCallsReportEachErrorKind() throws Exception {
        Activity screen = Robolectric.buildActivity(AllAuthorizedPeopleActivity.class).setup().get();
        // A wrong password reaches onError with a null message, not onUnauthorized.
        assertEquals("error: null", run(new UserTask.LogInTask(app, "driver", "wrong", logIn)));
        // An unknown email is reported as a success whose text is EMAIL_NOT_FOUND, not as an
        // error.
        assertEquals("success: " + Constants.EMAIL_NOT_FOUND,
                run(new UserTask.ForgotPasswordTask(screen, "nobody@zenneno.example", forgotPassword)));
        assertEquals("error", run(new UserTask.UpdateUserLocationTask(app, "not json", location)));
        assertEquals("success: false", run(new UserTask.VersionUpgradeTask(app, upgrade)));

        // From here on no server answers, so each task meets a connection failure; the expected
        // text shows how each one reports it.
        server.stop();
        assertEquals("error: " + ErrorMessages.MESSAGE_NETWORK, run(new UserTask.LogInTask(app, "driver", "bus123", logIn)));
        // An empty contact is enough, since the request never reaches a server.
        assertEquals("error: " + ErrorMessages.MESSAGE_NETWORK, run(new UserTask.UpdateProfileTask(screen, new VWeetContact(), profile)));
        assertEquals("error", run(new UserTask.CurrentUserTask(app, user)));
        assertEquals("error", run(new UserTask.ForgotPasswordTask(screen, "driver@zenneno.example", forgotPassword)));
        // The upgrade task reports a failed check as false rather than as an error.
        assertEquals("success: false", run(new UserTask.VersionUpgradeTask(app, upgrade)));
    }
}
