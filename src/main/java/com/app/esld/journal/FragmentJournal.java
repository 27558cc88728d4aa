/*
 * Shows a journal screen filled from one server request. onCreateView inflates the layout, binds
 * the widgets, then calls getData, which posts an action "GET-JOURNAL" request through Network.
 * When the success callback's status is "RC200", the data object supplies an image, a title and a
 * "line" array of strings, and that array becomes the RecyclerView's list through LineHtmlAdapter.
 * Any other status, and any exception while parsing, is shown as a toast. onResume sets the host's
 * title by casting it to MainActivity, so the fragment expects that activity as its host.
 */
package com.app.esld.journal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FragmentJournal extends Fragment {

    private ImageView image_view;
    private TextView tv_title_1;
    private RecyclerView recycler_view_one;
    private LinearLayout ll_content;

    /**
     * Runs on every resume, not just on creation, so the title is set again when this fragment
     * returns to the front. requireNonNull throws if the fragment has no activity, and the cast
     * fails if the host is not MainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_journal_title);
    }

    public static FragmentJournal newInstance() {
        Bundle args = new Bundle();
        FragmentJournal fragment = new FragmentJournal();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_journal, container, false);

        image_view = view.findViewById(R.id.image_view);
        tv_title_1 = view.findViewById(R.id.tv_title_1);
        recycler_view_one = view.findViewById(R.id.recycler_view_one);
        ll_content = view.findViewById(R.id.ll_content);

        // The layout manager is set before getData, so the adapter attached later in the callback
        // has a vertical list to lay out into.
        recycler_view_one.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The request is sent each time the view is created, so a recreated view fetches the
        // journal again instead of reusing earlier data.
        getData();
        return view;
    }

    private void getData() {
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("action", "GET-JOURNAL");
        new Network(getActivity()).execute(loginMap, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // This runs before the response is parsed, so the content becomes visible on
                    // every success callback, even when the status is not RC200 or parsing throws.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(response);
                    // The status is compared ignoring case, so "rc200" also counts as success; any
                    // other value shows the server's "message" instead.
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = object.getJSONObject("data");

                        AppController.loadImage(getActivity(), data.getString("image"), image_view);
                        tv_title_1.setText(data.getString("title"));

                        // Each array element is read with getString and kept in server order. An
                        // empty array gives an empty list, and the adapter is still attached.
                        List<String> list = new ArrayList<>();
                        JSONArray jsonArray = data.getJSONArray("line");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String text = jsonArray.getString(i);
                            list.add(text);
                        }
                        LineHtmlAdapter adapter = new LineHtmlAdapter(getActivity(), list);
                        recycler_view_one.setAdapter(adapter);
                    } else {
                        AppController.Toast(getActivity(), object.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                // Transport errors use AppController's one-argument toast, so the error text
                // received here is not passed on.
                AppController.Toast(getActivity());
            }
        });
    }

}
