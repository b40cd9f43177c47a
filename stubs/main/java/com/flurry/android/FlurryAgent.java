/*
 * Stand-in for the analytics library's FlurryAgent (com.flurry.android), which no registry serves.
 * It is not the real library: it sends nothing anywhere and only writes each call to
 * android.util.Log under the tag "FlurryAgent", with the four members the app calls.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        Log.i(TAG, "setLogEnabled " + enabled);
    }

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init " + apiKey);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "logEvent " + eventName + " " + parameters);
    }

    public static void endTimedEvent(String eventName, Map<String, String> parameters) {
        Log.i(TAG, "endTimedEvent " + eventName + " " + parameters);
    }
}
