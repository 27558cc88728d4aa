/*
 * Checks the rules the public screens share. News loads one page at a time behind a single loading
 * row, and a failed page is asked for again. Back restores each screen as it first showed. The
 * country picker matches any part of a name, ignoring case. Details screens hide the fields the
 * server leaves out and show its errors. List screens show "not found" when the server's tables
 * are empty. Tests change the server's data through db() while holding the server's monitor.
 */
package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.confsummary.details.ConfSummaryDetails;
import com.app.esld.home.FragmentPublicHome;
import com.app.esld.newsevents.NewsEventsAdapter;
import com.app.esld.newsevents.details.NewsEventDetails;
import com.app.esld.pickers.country.CountryPicker;
import com.app.esld.videos.details.VideosDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** The rules the public screens rest on: paging and the loading row, Back, the country filter, empty parts, errors. */
public class PublicScreenRulesTest extends PublicScreensCase {

    /**
     * Lays the list out at 1000x800 so its rows exist, then scrolls far past any content so the
     * last row comes into view and the adapter can ask for the next page.
     */
    private static void scrollToEnd(RecyclerView list) {
        layout(list, 1000, 800);
        list.scrollBy(0, 100000);
    }

    @Test
    public void newsAsksOnePageAtATimeAndStopsAfterTheLast() {
        Fragment screen = open(startHome(), R.id.rl_menu_news_events);
        RecyclerView list = view(screen, R.id.recycler_view);
        waitFor(() -> count(list) == 5);
        NewsEventsAdapter adapter = (NewsEventsAdapter) list.getAdapter();
        synchronized (server) { // the server answers nothing while the test holds it
            scrollToEnd(list);
            idle();
            // With the answer held back the list has five items plus one loading row, 5 + 1 = 6,
            // and that loading row sits at position 5.
            assertEquals(6, count(list));
            assertEquals(NewsEventsAdapter.TYPE_LOADING, adapter.getItemViewType(5));
            // Scrolling back and then to the end again while the page is still pending must not
            // add a second loading row.
            list.scrollBy(0, -300);
            scrollToEnd(list);
            idle();
            assertEquals(6, count(list));
        }
        // Once the server lets go, page 2 replaces the loading row with four items: 5 + 4 = 9.
        waitFor(() -> count(list) == 9);
        idle();
        // No null entry may remain in the adapter's list once the page has arrived.
        assertFalse(adapter.list.contains(null));
        // Two calls in all prove the repeated scroll while waiting sent no extra request.
        assertEquals(2, calls("NEWS-EVENTS").size());
        assertEquals("2", calls("NEWS-EVENTS").get(1).get("page"));

        // After the last page, scrolling to the end must add no row and send no third request.
        scrollToEnd(list);
        idle();
        assertEquals(9, count(list));
        assertEquals(2, calls("NEWS-EVENTS").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedNewsPageLeavesNoLoadingRowAndIsAskedAgain() throws Exception {
        Fragment screen = open(startHome(), R.id.rl_menu_news_events);
        RecyclerView list = view(screen, R.id.recycler_view);
        waitFor(() -> count(list) == 5);
        // This is the server's live news table, so changes to it show in the next answer.
        List<Object> news = (List<Object>) db().get("news");
        synchronized (server) {
            news.add(null); // an empty item makes the server fail the list (HTTP 500)
        }
        scrollToEnd(list);
        String failed = context.getString(R.string.toast_something_went_wrong);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // After the failure the list is back to the five first-page rows, with no loading row left
        // behind.
        assertEquals(5, count(list));
        synchronized (server) {
            news.remove(null);
        }
        list.scrollBy(0, -300);
        scrollToEnd(list);
        waitFor(() -> count(list) == 9);
        // Call 0 is page 1, call 1 the failed page 2, and call 2 the retry, which must ask for
        // page "2" again rather than skip to page 3.
        assertEquals("2", calls("NEWS-EVENTS").get(2).get("page"));
    }

    @Test
    public void backShowsEachScreenAsItFirstShowed() {
        MainActivity activity = startHome();
        // menus, lists and sizes line up by index: each screen's list id and the row count it must
        // still show after Back.
        int[] menus = {R.id.rl_menu_news_events, R.id.rl_menu_links, R.id.rl_menu_conf_summary,
                R.id.rl_menu_videos, R.id.rl_menu_teaching_courses};
        int[] lists = {R.id.recycler_view, R.id.recycler_view_one, R.id.recycler_view, R.id.recycler_view,
                R.id.recycler_view};
        int[] sizes = {5, 2, 3, 2, 3};
        for (int i = 0; i < menus.length; i++) {
            Fragment screen = open(activity, menus[i]);
            // Opening About on top and going Back must bring back the same screen object, showing
            // its data again.
            back(activity, open(activity, R.id.rl_menu_about_us), screen);
            RecyclerView list = view(screen, lists[i]);
            assertEquals(sizes[i], count(list));
            // For news, the first row must still be item "12", so the first page's order survives
            // Back.
            if (i == 0) assertEquals("12", ((NewsEventsAdapter) list.getAdapter()).list.get(0).getId());
        }

        Fragment about = open(activity, R.id.rl_menu_about_us);
        about.getView().findViewById(R.id.rl_heading_1).performClick();
        back(activity, open(activity, R.id.rl_menu_links), about);
        // Had About kept section 1 open, this tap would close it; section 1 showing and section 2
        // hidden proves About came back in its first state, with section 2 open.
        about.getView().findViewById(R.id.rl_heading_1).performClick();
        assertEquals(View.VISIBLE, view(about, R.id.ll_content_1).getVisibility());
        assertEquals(View.GONE, view(about, R.id.ll_content_2).getVisibility());

        while (!(frame(activity) instanceof FragmentPublicHome)) back(activity, frame(activity), null);
        assertEquals(3, pages(view(frame(activity), R.id.cv_our_partners)).getAdapter().getCount());
    }

    /** Leaves the screen shown for the one under it, and waits until that has shown its answer again. */
    private void back(MainActivity activity, Fragment shown, Fragment under) {
        activity.onBackPressed();
        // A null under accepts any screen other than the one just left.
        waitFor(() -> frame(activity) != shown && (under == null || frame(activity) == under));
        Fragment now = frame(activity);
        // The public home shows its content in nested_scroll_view, the other screens in
        // ll_content, so that is the view waited on.
        int content = now instanceof FragmentPublicHome ? R.id.nested_scroll_view : R.id.ll_content;
        waitFor(() -> now.getView() != null && view(now, content).getVisibility() == View.VISIBLE);
        idle();
    }

    @Test
    public void countryPickerFiltersByAnyPartOfTheName() {
        String json = "[{\"id\":\"1\",\"name\":\"France\"},{\"id\":\"2\",\"name\":\"Schweiz / Suisse\"},"
                + "{\"id\":\"4\",\"name\":\"Italia\"},{\"id\":\"5\",\"name\":\"Österreich\"},{\"id\":\"3\",\"name\":\"Ελλάδα\"}]";
        Intent intent = new Intent(context, CountryPicker.class).putExtra("json", json);
        CountryPicker picker = Robolectric.buildActivity(CountryPicker.class, intent).setup().get();
        EditText search = picker.findViewById(R.id.et_search);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // typed and found line up by index: "i" matches three names, "SUISSE" matches one ignoring
        // case, "λλά" matches the Greek name, "xyz" matches none, and an empty search shows all
        // five.
        String[] typed = {"i", "SUISSE", "λλά", "xyz", ""};
        int[] found = {3, 1, 1, 0, 5};
        for (int i = 0; i < typed.length; i++) {
            search.setText(typed[i]);
            int expected = found[i];
            waitFor(() -> count(list) == expected);
        }
        // Going back without choosing must cancel the picker and finish it.
        picker.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void detailsHideWhatTheServerLeavesOutAndShowItsErrors() {
        NewsEventDetails news = details(NewsEventDetails.class, "11");
        waitFor(() -> news.findViewById(R.id.nersted_content).getVisibility() == View.VISIBLE);
        // For news item "11" the subtitle, photos and download button must all be hidden.
        assertEquals(View.GONE, news.findViewById(R.id.tv_subtitle).getVisibility());
        assertEquals(0, count(news.findViewById(R.id.recycler_view_photos)));
        assertEquals(View.GONE, news.findViewById(R.id.btn_download).getVisibility());
        ConfSummaryDetails conference = details(ConfSummaryDetails.class, "2");
        waitFor(() -> conference.findViewById(R.id.nersted_content).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, conference.findViewById(R.id.tv_subtitle).getVisibility());
        assertEquals(View.GONE, conference.findViewById(R.id.img_image).getVisibility());

        List<Class<? extends Activity>> screens = List.of(NewsEventDetails.class, ConfSummaryDetails.class,
                VideosDetails.class);
        String[] errors = {"This news item does not exist", "This conference does not exist",
                "This video does not exist"};
        for (int i = 0; i < screens.size(); i++) {
            // Each screen is asked for id "99", which must come back as an error: its own message
            // as a toast, with its content kept hidden.
            Activity screen = details(screens.get(i), "99");
            String error = errors[i];
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, screen.findViewById(R.id.nersted_content).getVisibility());
        }
    }

    /**
     * Starts a details screen with the item id in the "id" extra and returns it once set up.
     */
    private <T extends Activity> T details(Class<T> cls, String id) {
        return Robolectric.buildActivity(cls, new Intent(context, cls).putExtra("id", id)).setup().get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void screensFollowWhatTheServerHas() throws Exception {
        // The tables are emptied while holding the lock, and the partners are cut down to the
        // first one only.
        synchronized (server) {
            Map<String, Object> db = db();
            for (String table : List.of("news", "conferences", "videos", "teaching_courses", "upcoming_events")) {
                ((List<Object>) db.get(table)).clear();
            }
            db.remove("next_teaching_course");
            List<Object> partners = (List<Object>) db.get("partners");
            partners.subList(1, partners.size()).clear();
        }
        MainActivity activity = startHome();
        View home = frame(activity).getView();
        assertEquals(View.GONE, home.findViewById(R.id.ll_latest_news).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_next_teaching).getVisibility());
        assertEquals(0, count(home.findViewById(R.id.recycler_view_prev_teaching_courses)));
        // With one partner left, the carousel has a single page.
        assertEquals(1, pages(home.findViewById(R.id.cv_our_partners)).getAdapter().getCount());

        int[] menus = {R.id.rl_menu_news_events, R.id.rl_menu_upcoming_events, R.id.rl_menu_conf_summary,
                R.id.rl_menu_videos, R.id.rl_menu_teaching_courses};
        for (int menu : menus) {
            Fragment screen = open(activity, menu);
            // Every list screen must show its "not found" view when its table is empty.
            waitFor(() -> view(screen, R.id.tv_not_found).getVisibility() == View.VISIBLE);
        }
    }
}
