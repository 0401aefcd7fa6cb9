/*
 * Counts started activities and tells its listeners when the app goes to the background (the last
 * started activity stops). init may run more than once (auth and archive both call it): only the
 * first call for an Application registers.
 */
package com.zenratra.auth.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundMonitor implements Application.ActivityLifecycleCallbacks {
    public interface ForegroundListener {
        void onToBackground();
    }

    private static final ForegroundMonitor INSTANCE = new ForegroundMonitor();
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int started;

    public static ForegroundMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Application app) {
        if (application != app) {
            application = app;
            started = 0;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // An activity started before init (the game's, when init runs at stage 2) was not counted:
        // its stop, with nothing else started, is going to the background too.
        started = Math.max(0, started - 1);
        if (started == 0) {
            for (ForegroundListener listener : listeners) {
                listener.onToBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
