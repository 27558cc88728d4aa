/*
 * Robolectric tests for signing in, password reset, logging out and editing the profile, run
 * against the test server that ServerTestCase provides. Each test drives real activities by
 * clicking their views. It then waits with answered until the server has seen the expected number
 * of requests for an action and no progress dialog remains, and only then checks toasts, stored
 * preferences, dialogs and started intents. Request counts are taken before an action, so requests
 * from earlier steps of the same test cannot satisfy a wait. Robolectric does not launch started
 * activities by itself, so follow builds the next screen from its intent.
 */
package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.home.FragmentPrivateHome;
import com.app.esld.home.FragmentPublicHome;
import com.app.esld.login.ActivityForgotPassword;
import com.app.esld.login.ActivityLogin;
import com.app.esld.pickers.country.CountryPicker;
import com.app.esld.profile.FragmentUpdateProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AccountJobsTest extends ServerTestCase {

    @Test
    public void loginFromMainStoresTheUserAndRestartsMainLoggedIn() {
        // Each row holds an id, email, password and the name the server returns, in the order the
        // assertions index them.
        String[][] users = {{"2", "hans.mueller@example.org", "secret2", "Hans Muller"},
                {"3", "eleni.p@example.org", "secret3", "Eleni Papadopoyloy"}};
        for (String[] user : users) {
            MainActivity main = startHome();
            main.findViewById(R.id.tv_login).performClick();
            ActivityLogin login = follow(main, ActivityLogin.class);
            // The count is taken before submitting because the loop repeats. On the second pass
            // one LOGIN is already recorded, so the wait is for two and the new request is at
            // index 1.
            int sent = calls("LOGIN").size();
            submit(login, user[1], user[2]);
            answered("LOGIN", sent + 1);

            // Map.of compares the whole request, so the login must send exactly these three keys
            // and nothing else.
            assertEquals(Map.of("action", "LOGIN", "username", user[1], "password", user[2]),
                    calls("LOGIN").get(sent));
            assertEquals(user[0], prefs.getId());
            assertEquals(user[3], prefs.getName());
            assertEquals(user[1], prefs.getEmail());
            assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
            assertTrue(login.isFinishing());
            Intent restart = shadowOf(login).getNextStartedActivity();
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            int homes = calls("HOME-PAGE").size();
            // The restart intent is built by hand, since Robolectric does not start it. The new
            // MainActivity must open on the private home and request HOME-PAGE once more.
            MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
            assertTrue(frame(again) instanceof FragmentPrivateHome);
            assertEquals(user[3], ((TextView) again.findViewById(R.id.tv_name)).getText().toString());
            answered("HOME-PAGE", homes + 1);
        }
    }

    @Test
    public void loginScreenTogglesPasswordAndOpensRegisterAndForgotPassword() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        EditText password = login.findViewById(R.id.et_password);
        password.setText("secret");
        // The password field starts hidden, and each tap on the show/hide icon swaps between these
        // two input types.
        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        int shown = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        assertEquals(hidden, password.getInputType());
        login.findViewById(R.id.img_show_hide).performClick();
        assertEquals(shown, password.getInputType());
        // 6 is the length of "secret", so the cursor is put back at the end after the input type
        // changes.
        assertEquals(6, password.getSelectionStart());
        login.findViewById(R.id.img_show_hide).performClick();
        assertEquals(hidden, password.getInputType());

        login.findViewById(R.id.tv_register).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://members.example/join.php", browser.getDataString());
        login.findViewById(R.id.tv_forgot_password).performClick();
        follow(login, ActivityForgotPassword.class);
        // None of these steps contacts the server.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void loginChecksEmailThenPasswordThenShowsTheServersRefusal() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        submit(login, "", "");
        assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast());
        // A blank email is refused like an empty one, and the password is only checked once the
        // email passes.
        submit(login, "  ", "secret1");
        assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast());
        submit(login, "marie.dupont@example.org", "   ");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // idle lets any posted work run, so an empty request log shows that validation stopped
        // every attempt.
        idle();
        assertTrue(server.requests().isEmpty());

        submit(login, "marie.dupont@example.org", "wrong");
        answered("LOGIN", 1);
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isLoggedIn());
        // A refused login leaves the stored name empty and the screen open.
        assertEquals("", prefs.getName());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordShowsTheServersMessageAndOkClosesTheScreen() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.tv_forgot_password).performClick();
        ActivityForgotPassword forgot = follow(login, ActivityForgotPassword.class);
        ((EditText) forgot.findViewById(R.id.et_email)).setText(" jean.martin@example.org ");
        forgot.findViewById(R.id.btn_login).performClick();
        answered("FORGOT-PASSWORD", 1);

        // An address typed with spaces around it is sent trimmed.
        assertEquals(Map.of("action", "FORGOT-PASSWORD", "email", "jean.martin@example.org"),
                server.requests().get(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Instructions to reset your password have been sent to jean.martin@example.org",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The screen stays open behind the dialog until its OK button is pressed.
        assertFalse(forgot.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordRefusesAnEmptyEmailAndShowsTheErrorForAnUnknownOne() {
        ActivityForgotPassword forgot = Robolectric.buildActivity(ActivityForgotPassword.class).setup().get();
        EditText email = forgot.findViewById(R.id.et_email);
        email.setText("   ");
        forgot.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals("Please enter email address", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().isEmpty());

        email.setText("nobody@example.org");
        forgot.findViewById(R.id.btn_login).performClick();
        answered("FORGOT-PASSWORD", 1);
        assertEquals("No account is registered with this email address", ShadowToast.getTextOfLatestToast());
        // An unknown address gets only a toast, with no AlertDialog, and the screen stays open.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void logoutFromDrawerOrBottomItemComesBackLoggedOutKeepingThePushToken() {
        for (boolean fromDrawer : new boolean[]{true, false}) {
            // The login and push token are set again on each pass because the previous pass logged
            // out.
            prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
            prefs.setFCM("token-1");
            MainActivity main = startHome();
            AlertDialog dialog = askLogout(main, fromDrawer);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();

            assertFalse(prefs.isLoggedIn());
            // Concatenating both values checks that the name and the email are each empty.
            assertEquals("", prefs.getName() + prefs.getEmail());
            assertEquals("token-1", prefs.getFCM());
            assertTrue(main.isFinishing());
            int homes = calls("HOME-PAGE").size();
            MainActivity again = follow(main, MainActivity.class);
            assertTrue(frame(again) instanceof FragmentPublicHome);
            // Once logged out, the bottom item's title goes back to the login string.
            assertEquals(context.getString(R.string.bottom_menu_login_title),
                    again.bottom_navigation.getMenu().findItem(R.id.nav_login_logout).getTitle().toString());
            answered("HOME-PAGE", homes + 1);
        }
    }

    @Test
    public void logoutNoKeepsTheSession() {
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity main = startMain();
        answered("HOME-PAGE", 1);
        for (boolean fromDrawer : new boolean[]{true, false}) {
            // The same activity serves both paths, because answering No must leave it running.
            AlertDialog dialog = askLogout(main, fromDrawer);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertFalse(dialog.isShowing());
        }
        assertEquals("1", prefs.getId());
        assertEquals("Marie Dupont", prefs.getName());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void profileFillsTheFormPicksACountryAndSaves() {
        prefs.setLogin("3", "Eleni Papadopoyloy", "eleni.p@example.org");
        MainActivity main = openProfile();
        assertEquals("Eleni", text(main, R.id.et_fname));
        assertEquals("Leoforos Vasilissis Sofias 72", text(main, R.id.et_address_1));
        assertEquals("Athina", text(main, R.id.et_city));
        assertEquals("Ellada", text(main, R.id.et_country));
        assertFalse(((CheckBox) main.findViewById(R.id.chk_appear_md)).isChecked());

        main.findViewById(R.id.et_country).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CountryPicker picker = Robolectric.buildActivity(CountryPicker.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // The test server offers five countries. Typing upper-case "OST" still leaves the one that
        // gets picked, so the filter ignores case.
        assertEquals(5, list.getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.et_search)).setText("OST");
        // The filtered count is polled rather than read right after setText, because the filtering
        // may finish later.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // RecyclerView creates child views only during layout, so the list is measured and laid
        // out before its first row is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is delivered to main by hand, since Robolectric does not route it.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Osterreich", text(main, R.id.et_country));

        ((EditText) main.findViewById(R.id.et_city)).setText("Wien");
        ((CheckBox) main.findViewById(R.id.chk_appear_md)).setChecked(true);
        main.findViewById(R.id.btn_save).performClick();
        answered("SAVE-PROFILE", 1);
        assertEquals("Your profile has been updated", ShadowToast.getTextOfLatestToast());
        Map<String, String> saved = calls("SAVE-PROFILE").get(0);
        assertEquals("3", saved.get("user_id"));
        // 5 is the id that came with the picked country, and it is sent instead of the country's
        // name.
        assertEquals("5", saved.get("country_id"));
        Map<String, Object> user = server.user("3");
        // Untouched fields such as the first address line keep their values on the server after
        // the save.
        assertEquals("Leoforos Vasilissis Sofias 72", user.get("address_1"));
        assertEquals(true, user.get("is_appear_md"));

        // Opening the profile again fetches it anew, so these values come from what the server
        // stored.
        MainActivity later = openProfile();
        assertEquals("Wien", text(later, R.id.et_city));
        assertEquals("Osterreich", text(later, R.id.et_country));
        assertEquals("Leoforos Vasilissis Sofias 72", text(later, R.id.et_address_1));
        assertTrue(((CheckBox) later.findViewById(R.id.chk_appear_md)).isChecked());
    }

    @Test
    public void profileShowsTheServersErrorsAndKeepsTheCountryWhenThePickIsCancelled() {
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity main = openProfile();
        main.findViewById(R.id.et_country).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled pick leaves the country unchanged, so the save still sends the original id
        // 1.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        ((EditText) main.findViewById(R.id.et_email)).setText("hans.mueller@example.org");
        main.findViewById(R.id.btn_save).performClick();
        answered("SAVE-PROFILE", 1);
        assertEquals("1", calls("SAVE-PROFILE").get(0).get("country_id"));
        assertEquals("This email address is already used by another member", ShadowToast.getTextOfLatestToast());
        // The refused save does not change the stored email.
        assertEquals("marie.dupont@example.org", server.user("1").get("email"));

        // The server does not know this id, so GET-PROFILE fails and the form stays empty.
        prefs.setLogin("99", "Nobody", "nobody@example.org");
        MainActivity unknown = openProfile();
        assertEquals("User not found", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(unknown, R.id.et_fname));
    }

    /** Starts MainActivity, opens the profile from the drawer and waits for GET-PROFILE's answer. */
    private MainActivity openProfile() {
        MainActivity main = startHome();
        // The count is taken before the drawer click, so only the request this opening causes
        // satisfies the wait.
        int sent = calls("GET-PROFILE").size();
        main.findViewById(R.id.rl_menu_profile).performClick();
        idle();
        assertTrue(frame(main) instanceof FragmentUpdateProfile);
        answered("GET-PROFILE", sent + 1);
        return main;
    }

    /** Waits until the server has had the given number of requests for the action and no progress HUD shows. */
    private void answered(String action, int count) {
        waitForCalls(action, count);
        // The class must match exactly: only a plain Dialog counts as the progress HUD, so an open
        // AlertDialog such as the logout question does not block the wait.
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d.getClass() == Dialog.class && d.isShowing()));
        // A final idle runs what the reply posted to the main thread, such as toasts and list
        // updates.
        idle();
    }

    /** Starts MainActivity and waits for its home screen's answer. */
    private MainActivity startHome() {
        int sent = calls("HOME-PAGE").size();
        MainActivity main = startMain();
        answered("HOME-PAGE", sent + 1);
        return main;
    }

    private AlertDialog askLogout(MainActivity main, boolean fromDrawer) {
        // Both paths must show the same logout question. The bottom item is selected in code,
        // which runs its selection listener as a tap would.
        if (fromDrawer) {
            main.findViewById(R.id.rl_menu_logout).performClick();
        } else {
            main.bottom_navigation.setSelectedItemId(R.id.nav_login_logout);
        }
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(R.string.logout_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void submit(ActivityLogin login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The test fails when the next started screen is of another class or when nothing was
        // started.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Building the activity from the intent itself keeps that intent's extras and flags for
        // the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
