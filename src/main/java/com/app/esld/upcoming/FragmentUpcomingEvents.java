/*
 * Fetches the upcoming-events list from the server and shows it in a RecyclerView, with a "not
 * found" label when the list is empty. onCreateView finds the views and attaches an empty adapter,
 * then calls getData. The request's success callback turns the JSON "data" array into models and
 * hands them to the adapter. A non-RC200 status, a parse failure or a network error only shows a
 * toast. onResume sets the host activity's title, so the host must be MainActivity.
 */
package com.app.esld.upcoming;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentUpcomingEvents extends Fragment {

    private UpcomingEventsAdapter adapter;
    private RecyclerView recycler_view;
    private Prefs prefs;
    private TextView tv_not_found;
    private RelativeLayout ll_content;

    /**
     * Runs on every resume, so the title comes back after returning to this screen; it throws if
     * the fragment is detached or hosted by any activity other than MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_upcoming_events);
    }

    /**
     * The Bundle is empty, so no arguments reach the fragment.
     */
    public static FragmentUpcomingEvents newInstance() {
        Bundle args = new Bundle();
        FragmentUpcomingEvents fragment = new FragmentUpcomingEvents();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming_events, container, false);

        prefs = new Prefs(getActivity());
        recycler_view = view.findViewById(R.id.recycler_view);
        ll_content = view.findViewById(R.id.ll_content);
        tv_not_found = view.findViewById(R.id.tv_not_found);

        // The adapter is attached empty before the request starts, and the response later fills it
        // through addAll.
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new UpcomingEventsAdapter(getActivity());
        recycler_view.setAdapter(adapter);

        // Each new view sends a new request with a new adapter, so a recreated view does not show
        // the old items twice.
        getData(true);

        return view;
    }

    private void getData(boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "UPCOMMING-EVENTS");
        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Shown before parsing, so the content area appears even when the status is an
                    // error or parsing throws; onError never shows it.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(response);
                    // The match ignores case, so "rc200" passes as well.
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        List<UpcomingEventsModal> list = new ArrayList<>();
                        JSONArray array = object.getJSONArray("data");
                        // Each element needs all seven keys; a missing one makes getString or
                        // getBoolean throw, and the catch then skips the whole list because addAll
                        // runs only after the loop.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            // Every item gets "-1" as its first field.
                            list.add(new UpcomingEventsModal(
                                    "-1",
                                    json.getString("image"),
                                    json.getString("title"),
                                    json.getString("sub_title"),
                                    json.getString("description"),
                                    json.getString("date"),
                                    json.getString("download_url"),
                                    json.getBoolean("can_download")
                            ));
                        }

                        // An empty "data" array shows the label and still passes an empty list to
                        // the adapter.
                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }
                        // The addAll call is queued on the RecyclerView's message queue rather
                        // than run inside the callback; it appends to what the adapter already
                        // holds.
                        recycler_view.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addAll(list);
                            }
                        });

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
                // The error text is ignored and the toast gets no message argument.
                AppController.Toast(getActivity());
            }
        }, isRefresh);
    }
}
