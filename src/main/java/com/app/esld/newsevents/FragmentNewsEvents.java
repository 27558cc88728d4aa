/*
 * Shows a paged list of news and events. onCreateView resets paging and asks for page one, and an
 * endless-scroll listener asks for each later page. Each request first posts a loading row into
 * the adapter, then sends the user's id and email with the page number through Network. A good
 * response posts the parsed rows into the adapter, which drops the loading row, advances
 * CURRENT_PAGE and stores the server's last-page flag, which blocks further requests. isLoading
 * keeps scrolls from starting a second request while one is pending, and endLoading clears the
 * loading row after a failure.
 */
package com.app.esld.newsevents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.EndlessRecyclerOnScrollListener;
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

public class FragmentNewsEvents extends Fragment {

    private NewsEventsAdapter adapter;
    private TextView tv_not_found;
    private Prefs prefs;
    private RecyclerView recycler_view;
    private RelativeLayout ll_content;

    /**
     * Page number sent with the next request. It only advances after an RC200 response that parsed
     * fully, so page 1 becomes 2, and a failed page is asked for again on the next scroll.
     */
    private int CURRENT_PAGE = 1;
    /**
     * Once true, getData returns at once for the rest of this view's life; onCreateView sets it
     * back to false.
     */
    private boolean HAS_NEXT = false;


    @Override
    public void onResume() {
        // The cast needs MainActivity as host, and requireNonNull throws if the fragment is no
        // longer attached. The title is set again on every resume.
        super.onResume();
        FragmentActivity activity = getActivity();
        ((MainActivity) Objects.requireNonNull(activity)).setTitleString(R.string.menu_news_events_title);
    }

    /**
     * The Bundle is empty and nothing in this class reads arguments.
     */
    public static FragmentNewsEvents newInstance() {
        Bundle args = new Bundle();
        FragmentNewsEvents fragment = new FragmentNewsEvents();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_events, container, false);
        // Supplies the user id and email sent with every page request.
        prefs = new Prefs(getActivity());
        recycler_view = view.findViewById(R.id.recycler_view);
        ll_content = view.findViewById(R.id.ll_content);
        tv_not_found = view.findViewById(R.id.tv_not_found);

        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewsEventsAdapter(getActivity());
        recycler_view.setAdapter(adapter);
        // A new view starts with an empty adapter, so paging starts again from page 1.
        CURRENT_PAGE = 1;
        HAS_NEXT = false;
        // The first request passes true as Network's last argument, while scroll-triggered
        // requests pass false.
        getData(true);


        recycler_view.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // getData itself also returns early once the last page is reached.
                if (!isLoading)
                    getData(false);
            }
        });


        return view;
    }


    /**
     * Starts true so scrolling does nothing before the first response. Each answer or failure
     * clears it, so a later scroll may ask again.
     */
    private boolean isLoading = true;

    /**
     * Ends a page request that brought no rows: the loading row goes and a later scroll may ask again.
     */
    private void endLoading() {
        isLoading = false;
        // Posted so it runs after the placeholder post queued in getData. The type check keeps
        // addAll, which always drops the last entry, from removing a real row: for example [a, b,
        // null] becomes [a, b], but [a, b] is left alone.
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                int last = adapter.getItemCount() - 1;
                if (last >= 0 && adapter.getItemViewType(last) == NewsEventsAdapter.TYPE_LOADING)
                    adapter.addAll(new ArrayList<NewsEventsModal>());
            }
        });
    }

    private void getData(boolean isRefress) {
        // HAS_NEXT holds the server's "is_last_page" flag
        if (HAS_NEXT)
            return;
        // Set before anything is queued, so onLoadMore ignores scrolls until this request ends.
        isLoading = true;
        Map<String, String> params = new HashMap<>();
        params.put("action", "NEWS-EVENTS");
        params.put("page", String.valueOf(CURRENT_PAGE));
        params.put("user_id", prefs.getId());
        params.put("user_email", prefs.getEmail());

        // Posted rather than called directly because adapter changes are not allowed during a
        // scroll callback. Queued before the request, it runs before the posted addAll, which
        // removes this placeholder (endLoading does after a failure).
        recycler_view.post(new Runnable() {
            @Override
            public void run() {
                adapter.loadMore();
            }
        });

        new Network(getActivity()).execute(params, new VResponse() {
            @Override
            public void onSuccess(String response) {

                try {

                    // Shown as soon as any response arrives, before parsing, so it also appears
                    // for a non-RC200 status or a response that fails to parse.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject mainObj = new JSONObject(response);

                    if (mainObj.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = mainObj.getJSONObject("data");

                        final List<NewsEventsModal> list = new ArrayList<>();
                        JSONArray jsonArray = data.getJSONArray("data");

                        // Every row needs all six keys. One missing key throws, and the whole page
                        // is dropped through the catch block.
                        for (int d = 0; d < jsonArray.length(); d++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(d);
                            list.add(new NewsEventsModal(
                                    jsonObject.getString("id"),
                                    jsonObject.getString("image"),
                                    jsonObject.getString("title"),
                                    jsonObject.getString("description"),
                                    jsonObject.getString("date"),
                                    jsonObject.getBoolean("is_members_only")

                            ));
                        }

                        // The empty-state text is only decided by the first page; an empty later
                        // page leaves it as it is.
                        if (CURRENT_PAGE == 1) {
                            if (list.isEmpty()) {
                                tv_not_found.setVisibility(View.VISIBLE);
                            } else {
                                tv_not_found.setVisibility(View.GONE);
                            }
                        }

                        recycler_view.post(new Runnable() {
                            @Override
                            public void run() {
                                // addAll removes the last entry, which is the placeholder posted
                                // earlier on the same queue, and then appends this page.
                                adapter.addAll(list);
                            }
                        });
                        // Boolean.parseBoolean gives true only for "true" in any case, and false
                        // for anything else. If the key is missing, the rows are already posted
                        // but the page does not advance, and endLoading finds no placeholder left
                        // to remove.
                        HAS_NEXT = Boolean.parseBoolean(data.getString("is_last_page"));
                        CURRENT_PAGE++;


                    } else {
                        // The page number stays the same, so a later scroll retries this page.
                        endLoading();
                        AppController.Toast(getActivity(), mainObj.getString("message"));
                    }
                    isLoading = false;
                } catch (Exception e) {
                    endLoading();
                    e.getLocalizedMessage();
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }

            }

            @Override
            public void onError(String msg) {
                // The server's message is not used; a generic toast is shown instead.
                endLoading();
                AppController.Toast(getActivity());
            }
        }, isRefress);

    }


}
