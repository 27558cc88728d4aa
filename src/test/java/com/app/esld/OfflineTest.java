/*
 * Checks what the app does when there is no usable network. Starting the main screen with no
 * active network must show a "Connection Error!" alert. Tapping login while the network is
 * disconnected must show the same alert. In both cases the test server must log no request. Both
 * helpers use the context set up by ServerTestCase, and connectionError reads the most recent
 * dialog, so it only works after idle() has let the screen show it.
 */
package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;

import com.app.esld.login.ActivityLogin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class OfflineTest extends ServerTestCase {

    /**
     * The shadow of this manager lets each test choose which network the app sees as active.
     */
    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
    }

    /**
     * Takes the last dialog Robolectric recorded, fails unless it is showing with the expected
     * title, and returns it so the caller can check its flags and buttons.
     */
    private AlertDialog connectionError() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Connection Error!", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void offlineScreenSendsNothingAndOffersWifiSettings() {
        // A null active network stands for no connection at all.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = startMain();
        idle();

        AlertDialog dialog = connectionError();
        // The alert cannot be dismissed with Back, so its positive button is the way on, and that
        // button must start the Wi-Fi settings screen.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(server.requests().isEmpty());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void disconnectedNetworkBlocksTheRequestBeforeAnyProgress() {
        // The network still reports a Wi-Fi type but is DISCONNECTED, so the app must treat it the
        // same as having no network.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("marie.dupont@example.org");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        idle();

        connectionError();
        // Exactly one dialog proves the check runs before any progress dialog is shown for the
        // login request.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(server.requests().isEmpty());
    }
}
