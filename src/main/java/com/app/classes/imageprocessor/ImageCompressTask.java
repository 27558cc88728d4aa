/*
 * Compresses one or more images given as content URIs and reports the outcome on the main thread.
 * Each URI is resolved to a file path and shrunk by Util.getCompressed, and the resulting file is
 * collected. Once every image is done, the list goes to the listener's onComplete. The first
 * exception instead stops the loop and goes to onError, so no partial list is delivered.
 */
package com.app.classes.imageprocessor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import droidninja.filepicker.utils.ContentUriUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageCompressTask implements Runnable {
    private Context mContext;
    private List<Uri> originalPaths = new ArrayList<>();
    private IImageCompressTaskListener mIImageCompressTaskListener;
    /**
     * Bound to the main looper at construction, so callbacks reach the UI thread whichever thread
     * executes run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<File> result = new ArrayList<>();

    public ImageCompressTask(Context context, Uri originalPath, IImageCompressTaskListener listener) {
        this.originalPaths.add(originalPath);
        this.mContext = context;
        this.mIImageCompressTaskListener = listener;
    }

    public ImageCompressTask(Context context, List<Uri> originalPaths, IImageCompressTaskListener listener) {
        // Keeps the caller's list itself rather than a copy.
        this.originalPaths = originalPaths;
        this.mContext = context;
        this.mIImageCompressTaskListener = listener;
    }

    @Override
    public void run() {
        try {
            Log.d("__DATA__", originalPaths.toString());
            for (Uri path : originalPaths) {
                String originalPath = ContentUriUtils.INSTANCE.getFilePath(mContext, path);
                File file = Util.getCompressed(mContext, originalPath);
                result.add(file);
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A null listener makes the task run without reporting.
                    if (mIImageCompressTaskListener != null) {
                        mIImageCompressTaskListener.onComplete(result);
                    }
                }
            });
        } catch (final Exception ex) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIImageCompressTaskListener != null) {
                        mIImageCompressTaskListener.onError(ex);
                    }
                }
            });
        }

    }

}
