/*
 * Checks and requests Android runtime permissions on behalf of one Activity. Each check* method
 * compares checkSelfPermission with PERMISSION_GRANTED. Each request* method starts the system
 * prompt with a request code from the constants. The prompt answer does not come back from these
 * methods. It arrives later in the Activity's onRequestPermissionsResult, where the request code
 * tells which permission was answered. For that reason each code must stay distinct.
 */
package com.app.classes;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MarshMallowPermission {

    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2; // any request code.
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;

    /**
     * Request codes 2 to 9 and 14 are passed back unchanged to onRequestPermissionsResult. The
     * receiving Activity must compare against these same values.
     */
    public static final int ACCESS_CORSE_LOCATION = 4;
    public static final int ACESS_FINELOCATION = 5;
    public static final int ACCESS_CALL = 6;
    public static final int NOTIFIACTION = 7;
    public static final int ACCESS_CALL_STATE = 8;
    public static final int ACCESS_CALL_LOG = 9;
    public static final int IMAGES_PERMISSION_REQUEST_CODE = 14;

    /**
     * Used both as the Context for checks and as the host for prompts, so it must be a live
     * Activity.
     */
    Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns false for both a denied and a never-asked permission, so it cannot tell whether a
     * prompt was ever shown.
     */
    public boolean checkPermissionForExternalStorage() {
        int result = ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCamera() {
        int result = ContextCompat.checkSelfPermission(activity, CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCoreLocation() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForfineLocation() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForCall() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadPhoneState() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForReadCallLog() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG);

        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns immediately. The prompt runs asynchronously, and the grant is only known in the
     * Activity callback with code 2.
     */
    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity,
                new String[]{WRITE_EXTERNAL_STORAGE},
                EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
    }

    public void requestPermissionForCamera() {
        ActivityCompat.requestPermissions(activity,
                new String[]{CAMERA},
                CAMERA_PERMISSION_REQUEST_CODE);
    }

    /**
     * READ_MEDIA_IMAGES is a runtime permission only from Android 13 onward.
     */
    public boolean checkPermissionForImages() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForImages() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                IMAGES_PERMISSION_REQUEST_CODE);
    }
    /**
     * POST_NOTIFICATIONS is likewise an Android 13 runtime permission. Its answer comes back under
     * code NOTIFIACTION (7).
     */
    public boolean checkPermissionForNotification() {
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForNotification() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                NOTIFIACTION);
    }




    public void requestPermissionForCoreLocation() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                ACCESS_CORSE_LOCATION);
    }

    public void requestPermissionForfineLocation() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                ACESS_FINELOCATION);
    }

    /**
     * The true result is constant and says nothing about the grant. The actual answer arrives
     * under ACCESS_CALL.
     */
    public boolean requestPermissionForCall() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CALL_PHONE},
                ACCESS_CALL);
        return true;
    }
    /**
     * Answer arrives under ACCESS_CALL_STATE (8). The return value is always true.
     */
    public boolean requestPermissionForReadPhoneState() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                ACCESS_CALL_STATE);
        return true;
    }
    /**
     * Answer arrives under ACCESS_CALL_LOG (9). The return value is always true.
     */
    public boolean requestPermissionForReadCallLog() {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.READ_CALL_LOG},
                ACCESS_CALL_LOG);
        return true;
    }


    /**
     * Sends the same CALL_PHONE prompt under ACCESS_CALL, returning nothing.
     */
    public void requestPermissionForCall(boolean flag) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.CALL_PHONE},
                ACCESS_CALL);
    }
}
