/*
 * Drives the members-only screens against the stub server as a logged-in user. Each test stores a
 * login through startAs, starts the main activity and waits for the expected server calls before
 * inspecting views. Server data is edited through db() inside a block synchronized on server,
 * which is how tests inject HTML descriptions or a bad entry before a screen requests it. Helpers
 * lay out rows, collect link spans, open drawer entries and find the visible alert; calls(name)
 * returns each recorded request's parameters so tests can check page numbers and ids.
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
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.esld.bibliography.BibiliographyAdapter;
import com.app.esld.bibliography.FragmentBibiliography;
import com.app.esld.bibliography.details.ActivityBibiliographyDetails;
import com.app.esld.clinical.FragmentClinicalCases;
import com.app.esld.clinical.details.ActivityClinicalCases;
import com.app.esld.home.FragmentPublicHome;
import com.app.esld.newsevents.FragmentNewsEvents;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MembersScreensTest extends ServerTestCase {

    /**
     * Name and email are built from the id, so tests select a user by id alone; the renewal test
     * starts as id 2 and expects the renewal popup, while id 1 gets none.
     */
    private MainActivity startAs(String id) {
        prefs.setLogin(id, "Member " + id, "member" + id + "@example.org");
        return startMain();
    }

    /** Lets the main looper's clock run so posted work and layout passes happen. */
    private void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs a layout pass first, because findViewHolderForAdapterPosition returns null for
     * positions RecyclerView has not laid out yet.
     */
    private View row(RecyclerView list, int position) {
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Collects the targets of every URLSpan in the view's text so tests can compare them as an
     * ordered list; the cast requires the TextView to hold Spanned text.
     */
    private static List<String> links(View root, int id) {
        Spanned text = (Spanned) ((TextView) root.findViewById(id)).getText();
        List<String> urls = new ArrayList<>();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) urls.add(span.getURL());
        return urls;
    }

    /**
     * Clicks a drawer entry, lets the posted fragment transaction run through idle, and returns
     * the root view of whichever fragment is now in the main frame.
     */
    private View openFromDrawer(MainActivity activity, int entry) {
        activity.findViewById(entry).performClick();
        idle();
        return frame(activity).getView();
    }

    /**
     * Scans every dialog Robolectric recorded as shown and returns the first AlertDialog still
     * showing; dismissed ones are skipped, and null means no alert is up.
     */
    private static AlertDialog shownAlert() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void privateHomeFillsSectionsAndOpensThem() throws Exception {
        // The stub data is changed under the server's lock before the activity starts, so the home
        // request returns an about text holding both an HTML anchor and a bare email address.
        synchronized (server) {
            ((Map<String, Object>) db().get("home_about")).put("description",
                    "The Societe: <a href='https://society.example/about'>about us</a>, office@society.example");
        }
        MainActivity activity = startAs("1");
        RecyclerView news = activity.findViewById(R.id.recycler_view_news);
        RecyclerView bib = activity.findViewById(R.id.recycler_bibliography);
        RecyclerView cases = activity.findViewById(R.id.recycler_clinical_cases);
        waitFor(() -> cases.getAdapter() != null);

        // Exactly one home request, carrying the stored user's id, is made per start.
        assertEquals(1, calls("HOME-PAGE").size());
        assertEquals("1", calls("HOME-PAGE").get(0).get("user_id"));
        assertEquals(4, news.getAdapter().getItemCount());
        assertEquals(3, bib.getAdapter().getItemCount());
        assertEquals(3, cases.getAdapter().getItemCount());
        assertTrue(text(activity, R.id.tv_about_details).startsWith("The Soci"));
        // Two links come back: the HTML anchor, and a mailto link made from the bare address, so
        // the parsed anchor survives the address detection.
        assertEquals(List.of("https://society.example/about", "mailto:office@society.example"),
                links(activity.getWindow().getDecorView(), R.id.tv_about_details));
        assertEquals("Management of decompensated cirrhosis", text(row(bib, 0), R.id.tv_title));
        assertEquals("Ascites after travel", text(row(cases, 1), R.id.tv_title));
        // User 1 gets no renewal alert; user 2 is tested below for the opposite case.
        assertNull(shownAlert());

        row(bib, 0).performClick();
        // The row click only queues an intent; the test builds the details activity from that same
        // intent to check what the item carried through.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBibiliographyDetails.class.getName(), details.getComponent().getClassName());
        Activity bibDetails = Robolectric.buildActivity(ActivityBibiliographyDetails.class, details).setup().get();
        assertEquals("Management of decompensated cirrhosis", text(bibDetails, R.id.tv_title));
        assertEquals("2025", text(bibDetails, R.id.tv_date));
        assertEquals("A practical review.", text(bibDetails, R.id.tv_description).trim());
        assertEquals(View.VISIBLE, bibDetails.findViewById(R.id.img_view).getVisibility());

        row(cases, 1).performClick();
        Intent caseIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityClinicalCases.class.getName(), caseIntent.getComponent().getClassName());
        assertEquals("2", caseIntent.getStringExtra("id"));

        // Parallel arrays: each view-more button must open the matching list fragment, and back
        // returns to the home so the next button can be found.
        int[] buttons = {R.id.btn_news_view_more, R.id.btn_bibliography_view_more, R.id.btn_clinical_cases_view_more};
        Class<?>[] screens = {FragmentNewsEvents.class, FragmentBibiliography.class, FragmentClinicalCases.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(screens[i], frame(activity).getClass());
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void renewalPopupForLapsedMemberOnly() {
        MainActivity activity = startAs("2");
        // The popup appears only after start-up work, so the test waits for it rather than
        // checking right after start.
        waitFor(() -> shownAlert() != null);
        AlertDialog popup = shownAlert();
        assertEquals("Your membership has expired. Please renew it to keep access to the members' area.",
                ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Renew", popup.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent renew = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, renew.getAction());
        assertEquals("https://society.example/renew", renew.getDataString());
        // Renew opens the browser but keeps the session, unlike the negative button tested next.
        assertTrue(prefs.isLoggedIn());

        // Shown again on the next start; its logout ends the session.
        activity = startAs("2");
        waitFor(() -> shownAlert() != null);
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(prefs.isLoggedIn());
        // Logout finishes this activity and starts MainActivity again; building from that intent
        // shows the restarted screen falls back to the public home.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity loggedOut = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(frame(loggedOut) instanceof FragmentPublicHome);
    }

    @Test
    public void clinicalCasesListDetailsAndSlider() {
        MainActivity activity = startAs("1");
        // The home request is allowed to finish before the drawer entry is clicked.
        waitForCalls("HOME-PAGE", 1);
        View screen = openFromDrawer(activity, R.id.rl_menu_clinical_cases);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null);
        // The first list request asks for page 1; recorded parameters are compared as strings.
        assertEquals("1", calls("CLINICAL-CASES").get(0).get("page"));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_not_found).getVisibility());
        assertEquals("Unexplained jaundice in a 34-year-old", text(row(list, 0), R.id.tv_title));

        row(list, 0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("id"));
        Activity details = Robolectric.buildActivity(ActivityClinicalCases.class, intent).setup().get();
        RecyclerView photos = details.findViewById(R.id.recycler_view_photos);
        // A set photos adapter marks the details response as applied; the request carried the id
        // taken from the intent extra.
        waitFor(() -> photos.getAdapter() != null);
        assertEquals("1", calls("CLINICAL-CASES-DETAILS").get(0).get("id"));
        assertEquals("Case of the month", text(details, R.id.tv_subtitle));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_subtitle).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.img_image).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_download).getVisibility());
        assertEquals("Diagnosis: benign recurrent intrahepatic cholestasis.", text(details, R.id.tv_description_2).trim());
        assertEquals(4, photos.getAdapter().getItemCount());
        assertEquals("Fig 1", text(row(photos, 0), R.id.tv_fig));
        assertEquals("Fig 3", text(row(photos, 2), R.id.tv_fig));

        View slider = details.findViewById(R.id.ll_slider_container);
        assertEquals(View.GONE, slider.getVisibility());
        // Clicking the third photo opens the full-screen slider on that same index, so the pager's
        // current item equals the clicked adapter position, 2 of 4.
        row(photos, 2).performClick();
        layout();
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The ViewPager is read as the first child of the image_slider view, so this check depends
        // on that widget's internal layout.
        ViewPager pager = (ViewPager) ((ViewGroup) details.findViewById(R.id.image_slider)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        details.findViewById(R.id.img_close).performClick();
        assertEquals(View.GONE, slider.getVisibility());
    }

    @Test
    public void clinicalCaseWithoutSubtitleOrDownload() {
        // Case 3 is opened directly, without the main activity; the content container turning
        // visible marks the details as applied.
        Activity details = Robolectric.buildActivity(ActivityClinicalCases.class,
                new Intent(context, ActivityClinicalCases.class).putExtra("id", "3")).setup().get();
        waitFor(() -> details.findViewById(R.id.nersted_content).getVisibility() == View.VISIBLE);
        idle();
        // Case 3 shows a fixed subtitle text, no download button and an empty but attached photo
        // list.
        assertEquals("Cas clinique", text(details, R.id.tv_subtitle));
        assertEquals(View.GONE, details.findViewById(R.id.btn_download).getVisibility());
        assertEquals(0, ((RecyclerView) details.findViewById(R.id.recycler_view_photos)).getAdapter().getItemCount());

        Activity second = Robolectric.buildActivity(ActivityClinicalCases.class,
                new Intent(context, ActivityClinicalCases.class).putExtra("id", "2")).setup().get();
        waitFor(() -> second.findViewById(R.id.nersted_content).getVisibility() == View.VISIBLE);
        idle();
        // Case 2 is the reverse: subtitle hidden, download shown.
        assertEquals(View.GONE, second.findViewById(R.id.tv_subtitle).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.btn_download).getVisibility());

        Activity missing = Robolectric.buildActivity(ActivityClinicalCases.class,
                new Intent(context, ActivityClinicalCases.class).putExtra("id", "99")).setup().get();
        // Ids 3, 2 and 99 make three details requests, so waiting for the third means the unknown
        // id's reply was handled, shown by the toast and the still-hidden content.
        waitForCalls("CLINICAL-CASES-DETAILS", 3);
        assertEquals("This clinical case does not exist", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, missing.findViewById(R.id.nersted_content).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bibliographyPagesToTheLast() throws Exception {
        MainActivity activity = startAs("1");
        waitForCalls("HOME-PAGE", 1);
        // The same HTML goes into the second bibliography item and later into a details intent, so
        // both places are checked for the same pair of links.
        String html = "<p><a href='https://journal.example/fibrosis'>The guideline</a> or office@society.example</p>";
        List<String> urls = List.of("https://journal.example/fibrosis", "mailto:office@society.example");
        List<Object> items;
        synchronized (server) {
            items = (List<Object>) ((Map<String, Object>) db().get("bibliography")).get("items");
            ((Map<String, Object>) items.get(1)).put("description", html);
            // The server fails on page 2 while this entry is there.
            items.add(5, null);
        }
        View screen = openFromDrawer(activity, R.id.rl_menu_bibiliography);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Five rows mark page 1 as loaded; index 5, where the null was inserted, is the first item
        // of page 2.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_content).getVisibility());
        assertEquals("Selected reading", text(screen, R.id.tv_line_1));
        assertEquals("Suggestions: office@society.example", text(screen, R.id.tv_line_4));
        assertEquals("Non-invasive tests for fibrosis", text(row(list, 1), R.id.tv_title));
        // The view icon follows each item's data: hidden for row 1, shown for row 0.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.img_view).getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.img_view).getVisibility());
        // The HTML's anchor stays a link beside the address Linkify finds, here and on the details.
        assertEquals(urls, links(row(list, 1), R.id.tv_description));

        // A failed page takes its loading row away, and a later scroll asks for it again.
        NestedScrollView scroll = screen.findViewById(R.id.nested_scroll_view);
        // Scrolling far past the end triggers the next-page load; the count returning to 5 after
        // the second request shows the failed page removed its loading row.
        scroll.scrollTo(0, 100000);
        waitForCalls("bibliography", 2);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // With the null gone, the retried page 2 can succeed.
        synchronized (server) {
            items.remove(5);
        }
        // Scrolling to the top and back down produces a new scroll to the end; scrolling again to
        // the spot it already holds would not move the view.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // Seven rows after three requests means page 2 loaded on retry, giving 5 + 2 items.
        waitFor(() -> list.getAdapter().getItemCount() == 7 && calls("bibliography").size() == 3);
        layout();
        assertEquals("2", calls("bibliography").get(2).get("page"));
        // Every position is TYPE_ITEM, so no loading row is left at the end of the list.
        for (int i = 0; i < 7; i++) {
            assertEquals(BibiliographyAdapter.TYPE_ITEM, list.getAdapter().getItemViewType(i));
        }
        assertEquals("Transplantation for HCC", text(row(list, 6), R.id.tv_title));

        // A further scroll to the end makes no fourth request and keeps 7 rows, so paging stops
        // after the last page.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        idle();
        assertEquals(3, calls("bibliography").size());
        assertEquals(7, list.getAdapter().getItemCount());

        // Row 1's item has no downloadable file, so the click shows the toast at once and starts
        // nothing.
        row(list, 1).findViewById(R.id.btn_download).performClick();
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A modal JSON with only a description is enough for the details screen, which must render
        // the same links as the list row.
        Activity details = Robolectric.buildActivity(ActivityBibiliographyDetails.class, new Intent(context,
                ActivityBibiliographyDetails.class).putExtra("modal", "{\"description\":\"" + html + "\"}")).setup().get();
        assertEquals(urls, links(details.getWindow().getDecorView(), R.id.tv_description));
    }

    @Test
    public void journalShowsTitleAndLines() {
        // One GET-JOURNAL request fills the journal title and a three-line list, and the
        // activity's title view switches to the journal title string.
        MainActivity activity = startAs("1");
        waitForCalls("HOME-PAGE", 1);
        View screen = openFromDrawer(activity, R.id.rl_menu_journal);
        RecyclerView lines = screen.findViewById(R.id.recycler_view_one);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals(1, calls("GET-JOURNAL").size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_content).getVisibility());
        assertEquals(context.getString(R.string.menu_journal_title), text(activity, R.id.tv_title));
        assertTrue(text(screen, R.id.tv_title_1).endsWith("journal"));
        assertEquals(3, lines.getAdapter().getItemCount());
        assertEquals("Members get free online access.", text(row(lines, 1), R.id.tv_line).trim());
        assertEquals("Submit at journal.example.", text(row(lines, 2), R.id.tv_line).trim());
    }

    @Test
    public void listsComeBackWholeAfterBack() {
        // Three member screens are opened in turn, each waiting for its own first request, before
        // the back presses below unwind them.
        MainActivity activity = startAs("1");
        waitForCalls("HOME-PAGE", 1);
        openFromDrawer(activity, R.id.rl_menu_clinical_cases);
        waitForCalls("CLINICAL-CASES", 1);
        openFromDrawer(activity, R.id.rl_menu_bibiliography);
        waitForCalls("bibliography", 1);
        openFromDrawer(activity, R.id.rl_menu_journal);
        waitForCalls("GET-JOURNAL", 1);

        activity.onBackPressed();
        idle();
        View bib = frame(activity).getView();
        RecyclerView bibList = bib.findViewById(R.id.recycler_view);
        waitFor(() -> bibList.getAdapter().getItemCount() == 5);
        // The second bibliography request asks for page 1 again, so returning rebuilds the list
        // from its start.
        assertEquals("1", calls("bibliography").get(1).get("page"));
        assertEquals(View.VISIBLE, bib.findViewById(R.id.ll_content).getVisibility());

        activity.onBackPressed();
        idle();
        RecyclerView cases = frame(activity).getView().findViewById(R.id.recycler_view);
        // Returning to clinical cases also makes a second request, after which all four rows are
        // back.
        waitForCalls("CLINICAL-CASES", 2);
        assertEquals(4, cases.getAdapter().getItemCount());
    }
}
