/*
 * Error screen with three buttons: exit closes it, restart opens HomeActivity and closes this
 * screen, and error opens the log viewer.
 */
package com.zalbera.cbt.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Button;

import com.zalbera.cbt.R;
import com.zalbera.cbt.log;

public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        Button exit = findViewById(R.id.exit);
        Button error = findViewById(R.id.error);
        Button restart = findViewById(R.id.restart);
        exit.setOnClickListener(view -> finish());
        restart.setOnClickListener(view -> {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        });
        // Forwards the incoming "log" extra to the viewer under the key "LOG"; a missing extra is
        // passed along as null.
        error.setOnClickListener(view -> startActivity(new Intent(this, log.class).putExtra("LOG", getIntent().getStringExtra("log"))));
    }
}
