/*
 * Hosts the app's main screen: a drawer, a bottom navigation bar and one fragment container,
 * R.id.frame, whose content menu taps, deep links and startup all swap through changeFragment.
 * onCreate wires the views and sets the header and the login/logout item from the stored login
 * state. It then routes intent extras to a screen or loads a home fragment, and finally sends the
 * device's messaging token to the server. Member-only screens check prefs.isLoggedIn() at tap time
 * and otherwise open the login activity or a fallback screen. Logging out clears the session and
 * relaunches this activity so its views are rebuilt for the new state.
 */
package com.app.esld;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.about.FragmentAbout;
import com.app.esld.bibliography.FragmentBibiliography;
import com.app.esld.clinical.FragmentClinicalCases;
import com.app.esld.clinical.details.ActivityClinicalCases;
import com.app.esld.confsummary.FragmentConfSummary;
import com.app.esld.confsummary.details.ConfSummaryDetails;
import com.app.esld.contact.FragmentContactUs;
import com.app.esld.forums.FragmentForums;
import com.app.esld.forums.details.ActivityForumDetails;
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
import com.app.esld.videos.details.VideosDetails;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The class is its own View.OnClickListener, so one onClick switch serves every drawer row, the
 * header profile block and the login text. prefs comes from BaseActivity and is read fresh at each
 * decision; no login state is held in fields here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_login, tv_name;
    /**
     * Public; onCreate sets its notification badge and the login/logout item's icon and title
     * once.
     */
    public BottomNavigationView bottom_navigation;
    private CircleImageView civ_profile;
    /**
     * Created on the main thread in onCreate, so the fragment transactions that changeFragment
     * posts run on the UI thread.
     */
    private Handler mHandler;
    private NavigationView navigationView;
    private RelativeLayout rl_profile_details;
    private DrawerLayout drawer_layout;
    private Toolbar toolbar;
    /**
     * Visibility of these member-only containers is set only in onCreate, so a change of login
     * state shows once the activity is created again.
     */
    private LinearLayout ll_logged_in_details, ll_logged_in_details_2, dh_non_login_content;
    private TextView tv_title;

    /**
     * logout uses this to relaunch. FLAG_ACTIVITY_CLEAR_TOP removes any activities sitting above
     * an existing MainActivity in the task.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be set before any changeFragment call below, because changeFragment posts its
        // transaction through this handler.
        mHandler = new Handler();
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so this guards against a layout
        // without one. The built-in title is hidden because tv_title shows titles through
        // setTitleString.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayShowTitleEnabled(false);
        drawer_layout = findViewById(R.id.drawer_layout);
        tv_title = findViewById(R.id.tv_title);

        navigationView = findViewById(R.id.nav_view);
        /**
         * notification bottom menu item
         */
        bottom_navigation = findViewById(R.id.bottom_navigation);
        // A stored count of 0 creates no badge. A count of 5 shows a badge reading 5 on the
        // notifications item. The badge is set only here and is never cleared in this class.
        int notificationCount = prefs.getNotificationCount();
        if (notificationCount != 0) {
            BadgeDrawable badge = bottom_navigation.getOrCreateBadge(R.id.nav_notifications);
            badge.setVisible(true);
            badge.setNumber(notificationCount);
        }
        // Needs drawer_layout and toolbar, which are both assigned above.
        setNavigationDrawer();
        dh_non_login_content = findViewById(R.id.dh_non_login_content);
        /**
         * set profile name in header
         */
        tv_login = findViewById(R.id.tv_login);
        civ_profile = findViewById(R.id.civ_profile);
        tv_name = findViewById(R.id.tv_name);
        rl_profile_details = findViewById(R.id.rl_profile_details);
        tv_name.setText(prefs.getName());
        ll_logged_in_details = findViewById(R.id.ll_logged_in_details);
        ll_logged_in_details_2 = findViewById(R.id.ll_logged_in_details_2);
        Menu menu = bottom_navigation.getMenu();

        // When logged in, the profile block and member sections are shown, the login text is
        // hidden and the bottom item becomes logout. The else branch mirrors this.
        if (prefs.isLoggedIn()) {
            rl_profile_details.setVisibility(View.VISIBLE);
            dh_non_login_content.setVisibility(View.VISIBLE);
            ll_logged_in_details.setVisibility(View.VISIBLE);
            ll_logged_in_details_2.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);
            menu.findItem(R.id.nav_login_logout).setIcon(R.drawable.ic_nav_logout).setTitle(R.string.bottom_menu_logout_title);
        } else {
            rl_profile_details.setVisibility(View.GONE);
            ll_logged_in_details.setVisibility(View.GONE);
            ll_logged_in_details_2.setVisibility(View.GONE);
            dh_non_login_content.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
            menu.findItem(R.id.nav_login_logout).setIcon(R.drawable.ic_login).setTitle(R.string.bottom_menu_login_title);
        }
        // One listener serves all these views; onClick tells them apart by view id, and an id
        // without a case there does nothing.
        tv_login.setOnClickListener(this);
        rl_profile_details.setOnClickListener(this);
        findViewById(R.id.rl_menu_videos).setOnClickListener(this);
        findViewById(R.id.rl_menu_links).setOnClickListener(this);
        findViewById(R.id.rl_menu_conf_summary).setOnClickListener(this);
        findViewById(R.id.rl_menu_contact_us).setOnClickListener(this);
        findViewById(R.id.rl_menu_about_us).setOnClickListener(this);
        findViewById(R.id.rl_menu_members_dir).setOnClickListener(this);
        findViewById(R.id.rl_menu_news_events).setOnClickListener(this);
        findViewById(R.id.rl_menu_journal).setOnClickListener(this);
        findViewById(R.id.rl_menu_teaching_courses).setOnClickListener(this);
        findViewById(R.id.rl_menu_bibiliography).setOnClickListener(this);
        findViewById(R.id.rl_menu_clinical_cases).setOnClickListener(this);
        findViewById(R.id.rl_menu_profile).setOnClickListener(this);
        findViewById(R.id.rl_menu_home).setOnClickListener(this);
        findViewById(R.id.rl_menu_logout).setOnClickListener(this);
        findViewById(R.id.rl_menu_forum).setOnClickListener(this);
        findViewById(R.id.rl_menu_members_signup).setOnClickListener(this);
        findViewById(R.id.rl_menu_members_renew).setOnClickListener(this);
        findViewById(R.id.rl_menu_upcoming_events).setOnClickListener(this);

        // The login/logout item acts on the login state at tap time, not on the icon chosen above.
        bottom_navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Stays null for the login/logout item, so that tap causes no screen change.
                Fragment fragment = null;
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        if (prefs.isLoggedIn()) {
                            fragment = FragmentPrivateHome.newInstance();
                        } else {
                            fragment = FragmentPublicHome.newInstance();
                        }
                        break;
                    case R.id.nav_notifications:
                        fragment = FragmentNotifications.newInstance();
                        break;
                    case R.id.nav_login_logout:
                        if (prefs.isLoggedIn()) {
                            logout();
                        } else {
                            ActivityLogin.start(MainActivity.this);
                        }
                        break;
                    case R.id.nav_contact:
                        fragment = FragmentContactUs.newInstance();
                        break;
                }
                if (fragment != null) {
                    changeFragment(fragment);
                }
                // Returning true marks the tapped item as selected, and that includes the
                // login/logout item.
                return true;
            }
        });
        // Deep-link extras: option_type 0 always opens notifications and ignores screen_type. Any
        // other option_type routes on screen_type, and screen_id -1 means no detail item. A
        // screen_type not listed below loads no fragment, so R.id.frame stays empty. An activity
        // recreated from saved state keeps the screens it had and opens nothing.
        if (savedInstanceState == null && getIntent().hasExtra("option_type")) {
            int optionType = getIntent().getIntExtra("option_type", -1);
            int screenType = getIntent().getIntExtra("screen_type", -1);
            int screenId = getIntent().getIntExtra("screen_id", -1);
            // For example, option_type 1, screen_type 2 and screen_id 40 start NewsEventDetails
            // with "40" and then request the news list for the frame.
            if (optionType == 0) {
                changeFragment(FragmentNotifications.newInstance());
            } else {
                switch (screenType) {
                    case 0:
                        loadHomePage();
                        break;
                    case 12:
                        if (prefs.isLoggedIn()) {
                            changeFragment(FragmentJournal.newInstance());
                        } else {
                            changeFragment(FragmentNotifications.newInstance());
                        }
                        break;
                    case 1:
                        changeFragment(FragmentAbout.newInstance());
                        break;
                    case 3:
                        changeFragment(FragmentMembersArea.newInstance());
                        break;
                    case 5:
                        if (prefs.isLoggedIn()) {
                            // This pairs a detail screen with its list. The detail activity is
                            // launched directly, while the list fragment goes through
                            // changeFragment's posted transaction.
                            if (screenId != -1) {
                                ActivityClinicalCases.start(MainActivity.this, String.valueOf(screenId));
                            }
                            changeFragment(FragmentClinicalCases.newInstance());
                        } else {
                            changeFragment(FragmentNotifications.newInstance());
                        }
                        break;
                    case 2:
                        if (screenId != -1) {
                            NewsEventDetails.start(this, String.valueOf(screenId));
                        }
                        changeFragment(FragmentNewsEvents.newInstance());
                        break;
                    case 4:
                        if (prefs.isLoggedIn()) {
                            changeFragment(FragmentBibiliography.newInstance());
                        } else {
                            // A logged-out user gets the public home here, where the other gated
                            // cases fall back to notifications.
                            changeFragment(FragmentPublicHome.newInstance());
                        }
                        break;
                    case 6:
                        if (prefs.isLoggedIn()) {
                            if (screenId != -1) {
                                ConfSummaryDetails.start(MainActivity.this, String.valueOf(screenId));
                            }
                            changeFragment(FragmentConfSummary.newInstance());
                        } else {
                            changeFragment(FragmentNotifications.newInstance());
                        }
                        break;
                    case 7:
                        if (prefs.isLoggedIn()) {
                            if (screenId != -1) {
                                VideosDetails.start(MainActivity.this, String.valueOf(screenId));
                            }
                            changeFragment(FragmentVideos.newInstance());
                        } else {
                            changeFragment(FragmentNotifications.newInstance());
                        }
                        break;
                    case 8:
                        changeFragment(FragmentTeachingCourses.newInstance());
                        break;
                    case 9:
                        if (prefs.isLoggedIn()) {
                            if (screenId != -1) {
                                ActivityForumDetails.start(MainActivity.this, String.valueOf(screenId));
                            }
                            changeFragment(FragmentForums.newInstance());
                        } else {
                            changeFragment(FragmentNotifications.newInstance());
                        }
                        break;
                    case 10:
                        changeFragment(FragmentUsefulLinks.newInstance());
                        break;
                    case 11:
                        changeFragment(FragmentContactUs.newInstance());
                        break;
                    case 13:
                        if (prefs.isLoggedIn()) {
                            changeFragment(FragmentUpdateProfile.newInstance());
                        } else {
                            changeFragment(FragmentNotifications.newInstance());
                        }
                        break;
                }
            }
        } else if (savedInstanceState == null) {
            loadHomePage();
        }
        // Runs on every onCreate, recreation included, so the token is sent again each time.
        FirebaseApp.initializeApp(this);
        sendRegistrationToServer();
    }

    /**
     * Picks the private or public home by login state. If that same home class is already in the
     * frame, changeFragment only closes the drawer.
     */
    public void loadHomePage() {
        if (prefs.isLoggedIn()) {
            changeFragment(FragmentPrivateHome.newInstance());
        } else {
            changeFragment(FragmentPublicHome.newInstance());
        }
    }

    private void setNavigationDrawer() {
        // The toggle ties the toolbar's navigation icon to the drawer; both overridden callbacks
        // only call super. syncState makes the icon match whether the drawer is open or closed
        // right now.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.open_drawer, R.string.close_drawer) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        drawer_layout.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and does nothing else. Only with the drawer closed does
        // it pop the back stack or leave the activity.
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_menu_conf_summary:
                changeFragment(FragmentConfSummary.newInstance());
                break;
            case R.id.rl_menu_about_us:
                changeFragment(FragmentAbout.newInstance());
                break;
            case R.id.rl_profile_details:
                changeFragment(FragmentUpdateProfile.newInstance());
                break;
            case R.id.tv_login:
                ActivityLogin.start(this);
                break;
            case R.id.rl_menu_links:
                changeFragment(FragmentUsefulLinks.newInstance());
                break;
            case R.id.rl_menu_home:
                if (prefs.isLoggedIn()) {
                    changeFragment(FragmentPrivateHome.newInstance());
                } else {
                    changeFragment(FragmentPublicHome.newInstance());
                }
                break;
            case R.id.rl_menu_bibiliography:
                // When logged out, member-only rows open the login activity instead of the screen,
                // and the frame keeps its current fragment.
                if (prefs.isLoggedIn()) {
                    changeFragment(FragmentBibiliography.newInstance());
                } else {
                    ActivityLogin.start(this);
                }
                break;
            case R.id.rl_menu_clinical_cases:
                if (prefs.isLoggedIn()) {
                    changeFragment(FragmentClinicalCases.newInstance());
                } else {
                    ActivityLogin.start(this);
                }
                break;
            case R.id.rl_menu_journal:
                if (prefs.isLoggedIn()) {
                    changeFragment(FragmentJournal.newInstance());
                } else {
                    ActivityLogin.start(this);
                }
                break;
            case R.id.rl_menu_members_dir:
                changeFragment(FragmentMembersArea.newInstance());
                break;
            case R.id.rl_menu_news_events:
                changeFragment(FragmentNewsEvents.newInstance());
                break;
            case R.id.rl_menu_teaching_courses:
                changeFragment(FragmentTeachingCourses.newInstance());
                break;
            case R.id.rl_menu_contact_us:
                changeFragment(FragmentContactUs.newInstance());
                break;
            case R.id.rl_menu_videos:
                changeFragment(FragmentVideos.newInstance());
                break;
            case R.id.rl_menu_forum:
                if (prefs.isLoggedIn()) {
                    changeFragment(FragmentForums.newInstance());
                } else {
                    ActivityLogin.start(this);
                }
                break;
            // Shows the confirmation dialog; nothing changes until its yes button is pressed.
            case R.id.rl_menu_logout:
                logout();
                break;
            case R.id.rl_menu_members_signup:
                // Sign-up and renewal open external pages through AppController instead of loading
                // a fragment.
                AppController.openBrowser(this, "http://society.example/join.php");
                break;
            case R.id.rl_menu_members_renew:
                AppController.openBrowser(this, "http://society.example/login.php");
                break;
            case R.id.rl_menu_profile:
                changeFragment(FragmentUpdateProfile.newInstance());
                break;
            case R.id.rl_menu_upcoming_events:
                changeFragment(FragmentUpcomingEvents.newInstance());
                break;
        }
    }

    /**
     * Swaps the frame's fragment. A request for the class already shown, matched by simple name
     * ignoring case, only closes the drawer, so repeating a menu tap adds no duplicate back-stack
     * entry. The check sees the frame as it is at call time; a transaction that is posted but has
     * not run yet is not counted.
     */
    public void changeFragment(final Fragment frag) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (null != currentFragment) {
            if (frag.getClass().getSimpleName().equalsIgnoreCase(currentFragment.getClass().getSimpleName())) {
                drawer_layout.closeDrawer(GravityCompat.START);
                return;
            }
        }
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                // Each replacement of a shown screen goes on the back stack under the fragment's
                // full class name, so Back pops to the previous screen; the first screen does not,
                // so Back on it leaves the activity.
                if (getSupportFragmentManager().findFragmentById(R.id.frame) != null)
                    fragmentTransaction.addToBackStack(frag.getClass().getName());
                // replace removes whatever fragments the frame holds, so R.id.frame shows one
                // screen at a time.
                fragmentTransaction.replace(R.id.frame, frag);
                fragmentTransaction.commit();
            }
        };
        // The transaction runs on a later pass of the main loop, after this method returns, while
        // the drawer starts closing at once.
        mHandler.post(pendingRunnable);
        drawer_layout.closeDrawer(GravityCompat.START);
    }

    /**
     * Writes to the custom tv_title and blanks the activity title, since onCreate turned off the
     * toolbar's own title display.
     */
    public void setTitleString(int resId) {
        tv_title.setText(resId);
        setTitle("");
    }

    /**
     * Overload for styled text, such as a title that mixes formats.
     */
    public void setTitleString(Spanned spanned) {
        tv_title.setText(spanned);
        setTitle("");
    }

    public void logout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.logout_title);
        builder.setMessage(R.string.logout_message)
                .setCancelable(false)
                .setPositiveButton(R.string.logout_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Order matters: the session is cleared before the relaunch, so the new
                        // MainActivity's onCreate reads the logged-out state. finish() then ends
                        // this instance.
                        prefs.logout();
                        dialog.dismiss();
                        MainActivity.start(MainActivity.this);
                        finish();
                    }
                })
                .setNegativeButton(R.string.logout_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the fragment now in the frame can receive the result, and only if it is one of
        // these three types. Any other screen, or one on the back stack, gets nothing from this
        // forwarding.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
        if (fragment instanceof FragmentMembersArea) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (fragment instanceof FragmentUpdateProfile) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (fragment instanceof FragmentForums) {
            ((FragmentForums) fragment).onActivityResults(requestCode, resultCode, data);
        }
    }

    public void sendRegistrationToServer() {

        // getToken completes asynchronously, and the listener runs once the token request
        // finishes, not during this call.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the error is only logged and nothing is sent; the next
                        // attempt comes with the next onCreate.
                        if (!task.isSuccessful()) {
                            Log.d("__DATA__", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String tokenId = task.getResult();
                        Log.d("__DATA__", "FCM registration token received");
                        // Request fields for the server call: the action name, the token and the
                        // platform.
                        Map<String, String> tempAction = new HashMap<>();
                        tempAction.put("action", "SAVE-FCM");
                        tempAction.put("fcm_token", tokenId);
                        tempAction.put("type", "android");
                        // Both callbacks are empty, so the server's reply, success or error, is
                        // ignored.
                        VResponse responce = new VResponse() {
                            @Override
                            public void onSuccess(String Response) {
                            }
                            @Override
                            public void onError(String Response) {
                            }
                        };
                        // Network is built with the application context, not with this activity.
                        Network request = new Network(getApplicationContext());
                        request.execute(tempAction, responce, false);
                    }
                });
    }
}
