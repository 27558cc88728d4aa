/*
 * Shows one news item. start launches it with the item id, and onCreate sets up the toolbar, views
 * and download button before getDate fetches the details for that id. A good response fills the
 * title, optional subtitle, date, linked HTML description, optional image and a three-column photo
 * grid. It also sets whether the download button is visible and stores the link that the button's
 * click reads. Back and up both finish the activity.
 */
package com.app.esld.newsevents.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.BaseActivity;
import com.app.esld.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsEventDetails extends BaseActivity {


    /**
     * Replaced in onCreate by the "id" extra; getStringExtra gives null if the extra is missing.
     */
    private String ID = "0";

    /**
     * The list adapter calls this with its own context when a row is tapped.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, NewsEventDetails.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private TextView tv_title, tv_subtitle, tv_date, tv_description;
    private ImageView img_image;
    private Button btn_download;

    private RecyclerView recycler_view_photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_events);
        ID = getIntent().getStringExtra("id");

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        setSupportActionBar(toolbar);
        // Throws if no action bar is set, but setSupportActionBar has just installed the toolbar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The built-in title is hidden so the toolbar's own TextView shows the title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv_toolbar_title.setText(R.string.menu_news_events_title);

        nersted_content = findViewById(R.id.nersted_content);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_date = findViewById(R.id.tv_date);
        tv_description = findViewById(R.id.tv_description);
        img_image = findViewById(R.id.img_image);
        btn_download = findViewById(R.id.btn_download);
        recycler_view_photos = findViewById(R.id.recycler_view_photos);


        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A link without a "." counts as no file. For example, "files/report.pdf" is cut
                // after the last "/", giving "report.pdf"; a link with no "/" is the name itself.
                if (DownloadURL.contains(".")) {
                    String filename = DownloadURL.substring(DownloadURL.lastIndexOf("/") + 1);
                    AppController.downloadFile(NewsEventDetails.this, DownloadURL, filename, filename);
                } else {
                    AppController.Toast(NewsEventDetails.this, "File not found");
                }
            }
        });

        // Sent once per onCreate, after all views and the click listener are ready.
        getDate();

    }

    /**
     * Set last in the success branch. If an earlier key is missing, the exception skips this
     * assignment and the field stays empty.
     */
    private String DownloadURL = "";

    private void getDate() {
        Map<String, String> params = new HashMap<>();
        params.put("action", "GET-NEWS-DETAILS");
        params.put("id", ID);
        new Network(NewsEventDetails.this).execute(params, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject mainObj = new JSONObject(response);
                    if (mainObj.getString("status").equalsIgnoreCase("RC200")) {
                        // The scroll container becomes visible only for an RC200 status.
                        nersted_content.setVisibility(View.VISIBLE);
                        JSONObject data = mainObj.getJSONObject("data");
                        tv_title.setText(data.getString("title"));
                        String subtitle = data.getString("sub_title");
                        // The subtitle is only ever hidden here, never shown again, and its text
                        // is set either way.
                        if(subtitle.isEmpty())
                            tv_subtitle.setVisibility(View.GONE);
                        tv_subtitle.setText(subtitle);
                        tv_date.setText(data.getString("date"));
                        // The description is parsed as HTML, with the option that applies CSS
                        // colour values from the markup.
                        tv_description.setText(HtmlCompat.fromHtml(data.getString("description"), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS));
                        tv_description.setMovementMethod(BetterLinkMovementMethod.getInstance());
                        // Link taps go through BetterLinkMovementMethod, and linkifyHtml adds
                        // links for plain addresses in the text while keeping the HTML links.
                        BetterLinkMovementMethod.linkifyHtml(tv_description);
                        if (data.getBoolean("has_image")) {
                            img_image.setVisibility(View.VISIBLE);
                            AppController.loadImage(NewsEventDetails.this, data.getString("image"), img_image);
                        } else {
                            img_image.setVisibility(View.GONE);
                        }

                        List<String> mList = new ArrayList<>();
                        // Each photo entry needs an "image" key. A missing key throws into the
                        // catch block, leaving the fields already set as they are.
                        JSONArray photos_array = data.getJSONArray("photos");
                        for (int s = 0; s < photos_array.length(); s++) {
                            mList.add(photos_array.getJSONObject(s).getString("image"));
                        }

                        PhotosAdapter adapter = new PhotosAdapter(NewsEventDetails.this, mList);
                        // Three columns per row.
                        recycler_view_photos.setLayoutManager(new GridLayoutManager(NewsEventDetails.this, 3));
                        recycler_view_photos.setAdapter(adapter);

                        if (data.getBoolean("has_download")) {
                            btn_download.setVisibility(View.VISIBLE);
                        } else {
                            btn_download.setVisibility(View.GONE);
                        }

                        // Read even when has_download is false; the button is hidden then, so the
                        // link is not used.
                        DownloadURL = data.getString("download_link");

                    } else {
                        AppController.Toast(getApplicationContext(), mainObj.getString("message"));
                    }

                } catch (Exception e) {
                    e.getLocalizedMessage();
                    // Shows the exception's message, which may be null.
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String msg) {
                // The error text passed in is not used; a generic toast is shown instead.
                AppController.Toast(NewsEventDetails.this);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Ends the activity directly.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Finishes first, then returns the superclass's result for the up action.
        onBackPressed();
        return super.onSupportNavigateUp();

    }

    /**
     * The content container for the details, made visible only after a successful response.
     */
    private NestedScrollView nersted_content;
}
