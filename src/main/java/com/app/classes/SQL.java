/*
 * Stores received notifications in one SQLite table and reads them back for display. A caller
 * builds the object with a context, then calls open() to set the database name, create the inner
 * helper and get a writable database. The insert, count, list and delete methods all work through
 * the shared db field, and close() releases the helper. The inner helper creates the table when
 * the database file is first opened.
 */
package com.app.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.app.esld.notifications.NotificationModal;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQL {
    /**
     * Passed to the helper, which compares it with the stored version and would call onUpgrade
     * when it rises.
     */
    private static final int DATABASE_VERSION = 1;
    public SQLiteDatabase db;
    public String DATABASE_NAME = null;
    public final Context context;
    public DBHelper dbHelper;

    public SQL(Context c) {
        context = c;
    }

    public SQL open() throws SQLiteException {
        // Must be assigned before the helper is constructed, because the helper's constructor
        // reads this field as the file name.
        DATABASE_NAME = "elsd_db";
        dbHelper = new DBHelper(context);
        // Opening the writable database triggers onCreate when the file does not yet exist, so the
        // table is in place before any query.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    // ---closes the database---
    public void close() {
        dbHelper.close();
    }

    public long insertNotification(String title, String body, String imgUrl, int optionType, int screenType, int screenId, String internalUrl) {
        // The timestamp is stored as locale-formatted text, so it serves display only; ordering
        // relies on the id column.
        String DATE = DateFormat.getDateTimeInstance().format(new Date());
        ContentValues values = new ContentValues();
        values.put(NOTI_DATE, DATE);
        values.put(NOTI_CONTENT, body);
        values.put(NOTI_TITLE, title);
        values.put(NOTI_IMG, imgUrl);
        values.put(NOTI_LINK_URL, internalUrl);
        values.put(NOTI_OPTION_TYPE, optionType);
        values.put(NOTI_SCREEN_TYPE, screenType);
        values.put(NOTI_SCREEN_ID, screenId);
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return db.insert(TBL_NOTIFICATION, null, values);
    }

    public int getTotalNotifications() {
        int entryCount = 0;
        try {
            // Counts by loading every row; on any failure the count stays 0.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_NOTIFICATION, null);
            entryCount = cursor.getCount();
            cursor.close();
        } catch (Exception err) {
            err.printStackTrace();
        }
        return entryCount;
    }

    public void deleteNotification(int id) {
        // Builds the condition as the id column equal to the given id and passes it to the
        // two-argument delete.
        delete(TBL_NOTIFICATION, NOTI_ID + "=" + id);
    }

    public List<NotificationModal> getNotifications() {
        List<NotificationModal> notifications = new ArrayList<>();
        try {
            // Descending ids put the most recently inserted notification first, since the id
            // auto-increments.
            Cursor cursor = db.rawQuery("SELECT * FROM " + TBL_NOTIFICATION+" ORDER BY "+NOTI_ID+" DESC", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String content = cursor.getString(cursor.getColumnIndex(NOTI_CONTENT));
                        String title = cursor.getString(cursor.getColumnIndex(NOTI_TITLE));
                        int id = cursor.getInt(cursor.getColumnIndex(NOTI_ID));
                        String date = cursor.getString(cursor.getColumnIndex(NOTI_DATE));
                        String img = cursor.getString(cursor.getColumnIndex(NOTI_IMG));
                        int optionType = cursor.getInt(cursor.getColumnIndex(NOTI_OPTION_TYPE));
                        int screenType=cursor.getInt(cursor.getColumnIndex(NOTI_SCREEN_TYPE));
                        int screenId=cursor.getInt(cursor.getColumnIndex(NOTI_SCREEN_ID));
                        String internalUrl=cursor.getString(cursor.getColumnIndex(NOTI_LINK_URL));
                        notifications.add(new NotificationModal(id, title, date, img, content,optionType,screenType,internalUrl,screenId));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        return notifications;
    }

    public void delete(String table) {
        db.execSQL("DELETE FROM " + table);
    }

    public void delete(String table, String where) {
        // An empty condition leaves the statement without a WHERE clause, so every row of the
        // table is deleted.
        if (!where.isEmpty()) {
            where = " WHERE " + where;
        }
        db.execSQL("DELETE FROM " + table + where);
    }

    //<---------------Notification------------->
    public static final String TBL_NOTIFICATION = "tbl_notifications";
    public static final String NOTI_ID = "__id";
    public static final String NOTI_TITLE = "__title";
    public static final String NOTI_CONTENT = "__content";
    public static final String NOTI_DATE = "__date";
    public static final String NOTI_IMG = "__img";
    public static final String NOTI_OPTION_TYPE= "__option_type";
    public static final String NOTI_LINK_URL="__link_url";
    public static final String NOTI_SCREEN_TYPE="__screen_type";
    public static final String NOTI_SCREEN_ID="__screen_id";

    public class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context c) {
            super(c, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d("TAG", "onCreate Method Call of SQL");
            try {
                // Runs only when the database file is first created; a failure is logged, not
                // rethrown, and the table is then absent.
                String notification = "CREATE TABLE IF NOT EXISTS " + TBL_NOTIFICATION + " (" + NOTI_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + NOTI_CONTENT + " TEXT," + NOTI_TITLE + " VARCHAR," + NOTI_IMG + " VARCHAR," + NOTI_OPTION_TYPE + " INTEGER," + NOTI_LINK_URL + " VARCHAR," + NOTI_SCREEN_TYPE + " INTEGER," + NOTI_SCREEN_ID + " INTEGER," + NOTI_DATE + " VARCHAR)";
                db.execSQL(notification);

            } catch (Exception e) {
                Log.d("TAG", e.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
}
