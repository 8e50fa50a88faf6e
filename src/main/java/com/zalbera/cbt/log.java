/*
 * Displays, in the layout's log text view, the string extra "LOG" of the intent that started it;
 * with no such extra the view shows nothing.
 */
package com.zalbera.cbt;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the log text that FeedbackActivity passes under "LOG".
 */
public class log extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        ((TextView) findViewById(R.id.log)).setText(getIntent().getStringExtra("LOG"));
    }
}
