/*
 * Details screen for one clinical case, opened through start with a case id. onCreate sets up the
 * toolbar, binds views and wires the download and overlay-close buttons. It then calls getDate and
 * gives Slider an image loader. getDate sends a CLINICAL-CASES-DETAILS request for the id and, on
 * an RC200 response, fills the texts, the main image, a three-column photo grid, a full-screen
 * slider and the download button. The grid and the slider share listPhotos, so tapping grid item n
 * opens slide n.
 */
package com.app.esld.clinical.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import ss.com.bannerslider.ImageLoadingService;
import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

public class ActivityClinicalCases extends BaseActivity {

    /**
     * ID is replaced in onCreate by the intent extra. DownloadURL stays empty until a details
     * response arrives, so until then a download tap reports "File not found".
     */
    private String ID = "0", DownloadURL = "";

    private NestedScrollView nersted_content;

    private RelativeLayout ll_slider_container;
    private Slider image_slider;
    private ImageView img_close;

    private TextView tv_title, tv_subtitle, tv_date, tv_description, tv_description_2;
    private RecyclerView recycler_view_photos;
    private Button btn_download;
    private ImageView img_image;

    /**
     * Filled from the response's "photos" array. The same list instance backs both
     * PhotosFigAdapter and ImageSliderAdapter, which keeps grid and slide indexes aligned.
     */
    private List<String> listPhotos = new ArrayList<>();

