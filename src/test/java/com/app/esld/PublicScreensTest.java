/*
 * Walks through each public screen the way its user reaches it: the home screen and its links, the
 * paged news list and its details, About's sections, the members directory with its country
 * picker, the contact form, useful links, upcoming events, conference summaries, videos and
 * teaching courses. Each test starts MainActivity, logged out through startHome or after
 * prefs.setLogin, and opens a screen from the drawer or the bottom navigation. It then compares
 * what the screen shows with the server's fixed data and with the requests recorded by calls().
 * Taps that leave the app are checked through the next started Intent, without running what it
 * names.
 */
package com.app.esld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Jobs 7-16: the public screens, each started as its user starts it. */
public class PublicScreensTest extends PublicScreensCase {

    @Test
    public void publicHomeShowsEverySectionAndOpensItsLinks() {
        MainActivity activity = startHome();
        Fragment home = frame(activity);
        View root = home.getView();
        // Logged out, the home request carries user_id "-1".
        assertEquals("-1", calls("HOME-PAGE").get(0).get("user_id"));
        assertEquals("Annual congress 2025 in Zurich", text(root, R.id.tv_news_title));
        assertEquals("The annual congress of the Société takes place in Zürich this autumn.",
                text(root, R.id.tv_news_details));
        RecyclerView news = view(home, R.id.recycler_view_news);
        assertEquals(3, count(news));
        // Row 1 is the second of the three news rows under the headline item.
        assertEquals("Synantisi stin Athina", text(row(news, 1), R.id.tv_title));
        assertTrue(text(root, R.id.tv_about_details).startsWith("The Societe brings together specialists"));
        RecyclerView courses = view(home, R.id.recycler_view_prev_teaching_courses);
        assertEquals(3, count(courses));
        // With a next course in the data, its section shows and its date is formatted as "Date: 17
        // Sep 2025".
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_next_teaching).getVisibility());
        assertEquals("Date: 17 Sep 2025", text(root, R.id.tv_next_teaching_date));

        // The headline card opens item "12"; started() takes the next recorded intent off the
        // queue, so each check reads a new one.
        root.findViewById(R.id.ll_news_first).performClick();
        assertEquals("12", started().getStringExtra("id"));
        row(news, 1).performClick();
        Intent details = started();
        assertEquals(NewsEventDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("9", details.getStringExtra("id"));
        // A previous course opens its video with ACTION_VIEW rather than in a screen of the app.
        row(courses, 1).performClick();
        Intent video = started();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=bbbbbbbbbbb", video.getDataString());

        View partners = view(home, R.id.cv_our_partners);
        ViewPager pager = pages(partners);
        assertEquals(3, pager.getAdapter().getCount());
        // Laying out the carousel creates the pager's page views so they can be tapped.
        layout(partners, 1000, 400);
        pager.getChildAt(0).performClick();
        assertEquals("https://partner-a.example/", started().getDataString());
        pager.getChildAt(1).performClick();
        // Tapping the second partner must start nothing.
        assertNull(started());

        root.findViewById(R.id.btn_join_us).performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // Each screen is left only after its answer came: one that comes later stops the app.
        root.findViewById(R.id.btn_news_view_more).performClick();
        // Waits for the news content before pressing Back, keeping to the rule in the comment
        // above.
        waitFor(() -> frame(activity) instanceof FragmentNewsEvents
                && view(frame(activity), R.id.ll_content).getVisibility() == View.VISIBLE);
        activity.onBackPressed();
        // Back must return to the same home fragment, with its content showing again.
        waitFor(() -> frame(activity) == home && view(home, R.id.nested_scroll_view).getVisibility() == View.VISIBLE);
        view(home, R.id.btn_about_learn_more).performClick();
        waitFor(() -> frame(activity) instanceof FragmentAbout
                && view(frame(activity), R.id.ll_content).getVisibility() == View.VISIBLE);
    }

    @Test
    public void newsListPagesToTheEndAndOpensDetails() {
        // Logged in, so requests carry the user's id and email.
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        MainActivity activity = startMain();
        Fragment screen = open(activity, R.id.rl_menu_news_events, FragmentNewsEvents.class);
        RecyclerView list = view(screen, R.id.recycler_view);
        waitFor(() -> count(list) == 5);
        // Row 2 carries the members-only mark and row 0 does not.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.tv_members_only).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_members_only).getVisibility());
        // Each scroll to the end loads one more page: 5 rows, then 10, then 12.
        for (int total : new int[]{10, 12}) {
            layout(list, 1000, 800);
            list.scrollBy(0, 100000);
            waitFor(() -> count(list) == total);
        }
        List<Map<String, String>> pages = calls("NEWS-EVENTS");
        assertEquals(3, pages.size());
        // Map equality means the third request carries exactly these fields: page "3" and the
        // logged-in user's id and email.
        assertEquals(Map.of("action", "NEWS-EVENTS", "page", "3", "user_id", "1", "user_email",
                "marie.dupont@example.org"), pages.get(2));

        row(list, 0).performClick();
        // follow() checks that the row tap asked for NewsEventDetails and builds that screen from
        // the same intent.
        NewsEventDetails details = follow(NewsEventDetails.class);
        assertEquals("12", calls("GET-NEWS-DETAILS").get(0).get("id"));
        assertEquals("Annual congress 2025 in Zurich", text(details, R.id.tv_title));
        assertEquals("Registration is open", text(details, R.id.tv_subtitle));
        assertTrue(text(details, R.id.tv_description).contains("See the congress page."));
        // This item has three photos and a download button.
        assertEquals(3, count(details.findViewById(R.id.recycler_view_photos)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void aboutOpensOneSectionAtATime() {
        Fragment about = open(startHome(), R.id.rl_menu_about_us, FragmentAbout.class);
        View root = about.getView();
        assertEquals("President's welcome", text(root, R.id.tv_heading_1));
        assertEquals("Our mission", text(root, R.id.tv_heading_2));
        assertEquals("Governing board", text(root, R.id.tv_heading_3));
        assertEquals("Universitatsspital Zurich", text(root, R.id.tv_c1_line_2));
        int[] lists = {R.id.recycler_view_c1_lines, R.id.recycler_view_c2_lines, R.id.recycler_view_c3_members,
                R.id.recycler_view_c4_members, R.id.recycler_view_c3_list};
        int[] sizes = {2, 3, 2, 2, 4};
        // lists and sizes line up by index, giving the row count of each list in About.
        for (int i = 0; i < lists.length; i++) assertEquals(sizes[i], count(view(about, lists[i])));

        int[] contents = {R.id.ll_content_1, R.id.ll_content_2, R.id.ll_content_3};
        int[] headings = {R.id.rl_heading_1, R.id.rl_heading_2, R.id.rl_heading_3};
        // Section 2 starts open; each tap: the heading tapped, then the section open after it (-1: none).
        int[][] taps = {{1, 1}, {1, -1}, {0, 0}, {2, 2}, {1, 1}, {1, -1}, {0, 0}, {0, -1}};
        // Worked trace: section 2 is open at first; tapping heading 2 closes it, tapping heading 1
        // opens section 1, tapping heading 3 opens section 3 and closes section 1, and tapping an
        // open heading closes it.
        for (int t = 0; t < taps.length; t++) {
            // Step 0 taps nothing and checks the state About opens with.
            if (t > 0) root.findViewById(headings[taps[t][0]]).performClick();
            for (int i = 0; i < contents.length; i++) {
                assertEquals("tap " + t + ", section " + (i + 1), i == taps[t][1] ? View.VISIBLE : View.GONE,
                        root.findViewById(contents[i]).getVisibility());
            }
        }
    }

    @Test
    public void membersDirectoryListsTheChosenCountry() {
        MainActivity activity = startHome();
        Fragment screen = open(activity, R.id.rl_menu_members_dir, FragmentMembersArea.class);
        View root = screen.getView();
        // The directory opens with a total of "3" members.
        assertEquals("3", text(root, R.id.tv_total_members));
        RecyclerView members = view(screen, R.id.recycler_view);

        // "fr" narrows the picker's five countries to France.
        choose(activity, root, "fr", 5);
        assertEquals("France", text(root, R.id.et_country_name));
        root.findViewById(R.id.btn_search).performClick();
        waitFor(() -> count(members) == 2);
        // The search sends the chosen country's id, "1", not its name.
        assertEquals("1", calls("MEMBERS-DIRECTORY").get(0).get("country"));
        assertEquals("Dr. Marie Dupont", text(row(members, 0), R.id.tv_name));
        assertEquals("France", text(row(members, 1), R.id.tv_country));
        assertEquals(View.GONE, root.findViewById(R.id.tv_not_found).getVisibility());

        // "ITA" matches Italia ignoring case; that country, id "4", has no members, so the "not
        // found" view shows and the list is empty.
        choose(activity, root, "ITA", 5);
        root.findViewById(R.id.btn_search).performClick();
        waitFor(() -> root.findViewById(R.id.tv_not_found).getVisibility() == View.VISIBLE);
        assertEquals("4", calls("MEMBERS-DIRECTORY").get(1).get("country"));
        assertEquals(0, count(members));
    }

    /** Opens the picker, types, taps the only country left and hands the choice back to MainActivity. */
    private void choose(MainActivity activity, View root, String typed, int all) {
        root.findViewById(R.id.et_country_name).performClick();
        // Tapping the country field starts the picker, which is built from the recorded intent.
        CountryPicker picker = Robolectric.buildActivity(CountryPicker.class, started()).setup().get();
        RecyclerView countries = picker.findViewById(R.id.recycler_view);
        assertEquals(all, count(countries));
        ((EditText) picker.findViewById(R.id.et_search)).setText(typed);
        waitFor(() -> count(countries) == 1);
        // Tapping the only row left must finish the picker with the choice.
        row(countries, 0).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and data are passed to MainActivity through its shadow, as if
        // the picker had returned them.
        shadowOf(activity).receiveResult(new Intent(activity, CountryPicker.class),
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    @Test
    public void contactUsSendsTheFormAndOpensSocialLinks() {
        MainActivity activity = startHome();
        // Contact is reached through the bottom navigation, not the drawer.
        activity.bottom_navigation.setSelectedItemId(R.id.nav_contact);
        View root = frame(activity).getView();
        int[] fields = {R.id.et_name, R.id.et_email, R.id.et_phone, R.id.et_message};
        String[] values = {"Anna Weber", "anna@example.org", "+49 30 1234", "Please send the programme."};
        // Fields are checked in order; for each one, empty and whitespace-only input are both
        // refused with "Please enter " plus the word at the same index.
        String[] refusals = {"name", "email address", "phone number", "message"};
        for (int i = 0; i < fields.length; i++) {
            for (String blank : new String[]{"", " \n "}) {
                ((EditText) root.findViewById(fields[i])).setText(blank);
                root.findViewById(R.id.btn_submit).performClick();
                assertEquals("Please enter " + refusals[i], ShadowToast.getTextOfLatestToast());
            }
            ((EditText) root.findViewById(fields[i])).setText(" " + values[i] + " ");
        }
        idle();
        // No request may have been sent while any field was refused.
        assertTrue(calls("REQUEST-CONTACT-US").isEmpty());
        root.findViewById(R.id.btn_submit).performClick();
        // The form being cleared marks that the send has been answered.
        waitFor(() -> text(root, R.id.et_name).isEmpty());
        assertEquals("Thank you for contacting us, we will get back to you soon", ShadowToast.getTextOfLatestToast());
        // The server received each value trimmed, with no surrounding spaces.
        assertEquals(Map.of("name", values[0], "email", values[1], "phone", values[2], "message", values[3]),
                server.contacts().get(0));
        for (int id : fields) assertEquals("", text(root, id));

        // Each icon is paired with the string resource holding the address it must open.
        int[][] social = {{R.id.img_linkedin, R.string.sl_linkedin}, {R.id.img_twitter, R.string.sl_twitter},
                {R.id.img_facebook, R.string.sl_facebook}, {R.id.img_instagram, R.string.sl_instagram},
                {R.id.img_youtube, R.string.sl_youtube}};
        for (int[] icon : social) {
            root.findViewById(icon[0]).performClick();
            Intent intent = started();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(context.getString(icon[1]), intent.getDataString());
        }
    }

    @Test
    public void usefulLinksShowTwoGroupsThatOpenTheBrowser() {
        Fragment screen = open(startHome(), R.id.rl_menu_links, FragmentUsefulLinks.class);
        // The screen shows an intro line and two group titles, one for each list.
        assertEquals("Links selected by the Societe", text(screen.getView(), R.id.tv_line));
        assertEquals("Societies", text(screen.getView(), R.id.tv_title_1));
        assertEquals("Patient resources", text(screen.getView(), R.id.tv_title_2));
        assertEquals(2, count(view(screen, R.id.recycler_view_one)));
        RecyclerView second = view(screen, R.id.recycler_view_two);
        assertEquals(3, count(second));
        assertEquals("Clinical trials register", text(row(second, 2), R.id.tv_title));
        // A link row opens its address in the browser.
        row(second, 2).performClick();
        assertEquals("https://trials.example/", started().getDataString());
    }

    @Test
    public void upcomingEventsShowDownloadWhereTheServerAllows() {
        Fragment screen = open(startHome(), R.id.rl_menu_upcoming_events, FragmentUpcomingEvents.class);
        RecyclerView list = view(screen, R.id.recycler_view);
        waitFor(() -> count(list) == 3);
        assertEquals("Call for abstracts", text(row(list, 0), R.id.tv_sub_title));
        assertEquals("Webinar series", text(row(list, 2), R.id.tv_title));
        // The server allows a download for the first two events only, so the third hides the
        // button.
        int[] download = {View.VISIBLE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) assertEquals(download[i], row(list, i).findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void conferenceSummariesOpenTheirDetails() {
        Fragment screen = open(startHome(), R.id.rl_menu_conf_summary, FragmentConfSummary.class);
        RecyclerView list = view(screen, R.id.recycler_view);
        assertEquals(3, count(list));
        // Non-Latin text in a description must come through unchanged.
        assertEquals("Highlights of the 2023 meeting in Θεσσαλονίκη.", text(row(list, 2), R.id.tv_description));
        row(list, 0).performClick();
        ConfSummaryDetails details = follow(ConfSummaryDetails.class);
        // The details request asks for id "1", the first row's item.
        assertEquals("1", calls("CONFERENCES-DETAILS").get(0).get("id"));
        assertEquals("Congress 2024, Paris", text(details, R.id.tv_title));
        assertEquals("Summary of the scientific programme", text(details, R.id.tv_subtitle));
        assertEquals("12-14 Sep 2024", text(details, R.id.tv_date));
        assertEquals("Three days, 40 sessions, 1200 participants at the Palais des Congres.",
                text(details, R.id.tv_description).trim());
        assertEquals(View.VISIBLE, details.findViewById(R.id.img_image).getVisibility());
    }

    @Test
    public void videosOpenTheirDetailsPage() {
        prefs.setLogin("1", "Marie Dupont", "marie.dupont@example.org");
        Fragment screen = open(startMain(), R.id.rl_menu_videos, FragmentVideos.class);
        RecyclerView list = view(screen, R.id.recycler_view);
        assertEquals(3, count(list));
        // Logged in, the video list request carries user_id "1".
        assertEquals("1", calls("GET-VIDEOS").get(0).get("user_id"));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.tv_members_only).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_members_only).getVisibility());

        // Only the "watch" area of row 0 is tapped, and it must open the video details.
        row(list, 0).findViewById(R.id.ll_watch_video).performClick();
        VideosDetails details = follow(VideosDetails.class);
        assertEquals("1", calls("VIDEO-DETAILS").get(0).get("id"));
        assertEquals("Portal hypertension update", text(details, R.id.tv_title));
        assertEquals("Congress 2024 lecture", text(details, R.id.tv_subtitle));
        WebView page = details.findViewById(R.id.webview);
        String url = shadowOf(page).getLastLoadedUrl();
        // The WebView must have loaded an https page ending in video-details.php?id=1.
        assertTrue(url, url.startsWith("https://") && url.endsWith("video-details.php?id=1"));
        assertEquals(1, count(details.findViewById(R.id.recycler_view_photos)));
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_download).getVisibility());
    }

    @Test
    public void teachingCoursesOpenTheirVideo() {
        Fragment screen = open(startHome(), R.id.rl_menu_teaching_courses, FragmentTeachingCourses.class);
        RecyclerView list = view(screen, R.id.recycler_view);
        assertEquals(3, count(list));
        row(list, 2).performClick();
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The last course row opens its own video with ACTION_VIEW.
        assertEquals("https://www.youtube.com/watch?v=ccccccccccc", intent.getDataString());
    }
}
