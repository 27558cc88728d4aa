package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.esld.about.FragmentAbout;
import com.app.esld.confsummary.FragmentConfSummary;
import com.app.esld.confsummary.details.ConfSummaryDetails;
import com.app.esld.members.area.FragmentMembersArea;
import com.app.esld.newsevents.FragmentNewsEvents;
import com.app.esld.newsevents.details.NewsEventDetails;
import com.app.esld.pickers.country.CountryPicker;
import com.app.esld.teachingcources.FragmentTeachingCourses;
import com.app.esld.upcoming.FragmentUpcomingEvents;
import com.app.esld.usefullinks.FragmentUsefulLinks;
import com.app.esld.videos.FragmentVideos;
import com.app.esld.videos.details.VideosDetails;
import com.synnapps.carouselview.CarouselView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 7-16: the public screens, each started as its user starts it. */
public class PublicScreensTest extends ServerTestCase {

    /** The requests the server received for one action. */
    static List<Map<String, String>> calls(ServerTestCase test, String action) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : test.server.requests()) if (action.equals(r.get("action"))) out.add(r);
        return out;
    }

    /** Lays the list out at a fixed size so its rows exist, and returns the row at that position. */
    static View row(RecyclerView list, int position) {
        layout(list, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    public static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Opens a drawer entry and waits until the screen it opens has drawn the server's answer. */
    Fragment open(MainActivity activity, int menuId, Class<? extends Fragment> screen, int shownId) {
        activity.findViewById(menuId).performClick();
        waitFor(() -> screen.isInstance(frame(activity))
                && frame(activity).getView().findViewById(shownId).getVisibility() == View.VISIBLE);
        idle();
        return frame(activity);
    }

    public static <T extends View> T view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    MainActivity startHome() {
        MainActivity activity = startMain();
        waitFor(() -> frame(activity) != null && frame(activity).getView() != null
                && view(frame(activity), R.id.nested_scroll_view).getVisibility() == View.VISIBLE);
        idle();
        return activity;
    }

    @Test
    public void publicHomeShowsEverySectionAndOpensItsLinks() {
        MainActivity activity = startHome();
        Fragment home = frame(activity);
        View root = home.getView();

        assertEquals("-1", calls(this, "HOME-PAGE").get(0).get("user_id"));
        assertEquals("Annual congress 2025 in Zurich", text(root, R.id.tv_news_title));
        assertEquals("The annual congress of the Société takes place in Zürich this autumn.",
                text(root, R.id.tv_news_details));
        RecyclerView news = view(home, R.id.recycler_view_news);
        assertEquals(3, count(news));
        assertEquals("Synantisi stin Athina", text(row(news, 1), R.id.tv_title));
        assertTrue(text(root, R.id.tv_about_details).startsWith("The Societe brings together specialists"));
        RecyclerView courses = view(home, R.id.recycler_view_prev_teaching_courses);
        assertEquals(3, count(courses));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_next_teaching).getVisibility());
        assertEquals("Teaching course 2025", text(root, R.id.tv_next_teaching_title));
        assertEquals("Metabolic liver disease, Zurich", text(root, R.id.tv_next_teaching_sub_title));
        assertEquals("Date: 17 Sep 2025", text(root, R.id.tv_next_teaching_date));

        root.findViewById(R.id.ll_news_first).performClick();
        assertEquals("12", nextStarted(activity).getStringExtra("id"));
        row(news, 1).performClick();
        Intent details = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(NewsEventDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("9", details.getStringExtra("id"));

        row(courses, 1).performClick();
        Intent video = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=bbbbbbbbbbb", video.getDataString());

        CarouselView partners = view(home, R.id.cv_our_partners);
        ViewPager pager = (ViewPager) partners.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        layout(partners, 1000, 400);
        pager.getChildAt(0).performClick();
        assertEquals("https://partner-a.example/", nextStarted(activity).getDataString());
        pager.getChildAt(1).performClick();
        assertNull(nextStarted(activity));

        root.findViewById(R.id.btn_join_us).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(activity).getAction());
        root.findViewById(R.id.btn_news_view_more).performClick();
        idle();
        assertTrue(frame(activity) instanceof FragmentNewsEvents);
        activity.onBackPressed();
        idle();
        view(frame(activity), R.id.btn_about_learn_more).performClick();
        idle();
        assertTrue(frame(activity) instanceof FragmentAbout);
    }

    @Test
    public void newsListPagesToTheEndAndOpensDetails() {
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity activity = startMain();
        Fragment screen = open(activity, R.id.rl_menu_news_events, FragmentNewsEvents.class, R.id.ll_content);
        RecyclerView list = view(screen, R.id.recycler_view);
        waitFor(() -> count(list) == 5);
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_members_only).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_members_only).getVisibility());

        for (int total : new int[]{10, 12}) {
            layout(list, 1000, 800);
            list.scrollBy(0, 100000);
            waitFor(() -> count(list) == total);
        }
        List<Map<String, String>> pages = calls(this, "NEWS-EVENTS");
        assertEquals(3, pages.size());
        assertEquals("3", pages.get(2).get("page"));
        assertEquals("1", pages.get(2).get("user_id"));

        row(list, 0).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        NewsEventDetails details = Robolectric.buildActivity(NewsEventDetails.class, intent).setup().get();
        waitFor(() -> details.findViewById(R.id.nersted_content).getVisibility() == View.VISIBLE);
        assertEquals("12", calls(this, "GET-NEWS-DETAILS").get(0).get("id"));
        assertEquals("Registration is open", text(details.getWindow().getDecorView(), R.id.tv_subtitle));
        assertEquals("Annual congress 2025 in Zurich", text(details.getWindow().getDecorView(), R.id.tv_title));
        assertTrue(text(details.getWindow().getDecorView(), R.id.tv_description).contains("See the congress page."));
        assertEquals(3, count(details.findViewById(R.id.recycler_view_photos)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void aboutOpensOneSectionAtATime() {
        MainActivity activity = startHome();
        Fragment about = open(activity, R.id.rl_menu_about_us, FragmentAbout.class, R.id.ll_content);
        View root = about.getView();
        assertEquals("President's welcome", text(root, R.id.tv_heading_1));
        assertEquals("Our mission", text(root, R.id.tv_heading_2));
        assertEquals("Governing board", text(root, R.id.tv_heading_3));
        assertEquals("Prof. Hans Muller", text(root, R.id.tv_c1_person_name));
        assertEquals("Universitatsspital Zurich", text(root, R.id.tv_c1_line_2));
        assertEquals("Elected for 2024-2026", text(root, R.id.tv_c3_sub_title_2));
        assertEquals("Executive committee", text(root, R.id.tv_c3_title_3));
        assertEquals(2, count(view(about, R.id.recycler_view_c1_lines)));
        assertEquals(3, count(view(about, R.id.recycler_view_c2_lines)));
        assertEquals(2, count(view(about, R.id.recycler_view_c3_members)));
        assertEquals(2, count(view(about, R.id.recycler_view_c4_members)));
        assertEquals(4, count(view(about, R.id.recycler_view_c3_list)));

        int[] contents = {R.id.ll_content_1, R.id.ll_content_2, R.id.ll_content_3};
        int[] headings = {R.id.rl_heading_1, R.id.rl_heading_2, R.id.rl_heading_3};
        // Section 2 starts open; each tap: the heading tapped, then the section open after it (-1: none).
        int[][] taps = {{1, -1}, {0, 0}, {2, 2}, {1, 1}, {1, -1}, {0, 0}, {0, -1}};
        assertOpen(root, contents, 1);
        for (int[] tap : taps) {
            root.findViewById(headings[tap[0]]).performClick();
            assertOpen(root, contents, tap[1]);
        }
    }

    private static void assertOpen(View root, int[] contents, int open) {
        for (int i = 0; i < contents.length; i++) {
            assertEquals("section " + (i + 1), i == open ? View.VISIBLE : View.GONE,
                    root.findViewById(contents[i]).getVisibility());
        }
    }

    @Test
    public void membersDirectoryListsTheChosenCountry() {
        MainActivity activity = startHome();
        Fragment screen = open(activity, R.id.rl_menu_members_dir, FragmentMembersArea.class, R.id.ll_content);
        View root = screen.getView();
        assertEquals("3", text(root, R.id.tv_total_members));

        CountryPicker picker = pickCountry(activity, root);
        EditText search = picker.findViewById(R.id.et_search);
        RecyclerView countries = picker.findViewById(R.id.recycler_view);
        assertEquals(5, count(countries));
        search.setText("fr");
        waitFor(() -> count(countries) == 1);
        row(countries, 0).performClick();
        chosen(activity, picker);
        assertEquals("France", text(root, R.id.et_country_name));

        root.findViewById(R.id.btn_search).performClick();
        RecyclerView members = view(screen, R.id.recycler_view);
        waitFor(() -> count(members) == 2);
        assertEquals("1", calls(this, "MEMBERS-DIRECTORY").get(0).get("country"));
        assertEquals("Dr. Marie Dupont", text(row(members, 0), R.id.tv_name));
        assertEquals("69004 Lyon", text(row(members, 1), R.id.tv_address_2));
        assertEquals("France", text(row(members, 1), R.id.tv_country));
        assertEquals(View.GONE, root.findViewById(R.id.tv_not_found).getVisibility());

        picker = pickCountry(activity, root);
        ((EditText) picker.findViewById(R.id.et_search)).setText("ITA");
        RecyclerView filtered = picker.findViewById(R.id.recycler_view);
        waitFor(() -> count(filtered) == 1);
        row(filtered, 0).performClick();
        chosen(activity, picker);
        root.findViewById(R.id.btn_search).performClick();
        waitFor(() -> root.findViewById(R.id.tv_not_found).getVisibility() == View.VISIBLE);
        assertEquals("4", calls(this, "MEMBERS-DIRECTORY").get(1).get("country"));
        assertEquals(0, count(view(screen, R.id.recycler_view)));
    }

    private CountryPicker pickCountry(MainActivity activity, View root) {
        root.findViewById(R.id.et_country_name).performClick();
        Intent intent = nextStarted(activity);
        return Robolectric.buildActivity(CountryPicker.class, intent).setup().get();
    }

    /** Hands the picker's result back to MainActivity, as the system does when it finishes. */
    private void chosen(MainActivity activity, CountryPicker picker) {
        assertTrue(picker.isFinishing());
        shadowOf(activity).receiveResult(new Intent(activity, CountryPicker.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void contactUsSendsTheFormAndOpensSocialLinks() {
        MainActivity activity = startHome();
        activity.bottom_navigation.setSelectedItemId(R.id.nav_contact);
        idle();
        View root = frame(activity).getView();
        int[] fields = {R.id.et_name, R.id.et_email, R.id.et_phone, R.id.et_message};
        String[] values = {"Anna Weber", "anna@example.org", "+49 30 1234", "Please send the programme."};
        String[] refusals = {"Please enter name", "Please enter email address", "Please enter phone number",
                "Please enter message"};
        for (int i = 0; i < fields.length; i++) {
            root.findViewById(R.id.btn_submit).performClick();
            assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            ((EditText) root.findViewById(fields[i])).setText(values[i]);
        }
        assertTrue(calls(this, "REQUEST-CONTACT-US").isEmpty());
        root.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> text(root, R.id.et_name).isEmpty());
        assertEquals("Thank you for contacting us, we will get back to you soon", ShadowToast.getTextOfLatestToast());
        assertEquals(Map.of("name", values[0], "email", values[1], "phone", values[2], "message", values[3]),
                server.contacts().get(0));
        for (int id : fields) assertEquals("", text(root, id));

        int[] icons = {R.id.img_linkedin, R.id.img_twitter, R.id.img_facebook, R.id.img_instagram, R.id.img_youtube};
        int[] links = {R.string.sl_linkedin, R.string.sl_twitter, R.string.sl_facebook, R.string.sl_instagram,
                R.string.sl_youtube};
        for (int i = 0; i < icons.length; i++) {
            root.findViewById(icons[i]).performClick();
            Intent intent = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(context.getString(links[i]), intent.getDataString());
        }
    }

    @Test
    public void usefulLinksShowTwoGroupsThatOpenTheBrowser() {
        MainActivity activity = startHome();
        Fragment screen = open(activity, R.id.rl_menu_links, FragmentUsefulLinks.class, R.id.ll_content);
        View root = screen.getView();
        assertEquals("Societies", text(root, R.id.tv_title_1));
        assertEquals("Patient resources", text(root, R.id.tv_title_2));
        assertEquals(2, count(view(screen, R.id.recycler_view_one)));
        RecyclerView second = view(screen, R.id.recycler_view_two);
        assertEquals(3, count(second));
        assertEquals("Clinical trials register", text(row(second, 2), R.id.tv_title));
        row(second, 2).performClick();
        assertEquals("https://trials.example/", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void upcomingEventsShowDownloadWhereTheServerAllows() {
        MainActivity activity = startHome();
        Fragment screen = open(activity, R.id.rl_menu_upcoming_events, FragmentUpcomingEvents.class, R.id.ll_content);
        RecyclerView list = view(screen, R.id.recycler_view);
        waitFor(() -> count(list) == 3);
        assertEquals("Call for abstracts", text(row(list, 0), R.id.tv_sub_title));
        assertEquals("Webinar series", text(row(list, 2), R.id.tv_title));
        int[] download = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) assertEquals(download[i], row(list, i).findViewById(R.id.btn_download).getVisibility());
        assertEquals(View.GONE, view(screen, R.id.tv_not_found).getVisibility());
    }

    @Test
    public void conferenceSummariesOpenTheirDetails() {
        MainActivity activity = startHome();
        Fragment screen = open(activity, R.id.rl_menu_conf_summary, FragmentConfSummary.class, R.id.ll_content);
        RecyclerView list = view(screen, R.id.recycler_view);
        assertEquals(3, count(list));
        assertEquals("Focus on cholestatic liver disease.", text(row(list, 1), R.id.tv_description));
        assertEquals("Highlights of the 2023 meeting in Θεσσαλονίκη.", text(row(list, 2), R.id.tv_description));
        row(list, 0).performClick();
        ConfSummaryDetails details = follow(activity, ConfSummaryDetails.class);
        assertEquals("1", calls(this, "CONFERENCES-DETAILS").get(0).get("id"));
        View root = details.getWindow().getDecorView();
        assertEquals("Congress 2024, Paris", text(root, R.id.tv_title));
        assertEquals("Summary of the scientific programme", text(root, R.id.tv_subtitle));
        assertEquals("12-14 Sep 2024", text(root, R.id.tv_date));
        assertEquals("Three days, 40 sessions, 1200 participants at the Palais des Congres.",
                text(root, R.id.tv_description).trim());
        assertEquals(View.VISIBLE, root.findViewById(R.id.img_image).getVisibility());
    }

    /** Starts the activity the last tap asked for and waits until it shows its details. */
    <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T details = Robolectric.buildActivity(cls, intent).setup().get();
        waitFor(() -> details.findViewById(R.id.nersted_content).getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void videosOpenTheirDetailsPage() {
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity activity = startMain();
        Fragment screen = open(activity, R.id.rl_menu_videos, FragmentVideos.class, R.id.ll_content);
        RecyclerView list = view(screen, R.id.recycler_view);
        assertEquals(3, count(list));
        assertEquals("1", calls(this, "GET-VIDEOS").get(0).get("user_id"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_members_only).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_members_only).getVisibility());

        row(list, 0).findViewById(R.id.ll_watch_video).performClick();
        VideosDetails details = follow(activity, VideosDetails.class);
        View root = details.getWindow().getDecorView();
        assertEquals("1", calls(this, "VIDEO-DETAILS").get(0).get("id"));
        assertEquals("Portal hypertension update", text(root, R.id.tv_title));
        assertEquals("Congress 2024 lecture", text(root, R.id.tv_subtitle));
        assertTrue(shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("?id=1"));
        assertEquals(1, count(root.findViewById(R.id.recycler_view_photos)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void teachingCoursesOpenTheirVideo() {
        MainActivity activity = startHome();
        Fragment screen = open(activity, R.id.rl_menu_teaching_courses, FragmentTeachingCourses.class, R.id.ll_content);
        RecyclerView list = view(screen, R.id.recycler_view);
        assertEquals(3, count(list));
        assertEquals(View.GONE, view(screen, R.id.tv_not_found).getVisibility());
        row(list, 2).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.youtube.com/watch?v=ccccccccccc", intent.getDataString());
    }
}
