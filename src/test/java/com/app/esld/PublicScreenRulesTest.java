package com.app.esld;

import static com.app.esld.PublicScreensTest.calls;
import static com.app.esld.PublicScreensTest.count;
import static com.app.esld.PublicScreensTest.layout;
import static com.app.esld.PublicScreensTest.row;
import static com.app.esld.PublicScreensTest.view;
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
import androidx.viewpager.widget.ViewPager;

import com.app.esld.home.FragmentPublicHome;
import com.app.esld.confsummary.details.ConfSummaryDetails;
import com.app.esld.members.area.CountryModal;
import com.app.esld.newsevents.NewsEventsAdapter;
import com.app.esld.newsevents.details.NewsEventDetails;
import com.app.esld.pickers.country.CountryPicker;
import com.app.esld.videos.details.VideosDetails;
import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

/** The rules the public screens rest on: paging, the loading row, Back, the country filter, required fields. */
public class PublicScreenRulesTest extends ServerTestCase {

    private MainActivity startHome() {
        MainActivity activity = startMain();
        waitFor(() -> frame(activity) != null && frame(activity).getView() != null
                && view(frame(activity), R.id.nested_scroll_view).getVisibility() == View.VISIBLE);
        idle();
        return activity;
    }

    private Fragment open(MainActivity activity, int menuId) {
        Fragment before = frame(activity);
        activity.findViewById(menuId).performClick();
        waitFor(() -> frame(activity) != before && frame(activity).getView() != null);
        Fragment screen = frame(activity);
        waitFor(() -> view(screen, R.id.ll_content).getVisibility() == View.VISIBLE);
        idle();
        return screen;
    }

    private void scrollToEnd(RecyclerView list) {
        layout(list, 1000, 800);
        list.scrollBy(0, 100000);
    }

    @Test
    public void newsAsksOnePageAtATimeAndStopsAfterTheLast() {
        MainActivity activity = startHome();
        Fragment screen = open(activity, R.id.rl_menu_news_events);
        RecyclerView list = view(screen, R.id.recycler_view);
        waitFor(() -> count(list) == 5);
        NewsEventsAdapter adapter = (NewsEventsAdapter) list.getAdapter();

        synchronized (server) { // the server answers nothing while the test holds it
            scrollToEnd(list);
            idle();
            assertEquals(6, count(list));
            assertEquals(NewsEventsAdapter.TYPE_LOADING, adapter.getItemViewType(5));
            list.scrollBy(0, -300);
            scrollToEnd(list);
            idle();
            assertEquals(6, count(list));
        }
        waitFor(() -> count(list) == 9);
        idle();
        assertFalse(adapter.list.contains(null));
        assertEquals(2, calls(this, "NEWS-EVENTS").size());
        assertEquals("2", calls(this, "NEWS-EVENTS").get(1).get("page"));

        scrollToEnd(list);
        idle();
        assertEquals(9, count(list));
        assertEquals(2, calls(this, "NEWS-EVENTS").size());
    }

    @Test
    public void backShowsEachScreenAsItFirstShowed() {
        MainActivity activity = startHome();
        int[] menus = {R.id.rl_menu_news_events, R.id.rl_menu_links, R.id.rl_menu_conf_summary,
                R.id.rl_menu_videos, R.id.rl_menu_teaching_courses};
        int[] lists = {R.id.recycler_view, R.id.recycler_view_one, R.id.recycler_view, R.id.recycler_view,
                R.id.recycler_view};
        int[] sizes = {5, 2, 3, 2, 3};
        for (int i = 0; i < menus.length; i++) {
            Fragment screen = open(activity, menus[i]);
            back(activity, open(activity, R.id.rl_menu_about_us), screen);
            RecyclerView list = view(screen, lists[i]);
            assertEquals(sizes[i], count(list));
            if (i == 0) assertEquals("12", ((NewsEventsAdapter) list.getAdapter()).list.get(0).getId());
        }

        Fragment about = open(activity, R.id.rl_menu_about_us);
        about.getView().findViewById(R.id.rl_heading_1).performClick();
        back(activity, open(activity, R.id.rl_menu_links), about);
        about.getView().findViewById(R.id.rl_heading_1).performClick();
        assertEquals(View.VISIBLE, view(about, R.id.ll_content_1).getVisibility());
        assertEquals(View.GONE, view(about, R.id.ll_content_2).getVisibility());

        while (!(frame(activity) instanceof FragmentPublicHome)) activity.onBackPressed();
        Fragment home = frame(activity);
        waitFor(() -> home.getView() != null && view(home, R.id.nested_scroll_view).getVisibility() == View.VISIBLE);
        CarouselView partners = view(home, R.id.cv_our_partners);
        assertEquals(3, ((ViewPager) partners.getChildAt(0)).getAdapter().getCount());
    }

