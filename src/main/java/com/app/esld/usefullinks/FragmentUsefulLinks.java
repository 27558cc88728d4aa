/*
 * Fetches a useful-links page and shows a header image, a line of text, and two titled groups of
 * links, each in its own RecyclerView. onCreateView finds the views, gives both lists layout
 * managers and calls getData. The success callback reads the "data" object, fills linkListOne from
 * item 0 and linkListTwo from item 1, and attaches a new adapter to each RecyclerView. Entries
 * after the second are ignored; for example, three groups show only the first two. A non-RC200
 * status, a parse error or a network failure only shows a toast.
 */
package com.app.esld.usefullinks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class FragmentUsefulLinks extends Fragment {

    private RecyclerView recycler_view_one, recycler_view_two;
    /**
     * These lists belong to the fragment, not its view, so they outlive a view recreation; each
     * successful response refills them.
     */
    private List<UsefulLinksModal> linkListOne = new ArrayList<>();
    private List<UsefulLinksModal> linkListTwo = new ArrayList<>();
    /**
     * Both adapters are replaced on each successful response, not updated in place.
     */
    private UsefulLinksAdapter adapterOne, adapterTwo;
    private LinearLayout ll_content;
    private TextView tv_title_1, tv_title_2, tv_line;
    private ImageView image_view;

    /**
     * Runs on every resume and throws if the host activity is not MainActivity or the fragment is
     * detached.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_links);
    }

    /**
     * The argument Bundle is empty, so nothing is passed in.
     */
    public static FragmentUsefulLinks newInstance() {
        Bundle args = new Bundle();
        FragmentUsefulLinks fragment = new FragmentUsefulLinks();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_useful_links, container, false);

        image_view = view.findViewById(R.id.image_view);
        tv_line = view.findViewById(R.id.tv_line);
        tv_title_1 = view.findViewById(R.id.tv_title_1);
        tv_title_2 = view.findViewById(R.id.tv_title_2);
        recycler_view_one = view.findViewById(R.id.recycler_view_one);
        recycler_view_two = view.findViewById(R.id.recycler_view_two);
        ll_content = view.findViewById(R.id.ll_content);

        // The layout managers are set now, but the adapters are set only after the response, so
        // both lists stay empty until then.
        recycler_view_one.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view_two.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Called on each view creation, so a recreated view sends the request again.
        getData();

        return view;
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "GET-USEFULL-LINKS");
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Shown before parsing, so the area appears even for an error status or a
                    // parse failure, though not when onError runs.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(response);
                    // The comparison ignores case.
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject dataObject = object.getJSONObject("data");

                        // Header image and line are set first, so they stay on screen even if
                        // parsing the groups fails afterwards.
                        AppController.loadImage(getActivity(), dataObject.getString("image"), image_view);
                        tv_line.setText(dataObject.getString("line"));

                        JSONArray itemArray = dataObject.getJSONArray("item");

                        // An empty "item" array throws here, and the catch turns that into a toast
                        // while the header stays filled in.
                        JSONObject json1 = itemArray.getJSONObject(0);
                        tv_title_1.setText(json1.getString("title"));
                        JSONObject json1Links = json1.getJSONObject("links");
                        JSONArray araay1 = json1Links.getJSONArray("link");
                        // Cleared before refilling, so a repeated response replaces the old links
                        // instead of adding to them.
                        linkListOne.clear();

                        // Each link needs both "title" and "url"; a missing key throws, and the
                        // group's adapter is then never set.
                        for (int i = 0; i < araay1.length(); i++) {
                            JSONObject json = araay1.getJSONObject(i);
                            linkListOne.add(new UsefulLinksModal(
                                    json.getString("title"),
                                    json.getString("url")
                            ));
                        }
                        adapterOne = new UsefulLinksAdapter(getActivity(), linkListOne);
                        recycler_view_one.setAdapter(adapterOne);


                        // With only one group in "item", the first list is already attached when
                        // this throws, so only the second list and its title stay as they were.
                        JSONObject json2 = itemArray.getJSONObject(1);
                        tv_title_2.setText(json2.getString("title"));
                        JSONObject json2Links = json2.getJSONObject("links");
                        JSONArray araay2 = json2Links.getJSONArray("link");
                        // Cleared for the same reason as the first list.
                        linkListTwo.clear();

                        for (int i = 0; i < araay2.length(); i++) {
                            JSONObject json = araay2.getJSONObject(i);
                            linkListTwo.add(new UsefulLinksModal(
                                    json.getString("title"),
                                    json.getString("url")
                            ));
                        }
                        adapterTwo = new UsefulLinksAdapter(getActivity(), linkListTwo);
                        recycler_view_two.setAdapter(adapterTwo);
                    } else {
                        AppController.Toast(getActivity(), object.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String response) {
                // The error text is ignored, and neither the content nor either list changes.
                AppController.Toast(getActivity());
            }
        });
    }
}
