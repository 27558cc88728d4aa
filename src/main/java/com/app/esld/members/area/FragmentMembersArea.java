/*
 * Searches a member directory by country. onCreateView binds the views, sets a two-column grid and
 * calls getCountry. The "GET-COUNTRY" response fills the total-members label, countryArray and
 * countryList. Tapping the country field opens CountryPicker with countryArray passed as a JSON
 * string, and onActivityResult stores the picked id in SELECTED_COUNTRY_ID. The search button then
 * calls getData, which posts "MEMBERS-DIRECTORY" with that id and rebuilds the grid from the
 * returned records. Non-"RC200" statuses, parse exceptions and transport errors all end in a
 * toast.
 */
package com.app.esld.members.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.pickers.country.CountryPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMembersArea extends Fragment {

    private LinearLayout ll_top_content;
    private EditText et_country_name;
    private TextView tv_not_found;
    private TextView tv_total_members;
    private NestedScrollView nested_scroll_view;

    private RecyclerView recycler_view;
    private RelativeLayout rl_line;
    private LinearLayout ll_content;

    private MembersAreaAdapter adapter;
    /**
     * Holds the rows behind the grid. getData clears it before each request, and the callback
     * refills it.
     */
    private List<MembersAreaModal> list = new ArrayList<>();

    private List<CountryModal> countryList = new ArrayList<>();
    /**
     * Starts as an empty array, so tapping the country field before GET-COUNTRY succeeds passes
     * "[]" to the picker.
     */
    private JSONArray countryArray = new JSONArray();

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_members_dir_title);
    }

    public static FragmentMembersArea newInstance() {
        Bundle args = new Bundle();
        FragmentMembersArea fragment = new FragmentMembersArea();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_members_area, container, false);

        ll_top_content = view.findViewById(R.id.ll_top_content);
        ll_content = view.findViewById(R.id.ll_content);
        rl_line = view.findViewById(R.id.rl_line);
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_total_members = view.findViewById(R.id.tv_total_members);

        et_country_name = view.findViewById(R.id.et_country_name);
        tv_not_found = view.findViewById(R.id.tv_not_found);
        nested_scroll_view = view.findViewById(R.id.nested_scroll_view);

        // Two columns, so members are laid out in pairs across the grid.
        recycler_view.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        getCountry();

        // Opens the picker only. The country the user chooses comes back through onActivityResult,
        // not through this listener.
        view.findViewById(R.id.et_country_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountryPicker.start(getActivity(), countryArray.toString());
            }
        });

        view.findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getData();
            }
        });

        return view;
    }

    /**
     * Holds the last picked country id. It stays empty until a country is picked, so a search
     * before any pick sends "country" as an empty string.
     */
    private String SELECTED_COUNTRY_ID = "";

    private void getCountry() {
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("action", "GET-COUNTRY");
        new Network(getActivity()).execute(loginMap, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    ll_content.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = object.getJSONObject("data");
                        tv_total_members.setText(data.getString("total_members"));

                        // Each response replaces countryArray whole, while countryList keeps its
                        // earlier entries and has these appended to them.
                        countryArray = data.getJSONArray("countries");

                        for (int i = 0; i < countryArray.length(); i++) {
                            JSONObject c = countryArray.getJSONObject(i);
                            countryList.add(new CountryModal(c.getString("id"), c.getString("name")));
                        }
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
                AppController.Toast(getActivity());
            }
        });
    }


    private void getData() {
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("action", "MEMBERS-DIRECTORY");
        loginMap.put("country", SELECTED_COUNTRY_ID);
        // Clearing before each request keeps results from piling up across searches, so each
        // successful search rebuilds the list from empty.
        list.clear();
        // rl_line becomes visible on the first search, and nothing in this class hides it again.
        rl_line.setVisibility(View.VISIBLE);
        new Network(getActivity()).execute(loginMap, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = array.getJSONObject(i);

                            // Every record must hold all four keys. A missing key throws
                            // JSONException and the catch shows it as a toast; records added
                            // before it stay in the list, but no new adapter is set.
                            list.add(new MembersAreaModal(
                                    o.getString("name"),
                                    o.getString("address"),
                                    o.getString("address_2"),
                                    o.getString("country")
                            ));
                        }

                        // An RC200 reply with an empty data array shows tv_not_found and still
                        // attaches an empty adapter.
                        if (list.isEmpty()) {
                            tv_not_found.setVisibility(View.VISIBLE);
                        } else {
                            tv_not_found.setVisibility(View.GONE);
                        }
                        adapter = new MembersAreaAdapter(getActivity(), list);
                        recycler_view.setAdapter(adapter);
                        // Posting runs the scroll after this callback returns, so the grid can lay
                        // out its new items first. smoothScrollBy(400, 400) then moves the scroll
                        // view 400 pixels down, bringing the results toward view.
                        recycler_view.post(new Runnable() {
                            @Override
                            public void run() {
                                nested_scroll_view.smoothScrollBy(400, 400);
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
            public void onError(String error) {
                AppController.Toast(getActivity());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from CountryPicker's request code with RESULT_OK are used. A cancelled pick
        // leaves the earlier selection and field text unchanged.
        if (requestCode == CountryPicker.REQUEST_CODE_PICKER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker returns a Serializable CountryModal under this extra key. If the
                // extra is missing the value is null, and nothing changes.
                CountryModal country = (CountryModal) data.getSerializableExtra("__selected_country_modal__");
                if (country != null) {
                    et_country_name.setText(country.getName());
                    SELECTED_COUNTRY_ID = country.getId();
                }
            }
        }
    }

}
