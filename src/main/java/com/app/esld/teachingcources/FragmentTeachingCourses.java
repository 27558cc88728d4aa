/*
 * Shows the teaching course videos in a two-column grid inside MainActivity. Creating the view
 * sets up the grid and sends a TEACHING-COURSES request with the stored user id and email. A reply
 * with status RC200 rebuilds the list from its array, installs a fresh HomeVideosAdapter and shows
 * the not-found text only when the array is empty. Any other status shows the server's message, a
 * parse failure shows the exception text, and a network error shows a plain toast. onResume sets
 * the screen title each time the fragment comes back.
 */
package com.app.esld.teachingcources;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.home.HomeVideosAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the teaching course videos in a two-column grid. Each one opens its link the way the
 * public home's previous courses do.
 */
public class FragmentTeachingCourses extends Fragment {

    private RecyclerView recycler_view;
    private HomeVideosAdapter adapter;
    private List<VideoModal> list = new ArrayList<>();
    private TextView tv_not_found;
    private RelativeLayout ll_content;

    /**
     * The cast requires the host activity to be a MainActivity; any other host fails with
     * ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_teaching_courses);

    }

    /**
     * The arguments bundle is empty, and nothing in this fragment reads it.
     */
    public static FragmentTeachingCourses newInstance() {
        Bundle args = new Bundle();
        FragmentTeachingCourses fragment = new FragmentTeachingCourses();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teaching_courses, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        ll_content = view.findViewById(R.id.ll_content);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The request is sent from onCreateView, so the courses are fetched again each time the
        // view is rebuilt.
        getData();
        return view;
    }

    /**
     * Expects data.teaching_courses, an array of objects with "image" and "url", the same items
     * as the home page's prev_teaching_courses.
     */
    private void getData() {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> mapData = new HashMap<>();
        mapData.put("action", "TEACHING-COURSES");
        mapData.put("user_id", prefs.getId());
        mapData.put("user_email", prefs.getEmail());
        new Network(getActivity()).execute(mapData, new VResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    // This is shown before the status is checked, so the content area also appears
                    // for a refused reply or for one that fails to parse.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject mainOBJ = new JSONObject(result);
                    if (mainOBJ.getString("status").equalsIgnoreCase("RC200")) {
                        JSONArray jsonArray = mainOBJ.getJSONObject("data").getJSONArray("teaching_courses");
                        // The list is cleared first, so a repeated reply replaces the items
                        // instead of adding to them.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject course_obj = jsonArray.getJSONObject(i);
                            // getString throws when image or url is missing. The catch then toasts
                            // the error, and the adapter below is not replaced for that reply.
                            list.add(new VideoModal(course_obj.getString("image"), course_obj.getString("url")));
                        }
                        adapter = new HomeVideosAdapter(getActivity(), list);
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
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }

            }

            @Override
            public void onError(String result) {
                AppController.Toast(getActivity());
            }
        });
    }

}
