/*
 * Shows modal alert dialogs and reports button taps through two callback interfaces. Each dialog
 * is marked non-cancelable, so back presses and outside taps do not close it and only its buttons
 * act. Callers pass an OnADMButtonsClicked for the single OK dialog and an OnDialogButtonClicked
 * for the Yes/No dialog. The offline prompt returns the shown dialog so the caller can close it.
 */
package com.app.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

public class AlertDialogManager {

    public interface OnDialogButtonClicked {
        void onOkay(DialogInterface dialog);

        void onCancelled(DialogInterface dialog);
    }

    /**
     * The dialog dismisses itself before calling onOk, so the callback runs with the dialog
     * already gone. The listener must be non-null, or the tap throws.
     */
    public static void showDialog(final Context context, String message, final OnADMButtonsClicked onADMButtonsClicked) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);

        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        onADMButtonsClicked.onOk();
                    }
                });

        alertDialog.show();
    }

    /**
     * Neither button dismisses the dialog here. The callbacks receive the DialogInterface and must
     * close it themselves.
     */
    public static void showDialog(final Context context, String title, String message, final OnDialogButtonClicked onDialogButtonClicked) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogButtonClicked.onOkay(dialog);
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogButtonClicked.onCancelled(dialog);
                    }
                });

        alertDialog.show();
    }

    /**
     * Uses the framework dialog rather than the AppCompat one. The shown dialog is returned so
     * callers can dismiss it, for example once connectivity comes back.
     */
    public static android.app.AlertDialog showInternetEnableAlertToUser(final Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);

        builder.setTitle("Connection Error!");
        builder.setCancelable(false);
        builder.setMessage("The internet connection appears to be offline. \nDo you want to enable?");

        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Opens the system Wi-Fi settings screen from the given context.
                Intent callGPSSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(callGPSSettingIntent);
            }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();

        return alert;
    }

    public interface OnADMButtonsClicked {
        void onOk();
    }

}
