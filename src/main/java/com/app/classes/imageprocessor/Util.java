/*
 * Produces a smaller JPEG copy of an image file in an ImageCompressor folder under the app's
 * cache. getCompressed decodes the source at reduced resolution through decodeImageFromFiles,
 * re-encodes it at quality 80 and returns the newly named file it writes.
 */
package com.app.classes.imageprocessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

public class Util {
    public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    public static File getCompressed(Context context, String path) throws IOException {
        Objects.requireNonNull(context, "Context must not be null.");
        // The external cache can be unavailable and then yields null, so the internal cache is the
        // fallback.
        File rootFile = context.getExternalCacheDir();
        if (rootFile == null) {
            rootFile = context.getCacheDir();
        }
        String rootPath = rootFile.getAbsolutePath() + "/ImageCompressor";
        File root = new File(rootPath);
        if (!root.exists()) {
            root.mkdirs();
        }
        Bitmap bitmap = decodeImageFromFiles(path, 300, 300);
        int randomNumber = new Random().nextInt(10000);
        // The name is the second-resolution timestamp, a dash, the random number padded to four
        // digits (7 becomes 0007) and .jpg, so two calls in the same second rarely collide.
        String imageName = SDF.format(new Date()) + "-" + String.format("%04d", randomNumber) + ".jpg";
        File newFile = new File(root, imageName);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        // The stream is closed even when the write fails, e.g. on a full disk.
        try (FileOutputStream fos = new FileOutputStream(newFile)) {
            byte[] imageData = baos.toByteArray();
            fos.write(imageData);
            fos.flush();
        }
        return newFile;
    }

    public static Bitmap decodeImageFromFiles(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int scale = 1;
        // Doubles the sample size while halving again would still leave both sides at least the
        // target. For a 1200x900 image and 300x300: 600 and 450 pass, so scale becomes 2. Then 300
        // passes but 225 fails, so the image decodes at scale 2, about 600x450.
        while (options.outWidth / scale / 2 >= width && options.outHeight / scale / 2 >= height) {
            scale *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }
}
