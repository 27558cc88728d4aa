/*
 * Shows the forum topic list. On view creation it posts FORUM-LIST with the stored user id and
 * email, and turns each entry in the data array into a ForumsModal. A new ForumsAdapter then takes
 * over the RecyclerView. The add button opens ActivityAddNewTopic through the host activity. When
 * the host passes request code 120 with RESULT_OK to onActivityResults, the list is fetched again.
 */
package com.app.esld.forums;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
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

public class FragmentForums extends Fragment {
    private RecyclerView recycler_view_one;
    private RelativeLayout ll_content;

    @Override
    public void onResume() {
        // Sets the toolbar title each time the fragment resumes; the host must be a MainActivity
        // or the cast throws.
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_forum_title);
    }

    public static FragmentForums newInstance() {

        Bundle args = new Bundle();

        FragmentForums fragment = new FragmentForums();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forums, container, false);

        recycler_view_one = view.findViewById(R.id.recycler_view_one);
        ll_content = view.findViewById(R.id.ll_content);
        // Vertical list with a divider between rows.
        recycler_view_one.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_view_one.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));



        // Fetches once per view creation; later refreshes come only from onActivityResults.
        getData();

        view.findViewById(R.id.efab_add_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity, not the fragment, starts the screen, so its result goes to
                // MainActivity's onActivityResult rather than this fragment's; onActivityResults
                // is the public entry point for that result.
                ActivityAddNewTopic.start(getActivity());
            }
        });
        return view;
    }

    private void getData() {
        Prefs prefs = new Prefs(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("action", "FORUM-LIST");
        map.put("user_id", prefs.getId());
        map.put("user_email", prefs.getEmail());
        Network network = new Network(getActivity());
        network.execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {

                    // The content is made visible before the reply is parsed, so it shows even
                    // when the status is an error.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject jo = new JSONObject(response);
                    // On any status other than RC200, the server message is shown and the current
                    // adapter is left in place.
                    if (jo.getString("status").equalsIgnoreCase("RC200")) {
                        List<ForumsModal> list = new ArrayList<>();
                        JSONArray dataArray = jo.getJSONArray("data");
                        // Each entry must have all six fields as strings. One missing field
                        // throws, skips the whole list, and shows the exception text in the catch
                        // below.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject o = dataArray.getJSONObject(i);
                            ForumsModal m = new ForumsModal(
                                    o.getString("id"),
                                    o.getString("title"),
                                    o.getString("category"),
                                    o.getString("username"),
                                    o.getString("date"),
                                    o.getString("total_comments")

                            );
                            list.add(m);
                        }

                        // Each fetch builds a new adapter, replacing the old list rather than
                        // merging into it.
                        ForumsAdapter adapterOne = new ForumsAdapter(getActivity(), list);
                        recycler_view_one.setAdapter(adapterOne);
                    } else {
                        AppController.Toast(getActivity(), jo.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(getActivity());
            }
        });
    }

    /**
     * Not an override of onActivityResult; it refetches only for request code 120 with RESULT_OK,
     * which ActivityAddNewTopic returns after any attempted send.
     */
    public void onActivityResults(int requestCode, int resultCode, Intent data) {
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }
}
