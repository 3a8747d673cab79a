package com.solvatro.news.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.solvatro.news.R;
import com.solvatro.news.utils.Constants;

/**
 * First-open screen. Its button marks the app as opened, so the splash goes to MainActivity from
 * then on, and opens MainActivity.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.getDefaultSharedPreferences(IntroActivity.this).edit()
                        .putBoolean(Constants.Preferences.FIRST_OPEN, false).apply();
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
