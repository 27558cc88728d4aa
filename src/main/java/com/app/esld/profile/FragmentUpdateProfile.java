/*
 * Edits the signed-in user's profile through two server calls made with Network. getData sends
 * GET-PROFILE, keeps the returned countries array and the current country id, and fills the form.
 * Tapping the country field opens CountryPicker with that array, and onActivityResult writes the
 * picked name and id back. The save button sends SAVE-PROFILE with the trimmed address and contact
 * fields, the stored country id and the two checkbox flags; countryArray and SELECTED_COUNTRY_ID
 * are the state shared across these steps.
 */
package com.app.esld.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.members.area.CountryModal;
import com.app.esld.pickers.country.CountryPicker;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentUpdateProfile extends Fragment
{

    /**
     * Title, first name and last name are only filled from the server and are never sent;
     * chk_password is a text field whose text goes out as "password".
     */
    private EditText et_title, et_fname, et_lname,et_address_1, et_address_2, et_zipcode, et_city,et_country, et_phone, et_cellular, et_fax, chk_password, et_email;
    private CheckBox chk_appear_md, chk_receive_alerts;
    /**
     * Stays an empty array until a profile load succeeds, so opening the picker before that shows
     * no countries.
     */
    private JSONArray countryArray = new JSONArray();
    /**
     * Sent as country_id; empty until the profile load or a picker result sets it.
     */
    private String SELECTED_COUNTRY_ID = "";

    /**
     * Needs the host to be MainActivity, otherwise the cast throws; the title is set again each
     * time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_profile_title);
    }

    public static FragmentUpdateProfile newInstance(){

        Bundle args = new Bundle();
        FragmentUpdateProfile fragment = new FragmentUpdateProfile();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = inflater.inflate(R.layout.fragment_update_profile, container, false);

        // init views
        et_title = view.findViewById(R.id.et_title);
        et_fname = view.findViewById(R.id.et_fname);
        et_lname = view.findViewById(R.id.et_lname);
        et_address_1 = view.findViewById(R.id.et_address_1);
        et_address_2 = view.findViewById(R.id.et_address_2);
        et_zipcode = view.findViewById(R.id.et_zipcode);
        et_city = view.findViewById(R.id.et_city);
        et_country = view.findViewById(R.id.et_country);
        et_phone = view.findViewById(R.id.et_phone);
        et_cellular = view.findViewById(R.id.et_cellular);
        et_fax = view.findViewById(R.id.et_fax);
        et_email = view.findViewById(R.id.et_email);
        chk_password = view.findViewById(R.id.chk_password);
        chk_appear_md = view.findViewById(R.id.chk_appear_md);
        chk_receive_alerts = view.findViewById(R.id.chk_receive_alerts);

        // on save btn click
        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every value is trimmed, so a field holding only spaces is sent as an empty
                // string.
                String address_1 = et_address_1.getText().toString().trim(),
                        address_2 = et_address_2.getText().toString().trim(),
                        zip = et_zipcode.getText().toString().trim(),
                        city = et_city.getText().toString().trim(),
                        phone = et_phone.getText().toString().trim(),
                        cellular = et_cellular.getText().toString().trim(),
                        fax = et_fax.getText().toString().trim(),
                        email = et_email.getText().toString().trim(),
                        chk_pass = chk_password.getText().toString().trim();

                sendData(
                           address_1, address_2,
                        zip, city, phone,
                        cellular, fax, email, chk_pass);
            }
        });

        // on country picker click
        et_country.setOnClickListener(new View.OnClickListener() {
            // Passes countryArray as text, so the picker lists whatever the last successful load
            // returned.
            @Override
            public void onClick(View v)
            {
                // open country picker activity
                CountryPicker.start(getActivity(), countryArray.toString());
            }
        });

        // get data from server, and show on fields
        getData();

        return view;
    }

    /**
     * Runs on every onCreateView, so a recreated view is refilled from the server and loses
     * unsaved edits. The status is compared with "RC200" ignoring case, and any other status shows
     * the server's message.
     */
    private void getData()
    {
        Map<String, String> map = new HashMap<>();
        map.put("action", "GET-PROFILE");
        map.put("user_id", new Prefs(Objects.requireNonNull(getActivity())).getId());

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    if(jsonObject.getString("status").equalsIgnoreCase("RC200")) {

                        JSONObject data = jsonObject.getJSONObject("data");

                        // reset country array
                        countryArray = data.getJSONArray("countries");

                        // By this point countryArray is already replaced, so the picker has
                        // countries even if reading details fails below.
                        JSONObject details = data.getJSONObject("details");
                        SELECTED_COUNTRY_ID = details.getString("country_id");
                        // Fields fill in order, and a missing key makes getString throw, so later
                        // fields keep their old values; for example, a missing "fax" leaves both
                        // checkboxes unchanged while cellular is already set.
                        et_title.setText(details.getString("title"));
                        et_fname.setText(details.getString("first_name"));
                        et_lname.setText(details.getString("last_name"));
                        et_email.setText(details.getString("email"));

                        et_address_1.setText(details.getString("address_1"));
                        et_address_2.setText(details.getString("address_2"));
                        et_zipcode.setText(details.getString("zip"));
                        et_city.setText(details.getString("city"));
                        et_country.setText(details.getString("country_name"));
                        et_phone.setText(details.getString("phone"));
                        et_cellular.setText(details.getString("cellular"));
                        et_fax.setText(details.getString("fax"));
                        // getBoolean accepts a JSON boolean or the strings "true" and "false"; a
                        // value such as 1 throws into the catch.
                        chk_appear_md.setChecked(details.getBoolean("is_appear_md"));
                        chk_receive_alerts.setChecked(details.getBoolean("is_receive_alerts"));
                    }else {
                        AppController.Toast(getActivity(), jsonObject.getString("message"));
                    }
                }catch (Exception e) {
                    // On a parse error, the exception text is shown as a toast.
                    e.printStackTrace();
                    AppController.Toast(getActivity(),e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String msg) {
                AppController.Toast(getActivity());
            }
        });
    }

    /**
     * The country goes out as SELECTED_COUNTRY_ID, not as the text in et_country, and each
     * checkbox goes out as "1" or "0".
     */
    private void sendData(
            String address_1, String address_2,
            String zip, String city, String phone,
            String cellular, String fax, String email, String chk_pass)
    {
        Map<String, String> map = new HashMap<>();
        map.put("action", "SAVE-PROFILE");
        map.put("user_id", new Prefs(Objects.requireNonNull(getActivity())).getId());
        map.put("address_1", address_1);
        map.put("address_2", address_2);
        map.put("zip", zip);
        map.put("city", city);
        map.put("country_id", SELECTED_COUNTRY_ID);
        map.put("phone", phone);
        map.put("cellular", cellular);
        map.put("fax", fax);
        map.put("email", email);
        map.put("password", chk_pass);
        map.put("is_appear_md", chk_appear_md.isChecked() ? "1" : "0");
        map.put("is_receive_alerts", chk_receive_alerts.isChecked() ? "1" : "0");

        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    // Shows the server's message whatever its status, so a rejected save also
                    // appears as a toast.
                    AppController.Toast(getActivity(), jsonObject.getString("message"));
                }catch (Exception e) {
                    e.printStackTrace();
                    AppController.Toast(getActivity(),e.getLocalizedMessage());
                }
            }

            // Network already shows a failed save as a toast.
            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_CANCELED from the picker's back or up action is ignored, which leaves the
        // previous country in place.
        if(requestCode == CountryPicker.REQUEST_CODE_PICKER
                && resultCode == Activity.RESULT_OK
                && data != null) {
            CountryModal selectedCountry = (CountryModal)data.getSerializableExtra(CountryPicker.ARG_SELECTED_COUNTRY_MODAL);
            if(selectedCountry != null) {
                // Name and id are updated together so the country shown matches the one sendData
                // sends.
                et_country.setText(selectedCountry.getName());
                SELECTED_COUNTRY_ID = selectedCountry.getId();
            }
        }
    }

}
