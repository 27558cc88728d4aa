package com.app.esld;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.app.classes.FilesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The application class. It holds the single Volley queue and the small helpers every screen
 * shares: toasts, image loading, opening links and downloading files.
 */
public class AppController extends Application {

    private static AppController mInstance;
    /**
     * Made on the first request, not in onCreate.
     */
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        mRequestQueue.add(request);
    }

    /**
     * Shows the generic failure message.
     */
    public static void Toast(Context context) {
        Toast.makeText(context, R.string.toast_something_went_wrong, Toast.LENGTH_LONG).show();
    }

    public static void Toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * For Volley errors, whose message is often null (a timeout has none). A null message shows
     * the generic one instead.
     */
    public static void ToastJSONError(Context context, String message) {
        if (message == null) {
            Toast(context);
        } else {
            Toast(context, message);
        }
    }

    /**
     * The logo shows while the image loads and stays if loading fails.
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(R.drawable.logo_white).error(R.drawable.logo_white))
                .into(imageView);
    }

    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void loadImage(Context context, String url, int placeholder, int error, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholder).error(error))
                .into(imageView);
    }

    /**
     * The url must be complete, scheme included, e.g. "http://society.example/join.php".
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * Opens the link in the YouTube app, or in the browser when that app is not installed.
     */
    public static void openYoutube(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage("com.google.android.youtube");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openBrowser(context, url);
        }
    }

    /**
     * Saves the file as fileName in FilesUtils.getCacheDir, then offers it to the apps that can
     * view it, under title. A file already saved there is opened without fetching it again. The
     * fetch runs on its own thread; the HUD shows meanwhile, and a failed fetch leaves no file
     * behind and shows the generic message.
     */
    public static void downloadFile(final Context context, final String url, final String title, final String fileName) {
        if (FilesUtils.fileExist(context, fileName)) {
            openFile(context, title, fileName);
            return;
        }

        final KProgressHUD progress = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getString(R.string.progress_dialog_message))
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        progress.show();

        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(FilesUtils.getCacheDir(context), fileName);
                boolean saved;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream input = connection.getInputStream();
                    FileOutputStream output = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                    output.close();
                    input.close();
                    connection.disconnect();
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file would later count as downloaded.
                    file.delete();
                    saved = false;
                }

                final boolean isSaved = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        if (isSaved) {
                            openFile(context, title, fileName);
                        } else {
                            Toast(context);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The file is shared through the FileProvider declared in the manifest under
     * "<package>.provider", with read permission granted to the chosen app.
     */
    private static void openFile(Context context, String title, String fileName) {
        File file = new File(FilesUtils.getCacheDir(context), fileName);
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Volley reads an answer that names no charset as ISO-8859-1, so UTF-8 text arrives split
     * into single-byte characters. Re-reading those bytes as UTF-8 restores it, e.g. "Ã©" becomes
     * "é".
     */
    public static String toUTF8(String text) {
        return new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    /**
     * Marks the web addresses, email addresses and phone numbers in the view's text as links.
     * Linkify drops the URL spans already on the text it scans, so it scans a plain copy and its
     * links are added to the text's own (an HTML's anchors stay). The view needs a movement method
     * already, which makes its text a Spannable.
     */
    public static void addLinks(TextView textView) {
        Spannable text = (Spannable) textView.getText();
        SpannableString plain = new SpannableString(text.toString());
        Linkify.addLinks(plain, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        for (URLSpan span : plain.getSpans(0, plain.length(), URLSpan.class))
            text.setSpan(span, plain.getSpanStart(span), plain.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
