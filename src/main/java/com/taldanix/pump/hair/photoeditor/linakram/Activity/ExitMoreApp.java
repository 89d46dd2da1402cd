package com.taldanix.pump.hair.photoeditor.linakram.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.taldanix.pump.hair.photoeditor.linakram.R;

/**
 * Opened by back on the home screen (which has finished): Yes leaves the app, No opens a fresh home screen.
 */
public class ExitMoreApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_exit_more_app);
        findViewById(R.id.home_exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.home_exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ExitMoreApp.this, SplashActivity.class));
                finish();
            }
        });
    }
}
