/*
 * Lists the notifications saved in the local database and sends a tapped one to the screen it
 * points at. Creating the view clears the unread count, hides the notifications badge on
 * MainActivity's bottom navigation, opens the database and starts a background read. That read
 * fills the shared list and closes the database; the main-thread step that follows builds the
 * adapter and shows the empty-state text when nothing was found. Taps on in-app rows come back
 * through the adapter's callback, which switches on the screen type and, for several types, on
 * whether the user is logged in.
 */
package com.app.esld.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Prefs;
import com.app.classes.SQL;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.about.FragmentAbout;
import com.app.esld.bibliography.FragmentBibiliography;
import com.app.esld.clinical.FragmentClinicalCases;
import com.app.esld.clinical.details.ActivityClinicalCases;
import com.app.esld.confsummary.FragmentConfSummary;
import com.app.esld.confsummary.details.ConfSummaryDetails;
import com.app.esld.contact.FragmentContactUs;
import com.app.esld.forums.FragmentForums;
import com.app.esld.forums.details.ActivityForumDetails;
import com.app.esld.home.FragmentPublicHome;
import com.app.esld.journal.FragmentJournal;
import com.app.esld.members.area.FragmentMembersArea;
import com.app.esld.newsevents.FragmentNewsEvents;
import com.app.esld.newsevents.details.NewsEventDetails;
import com.app.esld.profile.FragmentUpdateProfile;
import com.app.esld.teachingcources.FragmentTeachingCourses;
import com.app.esld.usefullinks.FragmentUsefulLinks;
import com.app.esld.videos.FragmentVideos;
import com.app.esld.videos.details.VideosDetails;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotifications extends Fragment {

    private RecyclerView recycler_view;
    private TextView tv_not_found;
    private NotificationsAdapter adapter;
    /**
     * Filled on the background thread and read afterwards on the main thread; the adapter copies
     * its contents when it is built, so later changes here do not reach rows already shown.
     */
    private List<NotificationModal> list = new ArrayList<>();
    /**
     * A new instance is opened in each onCreateView and closed by that call's background task
     * after its one read.
     */
    private SQL sql;

    public FragmentNotifications() {}

    /**
     * The arguments bundle is empty; nothing in this class reads it.
     */
    public static FragmentNotifications newInstance() {
        Bundle bundle = new Bundle();
        FragmentNotifications fragment = new FragmentNotifications();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host must be MainActivity: onResume casts the activity to set the title string, and the
     * cast throws for any other host.
     */
    @Override
    public void onResume() {
        super.onResume();

        ( (MainActivity) getActivity() ).setTitleString(R.string.menu_notification);
    }

    public static void start(Context context) {
        // MainActivity opens the notifications screen for option_type 0 (see its deep links).
        Intent myIntent = new Intent(context, MainActivity.class).putExtra("option_type", 0);
        context.startActivity(myIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment framework adds the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);

        recycler_view = view.findViewById(R.id.recycler_view);
        tv_not_found = view.findViewById(R.id.tv_not_found);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(llm);

        // Draws a line between rows.
        recycler_view.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        // Opening this list counts as having seen every notification, so the stored count is reset
        // and the badge hidden before any rows load.
        new Prefs(getActivity()).clearNotificationCount();
        ((MainActivity)getActivity()).bottom_navigation.getOrCreateBadge(R.id.nav_notifications).setVisible(false);

        // The database is opened here so the background query below can read from it; that query
        // closes it once it has read the rows.
        sql = new SQL(getActivity());
        sql.open();

        // The query runs off the main thread, and onPostExecute then runs on the main thread,
        // where views may be touched. Until it finishes, the recycler has no adapter and shows
        // nothing.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The field list outlives the view, so it is emptied before the rows are read
                // again; otherwise a view recreated from the back stack would list them twice.
                list.clear();
                list.addAll(sql.getNotifications());
                // Closed as soon as the rows are copied into the list, before the main-thread step
                // runs.
                sql.close();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Rows whose option type is 0 are handled inside the adapter by opening their
                // link, so this callback only receives the other rows.
                adapter = new NotificationsAdapter(getActivity(), list, new NotificationsAdapter.OnAppScreenOpen() {
                    @Override
                    public void onScreenOpen(NotificationModal notificationModal) {

                        MainActivity activity = (MainActivity)getActivity();

                        Prefs prefs = new Prefs(activity);

                        // Screen types 0 to 13 each lead somewhere; any other value matches no
                        // case and the tap does nothing. A target id of -1 means no single item,
                        // so types 2, 5, 6, 7 and 9 open the list screen instead of a detail
                        // screen. For example, type 5 with id 42 and a logged-in user calls
                        // ActivityClinicalCases.start with "42".
                        switch (notificationModal.getScreenType()) {
                            case 0:
                                activity.loadHomePage();
                                break;
                            case 1:
                                activity.changeFragment(FragmentAbout.newInstance());
                                break;
                            case 2:
                                if(notificationModal.getTargetId() != -1) {
                                    NewsEventDetails.start(activity, String.valueOf(notificationModal.getTargetId()));
                                } else {
                                    activity.changeFragment(FragmentNewsEvents.newInstance());
                                }
                                break;
                            case 3:
                                activity.changeFragment(FragmentMembersArea.newInstance());
                                break;
                            case 4:
                                // The bibliography needs a login; a logged-out user is sent to the
                                // public home instead.
                                if (prefs.isLoggedIn()) {
                                    activity.changeFragment(FragmentBibiliography.newInstance());
                                } else {
                                    activity.changeFragment(FragmentPublicHome.newInstance());
                                }
                                break;
                            case 5:
                                if (prefs.isLoggedIn()) {
                                    if(notificationModal.getTargetId() != -1) {
                                        ActivityClinicalCases.start(activity, String.valueOf(notificationModal.getTargetId()));
                                    } else {
                                        activity.changeFragment(FragmentClinicalCases.newInstance());
                                    }
                                } else {
                                    // A logged-out user gets a new instance of this notifications
                                    // list, so the tap leaves them on the same kind of screen;
                                    // types 6, 7, 9, 12 and 13 do the same.
                                    activity.changeFragment(FragmentNotifications.newInstance());
                                }
                                break;
                            case 6:
                                if (prefs.isLoggedIn()) {
                                    if(notificationModal.getTargetId() != -1) {
                                        ConfSummaryDetails.start(activity, String.valueOf(notificationModal.getTargetId()));
                                    } else {
                                        activity.changeFragment(FragmentConfSummary.newInstance());
                                    }
                                } else {
                                    activity.changeFragment(FragmentNotifications.newInstance());
                                }
                                break;
                            case 7:
                                if (prefs.isLoggedIn()) {
                                    if(notificationModal.getTargetId() != -1) {
                                        VideosDetails.start(activity, String.valueOf(notificationModal.getTargetId()));
                                    } else {
                                        activity.changeFragment(FragmentVideos.newInstance());
                                    }
                                } else {
                                    activity.changeFragment(FragmentNotifications.newInstance());
                                }
                                break;
                            // Type 8, like types 0 to 3, 10 and 11, opens with no login check.
                            case 8:
                                activity.changeFragment(FragmentTeachingCourses.newInstance());
                                break;
                            case 9:
                                if (prefs.isLoggedIn()) {
                                    if(notificationModal.getTargetId() != -1) {
                                        ActivityForumDetails.start(activity, String.valueOf(notificationModal.getTargetId()));
                                    } else {
                                        activity.changeFragment(FragmentForums.newInstance());
                                    }
                                } else {
                                    activity.changeFragment(FragmentNotifications.newInstance());
                                }
                                break;
                            case 10:
                                activity.changeFragment(FragmentUsefulLinks.newInstance());
                                break;
                            case 11:
                                activity.changeFragment(FragmentContactUs.newInstance());
                                break;
                            case 12:
                                if (prefs.isLoggedIn()) {
                                    activity.changeFragment(FragmentJournal.newInstance());
                                } else {
                                    activity.changeFragment(FragmentNotifications.newInstance());
                                }
                                break;
                            case 13:
                                if (prefs.isLoggedIn()) {
                                    activity.changeFragment(FragmentUpdateProfile.newInstance());
                                } else {
                                    activity.changeFragment(FragmentNotifications.newInstance());
                                }
                                break;
                        }

                    }
                });
                // The adapter is attached only now, once the rows exist.
                recycler_view.setAdapter(adapter);


                // The empty-state text is only ever made visible here; otherwise it keeps whatever
                // state the layout gives it.
                if(list.isEmpty()) {
                    tv_not_found.setVisibility(View.VISIBLE);
                }
            }
        }.execute();




        // Returned at once; rows appear later, when the background task completes.
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
