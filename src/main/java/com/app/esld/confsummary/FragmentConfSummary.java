/*
 * Fetches the conference list from the server and shows it as a vertical list, with a "not found"
 * text when the list comes back empty. onCreateView binds the views and calls getData, which posts
 * the action "CONFERENCES-LIST". The success callback parses the "conferences" array into the
 * shared list field and attaches a fresh ConfSummaryAdapter. A status other than RC200 shows the
 * server's message, and a parsing exception shows the exception's message. onResume sets the host
 * activity's title, so the host must be a MainActivity.
 */
package com.app.esld.confsummary;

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

public class FragmentConfSummary extends Fragment {
    private TextView tv_not_found;
    private RecyclerView recycler_view;
    private ConfSummaryAdapter adapter;
    /**
     * Made visible on any successful response, before the status is checked.
     */
    private RelativeLayout ll_content;
    /**
     * Kept by the fragment across view recreations; each successful response replaces its rows.
     */
    private List<ConfSummaryModal> list = new ArrayList<>();

    @Override
    public void onResume() {
        // Throws if the fragment is detached, and the cast fails if the host is not a
        // MainActivity.
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_conf_summary_title);
    }

    public static FragmentConfSummary newInstance() {
        Bundle args = new Bundle();
          FragmentConfSummary fragment = new FragmentConfSummary();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conf_summary, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        ll_content = view.findViewById(R.id.ll_content);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        // A RecyclerView lays out nothing without a layout manager, so it is set here before
        // getData can attach an adapter.
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Runs on each view creation, so coming back to the fragment fetches the list again.
        getData();
        return view;
    }

    private void getData() {
        Map<String, String> postData = new HashMap<>();
        postData.put("action", "CONFERENCES-LIST");
        new Network(getActivity()).execute(postData, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(response);
                    // The status comparison ignores case. A response without a "status" key throws
                    // a JSONException, which the catch below handles.
                    if (jsonObject.getString("status").equalsIgnoreCase("RC200")) {
                        JSONArray array = jsonObject.getJSONObject("data").getJSONArray("conferences");
                        // Clearing first means a refetch replaces the rows instead of appending to
                        // them.
                        list.clear();
                        // Each element needs all four string keys. A missing key throws mid-loop,
                        // before the adapter below is set, so the view keeps its previous adapter
                        // while the list already holds the partial rows.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            list.add(new ConfSummaryModal(
                                    obj.getString("id"),
                                    obj.getString("date"),
                                    obj.getString("title"),
                                    obj.getString("description")
                            ));
                        }
                        // A new adapter is built on each success, wrapping the same list instance.
                        adapter = new ConfSummaryAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);
                        // An empty array, such as "conferences": [], gives an adapter with 0 rows
                        // and shows tv_not_found.
                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }
                    } else {
                        // On a status other than RC200, the list and adapter are left as they
                        // were.
                        AppController.Toast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                    AppController.Toast(getActivity(), ex.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                // The error string is not passed on to the toast.
                AppController.Toast(getActivity());
            }
        });
    }

}
