/*
 * Checks how the main activity's first screen follows the stored login: logged out it shows the
 * public home, a login title on the login/logout bottom item and no logged-in drawer details;
 * logged in it shows the private home, the logout title and those details.
 */
package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.app.esld.home.FragmentPrivateHome;
import com.app.esld.home.FragmentPublicHome;

import org.junit.Test;

public class MainActivityTest extends ServerTestCase {

    @Test
    public void opensPublicHomeLoggedOut() {
        MainActivity activity = startMain();

        // Masking with DISPLAY_SHOW_TITLE gives zero only when the action bar's title display is
        // switched off.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);
        assertTrue(frame(activity) instanceof FragmentPublicHome);
        assertEquals(context.getString(R.string.bottom_menu_login_title),
                activity.bottom_navigation.getMenu().findItem(R.id.nav_login_logout).getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_logged_in_details).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_logged_in_details_2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_login).getVisibility());
    }

    @Test
    public void opensPrivateHomeLoggedIn() {
        // The login is stored before startMain so the activity starts already logged in.
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity activity = startMain();

        assertTrue(frame(activity) instanceof FragmentPrivateHome);
        assertEquals(context.getString(R.string.bottom_menu_logout_title),
                activity.bottom_navigation.getMenu().findItem(R.id.nav_login_logout).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_logged_in_details).getVisibility());
    }
}
