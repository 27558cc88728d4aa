/*
 * Shows an about screen made of three collapsible card sections, all filled from one network
 * request. onCreateView binds every view, gives the lists their layout managers, starts getData
 * and wires the three header taps. getData parses the first three entries of the response's data
 * array into sections one to three, handing lists to LineAdapter, LineListAdapter, PersonAdapter
 * and PersonNamesAdapter. The header handlers share currentOpen to decide whether a tap collapses
 * the tapped section or opens it. Opening goes through animate, which hides nothing itself, so
 * each handler collapses the other two sections after calling it.
 */
package com.app.esld.about;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.MainActivity;
import com.app.esld.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentAbout extends Fragment {

    /**
     * Values for currentOpen; TAB_NO means the header handlers last collapsed a section and
     * consider none open.
     */
    private static final int TAB_NO = 0;
    private static final int TAB_ONE = 1;
    private static final int TAB_TWO = 2;
    private static final int TAB_THREE = 3;
    /**
     * Read and written only by the three header click listeners, and reset in onCreateView before
     * they are attached.
     */
    private int currentOpen = TAB_TWO;

    private LinearLayout ll_content;
    private NestedScrollView nested_scroll_view;
    private CardView card_1, card_2, card_3;
    private RelativeLayout rl_heading_1, rl_heading_2, rl_heading_3;
    private LinearLayout ll_content_1, ll_content_2, ll_content_3;
    private TextView tv_heading_1, tv_heading_2, tv_heading_3;
    private ImageView img_arrow_1, img_arrow_2, img_arrow_3;

    /**
     * Views of section one: the person's name, the first two text lines, and a list for the
     * remaining lines.
     */
    private TextView tv_c1_person_name, tv_c1_line_1, tv_c1_line_2;
    private RecyclerView recycler_view_c1_lines;
    private ImageView img_c1_image, img_c2_image;
    private RecyclerView recycler_view_c2_lines;

    /**
     * Views of section three: titles plus grids of members, committee members and names.
     */
    private TextView tv_c3_title;
    private TextView tv_c3_title_2;
    private TextView tv_c3_sub_title_2;
    private TextView tv_c3_title_3;
    private RecyclerView recycler_view_c2_list;
    private RecyclerView recycler_view_c3_members;
    private RecyclerView recycler_view_c4_members;
    private RecyclerView recycler_view_c3_list;
    /**
     * Top image and top line of section one, filled from the "topimage" and "line_1" fields.
     */
    private ImageView img_c1_image_top;
    private TextView tv_c1_line_top_1;


    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Throws NullPointerException if the fragment is no longer attached, instead of failing
        // later inside the cast.
        Objects.requireNonNull(activity);
        ((MainActivity) activity).setTitleString(R.string.menu_about);
    }

    /**
     * Creates the fragment with an empty arguments Bundle; no values are passed in.
     */
    public static FragmentAbout newInstance() {
        Bundle args = new Bundle();
        FragmentAbout fragment = new FragmentAbout();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ll_content = view.findViewById(R.id.ll_content);
        nested_scroll_view = view.findViewById(R.id.nested_scroll_view);

        card_1 = view.findViewById(R.id.card_1);
        card_2 = view.findViewById(R.id.card_2);
        card_3 = view.findViewById(R.id.card_3);

        rl_heading_1 = view.findViewById(R.id.rl_heading_1);
        rl_heading_2 = view.findViewById(R.id.rl_heading_2);
        rl_heading_3 = view.findViewById(R.id.rl_heading_3);

        ll_content_1 = view.findViewById(R.id.ll_content_1);
        ll_content_2 = view.findViewById(R.id.ll_content_2);
        ll_content_3 = view.findViewById(R.id.ll_content_3);

        tv_heading_1 = view.findViewById(R.id.tv_heading_1);
        tv_heading_2 = view.findViewById(R.id.tv_heading_2);
        tv_heading_3 = view.findViewById(R.id.tv_heading_3);

        img_arrow_1 = view.findViewById(R.id.img_arrow_1);
        img_arrow_2 = view.findViewById(R.id.img_arrow_2);
        img_arrow_3 = view.findViewById(R.id.img_arrow_3);

        tv_c1_person_name = view.findViewById(R.id.tv_c1_person_name);

        tv_c1_line_1 = view.findViewById(R.id.tv_c1_line_1);
        tv_c1_line_2 = view.findViewById(R.id.tv_c1_line_2);

        recycler_view_c1_lines = view.findViewById(R.id.recycler_view_c1_lines);

        img_c1_image = view.findViewById(R.id.img_c1_image);
        img_c2_image = view.findViewById(R.id.img_c2_image);

        recycler_view_c2_lines = view.findViewById(R.id.recycler_view_c2_lines);
        recycler_view_c2_list = view.findViewById(R.id.recycler_view_c2_list);

        tv_c3_title = view.findViewById(R.id.tv_c3_title);
        tv_c3_title_2 = view.findViewById(R.id.tv_c3_title_2);
        tv_c3_sub_title_2 = view.findViewById(R.id.tv_c3_sub_title_2);
        tv_c3_title_3 = view.findViewById(R.id.tv_c3_title_3);
        recycler_view_c3_members = view.findViewById(R.id.recycler_view_c3_members);
        recycler_view_c4_members = view.findViewById(R.id.recycler_view_c4_members);
        recycler_view_c3_list = view.findViewById(R.id.recycler_view_c3_list);

        img_c1_image_top = view.findViewById(R.id.img_c1_image_top);
        tv_c1_line_top_1 = view.findViewById(R.id.tv_c1_line_top_1);


        // Line lists scroll as one column, while the member and name lists below use two-column
        // grids.
        recycler_view_c1_lines.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view_c2_lines.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view_c3_members.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler_view_c4_members.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler_view_c3_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // A new view opens section 2 as its layout does, also when Back brings the screen back.
        currentOpen = TAB_TWO;

        // The request starts after every view lookup above, because its callback writes into those
        // fields.
        getData();

        // Tapping header one while section one is open hides its content, resets the arrow to 90
        // degrees and sets currentOpen to TAB_NO. Otherwise it expands section one, highlights its
        // header, and collapses sections two and three whatever their state. Example: with
        // currentOpen at TAB_TWO, a tap here shows ll_content_1, hides ll_content_2 and
        // ll_content_3, and sets currentOpen to TAB_ONE.
        rl_heading_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentOpen == TAB_ONE) {
                    ll_content_1.setVisibility(View.GONE);
                    img_arrow_1.setRotation(90);
                    rl_heading_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));
                    currentOpen = TAB_NO;
                } else {
                    animate(card_1, img_arrow_1, ll_content_1);
                    rl_heading_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg_selected));

                    ll_content_2.setVisibility(View.GONE);
                    img_arrow_2.setRotation(90);
                    rl_heading_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));

                    ll_content_3.setVisibility(View.GONE);
                    img_arrow_3.setRotation(90);
                    rl_heading_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));
                    currentOpen = TAB_ONE;
                }
            }
        });

        // Same pattern for section two; since currentOpen starts at TAB_TWO, the first tap on this
        // header collapses it.
        rl_heading_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentOpen == TAB_TWO) {
                    ll_content_2.setVisibility(View.GONE);
                    img_arrow_2.setRotation(90);
                    rl_heading_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));
                    currentOpen = TAB_NO;
                } else {
                    animate(card_2, img_arrow_2, ll_content_2);
                    rl_heading_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg_selected));

                    ll_content_1.setVisibility(View.GONE);
                    img_arrow_1.setRotation(90);
                    rl_heading_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));

                    ll_content_3.setVisibility(View.GONE);
                    img_arrow_3.setRotation(90);
                    rl_heading_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));
                    currentOpen = TAB_TWO;
                }
            }
        });

        // Same pattern for section three, collapsing sections one and two when it opens.
        rl_heading_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentOpen == TAB_THREE) {
                    ll_content_3.setVisibility(View.GONE);
                    img_arrow_3.setRotation(90);
                    rl_heading_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));
                    currentOpen = TAB_NO;
                } else {
                    animate(card_3, img_arrow_3, ll_content_3);
                    rl_heading_3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg_selected));

                    ll_content_1.setVisibility(View.GONE);
                    img_arrow_1.setRotation(90);
                    rl_heading_1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));

                    ll_content_2.setVisibility(View.GONE);
                    img_arrow_2.setRotation(90);
                    rl_heading_2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_bg));
                    currentOpen = TAB_THREE;
                }
            }
        });

        return view;
    }


    /**
     * Expands one section: arrows sit at 90 degrees when collapsed and are turned to 270 here when
     * expanded.
     */
    private void animate(final CardView cardView, ImageView imageView, final LinearLayout view) {
        // Must run before the size and visibility changes below so ChangeBounds can record start
        // and end bounds inside the card and animate the growth.
        TransitionManager.beginDelayedTransition(cardView, new TransitionSet().addTransition(new ChangeBounds()));
        ViewGroup.LayoutParams params = cardView.getLayoutParams();
        // WRAP_CONTENT lets the card grow to fit the content that is about to become visible.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cardView.setLayoutParams(params);
        imageView.setRotation(270);
        view.setVisibility(View.VISIBLE);
        // Jumps the scroll view to its top 100 ms later on the current thread's looper, leaving
        // the queued layout change time to be applied first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nested_scroll_view.scrollTo(0, 0);
            }
        }, 100);
    }

    /**
     * Sends a single request whose only parameter is action=GET-ABOUT-US; the VResponse callback
     * receives either the raw response string or an error.
     */
    private void getData() {

        Map<String, String> map = new HashMap<>();
        map.put("action", "GET-ABOUT-US");

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Content is shown as soon as any successful response arrives, before parsing,
                    // so it becomes visible even when the status is not RC200 or parsing fails.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(response);
                    // The status is compared case-insensitively; a missing "status" key throws
                    // JSONException and lands in the catch below.
                    if (jsonObject.getString("status").equalsIgnoreCase("RC200")) {
                        // data must hold at least three objects, read by index as sections one,
                        // two and three; with fewer, getJSONObject throws and later sections stay
                        // unfilled while earlier ones keep their values.
                        JSONArray data = jsonObject.getJSONArray("data");

                        JSONObject row_1 = data.getJSONObject(0);
                        tv_heading_1.setText(row_1.getString("title"));
                        // line_1 may contain HTML markup, rendered with the legacy mode.
                        tv_c1_line_top_1.setText(HtmlCompat.fromHtml(row_1.getString("line_1"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        AppController.loadImage(getActivity(), row_1.getString("image"), img_c1_image);
                        AppController.loadImage(getActivity(), row_1.getString("topimage"), img_c1_image_top);
                        tv_c1_person_name.setText(row_1.getString("name"));

                        // optJSONArray returns null when "line" is missing or not an array; the
                        // whole block is then skipped, so the two text lines keep their layout
                        // text and the list gets no adapter.
                        JSONArray lines = row_1.optJSONArray("line");
                        if (lines != null) {
                            // optString returns "" (never null) for missing entries
                            String s1 = lines.optString(0);
                            // An empty first entry hides its TextView instead of showing blank
                            // text.
                            if (!s1.isEmpty())
                                tv_c1_line_1.setText(s1);
                            else
                                tv_c1_line_1.setVisibility(View.GONE);

                            String s2 = lines.optString(1);
                            if (!s2.isEmpty())
                                tv_c1_line_2.setText(s2);
                            else
                                tv_c1_line_2.setVisibility(View.GONE);

                            // Entries from index 2 onward go to the list, since the first two
                            // already have their own TextViews. Example: five entries put the
                            // first two in tv_c1_line_1 and tv_c1_line_2 and indexes 2, 3 and 4 in
                            // the list; with two or fewer entries the list is empty.
                            List<String> line_list = new ArrayList<>();
                            if (lines.length() >= 2) {
                                for (int i = 2; i < lines.length(); i++) {
                                    line_list.add(lines.getString(i));
                                }
                            }
                            LineAdapter lineAdapter = new LineAdapter(getActivity(), line_list);
                            recycler_view_c1_lines.setAdapter(lineAdapter);
                        }


                        // Section two requires a "line" array of objects, each with an "item"
                        // title and an optional "list" object whose "item" array becomes numbered
                        // sub-lines. Example: {"item":"A","list":{"item":["x","y"]}} yields a row
                        // titled A with sub-lines "1. x" and "2. y"; without "list" the row gets
                        // an empty sub-list.
                        JSONObject row_2 = data.getJSONObject(1);
                        tv_heading_2.setText(row_2.getString("title"));
                        AppController.loadImage(getActivity(), row_2.getString("image"), img_c2_image);
                        JSONArray row_2_lines = row_2.getJSONArray("line");
                        List<LineListModal> lineListModals = new ArrayList<>();
                        for (int i = 0; i < row_2_lines.length(); i++) {
                            JSONObject line = row_2_lines.getJSONObject(i);

                            List<String> num_lines = new ArrayList<>();
                            JSONObject lst = line.optJSONObject("list");
                            if (lst != null) {
                                JSONArray item = lst.getJSONArray("item");
                                for (int k = 0; k < item.length(); k++) {
                                    num_lines.add(item.getString(k));
                                }
                            }

                            lineListModals.add(new LineListModal(line.getString("item"), num_lines));
                        }
                        LineListAdapter lineListAdapter = new LineListAdapter(getActivity(), lineListModals);
                        recycler_view_c2_lines.setAdapter(lineListAdapter);


                        JSONObject row_3 = data.getJSONObject(2);
                        tv_heading_3.setText(row_3.getString("title"));

                        // Every person object must have name, image, designation and address; any
                        // missing key throws and stops filling the rest of section three.
                        JSONArray team_members = row_3.getJSONArray("person");
                        List<PersonModal> members = new ArrayList<>();
                        for (int i = 0; i < team_members.length(); i++) {
                            JSONObject member = team_members.getJSONObject(i);
                            members.add(new PersonModal(member.getString("name"),member.getString("image"),member.getString("designation"),member.getString("address")));
                        }
                        PersonAdapter memberAdapter = new PersonAdapter(getActivity(), members);
                        recycler_view_c3_members.setAdapter(memberAdapter);

                        //committee...
                        JSONObject row_5 = row_3.getJSONObject("executive_committee");
                        // executive_committee is a nested object of the third entry with its own
                        // title and person array, shown in a separate two-column grid.
                        tv_c3_title_3.setText(row_5.getString("title"));
                        JSONArray row_5_arr = row_5.getJSONArray("person");
                        List<PersonModal> c_members = new ArrayList<>();
                        for (int i = 0; i < row_5_arr.length(); i++) {
                            JSONObject member = row_5_arr.getJSONObject(i);
                            c_members.add(new PersonModal(member.getString("name"),member.getString("image"),member.getString("designation"),member.getString("address")));
                        }
                        PersonAdapter committeeAdapter = new PersonAdapter(getActivity(), c_members);
                        recycler_view_c4_members.setAdapter(committeeAdapter);


                        // The third entry's title is shown twice: in the section header above and
                        // in this in-content title.
                        tv_c3_title.setText(row_3.getString("title"));
                        tv_c3_title_2.setText(row_3.getString("subtitle"));
                        tv_c3_sub_title_2.setText(row_3.getString("subtitleline"));

                        // "name" is an array of plain strings, not objects, fed to the two-column
                        // name grid.
                        JSONArray row_4 = row_3.getJSONArray("name");
                        List<String> student_list = new ArrayList<>();
                        for (int i = 0; i < row_4.length(); i++) {
                            student_list.add(row_4.getString(i));
                        }
                        PersonNamesAdapter personNamesAdapter = new PersonNamesAdapter(getActivity(), student_list);
                        recycler_view_c3_list.setAdapter(personNamesAdapter);

                    } else {
                        // Any status other than RC200 shows the server's message; a missing
                        // "message" key throws into the catch.
                        AppController.Toast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                // The error text is not used; the toast is shown without it.
                AppController.Toast(getActivity());
            }
        });
    }

}
