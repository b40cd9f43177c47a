package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

public class ActivitySplash extends Activity {

    /**
     * Delay in milliseconds: 3000 means the search screen opens three seconds after the splash
     * appears.
     */
    private final static int SPLASH_DISPLAY_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start queues the jump, so a recreation such as after rotation does not post
        // a second timer.
        if (savedInstanceState == null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_splash);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(ActivitySplash.this, ActivitySearch.class);
                    startActivity(intent);
                    finish();
                    // Called after startActivity and finish so these fade animations replace the
                    // default transition.
                    overridePendingTransition(R.anim.activityfadein, R.anim.splashfadeout);
                }
            }, SPLASH_DISPLAY_TIME);
        }
    }
}
