/*
 * Lets a user ask for a password reset by email. start launches the screen, and the button handler
 * trims and checks the email field before calling send. send posts a "FORGOT-PASSWORD" action with
 * the email through Network. An "RC200" status opens a dialog with the server's message, and its
 * OK button closes the screen. Any other status, a parse exception or a transport error ends in a
 * toast and leaves the screen open for another try.
 */
package com.app.esld.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.app.classes.AlertDialogManager;
import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.BaseActivity;
import com.app.esld.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityForgotPassword extends BaseActivity {

    /**
     * Static launcher, so callers do not need to build the Intent themselves.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityForgotPassword.class);
        context.startActivity(intent);
    }

    private AppCompatEditText et_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        et_email = findViewById(R.id.et_email);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes an entry of only spaces count as empty, so it is rejected here
                // before any request is sent.
                String email = et_email.getText().toString().trim();
                if (email.isEmpty()) {
                    AppController.Toast(ActivityForgotPassword.this.getApplicationContext(), "Please enter email address");
                } else {
                    send(email);
                }
            }
        });

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    private void send(String email) {
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("action", "FORGOT-PASSWORD");
        loginMap.put("email", email);
        new Network(this).execute(loginMap, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        // The screen closes only when the user presses OK in the dialog, so the
                        // server's message can be read before the screen goes away.
                        AlertDialogManager.showDialog(ActivityForgotPassword.this, object.getString("message"), new AlertDialogManager.OnADMButtonsClicked() {
                            @Override
                            public void onOk() {
                                ActivityForgotPassword.this.finish();
                            }
                        });
                    } else {
                        AppController.Toast(ActivityForgotPassword.this.getApplicationContext(), object.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    AppController.Toast(ActivityForgotPassword.this.getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                // This toast uses the activity itself, while the other toasts in this class use
                // the application context.
                AppController.Toast(ActivityForgotPassword.this);
            }
        });
    }

}
