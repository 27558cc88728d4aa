/*
 * Lets the user write a new forum topic with a title, a message and up to three images, and posts
 * them together in one request. Tapping an image slot stores its index in CURRENT_IMAGE_SELECTION.
 * openPicker then asks for storage permission if needed and opens the photo picker. The chosen URI
 * comes back in onActivityResult, is compressed on a background executor, and its path is written
 * into the stored slot. The Send button validates the text, and sendTopic reads the bytes of each
 * filled slot and uploads them with the form fields. Leaving the screen returns RESULT_OK to the
 * caller if a send was attempted, or RESULT_CANCELED otherwise.
 */
package com.app.esld.forums;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.MarshMallowPermission;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.classes.imageprocessor.IImageCompressTaskListener;
import com.app.classes.imageprocessor.ImageCompressTask;
import com.app.esld.AppController;
import com.app.esld.BaseActivity;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.app.esld.forums.details.CIModal;
import com.app.esld.forums.details.CommentImagePickerAdapter;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ActivityAddNewTopic extends BaseActivity {
    /**
     * Single-thread pool, so compressions run one at a time off the main thread; it is shut down
     * in onDestroy.
     */
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);
    private ImageCompressTask imageCompressTask;
    private RecyclerView recycler_view_pick_img;
    private CommentImagePickerAdapter commentImagePickerAdapter;
    private EditText et_title, rt_message;
    /**
     * Slot index of the last tap, read later when compression completes to decide which slot
     * receives the image.
     */
    private int CURRENT_IMAGE_SELECTION = 0;

    /**
     * The context is cast to MainActivity so the result arrives there under request code 120,
     * which FragmentForums.onActivityResults checks; any other context type throws
     * ClassCastException.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ActivityAddNewTopic.class);
        ((MainActivity)context).startActivityForResult(starter, 120);
    }

    /**
     * Set when sendTopic starts, before any server reply, and read by onBackPressed to choose the
     * result code.
     */
    private boolean isPerformedAction = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_topic_forum);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        tv_toolbar_title.setText(R.string.menu_forum_new_topic_title);

        recycler_view_pick_img = findViewById(R.id.recycler_view_pick_img);
        et_title = findViewById(R.id.et_title);
        rt_message = findViewById(R.id.rt_message);

        // Image slots are shown three per row.
        recycler_view_pick_img.setLayoutManager(new GridLayoutManager(this, 3));
        commentImagePickerAdapter = new CommentImagePickerAdapter(this, new CommentImagePickerAdapter.OnImageSelect() {
            @Override
            public void onImageSelect(int selected_position) {
                CURRENT_IMAGE_SELECTION = selected_position;
                openPicker();
            }
        });
        // Starts with one empty slot; fileCompressor appends further slots as earlier ones are
        // filled.
        commentImagePickerAdapter.addNew();
        recycler_view_pick_img.setAdapter(commentImagePickerAdapter);


        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = et_title.getText().toString().trim();
                String message = rt_message.getText().toString().trim();

                // Both fields are trimmed first, so whitespace-only input counts as empty, and the
                // title is checked before the message.
                if (title.isEmpty()) {
                    AppController.Toast(getApplicationContext(), "Please enter title");
                } else if (message.isEmpty()) {
                    AppController.Toast(getApplicationContext(), "Please enter message");
                } else {
                    sendTopic(title, message);
                }
            }
        });



    }

    /**
     * Allocates a buffer sized to the file length (cast to int) and fills it with a single read
     * call.
     */
    private byte[] getImageBytes(String path) throws Exception {
        File file1 = new File(path);
        int size = (int) file1.length();
        byte[] bytes = new byte[size];
        FileInputStream buf = new FileInputStream(file1);
        buf.read(bytes, 0, bytes.length);
        buf.close();
        return bytes;
    }
    /**
     * Sends the ADD-FORUM-TOPIC action with the title, message and the user id and email from
     * Prefs, plus any attached images.
     */
    private void sendTopic(String title, String message) {
        isPerformedAction = true;
        Prefs prefs = new Prefs(this);
        Map<String, String> params = new HashMap<>();
        params.put("action", "ADD-FORUM-TOPIC");
        params.put("title", title);
        params.put("message", message);
        params.put("user_id", prefs.getId());
        params.put("user_email", prefs.getEmail());


        // Image keys follow slot position, not fill order; for example, filling slots 0 and 2
        // gives keys image_one and image_three and a two-entry name list.
        Map<String, byte[]> byteMap = new HashMap<>();
        List<String> extensions = new ArrayList<>();
        // An exception while reading one slot skips the slots after it, and the request below is
        // still sent with whatever was gathered.
        try {
            CIModal c0 = commentImagePickerAdapter.getImagePath(0);
            CIModal c1 = commentImagePickerAdapter.getImagePath(1);
            CIModal c2 = commentImagePickerAdapter.getImagePath(2);

            // A null slot or an empty path means the slot has no image and is left out.
            if (c0 != null && !c0.getPath().isEmpty()) {
                byteMap.put("image_one", getImageBytes(c0.getPath()));
                extensions.add(c0.getName());
            }
            if (c1 != null && !c1.getPath().isEmpty()) {
                byteMap.put("image_two", getImageBytes(c1.getPath()));
                extensions.add(c1.getName());
            }
            if (c2 != null && !c2.getPath().isEmpty()) {
                byteMap.put("image_three", getImageBytes(c2.getPath()));
                extensions.add(c2.getName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        Network network = new Network(this);
        network.executeWithImage(byteMap, extensions, params, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // The status is compared case-insensitively. On RC200 the server message is
                    // shown and the screen closes through onBackPressed, which reports RESULT_OK
                    // because the flag is already set.
                    if (jo.getString("status").equalsIgnoreCase("RC200")) {
                        AppController.Toast(ActivityAddNewTopic.this, jo.getString("message"));
                        onBackPressed();
                    } else {
                        // Any other status keeps the screen open and shows the server's message.
                        AppController.Toast(ActivityAddNewTopic.this, jo.getString("message"));
                    }
                } catch (Exception e) {
                    // A reply that is not JSON, or lacks status or message, ends up here and its
                    // exception text is shown.
                    e.getLocalizedMessage();
                    AppController.Toast(ActivityAddNewTopic.this, e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ActivityAddNewTopic.this);
            }
        });

    }
    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        // RESULT_OK only tells the caller that a send was attempted, not that it succeeded.
        if (isPerformedAction) {
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED, resultIntent);
        }

        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar Up arrow takes the same path, so the result code is set before finishing.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    private void openPicker() {
        // Runtime permissions apply only from API 23; older versions open the picker directly.
        if (Build.VERSION.SDK_INT >= 23) {

            // When permission is granted, onRequestPermissionsResult calls openPicker again for
            // the storage request.
            if (!permission.checkPermissionForExternalStorage()) {
                permission.requestPermissionForExternalStorage();
            } else {
                picker();
            }

        } else {

            picker();

        }
    }
    private void picker() {
        // Picks a single photo with GIFs hidden, so the result holds at most one URI.
        FilePickerBuilder.getInstance().setMaxCount(1)
                .setActivityTheme(R.style.AppTheme)
                .showGifs(false)
                .pickPhoto(ActivityAddNewTopic.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage request is handled here. On a grant, openPicker runs again, now passes
        // the check and opens the picker.
        if (requestCode == MarshMallowPermission.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                openPicker();
            } else {
                AppController.Toast(this, "External storage permission required");
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Results under this request code carry the chosen URIs in the SELECTED_PHOTOS extra.
            case 233:
                if (resultCode == RESULT_OK && data != null) {

                    // requireNonNull throws if the extra is missing; the URIs are copied into a
                    // new list.
                    List<Uri> photoPaths = new ArrayList<>(Objects.requireNonNull(data.<Uri>getParcelableArrayListExtra("SELECTED_PHOTOS")));

                    if (photoPaths.isEmpty()) {
                        AppController.Toast(this, "Image not selected");
                    } else {
                        fileCompressor(photoPaths);
                    }
                }
                break;
        }
    }

    private void fileCompressor(List<Uri> uriList) {

        // The listener fills the slot recorded in CURRENT_IMAGE_SELECTION, or shows a toast if
        // compression fails.
        imageCompressTask = new ImageCompressTask(this, uriList, new IImageCompressTaskListener() {

            @Override
            public void onComplete(List<File> compressed) {

                try {

                    // Only the first compressed file is used, which matches the picker's max count
                    // of one.
                    File file = compressed.get(0);

                    String path = file.getPath();

                    // The file name is the text after the last slash; for example, /a/b/img.jpg
                    // gives img.jpg.
                    String filename = path.substring(path.lastIndexOf("/") + 1);

                    // A new empty slot is added only when slot 0 or 1 gets its first image. For
                    // example, filling slot 0 adds slot 1, replacing slot 0 adds nothing, and slot
                    // 2 never adds a fourth, so there are at most three slots.
                    if (CURRENT_IMAGE_SELECTION < 2 && !commentImagePickerAdapter.isUpdate(CURRENT_IMAGE_SELECTION)) {
                        commentImagePickerAdapter.addNew();
                    }

                    // Runs after any addNew, so the chosen slot exists when it is updated.
                    commentImagePickerAdapter.update(path, filename, CURRENT_IMAGE_SELECTION);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable error) {
                AppController.Toast(ActivityAddNewTopic.this, "Image not compressed");
            }
        });

        mExecutorService.execute(imageCompressTask);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor from accepting further compression tasks once the screen is
        // destroyed.
        mExecutorService.shutdown();
    }
}
