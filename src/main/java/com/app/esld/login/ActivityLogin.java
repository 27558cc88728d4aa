/*
 * Signs a user in. onCreate wires the email and password fields, a show/hide toggle for the
 * password, links to the reset screen and to a join page in the browser, and a button that checks
 * the input before calling send. send posts a "LOGIN" action through Network. On an "RC200"
 * status, the returned id and name plus the typed email are stored through prefs.setLogin,
 * MainActivity is started and this screen finishes. Other statuses and parse errors are shown as
 * toasts.
 */
package com.app.esld.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.esld.AppController;
import com.app.esld.BaseActivity;
import com.app.esld.MainActivity;
import com.app.esld.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityLogin extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityLogin.class);
        context.startActivity(intent);
    }

    private ImageView img_show_hide;
    /**
     * True while the password is masked. It starts masked and flips on each tap of img_show_hide.
     */
    private boolean hidePassword = true;
    private AppCompatEditText et_email, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        img_show_hide = findViewById(R.id.img_show_hide);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = et_email.getText().toString().trim();
                // The password is trimmed as well, so spaces typed at either end are never sent.
                String password = et_password.getText().toString().trim();

                // Email is checked before password, so when both are empty only the email prompt
                // appears.
                if (email.isEmpty()) {
                    AppController.Toast(ActivityLogin.this.getApplicationContext(), "Please enter email address");
                } else if (password.isEmpty()) {
                    AppController.Toast(ActivityLogin.this.getApplicationContext(), "Please enter password");
                } else {
                    send(email, password);
                }
            }
        });

        findViewById(R.id.tv_forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityForgotPassword.start(ActivityLogin.this);
            }
        });

        findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.openBrowser(ActivityLogin.this, "http://members.example/join.php");
            }
        });

        img_show_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch reads the state from before the flip below. A first tap (hidePassword
                // true) shows the text as a visible-password field with the hide icon, and then
                // the flag becomes false.
                if (hidePassword) {
                    img_show_hide.setImageResource(R.drawable.ic_eye_hide);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    img_show_hide.setImageResource(R.drawable.ic_eye);
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                hidePassword = !hidePassword;

                // Puts the cursor after the last character, so after the switch typing continues
                // at the end of the text.
                et_password.setSelection(et_password.getText().length());
            }
        });
    }

    private void send(String email, String password) {
        Map<String, String> loginMap = new HashMap<>();
        loginMap.put("action", "LOGIN");
        // The value of the email field is sent under the key "username".
        loginMap.put("username", email);
        loginMap.put("password", password);
        new Network(this).execute(loginMap, new VResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        JSONObject data = object.getJSONObject("data");
                        // prefs comes from BaseActivity. The stored email is the trimmed input,
                        // not a value read from the response.
                        prefs.setLogin(data.getString("id"), data.getString("name"), email);
                        AppController.Toast(ActivityLogin.this.getApplicationContext(), object.getString("message"));
                        // MainActivity is started before this activity finishes, so pressing back
                        // from MainActivity does not return to the login screen.
                        MainActivity.start(ActivityLogin.this);
                        finish();
                    } else {
                        AppController.Toast(ActivityLogin.this.getApplicationContext(), object.getString("message"));
                    }
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    AppController.Toast(ActivityLogin.this.getApplicationContext(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onError(String error) {
                AppController.Toast(ActivityLogin.this);
            }
        });
    }


}
