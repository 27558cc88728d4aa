/*
 * Shows a contact form and five social-media icons. onCreateView binds the four input fields and
 * routes the icon clicks to the fragment's onClick, which opens a URL taken from string resources
 * through AppController.openBrowser. A separate submit listener trims the input, checks for empty
 * fields in a fixed order, and hands complete input to send. send posts "REQUEST-CONTACT-US" with
 * the four values. On status RC200 it shows the server's message and clears the form; otherwise it
 * shows the message and leaves the typed text in place. onResume sets the host MainActivity's
 * title.
 */
package com.app.esld.contact;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.MainActivity;
import com.app.esld.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class FragmentContactUs extends Fragment implements View.OnClickListener {
    /**
     * Read by both the submit listener and the network callback, so they must refer to the views
     * from the latest onCreateView.
     */
    private AppCompatEditText et_name, et_email, et_phone, et_message;

    @Override
    public void onResume() {
        // Throws if the fragment is detached, and the cast fails if the host is not a
        // MainActivity.
        super.onResume();
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleString(R.string.menu_contact_us);
    }

    public static FragmentContactUs newInstance() {
        Bundle args = new Bundle();
        FragmentContactUs fragment = new FragmentContactUs();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);
        et_name = view.findViewById(R.id.et_name);
        et_email = view.findViewById(R.id.et_email);
        et_phone = view.findViewById(R.id.et_phone);
        et_message = view.findViewById(R.id.et_message);

        // All five icons share the fragment as their listener, and onClick tells them apart by
        // view id.
        view.findViewById(R.id.img_linkedin).setOnClickListener(this);
        view.findViewById(R.id.img_twitter).setOnClickListener(this);
        view.findViewById(R.id.img_facebook).setOnClickListener(this);
        view.findViewById(R.id.img_instagram).setOnClickListener(this);
        view.findViewById(R.id.img_youtube).setOnClickListener(this);
        // Submit has its own anonymous listener, so its clicks never reach the onClick switch.
        view.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty: "   " becomes "", which
                // gives "Please enter name".
                String name = et_name.getText().toString().trim();
                String email = et_email.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                String message = et_message.getText().toString().trim();
                // Fields are checked in order, and only the first empty one is reported. With the
                // name filled in and both email and phone empty, only the email prompt appears.
                if (name.isEmpty()) {
                    AppController.Toast(getActivity(), "Please enter name");
                } else if (email.isEmpty()) {
                    AppController.Toast(getActivity(), "Please enter email address");
                } else if (phone.isEmpty()) {
                    AppController.Toast(getActivity(), "Please enter phone number");
                } else if (message.isEmpty()) {
                    AppController.Toast(getActivity(), "Please enter message");
                } else {
                    // Only trimmed, non-empty values reach the request.
                    send(name, email, phone, message);
                }
            }
        });
        return view;
    }

    /**
     * Sends the four values under fixed keys, alongside the action.
     */
    private void send(String name, String email, String phone, String message) {
        Map<String, String> postData = new HashMap<>();
        postData.put("action", "REQUEST-CONTACT-US");
        postData.put("name", name);
        postData.put("email", email);
        postData.put("phone", phone);
        postData.put("message", message);
        new Network(getActivity()).execute(postData, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server's "message" is shown in both branches. Only RC200 clears the
                    // form.
                    if (jsonObject.getString("status").equalsIgnoreCase("RC200")) {
                        AppController.Toast(getActivity(), jsonObject.getString("message"));
                        et_name.setText("");
                        et_email.setText("");
                        et_phone.setText("");
                        et_message.setText("");
                    } else {
                        AppController.Toast(getActivity(), jsonObject.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                    // JSON parsing failures, such as a missing "status" or "message" key, show the
                    // exception's message.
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

    @Override
    public void onClick(View v) {
        // An id that matches no case does nothing.
        switch (v.getId()) {
            case R.id.img_linkedin:
                // The target URL comes from a string resource, so it can be changed without
                // touching this code.
                AppController.openBrowser(getActivity(), getString(R.string.sl_linkedin));
                break;
            case R.id.img_twitter:
                AppController.openBrowser(getActivity(), getString(R.string.sl_twitter));
                break;
            case R.id.img_facebook:
                AppController.openBrowser(getActivity(), getString(R.string.sl_facebook));
                break;
            case R.id.img_instagram:
                AppController.openBrowser(getActivity(), getString(R.string.sl_instagram));
                break;
            case R.id.img_youtube:
                AppController.openBrowser(getActivity(), getString(R.string.sl_youtube));
                break;
        }
    }
}
