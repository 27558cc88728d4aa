/*
 * Sends POST requests to a single service endpoint through the app's shared Volley queue. It can
 * post plain form fields or multipart uploads with file bytes, and hands the response text to a
 * VResponse callback. Before any request, checkConnection shows an offline dialog and cancels the
 * call. A spinner HUD built in the first constructor is shown while a request runs and dismissed
 * in both the success and error listeners. Errors are also logged and toasted through
 * AppController.
 */
package com.app.classes;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.app.esld.AppController;
import com.app.esld.R;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class Network {

    /**
     * The host can be overridden with the "esld.domain" system property. Every request goes to the
     * one URL built from it.
     */
    public static final String DOMAIN = System.getProperty("esld.domain", "https://www.app-service.example/");
    public static final String SERVICE_URL = DOMAIN + "api/v1.php";


    public static final String TAG = "__DATA__";
    public static final String M_PUBLIC_HOME = "HOME-PAGE";
    public static final String M_ADD_COMMENT = "ADD-FORUM-COMMENT";
    public static final String M_CONTACT_US = "REQUEST-CONTACT-US";
    public static final String M_SAVE_PROFILE = "SAVE-PROFILE";
    public static final String M_LOGIN = "LOGIN";
    public static final String M_FORGOT_PASSWORD = "FORGOT-PASSWORD";
    public static final String M_GET_PROFILE = "GET-PROFILE";
    public static final String M_MEMBERS_AREA = "MEMBERS-DIRECTORY";
    public static final String M_NEWS_EVENTS = "NEWS-EVENTS";
    public static final String M_NEWS_DETAILS = "GET-NEWS-DETAILS";
    public static final String M_CONFERENCES_LIST = "CONFERENCES-LIST";
    public static final String M_FORUMS_LIST = "FORUM-LIST";
    public static final String M_FORUMS_DETAILS = "FORUM-DETAILS";
    public static final String M_MEMBERS_AREA_COUNTRY = "GET-COUNTRY";
    public static final String M_GET_USEFULL_LINKS = "GET-USEFULL-LINKS";
    public static final String M_CONF_DETAILS = "CONFERENCES-DETAILS";
    public static final String M_VIDEO_DETAILS = "VIDEO-DETAILS";
    public static final String M_GET_VIDEOS = "GET-VIDEOS";
    public static final String M_UPCOMMING_EVENTS = "UPCOMMING-EVENTS";
    public static final String M_CLINICAL_CASES = "CLINICAL-CASES";
    public static final String M_CLINICAL_CASES_DETAILS = "CLINICAL-CASES-DETAILS";
    public static final String M_FOLLOW_UNFOLLOW_FORUM_TOPIC = "FOLLOW-UNFOLLOW-FORUM-TOPIC";
    public static final String M_ADD_FORUM_TOPIC = "ADD-FORUM-TOPIC";
    public static final String M_ABOUT_US = "GET-ABOUT-US";
    public static final String M_TEACHING_COURSES = "TEACHING-COURSES";
    public static final String M_BIBLIOGRAPHY = "bibliography";
    public static final String M_SAVE_FCM = "SAVE-FCM";
    public static final String M_GET_JOURNAL = "GET-JOURNAL";


    private Context context;
    /**
     * Only the one-argument constructor creates the HUD. Every show and dismiss therefore checks
     * for null.
     */
    private KProgressHUD progress;

    public Network(Context context) {
        this.context = context;

        progress = KProgressHUD.create(context);
        progress.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getString(R.string.progress_dialog_message))
                .setCancellable(true)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);


    }

    /**
     * The boolean is not read. Progress stays null, so requests from this instance never show a
     * spinner.
     */
    public Network(Context context, boolean progress) {
        this.context = context;
    }


    /**
     * Shows the spinner by default.
     */
    public void execute(final Map<String, String> params, VResponse response) {
        execute(params, response, true);
    }


    /**
     * When offline this returns without calling output at all, so callers waiting on onSuccess or
     * onError get neither.
     */
    public void execute(final Map<String, String> params, VResponse output, final boolean hasProgress) {
        if (checkConnection())
            return;
        if (hasProgress && progress != null)
            progress.show();

        Log.d(TAG, params.toString());

        // A POST StringRequest whose body is the form-encoded map returned by getParams below.
        StringRequest sr = new StringRequest(Request.Method.POST, SERVICE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, response);
                // The spinner is closed before onSuccess, so the callback can open new UI without
                // it on top.
                if (hasProgress && progress != null)
                    progress.dismiss();
                output.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // onError runs before the toast and the spinner dismissal. The message may be
                // null; the "" + below keeps the log call from receiving null.
                output.onError(error.getLocalizedMessage());
                VolleyLog.d(TAG, "" + error.getLocalizedMessage());
                AppController.ToastJSONError(context, error.getLocalizedMessage());
                if (hasProgress && progress != null)
                    progress.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Log.d(TAG, params.toString());
                // Returns the caller's map itself, so changes made to it before the request is
                // sent show up in the body.
                return params;
            }

        };
        // Requests run on the app-wide queue. Listeners fire on the main thread.
        AppController.getInstance().addToRequestQueue(sr);

    }

    /**
     * Unlike execute, this always shows the spinner when one exists. There is no flag to suppress
     * it.
     */
    public void executeWithImage(final Map<String, byte[]> multiPartByteArray, final List<String> mFilesNames,
                                 final Map<String, String> params, final VResponse output) {
        if (checkConnection())
            return;
        if (progress != null)
            progress.show();

        final VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, SERVICE_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse networkResponse) {
                        String resultResponse = "";
                        try {
                            // Decodes the bytes with the charset from the response headers. If
                            // that charset is unsupported, it falls back to the platform default.
                            resultResponse = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers));
                        } catch (UnsupportedEncodingException e) {
                            resultResponse = new String(networkResponse.data);
                        }
                        // Dismissal is guarded so that a failure closing the spinner cannot stop
                        // onSuccess from being called.
                        try {
                            if (progress != null)
                                progress.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        Log.e(TAG, resultResponse);
                        output.onSuccess(resultResponse);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                output.onError(error.getLocalizedMessage());
                VolleyLog.d(TAG, "" + error.getLocalizedMessage());
                AppController.ToastJSONError(context, error.getLocalizedMessage());
                if (progress != null)
                    progress.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                return params;
            }

            /*
             * Each file is sent under its key, its name prefixed with its index
             * */
            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                int index = 0;
                for (Map.Entry<String, byte[]> entry : multiPartByteArray.entrySet()) {
                    new Random();
                    // File names are picked by position in the map's iteration order. For example,
                    // entries "a" and "b" with names ["x.pdf","y.jpg"] send "0_x.pdf" under "a"
                    // and "1_y.jpg" under "b". mFilesNames needs at least as many items as the
                    // map, or get throws.
                    String filename = index + "_" + mFilesNames.get(index);
                    params.put(entry.getKey(), new DataPart(filename, entry.getValue()));

                    index++;
                }
                return params;
            }
        };

        // Sets a 1,200,000 ms (20 minute) socket timeout and a retry count of -1, with no backoff
        // growth. Volley retries only while the attempt count is at most the maximum, so a failed
        // upload is not retried.
        volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(
                1200000,
                -1,
                1f));

        //adding the request to volley
        AppController.getInstance().addToRequestQueue(volleyMultipartRequest);

    }


    /**
     * Copies each entry into a flat JSONObject. On a JSONException it logs and returns the entries
     * copied so far.
     */
    private JSONObject toJsonObject(Map<String, String> params) {
        JSONObject js = new JSONObject();
        try {
            for (Map.Entry<String, String> en : params.entrySet()) {
                js.put(en.getKey(), en.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js;
    }

    /**
     * Returns true when there is no connection, after showing the Wi-Fi prompt, so callers read
     * true as "abort".
     */
    private boolean checkConnection() {
        if (!ConnectionDetector.isConnectingToInternet(context)) {
            AlertDialogManager.showInternetEnableAlertToUser(context);
            return true;
        }
        return false;
    }
}
