/*
 * Runs a full-screen country chooser. start launches it for a result, passing the country list as
 * a JSON array string; init parses that into CountryModal items and wires them to a
 * CountryAdapter. Each keystroke in the search box re-filters the adapter. A tapped row comes back
 * through onSelect, which returns the chosen modal with RESULT_OK and closes, while back and the
 * toolbar up arrow both return RESULT_CANCELED instead.
 */
package com.app.esld.pickers.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.esld.BaseActivity;
import com.app.esld.R;
import com.app.esld.members.area.CountryModal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryPicker extends BaseActivity implements OnCountrySelect
{

    private Context context;
    private RecyclerView recycler_view;
    /**
     * Request code the caller checks in onActivityResult to recognise this picker's reply.
     */
    public static final int REQUEST_CODE_PICKER = 124;
    /**
     * Extra key under which onSelect puts the chosen CountryModal.
     */
    public static final String ARG_SELECTED_COUNTRY_MODAL = "__selected_country_modal__";
    private CountryAdapter adapter;
    private EditText et_search;
    private CountryModal selected;

    private List<CountryModal> list = new ArrayList<>();

    /**
     * context must be an Activity, or the cast throws; jsonArray is expected to hold objects that
     * each have string "id" and "name" entries.
     */
    public static void start(Context context, String jsonArray)
    {
        ((Activity)context).startActivityForResult(new Intent(context, CountryPicker.class).putExtra("json", jsonArray), REQUEST_CODE_PICKER);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_picker);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = (ActionBar)Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The toolbar has a navigation icon here only because setDisplayHomeAsUpEnabled gave it an
        // up arrow; requireNonNull throws if it is missing, and the white filter tints that arrow.
        Drawable drawable = (Drawable)Objects.requireNonNull(toolbar.getNavigationIcon());
        drawable.setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        init(this);
    }

    private void init(Context context)
    {
        this.context = context;

        recycler_view = findViewById(R.id.recycler_view);
        et_search = findViewById(R.id.et_search);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recycler_view.setLayoutManager(linearLayoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recycler_view.getContext(), DividerItemDecoration.VERTICAL);
        recycler_view.addItemDecoration(dividerItemDecoration);

        try
        {
            // Any parse failure, such as a missing "name" or a null extra, jumps to the catch
            // before the adapter is created, so the list stays empty and adapter stays null.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("json"));
            for (int i=0; i < jsonArray.length(); i++)
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                list.add(new CountryModal(jsonObject.getString("id"), jsonObject.getString("name")));
            }

            adapter = new CountryAdapter(context, list, this);
            recycler_view.setAdapter(adapter);


        }catch (Exception e) {
            e.printStackTrace();
        }

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Covers the case where parsing failed and no adapter exists, so typing does
                // nothing.
                if(adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onSelect(CountryModal modal, int position)
    {
        this.selected = modal;
        Intent intent = new Intent();
        // The caller reads this back with getSerializableExtra.
        intent.putExtra(ARG_SELECTED_COUNTRY_MODAL, this.selected);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Null until a row has been tapped, and the activity finishes right after that.
     */
    public CountryModal getSelectedCountry() {
        return selected;
    }

    /**
     * Sets an explicit cancel so the caller's RESULT_OK check ignores this exit.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
