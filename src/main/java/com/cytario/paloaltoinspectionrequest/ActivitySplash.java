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
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every creation, a recreation after rotation too, shows the splash and queues the jump;
        // onDestroy drops the timer of the instance being replaced, so only one stays.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(new Runnable() {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isChangingConfigurations()) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