    /**
     * Used by the list rows. The id goes under the "id" key, which onCreate reads back.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, ActivityClinicalCases.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clinical_cases);

        ID = getIntent().getStringExtra("id");

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        setSupportActionBar(toolbar);
        // requireNonNull throws if setSupportActionBar left no action bar. The default title is
        // hidden, and tv_toolbar_title shows the screen name instead.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tv_toolbar_title.setText(R.string.menu_clinical_cases);

        tv_title = findViewById(R.id.tv_title);
        ll_slider_container = findViewById(R.id.ll_slider_container);
        image_slider = findViewById(R.id.image_slider);
        img_close = findViewById(R.id.img_close);
        nersted_content = findViewById(R.id.nersted_content);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_date = findViewById(R.id.tv_date);
        tv_description = findViewById(R.id.tv_description);
        tv_description_2 = findViewById(R.id.tv_description_2);
        recycler_view_photos = findViewById(R.id.recycler_view_photos);
        btn_download = findViewById(R.id.btn_download);
        img_image = findViewById(R.id.img_image);

        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a URL containing a dot is downloaded. The file name is the text after the
                // last slash, for example "a/b/case.pdf" gives "case.pdf", and it is passed twice
                // to AppController.downloadFile.
                if (DownloadURL.contains(".")) {
                    String fileName = DownloadURL.substring(DownloadURL.lastIndexOf("/") + 1);
                    AppController.downloadFile(ActivityClinicalCases.this, DownloadURL, fileName, fileName);
                } else {
                    AppController.Toast(ActivityClinicalCases.this, "File not found");
                }
            }
        });

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the overlay only hides its container, so the slider keeps its adapter
                // and selected slide.
                ll_slider_container.setVisibility(View.GONE);
            }
        });

        getDate();
        // Each of the three loader overloads forces FIT_CENTER, so the whole photo fits the slide,
        // then hands the image to the matching AppController.loadImage.
        Slider.init(new ImageLoadingService() {
            @Override
            public void loadImage(String url, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AppController.loadImage(ActivityClinicalCases.this, url, imageView);
            }

            @Override
            public void loadImage(int resource, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AppController.loadImage(ActivityClinicalCases.this, resource, imageView);
            }

            @Override
            public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AppController.loadImage(ActivityClinicalCases.this, url, placeHolder, errorDrawable, imageView);

            }
        });
    }

    /**
     * Sends the action and case id. On success it expects a data object with title, sub_title,
     * date, has_image, image, photos, has_download, download_link, description and description_2.
     * Any missing key throws and goes to the catch, leaving the views after it unset.
     */
    private void getDate() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "CLINICAL-CASES-DETAILS");
        map.put("id", ID);
        new Network(this).execute(map, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("RC200")) {
                        // Content is revealed only for an RC200 status.
                        nersted_content.setVisibility(View.VISIBLE);
                        JSONObject object = jsonObject.getJSONObject("data");
                        tv_title.setText(object.getString("title"));
                        // subtitle
                        String subtitle = object.getString("sub_title");
                        // An empty subtitle hides its view, and the text is still set.
                        if (subtitle.isEmpty()) {
                            tv_subtitle.setVisibility(View.GONE);
                        }
                        tv_subtitle.setText(subtitle);
                        tv_date.setText(object.getString("date"));
                        // has_image decides whether the main image is shown. The "image" key is
                        // read only when it is true.
                        if (object.getBoolean("has_image")) {
                            img_image.setVisibility(View.VISIBLE);
                            Picasso.get().load(object.getString("image")).placeholder(R.drawable.logo_white).error(R.drawable.logo_white).into(img_image);
                        } else {
                            img_image.setVisibility(View.GONE);
                        }
                        JSONArray photos = object.getJSONArray("photos");
                        // Each entry's "image" string is appended to listPhotos, which is not
                        // cleared first.
                        for (int i = 0; i < photos.length(); i++) {
                            JSONObject jo = photos.getJSONObject(i);
                            listPhotos.add(jo.getString("image"));
                        }
                        // A tap on grid item n shows the slider overlay and selects slide n. This
                        // works because both adapters read the same list.
                        PhotosFigAdapter.OnPhotoClickListener onPhotoClickListener = new PhotosFigAdapter.OnPhotoClickListener() {
                            @Override
                            public void onPhotoClick(int position) {
                                ll_slider_container.setVisibility(View.VISIBLE);
                                image_slider.setSelectedSlide(position);
                            }
                        };
                        PhotosFigAdapter adapter = new PhotosFigAdapter(ActivityClinicalCases.this, listPhotos, onPhotoClickListener);
                        // The photo grid has three columns.
                        recycler_view_photos.setLayoutManager(new GridLayoutManager(ActivityClinicalCases.this, 3));
                        recycler_view_photos.setAdapter(adapter);
                        image_slider.setAdapter(new ImageSliderAdapter(listPhotos));
                        // Button download
                        if (object.getBoolean("has_download")) {
                            btn_download.setVisibility(View.VISIBLE);
                        } else {
                            btn_download.setVisibility(View.GONE);
                        }
                        DownloadURL = object.getString("download_link");
                        // The HTML is rendered with CSS colors honoured. BetterLinkMovementMethod
                        // makes links tappable, and linkifyHtml turns URLs in the text into links.
                        // description_2 gets the same treatment below.
                        tv_description.setText(HtmlCompat.fromHtml(object.getString("description"), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS));
                        tv_description.setMovementMethod(BetterLinkMovementMethod.getInstance());
                        BetterLinkMovementMethod.linkifyHtml(tv_description);

                        tv_description_2.setText(HtmlCompat.fromHtml(object.getString("description_2"), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS));
                        tv_description_2.setMovementMethod(BetterLinkMovementMethod.getInstance());
                        BetterLinkMovementMethod.linkifyHtml(tv_description_2);
                    } else {
                        // For a status other than RC200, the server's message is shown and the
                        // content stays hidden.
                        AppController.Toast(getApplicationContext(), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    AppController.Toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ActivityClinicalCases.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen directly with finish.
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow runs the same finish, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Slider adapter over the shared photo URLs. Each slide uses splash_logo as both its
     * placeholder and its error image.
     */
    class ImageSliderAdapter extends SliderAdapter {

        List<String> list = new ArrayList<>();

        public ImageSliderAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindImageSlide(int position, ImageSlideViewHolder imageSlideViewHolder) {
            imageSlideViewHolder.bindImageSlide(list.get(position), R.drawable.splash_logo, R.drawable.splash_logo);
        }

    }
}
