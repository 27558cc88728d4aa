// Stand-in for the photo picker screen of droidninja:filepicker: runs the system image picker and
// returns its Uris to the caller as an ArrayList<Uri> in the "SELECTED_PHOTOS" extra.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    static final String EXTRA_THEME = "droidninja.filepicker.THEME";
    static final String EXTRA_SHOW_GIFS = "droidninja.filepicker.SHOW_GIFS";
    private static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    private static final int REQUEST_SYSTEM_PICKER = 1;

    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 1);
        // Only on a fresh start, so a recreated activity waits for the pending result instead of
        // opening a second picker.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            if (maxCount > 1) {
                pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
            if (!getIntent().getBooleanExtra(EXTRA_SHOW_GIFS, true)) {
                pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
                        "image/jpeg", "image/png", "image/webp", "image/bmp", "image/heic", "image/heif"});
            }
            startActivityForResult(pick, REQUEST_SYSTEM_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        if (resultCode == RESULT_OK && data != null) {
            ArrayList<Uri> photos = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                // The system picker sets no limit, so items past maxCount are dropped: 5 picked
                // with maxCount 3 returns the first 3.
                for (int i = 0; i < clip.getItemCount() && photos.size() < maxCount; i++) {
                    photos.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                photos.add(data.getData());
            }
            Intent result = new Intent();
            result.putParcelableArrayListExtra(KEY_SELECTED_PHOTOS, photos);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
