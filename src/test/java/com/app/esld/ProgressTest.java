/*
 * Checks the progress dialog that covers a request: a plain Dialog, not an AlertDialog, that must
 * show while the answer is pending and close once the answer comes, whether it succeeded or
 * failed. The first test holds the server's monitor so the home request stays open while the
 * dialog is inspected. The second test makes the forum list fail and checks that its own dialog is
 * closed when the error toast appears.
 */
package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProgressTest extends ServerTestCase {

    @Test
    public void hudShowsWhileTheRequestRunsAndGoesWhenItEnds() {
        MainActivity activity;
        Dialog hud;
        // The server answers nothing while the test holds it, so the request stays running.
        synchronized (server) {
            activity = startMain();
            hud = ShadowDialog.getLatestDialog();
            // Being a plain Dialog is what tells the progress dialog apart from the
            // connection-error AlertDialog.
            assertFalse(hud instanceof AlertDialog);
            assertTrue(hud.isShowing());
        }
        // Once the lock is released the server answers the single HOME-PAGE call, and only then
        // may the dialog close and the home content show.
        waitForCalls("HOME-PAGE", 1);
        waitFor(() -> !hud.isShowing());
        assertEquals(View.VISIBLE, frame(activity).getView().findViewById(R.id.nested_scroll_view).getVisibility());
    }

    @Test
    public void hudGoesAfterAFailedRequest() {
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity activity = startMain();
        waitForCalls("HOME-PAGE", 1);
        Dialog homeHud = ShadowDialog.getLatestDialog();
        waitFor(() -> !homeHud.isShowing());

        // A topic without its comments makes the server fail the forum list (HTTP 500).
        server.topic("1").remove("comments");
        activity.findViewById(R.id.rl_menu_forum).performClick();
        // The toast marks that the failed answer was handled; the latest dialog is read only after
        // it, so it is the forum's.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        Dialog forumHud = ShadowDialog.getLatestDialog();
        // The forum request gets a new dialog rather than reusing the home one, and it must be
        // closed even though the request failed.
        assertNotSame(homeHud, forumHud);
        assertFalse(forumHud.isShowing());
        assertEquals(context.getString(R.string.toast_something_went_wrong), ShadowToast.getTextOfLatestToast());
    }
}
