/*
 * Shows one video's details. start puts the id into an intent extra, and onCreate reads it back,
 * sets up the toolbar, views and WebView, then calls getDate to request VIDEO-DETAILS for that id.
 * A successful reply fills the title, subtitle, date, optional image, a three-column photo grid
 * and the download button, and loads a details page for the same id into the WebView. A progress
 * HUD opens before the request. It is dismissed on a network error, a non-RC200 status or a parse
 * failure; on success it is dismissed when the WebView reports the page finished. The download
 * button uses the link kept from that reply.
 */
package com.app.esld.videos.details;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.BaseActivity;
import com.app.esld.R;
import com.app.esld.newsevents.details.PhotosAdapter;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideosDetails extends BaseActivity {

    private TextView tv_title, tv_subtitle, tv_date;
    private ImageView img_image;
    private WebView webview;
    private KProgressHUD progress;
    /**
     * The "0" default is overwritten in onCreate by the intent extra, which is null if the extra
     * is missing.
     */
    private String ID = "0";
    private NestedScrollView nersted_content;
    private RecyclerView recycler_view_photos;
    /**
     * Stays empty until a successful reply; the download click treats any value without a dot as
     * no file.
     */
    private String DownloadURL = "";
    private Button btn_download;
    /**
     * Stores the id under the "id" key, which onCreate reads back.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, VideosDetails.class);
        intent.putExtra("id", id);
        context.startActivity(intent);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details);
        ID = getIntent().getStringExtra("id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Fails early with an exception if no action bar is available after setSupportActionBar.
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv_toolbar_title.setText(R.string.menu_videos);

        nersted_content = findViewById(R.id.nersted_content);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_date = findViewById(R.id.tv_date);
        webview = findViewById(R.id.webview);
        img_image = findViewById(R.id.img_image);
        btn_download = findViewById(R.id.btn_download);
        recycler_view_photos = findViewById(R.id.recycler_view_photos);

        // MyBrowser overrides nothing, so it behaves like a plain WebChromeClient.
        webview.setWebChromeClient(new MyBrowser());

        webview.setWebViewClient(new WebViewClient() {
            // On the success path, this is where the HUD opened in getDate is closed.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                endProgress();
            }

            // Every link is loaded in this same WebView instead of being handed to another app;
            // returning true marks the load as handled here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }


        });
        webview.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript and DOM storage are switched on for the page loaded in getDate.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setDomStorageEnabled(true);
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a link ending in "/files/guide.pdf", the name is "guide.pdf", taken from the
                // text after the last slash. With no slash, lastIndexOf gives -1, so the whole
                // link becomes the name. The same name is passed twice.
                if (DownloadURL.contains(".")) {
                    String fileName = DownloadURL.substring(DownloadURL.lastIndexOf("/") + 1);
                    AppController.downloadFile(VideosDetails.this, DownloadURL, fileName, fileName);
                } else {
                    AppController.Toast(VideosDetails.this, "File not found");
                }
            }
        });
        getDate();
    }

    private class MyBrowser extends WebChromeClient {

    }

    /*init progress*/
    private void startProgress() {
        // A new HUD is created on each call and replaces the field. It is cancellable, dims the
        // screen by half and spins at double speed.
        progress = KProgressHUD.create(this);
        progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        progress.setLabel(getString(R.string.progress_dialog_message));
        progress.setCancellable(true);
        progress.setAnimationSpeed(2);
        progress.setDimAmount(0.5f);
        progress.show();
    }

    /*end progress*/
    private void endProgress() {
        // Requires startProgress to have run first; otherwise progress is null and this call
        // throws.
        progress.dismiss();
    }



    private void getDate() {
        startProgress();
        Map<String, String> mapData = new HashMap<>();
        mapData.put("action", "VIDEO-DETAILS");
        mapData.put("id", ID);
        new Network(this).execute(mapData, new VResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject mainOBJ = new JSONObject(result);
                    // On success the HUD is left open here; the WebView's onPageFinished closes
                    // it.
                    if (mainOBJ.getString("status").equalsIgnoreCase("RC200")) {
                        nersted_content.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = mainOBJ.getJSONObject("data");
                        tv_title.setText(jsonObject.getString("title"));
                        String subtitle=jsonObject.getString("sub_title");
                        // An empty subtitle hides its view; the empty text is still set on it.
                        if (subtitle.isEmpty()){
                            tv_subtitle.setVisibility(View.GONE);
                        }
                        tv_subtitle.setText(subtitle);
                        tv_date.setText(jsonObject.getString("date"));
                        // The page uses the same ID as the request, so the WebView and the fields
                        // describe the same video.
                        webview.loadUrl("https://backend.example/api/video-details.php?id=" + VideosDetails.this.ID);
                        // org.json's getBoolean accepts a JSON boolean or the strings "true" and
                        // "false"; any other value throws and is handled in the catch block.
                        if (jsonObject.getBoolean("has_image")) {
                            img_image.setVisibility(View.VISIBLE);
                            AppController.loadImage(VideosDetails.this, jsonObject.getString("image"), img_image);
                        }else {
                            img_image.setVisibility(View.GONE);
                        }
                        List<String> photos = new ArrayList<>();
                        // Each entry must be an object with an "image" string; only those strings
                        // go to the PhotosAdapter.
                        JSONArray phto_arry = jsonObject.getJSONArray("photos");
                        for (int i = 0; i < phto_arry.length(); i++) {
                            photos.add(phto_arry.getJSONObject(i).getString("image"));
                        }
                        PhotosAdapter adapter = new PhotosAdapter(VideosDetails.this, photos);
                        recycler_view_photos.setLayoutManager(new GridLayoutManager(VideosDetails.this, 3));
                        recycler_view_photos.setAdapter(adapter);
                        if (jsonObject.getBoolean("has_download")) {
                            btn_download.setVisibility(View.VISIBLE);
                        }else {
                            btn_download.setVisibility(View.GONE);

                        }
                        // This is read after the other fields have been filled, so a missing
                        // download_link leaves the screen partly filled and goes to the catch
                        // block.
                        DownloadURL = jsonObject.getString("download_link");
                    } else {
                        endProgress();
                        AppController.Toast(getApplicationContext(), mainOBJ.getString("message"));
                    }
                } catch (Exception e) {
                    // JSON errors on the success path end here, so the HUD is dismissed before the
                    // toast shows the exception message.
                    endProgress();
                    e.getLocalizedMessage();
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }

            }

            @Override
            public void onError(String result) {
                endProgress();
                AppController.Toast(VideosDetails.this);
            }
        }, false);
    }
    @Override
    public void onBackPressed() {
        // Back closes this activity directly.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so it also finishes the activity.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