    /** Leaves the screen shown for the one under it, and waits until that has drawn its answer again. */
    private void back(MainActivity activity, Fragment shown, Fragment under) {
        activity.onBackPressed();
        waitFor(() -> frame(activity) == under && under.getView() != null
                && view(under, R.id.ll_content).getVisibility() == View.VISIBLE);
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
        String[] typed = {"i", "SUISSE", "λλά", "xyz", ""};
        int[] found = {3, 1, 1, 0, 5};
        for (int i = 0; i < typed.length; i++) {
            search.setText(typed[i]);
            int expected = found[i];
            waitFor(() -> count(list) == expected);
        }
        search.setText("ich");
        waitFor(() -> count(list) == 1);
        row(list, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        CountryModal chosen = (CountryModal) shadowOf(picker).getResultIntent()
                .getSerializableExtra(CountryPicker.ARG_SELECTED_COUNTRY_MODAL);
        assertEquals("5", chosen.getId());

        CountryPicker closed = Robolectric.buildActivity(CountryPicker.class, intent).setup().get();
        closed.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        assertTrue(closed.isFinishing());
    }

    @Test
    public void contactRefusesBlankFieldsAndSendsTrimmedValues() {
        MainActivity activity = startHome();
        activity.bottom_navigation.setSelectedItemId(R.id.nav_contact);
        idle();
        View root = frame(activity).getView();
        int[] fields = {R.id.et_name, R.id.et_email, R.id.et_phone, R.id.et_message};
        String[] values = {" Anna Weber ", "anna@example.org", "+49 30 1234", "   "};
        for (int i = 0; i < fields.length; i++) ((EditText) root.findViewById(fields[i])).setText(values[i]);
        root.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please enter message", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(calls(this, "REQUEST-CONTACT-US").isEmpty());

        ((EditText) root.findViewById(R.id.et_message)).setText("\n Hello \n");
        root.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> !server.contacts().isEmpty());
        assertEquals("Anna Weber", server.contacts().get(0).get("name"));
        assertEquals("Hello", server.contacts().get(0).get("message"));
    }

    @Test
    public void detailsHideWhatTheServerLeavesOutAndShowItsErrors() {
        NewsEventDetails news = details(NewsEventDetails.class, "11");
        assertEquals(View.GONE, news.findViewById(R.id.tv_subtitle).getVisibility());
        assertEquals(0, count(news.findViewById(R.id.recycler_view_photos)));
        assertEquals(View.GONE, news.findViewById(R.id.btn_download).getVisibility());
        ConfSummaryDetails conference = details(ConfSummaryDetails.class, "2");
        assertEquals(View.GONE, conference.findViewById(R.id.tv_subtitle).getVisibility());
        assertEquals(View.GONE, conference.findViewById(R.id.img_image).getVisibility());

        List<Class<? extends Activity>> screens = List.of(NewsEventDetails.class, ConfSummaryDetails.class,
                VideosDetails.class);
        String[] errors = {"This news item does not exist", "This conference does not exist",
                "This video does not exist"};
        for (int i = 0; i < screens.size(); i++) {
            Activity screen = Robolectric.buildActivity(screens.get(i),
                    new Intent(context, screens.get(i)).putExtra("id", "99")).setup().get();
            String error = errors[i];
            waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, screen.findViewById(R.id.nersted_content).getVisibility());
        }
    }

    private <T extends Activity> T details(Class<T> cls, String id) {
        T screen = Robolectric.buildActivity(cls, new Intent(context, cls).putExtra("id", id)).setup().get();
        waitFor(() -> screen.findViewById(R.id.nersted_content).getVisibility() == View.VISIBLE);
        idle();
        return screen;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void screensFollowWhatTheServerHas() throws Exception {
        Field field = ApiServer.class.getDeclaredField("db");
        field.setAccessible(true);
        synchronized (server) {
            Map<String, Object> db = (Map<String, Object>) field.get(server);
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
        CarouselView partners = home.findViewById(R.id.cv_our_partners);
        assertEquals(1, ((ViewPager) partners.getChildAt(0)).getAdapter().getCount());

        for (int menu : new int[]{R.id.rl_menu_news_events, R.id.rl_menu_upcoming_events, R.id.rl_menu_conf_summary,
                R.id.rl_menu_videos, R.id.rl_menu_teaching_courses}) {
            Fragment screen = open(activity, menu);
            waitFor(() -> view(screen, R.id.tv_not_found).getVisibility() == View.VISIBLE);
        }
    }
}
