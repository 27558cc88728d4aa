package com.app.esld;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.app.classes.Prefs;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import apistub.ApiServer;

/**
 * Runs the app in Robolectric against the API replacement in stubs/server, started once on a
 * loopback port (it points Network.DOMAIN there through the esld.domain property) and reseeded
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected ApiServer server;
    protected Context context;
    protected Prefs prefs;

    @Before
    public void startServer() {
        server = ApiServer.start();
        server.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = new Prefs(context);
        // The system creates the manifest's providers; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.app.esld.com.squareup.picasso");
    }

    /** Runs the main looper and waits, up to ten seconds, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The server's data (live); change it only while holding the server's lock. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> db() throws ReflectiveOperationException {
        Field field = ApiServer.class.getDeclaredField("db");
        field.setAccessible(true);
        return (Map<String, Object>) field.get(server);
    }

    /** The requests the server received for one action. */
    protected List<Map<String, String>> calls(String action) {
        return server.requests().stream().filter(r -> action.equals(r.get("action"))).collect(Collectors.toList());
    }

    /**
     * Waits until the server has received the given number of requests for one action; MainActivity
     * also sends its push token (SAVE-FCM) on each start, so counting them all would race with it.
     */
    protected void waitForCalls(String action, int count) {
        waitFor(() -> calls(action).size() >= count);
        idle();
    }

    protected void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected MainActivity startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected Fragment frame(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }
}
