/*
 * Callback that receives the compressed image files or the failure.
 */
package com.app.classes.imageprocessor;

import java.io.File;
import java.util.List;

public interface IImageCompressTaskListener {
    void onComplete(List<File> compressed);

    void onError(Throwable error);
}
