/*
 * Walks the drawer, bottom navigation and a launch intent of the main activity and checks which
 * fragment each shows or which activity it starts. PUBLIC and MEMBERS pair drawer entry ids with
 * the fragment class expected in the main frame, and opens clicks each in turn. After every click
 * or selection, settle runs pending work and waits until no plain Dialog is showing, which marks a
 * screen's request as answered. Started intents are taken one at a time from the shadow activity,
 * so each assertion consumes the intent it checks.
 */
package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.app.esld.about.FragmentAbout;
import com.app.esld.bibliography.FragmentBibiliography;
import com.app.esld.clinical.FragmentClinicalCases;
import com.app.esld.confsummary.FragmentConfSummary;
import com.app.esld.contact.FragmentContactUs;
import com.app.esld.forums.FragmentForums;
import com.app.esld.home.FragmentPrivateHome;
import com.app.esld.home.FragmentPublicHome;
import com.app.esld.journal.FragmentJournal;
import com.app.esld.login.ActivityLogin;
import com.app.esld.members.area.FragmentMembersArea;
import com.app.esld.newsevents.FragmentNewsEvents;
import com.app.esld.newsevents.details.NewsEventDetails;
import com.app.esld.notifications.FragmentNotifications;
import com.app.esld.profile.FragmentUpdateProfile;
import com.app.esld.teachingcources.FragmentTeachingCourses;
import com.app.esld.upcoming.FragmentUpcomingEvents;
import com.app.esld.usefullinks.FragmentUsefulLinks;
import com.app.esld.videos.FragmentVideos;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NavigationTest extends ServerTestCase {

    /** Entries every user reaches, with the screen each opens. */
    private static final Object[][] PUBLIC = {
            {R.id.rl_menu_news_events, FragmentNewsEvents.class},
            {R.id.rl_menu_upcoming_events, FragmentUpcomingEvents.class},
            {R.id.rl_menu_about_us, FragmentAbout.class},
            {R.id.rl_menu_members_dir, FragmentMembersArea.class},
            {R.id.rl_menu_conf_summary, FragmentConfSummary.class},
            {R.id.rl_menu_videos, FragmentVideos.class},
            {R.id.rl_menu_teaching_courses, FragmentTeachingCourses.class},
            {R.id.rl_menu_links, FragmentUsefulLinks.class},
            {R.id.rl_menu_contact_us, FragmentContactUs.class},
    };
    /**
     * Entries for logged-in users; logged out, bibliography, clinical cases, journal and forum
     * start login instead and the public home stays.
     */
    private static final Object[][] MEMBERS = {
            {R.id.rl_menu_bibiliography, FragmentBibiliography.class},
            {R.id.rl_menu_clinical_cases, FragmentClinicalCases.class},
            {R.id.rl_menu_journal, FragmentJournal.class},
            {R.id.rl_menu_forum, FragmentForums.class},
            {R.id.rl_menu_profile, FragmentUpdateProfile.class},
    };

    @Test
    public void loggedOutEntriesOpenPublicScreensOrLogin() {
        MainActivity activity = startMain();
        // Logged out, the drawer hides its member-only block and the profile header.
        assertEquals(View.GONE, activity.findViewById(R.id.dh_non_login_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_profile_details).getVisibility());

        opens(activity, PUBLIC);
        click(activity, R.id.rl_menu_home);
        assertTrue(frame(activity) instanceof FragmentPublicHome);
        // Each members-only entry and the login text must start login without changing the frame;
        // getNextStartedActivity removes the intent it returns, so each pass checks a new one.
        for (int id : new int[]{R.id.rl_menu_bibiliography, R.id.rl_menu_clinical_cases,
                R.id.rl_menu_journal, R.id.rl_menu_forum, R.id.tv_login}) {
            click(activity, id);
            assertStarted(activity, ActivityLogin.class);
            assertTrue(frame(activity) instanceof FragmentPublicHome);
        }
        click(activity, R.id.rl_menu_members_signup);
        assertBrowser(activity, "http://society.example/join.php");

        select(activity, R.id.nav_notifications, FragmentNotifications.class);
        select(activity, R.id.nav_contact, FragmentContactUs.class);
        select(activity, R.id.nav_home, FragmentPublicHome.class);
        // The login/logout item starts an activity rather than showing a fragment, so it is
        // checked through the started intent instead of select.
        activity.bottom_navigation.setSelectedItemId(R.id.nav_login_logout);
        idle();
        assertStarted(activity, ActivityLogin.class);
    }

    @Test
    public void loggedInEntriesOpenMembersScreens() {
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity activity = startMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dh_non_login_content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_logged_in_details_2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_login).getVisibility());
        assertEquals("Marie Dupont", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());

        // For a logged-in user every entry in both tables opens its fragment and starts no
        // activity.
        opens(activity, MEMBERS);
        opens(activity, PUBLIC);
        click(activity, R.id.rl_profile_details);
        assertTrue(frame(activity) instanceof FragmentUpdateProfile);
        click(activity, R.id.rl_menu_home);
        assertTrue(frame(activity) instanceof FragmentPrivateHome);
        click(activity, R.id.rl_menu_members_renew);
        assertBrowser(activity, "http://society.example/login.php");
        select(activity, R.id.nav_notifications, FragmentNotifications.class);
        select(activity, R.id.nav_home, FragmentPrivateHome.class);
    }

    @Test
    public void backOnTheFirstScreenLeavesAndARecreatedActivityKeepsItsScreens() {
        // These extras make the start open NewsEventDetails; the frame left underneath is checked
        // later as FragmentNewsEvents.
        Intent link = new Intent(context, MainActivity.class).putExtra("option_type", 1)
                .putExtra("screen_type", 2).putExtra("screen_id", 11);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        settle();
        assertStarted(controller.get(), NewsEventDetails.class);
        click(controller.get(), R.id.rl_menu_contact_us);

        // recreate rebuilds the activity from saved state; the restored frame must be the contact
        // screen, and no new started intent shows the launch extras are not acted on again.
        controller.recreate();
        MainActivity activity = controller.get();
        settle();
        assertEquals(FragmentContactUs.class, frame(activity).getClass());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // The back stack survives recreation: back returns to the news-events screen the launch
        // put underneath, and a second back finishes the activity.
        activity.onBackPressed();
        settle();
        assertEquals(FragmentNewsEvents.class, frame(activity).getClass());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * For each pair, the click must put the expected class in the frame and start no activity.
     */
    private void opens(MainActivity activity, Object[][] entries) {
        for (Object[] entry : entries) {
            click(activity, (Integer) entry[0]);
            assertEquals(entry[1], frame(activity).getClass());
            assertEquals(null, shadowOf(activity).getNextStartedActivity());
        }
    }

    /**
     * setSelectedItemId drives the bottom navigation through the same selection listener a tap
     * would.
     */
    private void select(MainActivity activity, int item, Class<?> screen) {
        activity.bottom_navigation.setSelectedItemId(item);
        settle();
        assertEquals(screen, frame(activity).getClass());
    }

    private void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Runs the posted transaction, then waits until the screen's request (if any) has been answered: no progress HUD shows. */
    private void settle() {
        // This first idle is required: before the transaction runs, no dialog is up, so the wait
        // would pass at once. The check matches the exact Dialog class, so alert dialogs are
        // ignored; the final idle runs work posted by the response.
        idle();
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
        idle();
    }

    /**
     * Consumes the next started intent and compares its target by class name, since the intent
     * only names its component.
     */
    private static void assertStarted(MainActivity activity, Class<?> cls) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Browser links are checked as an ACTION_VIEW intent whose data is the expected URL.
     */
    private static void assertBrowser(MainActivity activity, String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
