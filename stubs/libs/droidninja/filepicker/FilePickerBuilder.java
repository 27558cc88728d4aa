// Stand-in for FilePickerBuilder (droidninja:filepicker): opens PhotoPickerActivity, which answers
// the calling activity under request code 233 with the picked Uris in the "SELECTED_PHOTOS" extra.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

public class FilePickerBuilder {

    static final int REQUEST_CODE_PHOTO = 233;

    private int maxCount = 1;
    private int theme;
    private boolean showGifs = true;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder showGifs(boolean showGifs) {
        this.showGifs = showGifs;
        return this;
    }

    /**
     * Only max count, theme and GIF choice reach the picker; the library's other options, such as
     * enableCameraSupport, are absent.
     */
    public void pickPhoto(Activity activity) {
        Intent intent = new Intent(activity, PhotoPickerActivity.class);
        intent.putExtra(PhotoPickerActivity.EXTRA_MAX_COUNT, maxCount);
        intent.putExtra(PhotoPickerActivity.EXTRA_THEME, theme);
        intent.putExtra(PhotoPickerActivity.EXTRA_SHOW_GIFS, showGifs);
        activity.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
