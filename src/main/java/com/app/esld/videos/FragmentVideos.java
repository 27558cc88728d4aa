/*
 * Shows a vertical list of videos. When the view is created it sends a GET-VIDEOS request with the
 * stored user id and email, then parses the JSON reply into VideosModal rows and hands them to a
 * new VideosAdapter. An RC200 status rebuilds the list and shows the not-found text when it is
 * empty. Any other status, a parse failure or a network error shows a toast instead. onResume sets
 * the host activity's title, so the fragment must be hosted by MainActivity.
 */
package com.app.esld.videos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Network;
import com.app.classes.Prefs;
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

public class FragmentVideos extends Fragment {

    private RecyclerView recycler_view;
    private VideosAdapter adapter;
    /**
     * Filled only in onSuccess and cleared before each refill, so a repeated reply does not
     * duplicate rows; the adapter receives this same list object.
     */
    private List<VideosModal> list = new ArrayList<>();
    private TextView tv_not_found;
    private RelativeLayout ll_content;

    /**
     * The host is cast to MainActivity: requireNonNull throws if the fragment has no activity, and
     * a different host class would throw ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_videos);

    }

    /**
     * The arguments bundle is empty; nothing is passed to the fragment.
     */
    public static FragmentVideos newInstance() {
        Bundle args = new Bundle();
        FragmentVideos fragment = new FragmentVideos();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        ll_content = view.findViewById(R.id.ll_content);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The request runs on every view creation, so recreating the view fetches the list again.
        getData();
        return view;
    }

    private void getData() {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> mapData = new HashMap<>();
        mapData.put("action", "GET-VIDEOS");
        mapData.put("user_id", prefs.getId());
        mapData.put("user_email", prefs.getEmail());
        new Network(getActivity()).execute(mapData, new VResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    // The container is made visible before the status check, so it also appears
                    // when the reply carries an error status.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject mainOBJ = new JSONObject(result);
                    // The status is compared case-insensitively, so "rc200" also counts as
                    // success.
                    if (mainOBJ.getString("status").equalsIgnoreCase("RC200")) {
                        JSONArray jsonArray = mainOBJ.getJSONObject("data").getJSONArray("videos");
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject menu_obj = jsonArray.getJSONObject(i);
                            // is_members_only is read as a string and parsed, so only "true" in
                            // any letter case gives true; "1" or "yes" give false.
                            list.add(new VideosModal(menu_obj.getString("id"), menu_obj.getString("title"), menu_obj.getString("date")
                                    , menu_obj.getString("description"), menu_obj.getString("image"),
                                    Boolean.parseBoolean(menu_obj.getString("is_members_only"))));
                        }
                        // A new adapter is created on each successful reply instead of notifying
                        // the previous one.
                        adapter = new VideosAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);
                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }
                    } else {
                        AppController.Toast(getActivity(), mainOBJ.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    // Missing keys or malformed JSON end up here, and the exception's message is
                    // shown as the toast text.
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }

            }

            @Override
            public void onError(String result) {
                // The error text is not used; the default toast from AppController is shown.
                AppController.Toast(getActivity());
            }
        });
    }

}
