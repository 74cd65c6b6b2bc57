package com.pridarix.common;

import android.os.Bundle;

/**
 * Help: a short description of each of the app's screens (the text is in activity_help).
 */
public class HelpActivity extends UpActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help, R.string.help_title);
    }
}
