package com.zenneno.tracker;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.zenneno.tracker.network.VersionCheck;
import com.zenneno.tracker.server.TrackerServer;
import com.zenneno.tracker.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
    }

    @After
    public void stopServer() {
        server.stop();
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
}
