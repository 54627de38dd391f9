package com.galvidex.account.view;

import android.app.Activity;
import android.os.Bundle;

import com.galvidex.account.R;

/**
 * Opened by the about button in SettingsActivity. Shows the app's name.
 */
public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }
}
