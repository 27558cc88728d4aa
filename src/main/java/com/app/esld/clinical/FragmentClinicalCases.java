/*
 * Shows the first page of clinical cases in a vertical list, with a not-found message when the
 * page is empty. onCreateView binds the views and calls getData, which sends an action and page
 * map through Network. On success the callback parses the JSON, refills the shared list, attaches
 * a new ClinicalCasesAdapter and toggles the empty message. onResume sets the title on the host
 * activity, which must be a MainActivity.
 */
package com.app.esld.clinical;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class FragmentClinicalCases extends Fragment {

    private RelativeLayout ll_content;
    private TextView tv_not_found;
    private RecyclerView recycler_view;

    private ClinicalCasesAdapter adapter;

    /**
     * This list is shared with the adapter and is cleared and refilled on each successful
     * response.
     */
    private List<ClinicalCasesModal> list = new ArrayList<>();

    @Override
    public void onResume() {
        // requireNonNull throws if the fragment has no activity, and the cast fails if the host is
        // not a MainActivity.
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_clinical_cases);
    }

    /**
     * The arguments bundle is empty, and this fragment reads no arguments.
     */
    public static FragmentClinicalCases newInstance() {
        Bundle args = new Bundle();
        FragmentClinicalCases fragment = new FragmentClinicalCases();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clinical_cases, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        ll_content = view.findViewById(R.id.ll_content);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The request starts here, before the view is returned. Its callback uses the view fields
        // assigned just above.
        getData();
        return view;
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "CLINICAL-CASES");
        // Only page "1" is ever requested, so only the first page of results is shown.
        map.put("page", "1");
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The content area is shown for any successful response, including one whose
                    // status is not RC200.
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject jsonObject = new JSONObject(response);
                    // The expected shape is {"status":"RC200","data":{"data":[...]}}, and each
                    // entry holds id, title, sub_title, image, date and description. The status is
                    // compared without regard to case.
                    if (jsonObject.getString("status").equalsIgnoreCase("RC200")) {
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("data");
                        // The list is cleared before refilling, so that repeated responses do not
                        // stack up duplicate rows.
                        list.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // getString throws if any of the six keys is missing. That jumps to
                            // the catch below, so no new adapter is set.
                            list.add(new ClinicalCasesModal(
                                    object.getString("id"), object.getString("title"), object.getString("sub_title"),
                                    object.getString("image"), object.getString("date"), object.getString("description")));
                        }
                        // A fresh adapter is attached on each success instead of notifying an
                        // existing one.
                        adapter = new ClinicalCasesAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);
                        // An empty data array shows the not-found text, while the empty recycler
                        // stays attached.
                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }
                    } else {
                        // For a status other than RC200, the server's message is passed to
                        // AppController.Toast.
                        AppController.Toast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    // Parse failures, including missing keys, report the exception's message.
                    AppController.Toast(getActivity(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                // The error string is ignored, and the Toast overload that takes only a context is
                // used.
                AppController.Toast(getActivity());
            }
        });
    }
}
