/*
 * Handles push messages. Each message is parsed, saved to the local database and counted as
 * unread, then posted as a system notification unless its screen is limited to logged-in users and
 * nobody is logged in. Messages with an image URL are posted only after ImageDownloader fetches
 * the picture on a background thread; those without one are posted at once through setMessage. The
 * notification's tap intent carries the option type, screen type and screen id to MainActivity. A
 * refreshed token is sent to the server and saved in preferences.
 */
package com.app.esld.notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.SQL;
import com.app.classes.VResponse;
import com.app.esld.MainActivity;
import com.app.esld.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private Prefs prefs;
    private Bitmap bitmap;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Only set here; onMessageReceived builds its own Prefs instances.
        prefs = new Prefs(this);
        sendRegistrationToServer(token);
        prefs.setFCM(token);

        Log.d("__DATA__"," firebase token refreshed");
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        try {

            Log.d("__DATA__", "data: "+message.getData().toString());

            // Every field is read with getString or getInt, which throw when a key is missing or,
            // for getInt, when the value is not a number. getInt accepts numeric strings such as
            // "5", which is the form the data map's string values arrive in. Any such failure
            // jumps to the catch, so nothing is saved or shown.
            JSONObject data = new JSONObject(message.getData());

            String image = data.getString("image");
            String content = data.getString("message");
            String title = data.getString("title");
            String link_url = data.getString("link_url");
            int option_type = data.getInt("option_type");
            int screen_type = data.getInt("screen_type");
            int screen_id = data.getInt("screen_id");
            int is_members_only = data.getInt("is_members_only");

            // The message is stored and counted before the login check, so one hidden from a
            // logged-out user still appears in the in-app list.
            SQL sql = new SQL(getApplicationContext());
            sql.open();
            sql.insertNotification(title, content, image, option_type, screen_type, screen_id, link_url);
            sql.close();
            new Prefs(getApplicationContext()).setNotificationCount();

            // Members-only screens are not notified to logged-out users
            if (option_type == 1) {
                // For in-app screens (option type 1), types 4, 5, 9, 12 and 13 always need a
                // login, while 2, 6 and 7 need one only when is_members_only is 1. For example,
                // type 6 with is_members_only 0 is still shown to a logged-out user. Other option
                // types are never held back.
                if(screen_type == 4 || screen_type == 5 || screen_type == 9 || screen_type == 12 || screen_type == 13) {
                    if(!new Prefs(getApplicationContext()).isLoggedIn()) {
                        return;
                    }
                } else if(screen_type == 2 || screen_type == 6 || screen_type == 7) {
                    if(is_members_only == 1) {
                        if(!new Prefs(getApplicationContext()).isLoggedIn()) {
                            return;
                        }
                    }
                }
            }

            // An empty image string means a text-only notification, posted without any download.
            if(image.isEmpty()) {
                setMessage(title, content, null, option_type, screen_type, screen_id);
            } else {
                new ImageDownloader(getApplicationContext(), title, content, option_type, screen_type, screen_id).execute(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the message fields while the image downloads, then posts the notification from
     * onPostExecute with whatever bitmap was obtained.
     */
    private class ImageDownloader extends AsyncTask<String, Void, Bitmap> {

        private Context ctx;
        private String title;
        private String message;
        private int option_type;
        private int screen_type;
        private int screen_id;

        public ImageDownloader(Context context, String title, String message, int option_type, int screen_type, int screen_id) {
            this.ctx = context;

            this.title = title;
            this.message = message;
            this.option_type = option_type;
            this.screen_type = screen_type;
            this.screen_id = screen_id;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {

            URL url;
            HttpURLConnection connection;

            try {
                // strings[0] is the image URL passed to execute.
                url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream also returns null when the response is not a decodable image. The
                // stream is closed and the connection released whether or not the read succeeds.
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            setMessage(title, message, bitmap, option_type, screen_type, screen_id);
        }
    }

    private void setMessage(String title, String message, Bitmap bitmap, int option_type, int screen_type, int screen_id) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("option_type", option_type);
        notificationIntent.putExtra("screen_type", screen_type);
        notificationIntent.putExtra("screen_id", screen_id);
        // CLEAR_TOP removes any activities stacked above an existing MainActivity when the
        // notification is opened.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE is required for apps targeting API 31 and above. FLAG_ONE_SHOT lets the
        // intent fire only once. MainActivity receives option_type, screen_type and screen_id as
        // extras. Extras do not tell intents apart, so each notification gets its own request
        // code; a shared one would hand every notification the first one's extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
        String channel_id = getString(R.string.default_notification_channel_id);
        Uri defaultNotificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Used as the large icon in both layouts below.
        Bitmap iconImage = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo_white);
        NotificationCompat.Builder builder;

        // Without a bitmap the notification is text only; with one, BigPictureStyle shows the
        // picture when expanded, with the title repeated and the message as the summary.
        if (bitmap == null) {
            builder = new NotificationCompat.Builder(this, channel_id)
                    .setSmallIcon(R.drawable.logo_white)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setLargeIcon(iconImage)
                    .setAutoCancel(true)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark))
                    .setSound(defaultNotificationUri)
                    .setContentIntent(contentIntent);

        } else {
            builder = new NotificationCompat.Builder(this, channel_id)
                    .setSmallIcon(R.drawable.logo_white)
                    .setContentTitle(title)
                    .setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(defaultNotificationUri)
                    .setLargeIcon(iconImage)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(title)
                            .setSummaryText(message));
        }

        final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0 (API 26), where a notification needs one to be
        // shown; the channel's name is taken from the current message's title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel_id, title, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // nextInt(9000) yields 0 to 8999, so ids run from 1000 to 9999. Distinct ids keep a
        // notification from replacing an earlier one, though two equal draws would replace it.
        int rand_id = new Random().nextInt((9999 - 1000) + 1) + 1000;
        notificationManager.notify(rand_id, builder.build());
    }

    public void sendRegistrationToServer(String token) {

        // Asks the server to save this token for an Android device; both callbacks are empty, so
        // the outcome is ignored.
        Map<String, String> params = new HashMap<>();
        params.put("action", "SAVE-FCM");
        params.put("fcm_token", token);
        params.put("type", "android");

        new Network(this, true).execute(params, new VResponse() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(String message) {

            }
        }, false);
    }

    /**
     * Reads only the first entry of the running-process list and returns true when its name
     * matches this package, ignoring case, and that process is in the foreground.
     */
    public boolean isAppRunning() {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        final String ACTIVITY_NAME = getPackageName();

        if(procInfos.get(0).processName.equalsIgnoreCase(ACTIVITY_NAME) && procInfos.get(0).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        } else {
            return false;
        }

    }
}
