/*
 * Resolves files inside an app-private "pdf" folder under the internal files directory. Also turns
 * a content Uri into a filesystem path.
 */
package com.app.classes;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FilesUtils {

    public static void saveFile() {

    }

    /**
     * Creates the folder on first use and ignores whether mkdir succeeds. The path is returned
     * even if the folder could not be made.
     */
    public static String getCacheDir(Context context) {
        String path = context.getFilesDir().getPath() + "/pdf";
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdir();
        }
        return path;
    }

    /**
     * Goes through getCacheDir, so merely checking also creates the folder. Returns false for a
     * directory of that name.
     */
    public static boolean  fileExist(Context context,String name) {

        String path = getCacheDir(context)+"/"+name;

        File file = new File(path);

        return file.isFile();

    }


    /**
     * Returns null when the query gives no cursor or no row. It throws if the DATA column is absent.
     */
    public static String getPath(Context context, Uri uri ) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if(cursor == null) return null;
        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read. A query that returns no rows yields null.
        String s=cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return s;
    }
}
