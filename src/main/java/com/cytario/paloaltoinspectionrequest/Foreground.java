package com.cytario.paloaltoinspectionrequest;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/*Foreground Class to tell listeners when the app comes to the front and when it leaves;
 * it follows the Application's activity lifecycle callbacks*/

public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;
    private Application application;
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
    /**
     * Activities started and not yet stopped. The next activity starts before the previous one
     * stops, so moving between screens never drops it to 0.
     */
    private int startedCount = 0;
    private boolean foreground = false;

    /**
     * One instance per Application, registered for its activity lifecycle callbacks.
     */
    public static Foreground get(Application application) {
        if (instance == null || instance.application != application) {
            instance = new Foreground();
            instance.application = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    /**
     * The first activity resumed while in the background brings the app to the foreground.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (!foreground) {
            foreground = true;
            for (Listener listener : listeners)
                listener.onBecameForeground();
        }
    }

    /**
     * The last activity stopped sends the app to the background.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (startedCount == 0 && foreground) {
            foreground = false;
            for (Listener listener : listeners)
                listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
