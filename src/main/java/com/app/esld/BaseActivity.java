/*
 * Base activity that, on creation, gives subclasses a Prefs instance built on the application
 * context and a MarshMallowPermission instance built on the activity, both ready once
 * super.onCreate returns.
 */
package com.app.esld;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.classes.MarshMallowPermission;
import com.app.classes.Prefs;

public class BaseActivity extends AppCompatActivity {
    protected Prefs prefs;
    protected MarshMallowPermission permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new Prefs(getApplicationContext());
        permission = new MarshMallowPermission(this);
    }
}
