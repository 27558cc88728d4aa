/*
 * The signed-in home screen. On every resume it sets the activity title and requests the HOME-PAGE
 * data using the stored user id and email. It then fills four sections from the reply: latest
 * news, an about block, bibliography and clinical cases. Each list gets a new adapter on every
 * response, and the view-more buttons switch the host to the matching full-section fragment. When
 * the reply sets show_renew_popup to 1, a dialog that cannot be dismissed offers to open a renewal
 * link or to log out. The host activity must be a MainActivity, because it is cast to one
 * throughout.
 */
package com.app.esld.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.bibliography.BibiliographyModal;
import com.app.esld.bibliography.FragmentBibiliography;
import com.app.esld.clinical.ClinicalCasesModal;
import com.app.esld.clinical.FragmentClinicalCases;
import com.app.esld.newsevents.FragmentNewsEvents;
import com.app.esld.newsevents.NewsEventsModal;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentPrivateHome extends Fragment {
    private Button btn_news_view_more, btn_bibliography_view_more, btn_clinical_cases_view_more;
    private RecyclerView recycler_view_news, recycler_clinical_cases, recycler_bibliography;
    private TextView tv_about_details;
    private ImageView img_about_image;
    private LinearLayout ll_bibilio, ll_latest_news;

    /**
     * The data is fetched again on every resume, including when the user returns from another
     * screen. The views already exist here, because onCreateView runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Fails early with a NullPointerException when the fragment is detached, before the cast
        // to MainActivity.
        Objects.requireNonNull(activity);
        ((MainActivity) activity).setTitleString(R.string.menu_home_private_title);
        getData();
    }

    /**
     * The bundle is empty, and this fragment reads no arguments.
     */
    public static FragmentPrivateHome newInstance() {
        Bundle bundle = new Bundle();
        FragmentPrivateHome fragment = new FragmentPrivateHome();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_private, container, false);

        btn_news_view_more = view.findViewById(R.id.btn_news_view_more);
        btn_bibliography_view_more = view.findViewById(R.id.btn_bibliography_view_more);
        btn_clinical_cases_view_more = view.findViewById(R.id.btn_clinical_cases_view_more);

        recycler_view_news = view.findViewById(R.id.recycler_view_news);
        ll_latest_news = view.findViewById(R.id.ll_latest_news);
        recycler_clinical_cases = view.findViewById(R.id.recycler_clinical_cases);
        tv_about_details = view.findViewById(R.id.tv_about_details);
        img_about_image = view.findViewById(R.id.img_about_image);
        recycler_bibliography = view.findViewById(R.id.recycler_bibliography);
        ll_bibilio = view.findViewById(R.id.ll_bibilio);

        // Each list gets a vertical layout here, but adapters are attached only later in getData
        // once data arrives.
        recycler_view_news.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_bibliography.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_clinical_cases.setLayoutManager(new LinearLayoutManager(getActivity()));

        btn_news_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                ((MainActivity) activity).changeFragment(FragmentNewsEvents.newInstance());
            }
        });
        btn_bibliography_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                ((MainActivity) activity).changeFragment(FragmentBibiliography.newInstance());
            }
        });
        btn_clinical_cases_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                Objects.requireNonNull(activity);
                ((MainActivity) activity).changeFragment(FragmentClinicalCases.newInstance());
            }
        });

        return view;
    }

    /**
     * Builds the request from the stored user details and passes it to Network, which replies
     * through VResponse. prefs is final so the logout button in the dialog can use it.
     */
    private void getData() {
        final Prefs prefs = new Prefs(getActivity());
        Map<String, String> map = new HashMap<>();
        map.put("action", "HOME-PAGE");
        map.put("user_id", prefs.getId());
        map.put("user_email", prefs.getEmail());
        new Network(getActivity()).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // The status is compared with "RC200" ignoring case. Any other status shows
                    // the reply's message field as a toast, and no section is updated.
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject jsonObject = object.getJSONObject("data");

                        //Latest News
                        JSONArray array = jsonObject.getJSONArray("latest_news");
                        // An empty array hides the whole news section, but an adapter with an
                        // empty list is still set below.
                        if (array.length() == 0) {
                            ll_latest_news.setVisibility(View.GONE);
                        } else {
                            ll_latest_news.setVisibility(View.VISIBLE);
                        }
                        List<NewsEventsModal> newsList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject latest_news = array.getJSONObject(i);
                            // The last two arguments are always an empty string and false; the
                            // response supplies no value for them here.
                            NewsEventsModal modal = new NewsEventsModal(
                                    latest_news.getString("id"),
                                    latest_news.getString("image"),
                                    latest_news.getString("title"),
                                    latest_news.getString("description"),
                                    "",
                                    false);
                            newsList.add(modal);
                        }
                        // A new adapter replaces the previous one on each response, so the rows
                        // never stack up across resumes.
                        recycler_view_news.setAdapter(new HomeNewsEventsAdapter(getActivity(), newsList));

                        //ABOUT ESLD
                        JSONObject about_esld = jsonObject.getJSONObject("about_esld");
                        tv_about_details.setText(HtmlCompat.fromHtml(about_esld.getString("description"), HtmlCompat.FROM_HTML_MODE_LEGACY));
                        // HTML links become tappable only with a link movement method. Linkify
                        // then marks web addresses, email addresses and phone numbers in the text,
                        // beside the HTML's own links.
                        tv_about_details.setMovementMethod(LinkMovementMethod.getInstance());
                        AppController.addLinks(tv_about_details);
                        // The logo is shown while the about image loads and also when it fails.
                        Picasso.get().load(about_esld.getString("image")).placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(img_about_image);

                        //BIBILIOGRAPHY
                        JSONArray jsonArray = jsonObject.getJSONArray("bibliography");
                        if (jsonArray.length() == 0) {
                            ll_bibilio.setVisibility(View.GONE);
                        } else {
                            ll_bibilio.setVisibility(View.VISIBLE);
                        }
                        List<BibiliographyModal> bibiliographyModals = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject bibilio = jsonArray.getJSONObject(i);
                            // has_image is read with getBoolean, which accepts a JSON boolean or
                            // the text "true" or "false".
                            BibiliographyModal modal = new BibiliographyModal(
                                    bibilio.getString("title"),
                                    bibilio.getBoolean("has_image"),
                                    bibilio.getString("image"),
                                    bibilio.getString("authors"),
                                    bibilio.getString("date"),
                                    bibilio.getString("description"),
                                    bibilio.getString("link"));
                            bibiliographyModals.add(modal);
                        }
                        recycler_bibliography.setAdapter(new BibiliographyHomeAdapter(getActivity(), bibiliographyModals));

                        //CLINICAL CASES
                        JSONArray clinical_cases = jsonObject.getJSONArray("clinical_cases");
                        List<ClinicalCasesModal> casesModals = new ArrayList<>();
                        for (int i = 0; i < clinical_cases.length(); i++) {
                            JSONObject jsonObject1 = clinical_cases.getJSONObject(i);
                            ClinicalCasesModal casesModal = new ClinicalCasesModal(
                                    jsonObject1.getString("id"),
                                    jsonObject1.getString("title"),
                                    jsonObject1.getString("sub_title"),
                                    jsonObject1.getString("image"),
                                    jsonObject1.getString("date"),
                                    jsonObject1.getString("description"));
                            casesModals.add(casesModal);
                        }
                        recycler_clinical_cases.setAdapter(new ClinicalCasesHomeAdapter(getActivity(), casesModals));

                        // The flag is read as text and then parsed, so both 1 and "1" open the
                        // dialog. Text that is not a number throws NumberFormatException into the
                        // catch below, after all sections have already been filled.
                        if (Integer.parseInt(jsonObject.getString("show_renew_popup")) == 1) {
                            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                            dialog.setTitle(jsonObject.getString("renew_popup_title"));
                            dialog.setMessage(jsonObject.getString("renew_popup_message"));
                            // Back presses and taps outside cannot dismiss the dialog, so the user
                            // must pick a button.
                            dialog.setCancelable(false);
                            // Stored in a final local so the button listener can use it after the
                            // JSON object is gone.
                            final String popupLink = jsonObject.getString("renew_popup_link");
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE, jsonObject.getString("renew_popup_button"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The link opens through ACTION_VIEW, letting the system
                                    // choose an app, such as a browser for a web address.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(popupLink));
                                    startActivity(intent);
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Logout", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the stored session, then starts MainActivity again
                                    // and finishes the current activity so Back does not return to
                                    // it.
                                    prefs.logout();
                                    dialog.dismiss();
                                    MainActivity.start(getActivity());
                                    getActivity().finish();
                                }
                            });
                            dialog.show();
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
                // The error text is not used; the one-argument Toast overload is called instead.
                AppController.Toast(getActivity());
            }
        });
    }
}
