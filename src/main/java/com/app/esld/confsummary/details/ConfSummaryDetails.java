/*
 * Shows one conference's details. start launches the activity with the conference id as an extra.
 * onCreate sets up the toolbar with up navigation and binds the views, then getDate posts
 * "CONFERENCES-DETAILS" with that id. On status RC200 the callback reveals the scroll content and
 * fills in the title, an optional subtitle, an optional image loaded through
 * AppController.loadImage, the date, and an HTML description with clickable links. Any other
 * status shows the server's message. Back and up navigation both finish the activity.
 */
package com.app.esld.confsummary.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.BaseActivity;
import com.app.esld.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONObject;

public class ConfSummaryDetails extends BaseActivity {
    /**
     * If the intent has no "id" extra, getStringExtra returns null, and that null replaces this
     * default before the request is built.
     */
    private String ID = "0";
    private TextView tv_title;
    private TextView tv_subtitle;
    private TextView tv_date;
    private TextView tv_description;
    private ImageView img_image;
    private NestedScrollView nersted_content;

    /**
     * Stores the id under the key "id", which onCreate reads back.
     */
    public static void start(Context context, String id) {
        Intent starter = new Intent(context, ConfSummaryDetails.class);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conf_summary);
        ID = getIntent().getStringExtra("id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        setSupportActionBar(toolbar);
        // Throws if no action bar was installed. The two getSupportActionBar calls after it rely
        // on this check having passed.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Hides the default title, so the text in tv_toolbar_title is the only title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv_toolbar_title.setText(R.string.menu_conf_summary_title);

        nersted_content = findViewById(R.id.nersted_content);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_date = findViewById(R.id.tv_date);
        tv_description = findViewById(R.id.tv_description);
        img_image = findViewById(R.id.img_image);
        // Called after every view is bound, because the callback writes into these fields.
        getDate();

    }

    private void getDate() {
        Map<String, String> postData = new HashMap<>();
        postData.put("action", "CONFERENCES-DETAILS");
        postData.put("id", ID);
        new Network(this).execute(postData, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("RC200")) {
                        // The content is revealed only when the status is RC200.
                        nersted_content.setVisibility(View.VISIBLE);
                        JSONObject obj = jsonObject.getJSONObject("data");
                        tv_title.setText(obj.getString("title"));
                        String subtitle = obj.getString("sub_title");
                        // An empty sub_title hides the subtitle view. setText below still runs
                        // with the empty string.
                        if (subtitle.isEmpty()) {
                            tv_subtitle.setVisibility(View.GONE);
                        }
                        // A missing has_image key throws into the catch, after the title has
                        // already been set.
                        if (obj.getBoolean("has_image")) {
                            img_image.setVisibility(View.VISIBLE);
                            AppController.loadImage(
                                    ConfSummaryDetails.this,
                                    obj.getString("image"),
                                    img_image
                            );
                        } else {
                            img_image.setVisibility(View.GONE);
                        }
                        tv_subtitle.setText(subtitle);
                        tv_date.setText(obj.getString("date"));
                        // Parses the description as HTML. The CSS-colors option lets color styles
                        // in the markup take effect.
                        tv_description.setText(HtmlCompat.fromHtml(obj.getString("description"), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS));
                        // The movement method makes the link spans respond to taps.
                        tv_description.setMovementMethod(BetterLinkMovementMethod.getInstance());
                        // Adds links for plain-text addresses while keeping the link spans that
                        // came from the HTML.
                        BetterLinkMovementMethod.linkifyHtml(tv_description);
                    } else {
                        // Uses the application context, unlike the error callback, which uses the
                        // activity.
                        AppController.Toast(getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (Exception ex) {
                    ex.getLocalizedMessage();
                    AppController.Toast(getApplicationContext(), ex.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ConfSummaryDetails.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so the up arrow and the back button both close
        // the activity through finish.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
