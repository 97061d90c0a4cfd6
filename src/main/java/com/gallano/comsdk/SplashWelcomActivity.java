/*
 * Shows a welcome layout for the time set in the splash_millisecond string resource, then starts
 * MainActivity and finishes itself. If the activity was brought to the front of an existing task,
 * it finishes at once and starts nothing.
 */
package com.gallano.comsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class SplashWelcomActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MResource.init(this);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        this.setContentView(MResource.getLayoutByName("activity_splash_welcom"));
        // The time is stored as text and parsed: "1500" waits 1.5 seconds.
        long splash_millisecond = Long.valueOf(MResource.getStringByName("splash_millisecond"));
        Handler handler= new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SplashWelcomActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, splash_millisecond);
    }
}
