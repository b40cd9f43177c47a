/*
 * An Application subclass that prepares shared app state at start-up and reports foreground and
 * background changes to Flurry Analytics. onCreate runs the Common set-up calls in a fixed order
 * and registers a Foreground listener. It then turns off Flurry logging and starts the agent with
 * the app key.
 */
package com.cytario.paloaltoinspectionrequest;

import android.app.Application;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlurryAndroidApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before Constants is first used, whose URLs read Common.lang when it loads. Then the
        // login saved by the search screen is restored.
        Common.initializeLanguageURL();
        Common.initialize(this);
        Common.deSerializeUserDetails();
        Foreground.get(this).addListener(myListener);
        FlurryAgent.setLogEnabled(false);
        // init Flurry
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Both callbacks send the current time under the key "Application Open". The time is formatted
     * with the day name, an unpadded day of month, and unpadded hour and minute.
     */
    Foreground.Listener myListener = new Foreground.Listener(){

        @Override
        public void onBecameForeground(){
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, yyyy-MM-d H:m");
            String currentDateTime = sdf.format(new Date());
            Map<String, String> mapOpenApp = new HashMap<String, String>();
            mapOpenApp.put("Application Open", currentDateTime);
            FlurryAgent.logEvent("Application Open", mapOpenApp);
        }

        @Override
        public void onBecameBackground(){
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, yyyy-MM-d H:m");
            String currentDateTime = sdf.format(new Date());
            Map<String, String> mapOpenApp = new HashMap<String, String>();
            mapOpenApp.put("Application Open", currentDateTime);
            // This ends the event under the same name that the foreground handler logs, passing a
            // fresh time stamp.
            FlurryAgent.endTimedEvent("Application Open", mapOpenApp);
        }
    };

}
