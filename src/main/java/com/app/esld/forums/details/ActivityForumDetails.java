/*
 * Shows one forum topic fetched by id, lets the user follow or unfollow it, view its images in a
 * full-screen slider, and post a comment or reply with up to three attached images. onCreate binds
 * views and listeners, then getData fills the header, thumbnails, slider list and comment list
 * from one server response. Reply mode is shared state: CommentAdapter's reply callback sets
 * CURRENT_REPLY_ID, sendComment sends it as comment_id, and the cancel button clears it. Attaching
 * an image runs openPicker, the permission checks, picker, onActivityResult, then fileCompressor
 * on a single-thread executor, which stores the result in the CommentImagePickerAdapter slot
 * chosen by CURRENT_IMAGE_SELECTION. After a successful post the activity restarts itself with the
 * same intent to reload.
 */
package com.app.esld.forums.details;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.AlertDialogManager;
import com.app.classes.MarshMallowPermission;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.classes.imageprocessor.IImageCompressTaskListener;
import com.app.classes.imageprocessor.ImageCompressTask;
import com.app.esld.AppController;
import com.app.esld.BaseActivity;
import com.app.esld.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import ss.com.bannerslider.ImageLoadingService;
import ss.com.bannerslider.Slider;
import ss.com.bannerslider.adapters.SliderAdapter;
import ss.com.bannerslider.viewholder.ImageSlideViewHolder;

/**
 * The fields below are the view references bound in init; the fields under the image picker marker
 * further down hold the reply, picker and slider state.
 */
public class ActivityForumDetails extends BaseActivity implements View.OnClickListener {
    private Slider image_slider;
    /**
     * Topic id read from the "id" extra in onCreate, sent as forum_id by followUnfollow and
     * sendComment and as id by getData; it stays null if the launching intent carried no such
     * extra.
     */
    private String ID = "";
    private TextView tv_title, tv_subtitle, tv_username, tv_date, tv_description, tv_follow, tv_unfollow;
    private CircleImageView civ_profile;
    private RecyclerView recycler_view_comments, recycler_view_comments_pick_img;
    private ImageView img_1, img_2, img_3, img_close;
    private LinearLayout ll_images;
    private NestedScrollView nersted_content;

    private RelativeLayout ll_slider_container;

    private EditText et_message;
    private TextView tv_quote_with_comment;
    private Button btn_add_comment, btn_cancel_reply;
    private CommentAdapter adapter;
    private MarshMallowPermission permission;

