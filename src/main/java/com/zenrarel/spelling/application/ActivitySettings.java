package com.zenrarel.spelling.application;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen, opened from the main toolbar and from both recognition screens. It has no
 * options of its own yet: a title and a back control.
 */
public class ActivitySettings extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        findViewById(R.id.btn_top_back).setOnClickListener(v -> finish());
    }
}
