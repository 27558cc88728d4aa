/*
 * Tests the push path: MyFirebaseMessagingService takes a data message, stores it through SQL,
 * raises the prefs count and may post a system notification whose content intent opens
 * MainActivity with option_type, screen_type and screen_id extras. MainActivity routes these
 * intents, deep links built the same way, and taps on the notifications list to screens, some of
 * them only after login. Helpers build a message, deliver it to the service, and read back the
 * posted notifications and the stored rows. The tests log in through prefs where a case needs it,
 * and the stub server records the token requests checked in the last test.
 */
package com.app.esld.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.SQL;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.ServerTestCase;
import com.app.esld.about.FragmentAbout;
import com.app.esld.clinical.FragmentClinicalCases;
import com.app.esld.clinical.details.ActivityClinicalCases;
import com.app.esld.forums.FragmentForums;
import com.app.esld.home.FragmentPublicHome;
import com.app.esld.newsevents.FragmentNewsEvents;
import com.app.esld.newsevents.details.NewsEventDetails;
import com.google.android.material.badge.BadgeDrawable;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class NotificationsTest extends ServerTestCase {

    /**
     * Every message built by data carries this link. Notifications with option 0 open it in the
     * browser, as the list test shows.
     */
    private static final String LINK = "http://society.example/congress";

    /** A data message as the push host hands it on, with every key the service reads. */
    private Bundle data(String title, int option, int screen, int id, int membersOnly, String image) {
        // Every value is put as a string, since push data messages carry only strings. Numbers go
        // through String.valueOf.
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("message", title + " text");
        b.putString("image", image);
        b.putString("link_url", LINK);
        b.putString("option_type", String.valueOf(option));
        b.putString("screen_type", String.valueOf(screen));
        b.putString("screen_id", String.valueOf(id));
        b.putString("is_members_only", String.valueOf(membersOnly));
        return b;
    }

    private void receive(Bundle data) {
        // Each call builds the service through Robolectric and passes the bundle as a
        // RemoteMessage. idle then runs the work the service posted to the main looper.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        idle();
    }

    private List<Notification> posted() {
        // The Robolectric shadow keeps every notification posted through the manager.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Clears the posted notifications, hands on the message and tells whether it was posted. */
    private boolean isPosted(Bundle data) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        receive(data);
        // Because the manager was cleared first, exactly one notification means this message was
        // posted.
        return posted().size() == 1;
    }

    private List<NotificationModal> stored() {
        // The database is opened and closed around each read, so repeated calls see the rows
        // stored so far.
        SQL sql = new SQL(context).open();
        List<NotificationModal> list = sql.getNotifications();
        sql.close();
        return list;
    }

    private MainActivity startFrom(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private Intent deepLink(int option, int screen, int id) {
        // Unlike message data, these extras are ints, as in the intents a posted notification
        // carries.
        return new Intent(context, MainActivity.class).putExtra("option_type", option)
                .putExtra("screen_type", screen).putExtra("screen_id", id);
    }

    private RecyclerView list(MainActivity activity) {
        // frame idles the looper first, so the list is read from whatever fragment is current.
        return frame(activity).getView().findViewById(R.id.recycler_view);
    }

    private MainActivity openNotifications() {
        MainActivity activity = startMain();
        // Selecting the tab swaps the fragment, and the adapter appears only after the stored rows
        // are loaded, hence the wait.
        activity.bottom_navigation.setSelectedItemId(R.id.nav_notifications);
        waitFor(() -> frame(activity) instanceof FragmentNotifications && list(activity).getAdapter() != null);
        return activity;
    }

    private void tap(MainActivity activity, int row) {
        RecyclerView rv = list(activity);
        // The fixed 1080x1920 layout creates the view holders that
        // findViewHolderForAdapterPosition needs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    @Test
    public void pushMessageIsStoredCountedPostedAndOpensItsScreen() {
        // Option 1 with screen 1 and no image opens FragmentAbout, as startFrom shows below.
        receive(data("About us", 1, 1, -1, 0, ""));

        assertEquals("About us", stored().get(0).getTitle());
        assertEquals(1, prefs.getNotificationCount());
        Notification notification = posted().get(0);
        assertEquals("About us", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("About us text", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent the notification would launch. Starting MainActivity
        // with it routes straight to the named screen.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity activity = startFrom(intent);
        assertTrue(frame(activity) instanceof FragmentAbout);
        // The badge shows the stored unread count, here 1.
        BadgeDrawable badge = activity.bottom_navigation.getBadge(R.id.nav_notifications);
        assertTrue(badge.isVisible());
        assertEquals(1, badge.getNumber());
    }

    @Test
    public void pictureIsFetchedEachNotificationKeepsItsTargetAndIncompleteMessageIsDropped() {
        // The picture is downloaded from the stub server before posting, so the wait covers the
        // fetch. A width of 8 comes from the served image.
        receive(data("News", 1, 2, 12, 0, server.baseUrl() + "files/photo.png"));
        waitFor(() -> posted().size() == 1);
        Notification picture = posted().get(0);
        assertEquals(8, ((Bitmap) picture.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        // After a second notification with a different target, each posted notification must still
        // carry its own extras. The default of -9 makes a missing extra fail.
        receive(data("Videos", 1, 7, 2, 0, ""));
        for (Notification n : posted()) {
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            boolean news = n == picture;
            assertEquals(news ? 2 : 7, intent.getIntExtra("screen_type", -9));
            assertEquals(news ? 12 : 2, intent.getIntExtra("screen_id", -9));
        }

        // A message without link_url is neither posted nor stored nor counted, so both counts stay
        // at 2.
        Bundle incomplete = data("Broken", 1, 1, -1, 0, "");
        incomplete.remove("link_url");
        assertFalse(isPosted(incomplete));
        assertEquals(2, stored().size());
        assertEquals(2, prefs.getNotificationCount());
    }

    @Test
    public void membersOnlyScreensAreStoredButNotPostedWhileLoggedOut() {
        // Logged out, screens 4, 5, 9, 12 and 13 are withheld even without the members-only flag.
        // Screens 2, 6 and 7 depend on the flag, screen 3 is posted despite it, and option 0 is
        // posted whatever its screen.
        for (int screen : new int[]{4, 5, 9, 12, 13}) {
            assertFalse("screen " + screen, isPosted(data("m", 1, screen, -1, 0, "")));
        }
        for (int screen : new int[]{2, 6, 7}) {
            assertFalse("screen " + screen, isPosted(data("m", 1, screen, -1, 1, "")));
            assertTrue("screen " + screen, isPosted(data("p", 1, screen, -1, 0, "")));
        }
        assertTrue(isPosted(data("p", 1, 3, -1, 1, "")));
        assertTrue(isPosted(data("link", 0, 4, -1, 1, "")));
        // Every message is stored whether posted or not: 5 + 3×2 + 2 = 13.
        assertEquals(13, stored().size());

        // After login, the same screen and flag cases are posted.
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        assertTrue(isPosted(data("m", 1, 4, -1, 0, "")));
        assertTrue(isPosted(data("m", 1, 6, -1, 1, "")));
    }

    @Test
    public void notificationsScreenListsNewestFirstClearsBadgeAndOpensTaps() {
        receive(data("Congress", 0, 0, -1, 0, ""));
        receive(data("About us", 1, 1, -1, 0, ""));
        MainActivity activity = startMain();
        // Both stored messages count toward the badge before the screen is opened.
        assertEquals(2, activity.bottom_navigation.getBadge(R.id.nav_notifications).getNumber());

        activity.bottom_navigation.setSelectedItemId(R.id.nav_notifications);
        waitFor(() -> frame(activity) instanceof FragmentNotifications && list(activity).getAdapter() != null);
        assertEquals(2, list(activity).getAdapter().getItemCount());
        // Opening the notifications screen hides the badge and resets the stored count to 0.
        assertFalse(activity.bottom_navigation.getBadge(R.id.nav_notifications).isVisible());
        assertEquals(0, prefs.getNotificationCount());
        assertEquals(View.GONE, frame(activity).getView().findViewById(R.id.tv_not_found).getVisibility());

        // Rows are newest first, so row 1 is the older link message (option 0), which opens LINK
        // with ACTION_VIEW. Row 0, About us, switches the fragment.
        tap(activity, 1);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(LINK, browser.getDataString());
        tap(activity, 0);
        assertTrue(frame(activity) instanceof FragmentAbout);

        // Back shows the same screen again, its rows once each.
        activity.onBackPressed();
        // The wait matters because the list loads again after Back, and its count shows no row was
        // added twice.
        waitFor(() -> frame(activity) instanceof FragmentNotifications && list(activity).getAdapter() != null);
        assertEquals(2, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void emptyListShowsNotFound() {
        MainActivity activity = openNotifications();
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, frame(activity).getView().findViewById(R.id.tv_not_found).getVisibility());
    }

    @Test
    public void tapsRouteByScreenTypeAndLogin() {
        // The messages are sent oldest first, so the list reverses them, as the note below spells
        // out.
        receive(data("Case", 1, 5, 3, 0, ""));
        receive(data("Bibliography", 1, 4, -1, 0, ""));
        receive(data("News", 1, 2, 12, 0, ""));
        // Rows, newest first: 0 news 12, 1 bibliography, 2 case 3.
        MainActivity activity = openNotifications();
        tap(activity, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsEventDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("12", details.getStringExtra("id"));
        // Logged out, the case row keeps the notifications screen and starts nothing, while the
        // bibliography row falls back to FragmentPublicHome.
        tap(activity, 2);
        assertTrue(frame(activity) instanceof FragmentNotifications);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(activity, 1);
        assertTrue(frame(activity) instanceof FragmentPublicHome);

        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        // A new MainActivity after login lets the same case row open ActivityClinicalCases with id
        // "3".
        activity = openNotifications();
        tap(activity, 2);
        details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityClinicalCases.class.getName(), details.getComponent().getClassName());
        assertEquals("3", details.getStringExtra("id"));
    }

    @Test
    public void deepLinksOpenTheNamedScreen() {
        // Option 0 opens the notifications screen whatever its target, and so does screen 9 with
        // an id. Screen 9 without an id (-1) opens FragmentForums, as the last line shows.
        assertTrue(frame(startFrom(deepLink(0, 2, 12))) instanceof FragmentNotifications);
        assertTrue(frame(startFrom(deepLink(1, 9, 4))) instanceof FragmentNotifications);

        // A news deep link with an id shows the news list and then starts its details with id
        // "12".
        MainActivity activity = startFrom(deepLink(1, 2, 12));
        assertTrue(frame(activity) instanceof FragmentNewsEvents);
        assertEquals("12", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        activity = startFrom(deepLink(1, 5, 3));
        assertTrue(frame(activity) instanceof FragmentClinicalCases);
        assertEquals(ActivityClinicalCases.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(frame(startFrom(deepLink(1, 9, -1))) instanceof FragmentForums);
    }

    @Test
    public void newTokenIsSavedAndSentAndMainActivitySendsItsOwn() {
        // onNewToken stores the token in prefs and sends it with type "android". It is the first
        // request the server sees, hence index 0.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");
        assertEquals("token-1", prefs.getFCM());
        waitFor(() -> server.fcmTokens().contains("token-1"));
        assertEquals("android", server.requests().get(0).get("type"));

        MainActivity activity = startMain();
        // Starting MainActivity sends the token FirebaseMessaging reports, so the server holds
        // both, in order of arrival.
        waitFor(() -> server.fcmTokens().size() == 2);
        String own = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(List.of("token-1", own), server.fcmTokens());
        assertEquals("android", calls("SAVE-FCM").get(1).get("type"));
        assertFalse(activity.isFinishing());
    }
}
