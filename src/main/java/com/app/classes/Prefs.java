/*
 * Keeps the signed-in user's id, name and email, a notification counter and the FCM token in the
 * private "esld" SharedPreferences file. Login state is derived from the stored id alone.
 */
package com.app.classes;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {

    private Context context;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    private String F_FCM_ID = "__fcm_id";

    public Prefs(Context context) {
        this.context = context;
        // MODE_PRIVATE limits the file to this app. Every instance opening "esld" shares the same
        // values.
        pref = context.getSharedPreferences("esld", Context.MODE_PRIVATE);
    }

    public void setLogin(String id, String name, String email) {
        SharedPreferences.Editor et = pref.edit();
        et.putString("id", id);
        et.putString("name", name);
        et.putString("email", email);
        et.apply();
    }

    public boolean isLoggedIn() {
        // An empty stored id counts as logged out, so setLogin with an empty id does not log
        // anyone in.
        return !pref.getString("id", "").isEmpty();
    }

    public String getName() {
        return pref.getString("name", "");
    }

    public String getEmail() {
        return pref.getString("email", "");
    }

    public String getId() {
        return pref.getString("id", "");
    }


    /**
     * Removes only the three user keys. The notification count and the FCM token survive logout.
     */
    public void logout() {

        SharedPreferences.Editor et = pref.edit();
        et.remove("name");
        et.remove("email");
        et.remove("id");

        et.apply();
    }

    /**
     * Read-increment-write. apply writes to disk in the background but updates the in-memory
     * values at once, so back-to-back calls count 0, 1, 2 and so on.
     */
    public void setNotificationCount() {
        SharedPreferences.Editor et = pref.edit();

        int count = getNotificationCount() + 1;

        et.putInt("notification_count", count);

        et.apply();
    }

    public int getNotificationCount() {

        return pref.getInt("notification_count", 0);
    }

    public void clearNotificationCount() {

        SharedPreferences.Editor et = pref.edit();
        et.putInt("notification_count", 0);
        et.apply();

    }

    /**
     * Stored under "__fcm_id". logout does not clear it, so the token outlives a session.
     */
    public void setFCM(String value) {
        SharedPreferences.Editor et = pref.edit();
        et.putString(F_FCM_ID, value);
        et.apply();
    }

    public String getFCM() {
        return pref.getString(F_FCM_ID, "");


    }
}
