/*
 * Builds the public home screen from a single server call. onCreateView binds each widget to a
 * field, sets the two list layout managers and the click handlers, and calls getData. The success
 * callback then fills the sections in a fixed order: latest news, about text and image, previous
 * teaching videos, partner carousel and next teaching course. It makes the scroll view visible
 * only after all of them are filled. The first news item gets its own header block, and its id is
 * kept in newFirstId for that block's click. partnerList is shared between the parsing loop and
 * the carousel listener, so setPartnerSlider must run after the list is filled.
 */
package com.app.esld.home;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.about.FragmentAbout;
import com.app.esld.newsevents.FragmentNewsEvents;
import com.app.esld.newsevents.NewsEventsModal;
import com.app.esld.newsevents.details.NewsEventDetails;
import com.app.esld.teachingcources.VideoModal;
import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPublicHome extends Fragment {
    private LinearLayout ll_latest_news, ll_news_first,ll_next_teaching;
    private TextView tv_news_title, tv_news_details, tv_about_details,tv_next_teaching_title,tv_next_teaching_sub_title,tv_next_teaching_date;
    private ImageView img_news, img_about_image;
    private CarouselView cv_our_partners;
    /**
     * Filled by getData's success callback and read by position in the carousel listener.
     */
    private List<PartnerModal> partnerList = new ArrayList<>();
    private Button btn_news_view_more, btn_about_learn_more;
    private RecyclerView recycler_view_news, recycler_view_prev_teaching_courses;
    private NestedScrollView nested_scroll_view;
    /**
     * Id of the first latest_news entry. It stays empty until a response with at least one news
     * item arrives, and it is what the header block's click passes to NewsEventDetails.
     */
    private String newFirstId = "";
    private ProgressBar carosel_progress;

    /**
     * The title is set on every resume rather than once at creation, so it is restored when the
     * user comes back to this fragment. The cast assumes the host activity is MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_home_public_title);
    }

    /**
     * The bundle is empty and the shown code never reads arguments, so every instance starts the
     * same way.
     */
    public static FragmentPublicHome newInstance() {
        Bundle args = new Bundle();
        FragmentPublicHome fragment = new FragmentPublicHome();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home_public, container, false);
        carosel_progress = view.findViewById(R.id.carosel_progress);
        ll_latest_news = view.findViewById(R.id.ll_latest_news);
        tv_news_title = view.findViewById(R.id.tv_news_title);
        tv_news_details = view.findViewById(R.id.tv_news_details);
        img_news = view.findViewById(R.id.img_news);
        ll_news_first = view.findViewById(R.id.ll_news_first);
        btn_news_view_more = view.findViewById(R.id.btn_news_view_more);
        recycler_view_news = view.findViewById(R.id.recycler_view_news);
        btn_about_learn_more = view.findViewById(R.id.btn_about_learn_more);
        tv_about_details = view.findViewById(R.id.tv_about_details);
        img_about_image = view.findViewById(R.id.img_about_image);
        cv_our_partners = view.findViewById(R.id.cv_our_partners);
        nested_scroll_view = view.findViewById(R.id.nested_scroll_view);

        ll_next_teaching = view.findViewById(R.id.ll_next_teaching);
        tv_next_teaching_title = view.findViewById(R.id.tv_next_teaching_title);
        tv_next_teaching_sub_title = view.findViewById(R.id.tv_next_teaching_sub_title);
        tv_next_teaching_date = view.findViewById(R.id.tv_next_teaching_date);
        recycler_view_prev_teaching_courses = view.findViewById(R.id.recycler_view_prev_teaching_courses);

        recycler_view_news.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Previous courses scroll sideways in one row, while the news list below the header
        // scrolls vertically.
        recycler_view_prev_teaching_courses.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // The request runs each time the view is created, so coming back to this fragment from the
        // back stack fetches the page again.
        getData();
        ll_news_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // newFirstId is read when the click happens, so the tap opens whatever item the
                // last successful response put in the header.
                NewsEventDetails.start(getActivity(), newFirstId);
            }
        });
        btn_news_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) Objects.requireNonNull(getActivity())).changeFragment(FragmentNewsEvents.newInstance());
            }
        });
        btn_about_learn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) Objects.requireNonNull(getActivity())).changeFragment(FragmentAbout.newInstance());
            }
        });
        // The join button opens an external page in the browser through AppController rather than
        // inside the app.
        view.findViewById(R.id.btn_join_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppController.openBrowser(getActivity(),"http://society.example/join.php");
            }
        });
        return view;
    }

    /**
     * The carousel calls the listener once per page with that page's index, and the page count is
     * taken from partnerList at this moment. With exactly one partner, the page indicator's fill,
     * stroke and page colours are set to transparent, which hides a one-dot indicator.
     */
    private void setPartnerSlider() {
        cv_our_partners.setImageListener(new ImageListener() {
            @Override
            public void setImageForPosition(int position, final ImageView imageView) {
                // modal is final so that the click listener keeps the partner for this page.
                final PartnerModal modal = partnerList.get(position);
                // CENTER_INSIDE shrinks logos to fit inside the view without cropping them.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Picasso.get().load(modal.getImage()).placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Partners without a link ignore taps; their link was stored as an empty
                        // string.
                        if (modal.getHasLink())
                            AppController.openBrowser(getActivity(), modal.getLink());
                    }
                });
            }
        });
        cv_our_partners.setPageCount(partnerList.size());
        if (partnerList.size() == 1) {
            cv_our_partners.setFillColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            cv_our_partners.setStrokeColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
            cv_our_partners.setPageColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }
    }

    /**
     * Sends action HOME-PAGE with -1 for both user_id and user_email. If the status is RC200
     * (compared without regard to case), the screen is filled. Any other status shows the server's
     * message in a toast. Any exception shows its message, and a transport error shows
     * AppController's default toast.
     */
    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "HOME-PAGE");
        map.put("user_id", "-1");
        map.put("user_email", "-1");
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject jsonObject = object.getJSONObject("data");

                        JSONArray jsonArray = jsonObject.getJSONArray("latest_news");
                        // An empty latest_news array hides the whole news section, header and list
                        // together.
                        if (jsonArray.length() == 0) {
                            ll_latest_news.setVisibility(View.GONE);
                        } else {
                            ll_latest_news.setVisibility(View.VISIBLE);
                            // Item 0 fills the header block. The loop below starts at 1 so that
                            // this item is not listed twice; for example, 4 items give one header
                            // plus a list of 3.
                            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                            tv_news_title.setText(jsonObject1.getString("title"));
                            String temp = AppController.toUTF8(jsonObject1.getString("description"));

                            tv_news_details.setText(temp);
                            AppController.loadImage(getActivity(), jsonObject1.getString("image"), img_news);
                            newFirstId = jsonObject1.getString("id");
                            List<NewsEventsModal> list = new ArrayList<>();
                            for (int i = 1; i < jsonArray.length(); i++) {
                                jsonObject1 = jsonArray.getJSONObject(i);
                                // Every home list item gets an empty string and false for the last
                                // two constructor arguments.
                                list.add(new NewsEventsModal(jsonObject1.getString("id"), jsonObject1.getString("image"), jsonObject1.getString("title"), jsonObject1.getString("description"), "", false));
                            }
                            recycler_view_news.setAdapter(new HomeNewsEventsAdapter(getActivity(), list));
                        }
                        // about_esld, prev_teaching_courses, our_partners and
                        // has_next_teaching_course are all required. A missing key throws, which
                        // skips the remaining sections and leaves the scroll view hidden.
                        JSONObject jsonObject1 = jsonObject.getJSONObject("about_esld");
                        tv_about_details.setText(jsonObject1.getString("description"));
                        tv_about_details.setMovementMethod(LinkMovementMethod.getInstance());
                        // Linkify marks web addresses, email addresses and phone numbers in the
                        // plain description as links, and the movement method set above lets taps
                        // on them open.
                        Linkify.addLinks(tv_about_details, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);

                        AppController.loadImage(getActivity(), jsonObject1.getString("image"), img_about_image);
                        jsonArray = jsonObject.getJSONArray("prev_teaching_courses");
                        List<VideoModal> list = new ArrayList<>();
                        // Each past course becomes a thumbnail image plus the url it opens.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject1 = jsonArray.getJSONObject(i);
                            list.add(new VideoModal(jsonObject1.getString("image"), jsonObject1.getString("url")));
                        }
                        recycler_view_prev_teaching_courses.setAdapter(new HomeVideosAdapter(getActivity(), list));
                        jsonArray = jsonObject.getJSONArray("our_partners");
                        // Clearing the list first keeps a repeated load from appending duplicate
                        // partners.
                        partnerList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject1 = jsonArray.getJSONObject(i);
                            // link is read only when hasLink is true, so entries without a link
                            // need no link key.
                            partnerList.add(new PartnerModal(jsonObject1.getString("name"), jsonObject1.getString("image"), jsonObject1.getBoolean("hasLink"), jsonObject1.getBoolean("hasLink") ? jsonObject1.getString("link") : ""));
                        }
                        setPartnerSlider();

                        // next_teaching_course is read only when this flag is true; otherwise the
                        // section is hidden and the object is never touched.
                        if(jsonObject.getBoolean("has_next_teaching_course")) {
                            ll_next_teaching.setVisibility(View.VISIBLE);
                            jsonObject1 =  jsonObject.getJSONObject("next_teaching_course");
                            tv_next_teaching_title.setText(jsonObject1.getString("title"));
                            tv_next_teaching_sub_title.setText(jsonObject1.getString("subTitle"));
                            tv_next_teaching_date.setText("Date: "+jsonObject1.getString("date"));
                        }
                        else
                        {

                            ll_next_teaching.setVisibility(View.GONE);
                        }

                        // This line is reached only if every step above succeeded.
                        nested_scroll_view.setVisibility(View.VISIBLE);
                    } else {
                        // A non-RC200 response is expected to carry a message key; if it is
                        // missing, the catch below toasts the exception instead.
                        String msg = object.getString("message");
                        AppController.Toast(getActivity(), msg);
                    }
                } catch (Exception e) {
                    String s = e.getLocalizedMessage();
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String result) {
                // The error text passed in is not shown; the overload without a message is used
                // instead.
                AppController.Toast(getActivity());
            }
        });
    }
}