    /**
     * Launches this screen for one topic; the id travels under the "id" extra that onCreate reads
     * back.
     */
    public static void start(Context context, String ID) {
        Intent starter = new Intent(context, ActivityForumDetails.class);
        starter.putExtra("id", ID);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_details);
        permission = new MarshMallowPermission(ActivityForumDetails.this);
        ID = getIntent().getStringExtra("id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.tv_toolbar_title);
        setSupportActionBar(toolbar);
        // requireNonNull makes onCreate throw at once if no action bar exists after
        // setSupportActionBar, instead of failing on the calls that follow.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(R.string.menu_forum_title);
        // init must run before the adapter and listener setup below, since every view field is
        // null until it binds them.
        init();
        recycler_view_comments.setLayoutManager(new LinearLayoutManager(ActivityForumDetails.this));
        // The grid adapter reports which slot was tapped, and the index is stored before
        // openPicker because the compressed result arrives only after permission prompts, the
        // picker activity and a background task, and fileCompressor needs it then.
        commentImagePickerAdapter = new CommentImagePickerAdapter(ActivityForumDetails.this, new CommentImagePickerAdapter.OnImageSelect() {
            @Override
            public void onImageSelect(int INDEX) {
                CURRENT_IMAGE_SELECTION = INDEX;
                openPicker();
            }
        });
        // The grid starts with one slot; fileCompressor appends further slots as images are
        // chosen.
        commentImagePickerAdapter.addNew();
        recycler_view_comments_pick_img.setAdapter(commentImagePickerAdapter);
        // A message that is empty after trimming is rejected with a toast, so nothing is uploaded;
        // attached images alone cannot be sent.
        findViewById(R.id.btn_add_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = et_message.getText().toString().trim();
                if (message.isEmpty()) {
                    AppController.Toast(ActivityForumDetails.this, "Please enter message");
                } else {
                    sendComment(message);
                }
            }
        });
        // Three columns, matching the three slot positions that sendComment reads.
        recycler_view_comments_pick_img.setLayoutManager(new GridLayoutManager(this, 3));
        btn_cancel_reply.setOnClickListener(this);
        tv_follow.setOnClickListener(this);
        tv_unfollow.setOnClickListener(this);
        img_close.setOnClickListener(this);
        // Installs the loader the slider library uses to draw its slides; it is set here, before
        // getData's response can give the slider an adapter. Every variant scales the image to fit
        // fully inside the view.
        Slider.init(new ImageLoadingService() {
            @Override
            public void loadImage(String url, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AppController.loadImage(ActivityForumDetails.this, url, imageView);
            }

            @Override
            public void loadImage(int resource, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AppController.loadImage(ActivityForumDetails.this, resource, imageView);
            }

            @Override
            public void loadImage(String url, int placeHolder, int errorDrawable, ImageView imageView) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                AppController.loadImage(ActivityForumDetails.this, url, placeHolder, errorDrawable, imageView);
            }
        });
        // The request is asynchronous, so the header, slider and comment list stay empty until
        // onSuccess runs.
        getData();

        // Each thumbnail opens the full-screen slider at its own slide. The slider holds only the
        // shown images, so img_2's slide is 0 when img_1 is hidden, and img_3's is the last one.
        img_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_slider_container.setVisibility(View.VISIBLE);
                image_slider.setSelectedSlide(0);
            }
        });
        img_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_slider_container.setVisibility(View.VISIBLE);
                image_slider.setSelectedSlide(img_1.getVisibility() == View.VISIBLE ? 1 : 0);
            }
        });
        img_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_slider_container.setVisibility(View.VISIBLE);
                image_slider.setSelectedSlide(listPhotos.size() - 1);
            }
        });


    }

    /**
     * Binds every view field from the layout; onCreate calls it before setting any adapter or
     * listener on those fields.
     */
    public void init() {
        ll_slider_container = findViewById(R.id.ll_slider_container);
        image_slider = findViewById(R.id.image_slider);
        img_close = findViewById(R.id.img_close);
        nersted_content = findViewById(R.id.nersted_content);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_username = findViewById(R.id.tv_username);
        tv_date = findViewById(R.id.tv_date);
        tv_unfollow = findViewById(R.id.tv_unfollow);
        tv_follow = findViewById(R.id.tv_follow);
        tv_description = findViewById(R.id.tv_description);
        civ_profile = findViewById(R.id.civ_profile);
        recycler_view_comments = findViewById(R.id.recycler_view_comments);
        img_1 = findViewById(R.id.img_1);
        img_2 = findViewById(R.id.img_2);
        img_3 = findViewById(R.id.img_3);
        ll_images = findViewById(R.id.ll_images);
        et_message = findViewById(R.id.et_message);
        recycler_view_comments_pick_img = findViewById(R.id.recycler_view_comments_pick_img);
        tv_quote_with_comment = findViewById(R.id.tv_quote_with_comment);
        btn_add_comment = findViewById(R.id.btn_add_comment);
        btn_cancel_reply = findViewById(R.id.btn_cancel_reply);

    }

    /**
     * Shared handler for the cancel-reply, follow, unfollow and slider-close views; the comment
     * button has its own listener in onCreate. Follow and unfollow reach the server only after the
     * user confirms the dialog.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Leaves reply mode: hides and clears the quote, restores the button label and sets
        // CURRENT_REPLY_ID to an empty string, which the next sendComment sends as comment_id.
        if (id == R.id.btn_cancel_reply) {
            tv_quote_with_comment.setVisibility(View.GONE);
            tv_quote_with_comment.setText("");
            btn_add_comment.setText("Send Comment");
            CURRENT_REPLY_ID = "";
            btn_cancel_reply.setVisibility(View.GONE);
        }
        if (id == R.id.tv_follow) {
            AlertDialogManager.showDialog(ActivityForumDetails.this, "Follow Topic", "are you sure, do you want to follow topic?", new AlertDialogManager.OnDialogButtonClicked() {
                @Override
                public void onOkay(DialogInterface dialogInterface) {
                    // Type 1 asks the server to follow; on success followUnfollow shows the
                    // unfollow label.
                    followUnfollow(1);
                }

                @Override
                public void onCancelled(DialogInterface dialogInterface) {

                }
            });
        }
        if (id == R.id.tv_unfollow) {
            AlertDialogManager.showDialog(ActivityForumDetails.this, "UnFollow Topic", "are you sure, do you want to unfollow topic?", new AlertDialogManager.OnDialogButtonClicked() {
                @Override
                public void onOkay(DialogInterface dialogInterface) {
                    // Type 0 asks the server to unfollow; on success followUnfollow shows the
                    // follow label.
                    followUnfollow(0);
                }

                @Override
                public void onCancelled(DialogInterface dialogInterface) {

                }
            });
        }
        // Only hides the slider; the thumbnail listeners choose the slide again the next time it
        // is opened.
        if (id == R.id.img_close) {
            ll_slider_container.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through onBackPressed, so the activity is already finishing when the
        // super call runs.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends type 1 to follow or 0 to unfollow with the stored user id and email. On an RC200
     * status, compared ignoring case, the labels swap so the one for the opposite action shows;
     * any other status or a parse failure only shows a toast and leaves the labels as they were.
     */
    private void followUnfollow(int type) {
        Prefs prefs = new Prefs(ActivityForumDetails.this);
        Map<String, String> map = new HashMap<>();
        map.put("action", "FOLLOW-UNFOLLOW-FORUM-TOPIC");
        map.put("user_id", prefs.getId());
        map.put("user_email", prefs.getEmail());
        map.put("forum_id", ID);
        map.put("type", String.valueOf(type));
        Network network = new Network(ActivityForumDetails.this);
        network.execute(map, new VResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getString("status").equalsIgnoreCase("RC200")) {

                        AppController.Toast(ActivityForumDetails.this, object.getString("message"));
                        if (type == 0) {
                            tv_follow.setVisibility(View.VISIBLE);
                            tv_unfollow.setVisibility(View.GONE);
                        } else {
                            tv_follow.setVisibility(View.GONE);
                            tv_unfollow.setVisibility(View.VISIBLE);
                        }
                    } else {
                        AppController.Toast(ActivityForumDetails.this, object.getString("message"));
                    }

                } catch (Exception exception) {
                    exception.getLocalizedMessage();
                    AppController.Toast(ActivityForumDetails.this, exception.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String msg) {
                AppController.Toast(ActivityForumDetails.this);
            }
        });
    }

    /**
     * Sizes the buffer from File.length() and fills it with one read call; an open or read failure
     * is thrown to sendComment, which catches it.
     */
    private byte[] getImageBytes(String filePath) throws Exception {
        File file = new File(filePath);
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fileInputStream = new FileInputStream(file);
        fileInputStream.read(bytes);
        fileInputStream.close();
        return bytes;
    }

    /**
     * Posts the message with the topic id and CURRENT_REPLY_ID as comment_id, plus the bytes of
     * each filled picker slot. Slot positions map to image_one, image_two and image_three, and
     * each file name is appended in slot order, so with only slots 0 and 2 filled the names list
     * is [name0, name2] next to keys image_one and image_three.
     */
    private void sendComment(String message) {
        Prefs prefs = new Prefs(ActivityForumDetails.this);
        Map<String, String> map = new HashMap<>();
        map.put("action", "ADD-FORUM-COMMENT");
        map.put("user_id", prefs.getId());
        map.put("user_email", prefs.getEmail());
        map.put("forum_id", ID);
        map.put("message", message);
        // Holds the id of the quoted comment while replying; outside reply mode it is "-1" until a
        // reply is first cancelled and "" after that.
        map.put("comment_id", CURRENT_REPLY_ID);

        Map<String, byte[]> refrenceMap = new HashMap<>();
        List<String> refrenceListName = new ArrayList<>();
        // An exception while reading any slot skips the checks after it, but the request still
        // goes out with the images added before the failure.
        try {
            CIModal first = commentImagePickerAdapter.getImagePath(0);
            CIModal second = commentImagePickerAdapter.getImagePath(1);
            CIModal three = commentImagePickerAdapter.getImagePath(2);
            // Each slot is skipped when its entry is null or its path is empty.
            if (first!=null && !first.getPath().isEmpty()) {
                refrenceMap.put("image_one", getImageBytes(first.getPath()));
                refrenceListName.add(first.getName());
            }
            if (second!=null &&  !second.getPath().isEmpty()) {
                refrenceMap.put("image_two", getImageBytes(second.getPath()));
                refrenceListName.add(second.getName());
            }
            if (three!=null && !three.getPath().isEmpty()) {
                refrenceMap.put("image_three", getImageBytes(three.getPath()));
                refrenceListName.add(three.getName());
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        Network network = new Network(ActivityForumDetails.this);
        network.executeWithImage(refrenceMap, refrenceListName, map, new VResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject object = new JSONObject(data);
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        AppController.Toast(ActivityForumDetails.this, object.getString("message"));
                        // Relaunching with the same intent reloads the topic with the new comment
                        // and starts with fresh reply and picker state; finish removes the current
                        // instance.
                        startActivity(getIntent());
                        finish();
                    } else {
                        AppController.Toast(ActivityForumDetails.this, object.getString("message"));
                    }

                } catch (Exception exception) {
                    exception.getLocalizedMessage();
                    AppController.Toast(ActivityForumDetails.this, exception.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String msg) {
                AppController.Toast(ActivityForumDetails.this);
            }
        });
    }

    /**
     * Fetches the topic by id and, on an RC200 status, fills the header, follow labels,
     * thumbnails, slider and comment list in that order. A missing JSON key throws inside the try,
     * so the steps after it are skipped and a toast shows the exception message.
     */
    private void getData() {
        Prefs prefs = new Prefs(ActivityForumDetails.this);
        Map<String, String> map = new HashMap<>();
        map.put("action", "FORUM-DETAILS");
        map.put("user_id", prefs.getId());
        map.put("user_email", prefs.getEmail());
        map.put("id", ID);
        Network network = new Network(ActivityForumDetails.this);
        network.execute(map, new VResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    // The content is made visible as soon as any successful response arrives,
                    // before its status is checked.
                    nersted_content.setVisibility(View.VISIBLE);
                    JSONObject object = new JSONObject(data);
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject jo = object.getJSONObject("data");
                        JSONObject details = jo.getJSONObject("details");
                        tv_title.setText(details.getString("title"));
                        // An empty category hides the subtitle view instead of leaving a blank
                        // line.
                        if (!details.getString("category").isEmpty()) {
                            tv_subtitle.setVisibility(View.VISIBLE);
                            tv_subtitle.setText(details.getString("category"));
                        } else {
                            tv_subtitle.setVisibility(View.GONE);
                        }
                        tv_username.setText("By " + details.getString("username"));
                        tv_date.setText(details.getString("date"));
                        tv_description.setText(details.getString("description"));
                        Glide.with(ActivityForumDetails.this)
                                .load(details.getString("image"))
                                .apply(new RequestOptions().placeholder(R.drawable.logo_white).error(R.drawable.logo_white))
                                .into(civ_profile);
                        // is_following shows the label for the action the user can take next:
                        // follow when false, unfollow when true.
                        if (!jo.getBoolean("is_following")) {
                            tv_follow.setVisibility(View.VISIBLE);
                            tv_unfollow.setVisibility(View.GONE);
                        } else {
                            tv_follow.setVisibility(View.GONE);
                            tv_unfollow.setVisibility(View.VISIBLE);
                        }

                        // The three image URLs are read from the data object, not from details; an
                        // empty string means no image at that position.
                        String image_1_url = jo.getString("image_1");
                        String image_2_url = jo.getString("image_2");
                        String image_3_url = jo.getString("image_3");

                        // listPhotos receives only the non-empty URLs, in the order 1, 2, 3. For
                        // example, with image_1 empty and the other two set it becomes [url2,
                        // url3], so img_2 maps to slide 0 and img_3 to slide 1.
                        if (image_1_url.isEmpty() && image_2_url.isEmpty() && image_3_url.isEmpty()) {
                            ll_images.setVisibility(View.GONE);
                        } else {
                            ll_images.setVisibility(View.VISIBLE);
                            if (image_1_url.isEmpty()) {
                                img_1.setVisibility(View.GONE);
                            } else {
                                listPhotos.add(image_1_url);
                                Glide.with(ActivityForumDetails.this)
                                        .load(image_1_url)
                                        .apply(new RequestOptions().placeholder(R.drawable.logo_white).error(R.drawable.logo_white))
                                        .into(img_1);
                                img_1.setVisibility(View.VISIBLE);
                            }

                            if (image_2_url.isEmpty()) {
                                img_2.setVisibility(View.GONE);
                            } else {
                                listPhotos.add(image_2_url);
                                // Unlike the other two thumbnails, img_2 is loaded with no
                                // placeholder or error drawable.
                                Glide.with(ActivityForumDetails.this)
                                        .load(image_2_url)
                                        .apply(new RequestOptions())
                                        .into(img_2);
                                img_2.setVisibility(View.VISIBLE);
                            }
                            if (image_3_url.isEmpty()) {
                                img_3.setVisibility(View.GONE);
                            } else {
                                listPhotos.add(image_3_url);
                                Glide.with(ActivityForumDetails.this)
                                        .load(image_3_url)
                                        .apply(new RequestOptions().placeholder(R.drawable.logo_white).error(R.drawable.logo_white))
                                        .into(img_3);
                                img_3.setVisibility(View.VISIBLE);
                            }
                        }

                        // The slider gets listPhotos itself, holding the URLs added above; when
                        // all three are empty it has zero slides.
                        image_slider.setAdapter(new ImageSliderAdapter(listPhotos));
                        List<CommentModal> commentModalList = new ArrayList<>();
                        JSONArray comments = jo.getJSONArray("comments");
                        // Each comment needs all nine keys; one missing key throws, so no adapter
                        // is set and the comment list stays empty.
                        for (int i = 0; i < comments.length(); i++) {
                            JSONObject obj = comments.getJSONObject(i);
                            CommentModal modal = new CommentModal(obj.getString("id"),
                                    obj.getString("image"),
                                    obj.getString("comment_by"),
                                    obj.getString("date"),
                                    obj.getString("quotes"),
                                    obj.getString("comment"),
                                    obj.getString("image_1"),
                                    obj.getString("image_2"),
                                    obj.getString("image_3")
                            );
                            commentModalList.add(modal);
                        }

                        // The reply callback enters reply mode: it shows the comment text passed
                        // through AppController.toUTF8 and rendered as HTML, relabels the button,
                        // stores the comment id in CURRENT_REPLY_ID for sendComment, and scrolls
                        // the content back to the top.
                        adapter = new CommentAdapter(ActivityForumDetails.this, commentModalList, new CommentAdapter.OnCommentReply() {
                            @Override
                            public void onReply(int position, CommentModal commentModal) {
                                tv_quote_with_comment.setVisibility(View.VISIBLE);
                                tv_quote_with_comment.setText(HtmlCompat.fromHtml(AppController.toUTF8(commentModal.getComment()), 0));
                                btn_add_comment.setText("Reply Comment");
                                CURRENT_REPLY_ID = commentModal.getId();
                                btn_cancel_reply.setVisibility(View.VISIBLE);
                                nersted_content.fling(0);
                                nersted_content.smoothScrollTo(0, 0);
                            }
                        });
                        recycler_view_comments.setAdapter(adapter);

                    } else {
                        AppController.Toast(ActivityForumDetails.this, object.getString("message"));
                    }

                } catch (Exception exception) {
                    exception.getLocalizedMessage();
                    AppController.Toast(ActivityForumDetails.this, exception.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String msg) {
                AppController.Toast(ActivityForumDetails.this);
            }
        });
    }

    /**
     * Slider adapter with one slide per URL, using splash_logo as both placeholder and error
     * image. It keeps the list reference it is given instead of a copy.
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
        public void onBindImageSlide(int position, ImageSlideViewHolder viewHolder) {
            viewHolder.bindImageSlide(list.get(position), R.drawable.splash_logo, R.drawable.splash_logo);
        }
    }


    //===== IMAGE PICKER =====//
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    /**
     * Holds the most recent compression task; each pick replaces it before it is handed to the
     * executor.
     */
    private ImageCompressTask imageCompressTask;
    private CommentImagePickerAdapter commentImagePickerAdapter;
    /**
     * Index of the grid slot tapped last; fileCompressor stores the next compressed image there.
     */
    private int CURRENT_IMAGE_SELECTION = 0;
    /**
     * Request code for the system ACTION_PICK intent used above SDK 29; onActivityResult matches
     * against it.
     */
    public final int REQUEST_CODE_SINGLE_SELECT = 1024;
    /**
     * Sent as comment_id by sendComment; the reply callback in getData sets it and the
     * cancel-reply button clears it.
     */
    private String CURRENT_REPLY_ID = "-1";
    /**
     * Non-empty topic image URLs in display order, filled by getData and shared with the slider
     * adapter; img_3's listener uses its size to open the last slide.
     */
    private List<String> listPhotos = new ArrayList<>();


    /**
     * Asks for one missing permission at a time, camera first, then images above SDK 29 or
     * external storage on SDK 23 to 29, and calls picker only once both checks pass; below SDK 23
     * it picks directly. Each request continues in onRequestPermissionsResult.
     */
    private void openPicker() {
        if (Build.VERSION.SDK_INT > 29) {
            if (!permission.checkPermissionForCamera()) {
                permission.requestPermissionForCamera();
            } else if (!permission.checkPermissionForImages()) {
                permission.requestPermissionForImages();
            } else {
                picker();
            }
        } else if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT <= 29) {
            if (!permission.checkPermissionForCamera()) {
                permission.requestPermissionForCamera();
            } else if (!permission.checkPermissionForExternalStorage()) {
                permission.requestPermissionForExternalStorage();
            } else {
                picker();
            }

        } else {
            picker();
        }
    }

    /**
     * Above SDK 29 it opens the system image picker for one image; otherwise it opens the
     * FilePickerBuilder picker limited to one photo with GIFs hidden.
     */
    private void picker() {
        if (Build.VERSION.SDK_INT > 29) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_SINGLE_SELECT);
        } else {
            FilePickerBuilder.getInstance().setMaxCount(1)
                    .setActivityTheme(R.style.AppTheme)
                    .showGifs(false)
                    .pickPhoto(ActivityForumDetails.this);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When the storage request is granted, the camera is checked again before picking,
        // because it may still be missing; when the camera request is granted, picking starts
        // directly. A denial only shows a toast.
        switch (requestCode) {
            case MarshMallowPermission.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                // An empty grantResults array counts as a denial, as Android returns it when the
                // request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (!permission.checkPermissionForCamera()) {
                        permission.requestPermissionForCamera();
                    } else {
                        picker();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "This permission requires for upload image",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case MarshMallowPermission.CAMERA_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    picker();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "This permission requires for upload image",
                            Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 233 (the library picker) brings its photos as the SELECTED_PHOTOS list of
        // Uris; REQUEST_CODE_SINGLE_SELECT (the system picker) brings one Uri as the data.
        if (requestCode == 233 && resultCode == RESULT_OK && data != null) {
            // requireNonNull throws if the SELECTED_PHOTOS extra is absent; otherwise its Uris are
            // copied into a new list.
            List<Uri> selectedPhotos = new ArrayList<>(Objects.requireNonNull(data.getParcelableArrayListExtra("SELECTED_PHOTOS")));
            if (selectedPhotos.isEmpty()) {
                AppController.Toast(ActivityForumDetails.this, "Image not selected");
            } else {
                fileCompressor(selectedPhotos);
            }
        } else if (requestCode == REQUEST_CODE_SINGLE_SELECT && resultCode == RESULT_OK && data != null) {
            // The single Uri is wrapped in a one-element list, so both picker paths share
            // fileCompressor.
            fileCompressor(Collections.singletonList(data.getData()));
        }
    }

    /**
     * Compresses the chosen images on the background executor and uses only the first result, so
     * one pick fills one slot. For slots 0 and 1, addNew appends a slot unless isUpdate returns
     * true for that index; slot 2 never appends one. For example, picking for slot 1 while
     * isUpdate(1) is false adds a slot and then stores the image at index 1.
     */
    private void fileCompressor(List<Uri> selectedPhotos) {
        imageCompressTask = new ImageCompressTask(ActivityForumDetails.this, selectedPhotos, new IImageCompressTaskListener() {
            @Override
            public void onComplete(List<File> compressed) {
                try {
                    File file = compressed.get(0);
                    String path = file.getPath();
                    // The name is the text after the last slash, so a/b/c.jpg gives c.jpg; with no
                    // slash, lastIndexOf returns -1 and the whole path is kept.
                    String name = path.substring(path.lastIndexOf("/") + 1);
                    if (CURRENT_IMAGE_SELECTION<2) {
                        if (!commentImagePickerAdapter.isUpdate(CURRENT_IMAGE_SELECTION)) {
                            commentImagePickerAdapter.addNew();
                        }
                    }
                    commentImagePickerAdapter.update(path, name, CURRENT_IMAGE_SELECTION);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                AppController.Toast(ActivityForumDetails.this, "Image not compressed");
            }
        });
        // The pool has one thread, so compression tasks run one at a time in the order they were
        // submitted.
        mExecutorService.execute(imageCompressTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops the executor from accepting new tasks but lets a compression that is
        // already running finish.
        mExecutorService.shutdown();
    }


}
