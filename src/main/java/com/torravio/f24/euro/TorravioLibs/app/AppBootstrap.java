/*
 * Counts activity starts and stops from the lifecycle callbacks that attach registers on the
 * application, and decides from that count when to notify. A single shared instance holds both the
 * counter and the callback list. The list is guarded by its own lock, and a copy of it is taken
 * before each notification. isInForeground and isInBackground read the same counter without
 * locking.
 */
package com.torravio.f24.euro.TorravioLibs.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Tracks whether the app is in the foreground by counting its started activities. Callbacks hear
 * onInitialized when the first activity starts and onReset when the last one stops.
 */
public class AppBootstrap implements Application.ActivityLifecycleCallbacks {

    public interface Callback {
        void onInitialized();
        void onReset();
    }

    /**
     * Created lazily by getInstance under the class lock, so every caller shares one counter and
     * one callback list.
     */
    private static AppBootstrap instance;
    private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
    /**
     * Changed only by onActivityStarted and onActivityStopped.
     */
    private int startedActivities = 0;

    public static synchronized AppBootstrap getInstance() {
        if (instance == null) {
            instance = new AppBootstrap();
        }
        return instance;
    }

    /**
     * Registers the tracker for the application's activity lifecycle.
     */
    public static AppBootstrap attach(TorravioApp app) {
        // Call once per application, because registering the same object twice would deliver each
        // event twice and double the count.
        AppBootstrap bootstrap = getInstance();
        app.registerActivityLifecycleCallbacks(bootstrap);
        return bootstrap;
    }

    /**
     * True while the app is in the foreground.
     */
    public boolean isInForeground() {
        return startedActivities > 0;
    }

    /**
     * True while the app is in the background.
     */
    public boolean isInBackground() {
        return startedActivities <= 0;
    }

    public void addCallback(Callback callback) {
        synchronized (callbacks) {
            // A callback already in the list is not added again, so it is notified once per
            // transition.
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unsubscribe(Callback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Notifying from a copy lets a callback add or unsubscribe itself while the loop runs, without
     * changing the list being iterated.
     */
    private ArrayList<Callback> copyCallbacks() {
        synchronized (callbacks) {
            return new ArrayList<Callback>(callbacks);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // When one activity opens another, the new one starts before the old one stops, so the
        // count goes 1, 2, 1 and neither callback fires in between.
        if (startedActivities == 1) {
            for (Callback callback : copyCallbacks()) {
                callback.onInitialized();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Ignores a stop that has no matching start, such as one for an activity started before
        // attach, so the count never drops below 0.
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                for (Callback callback : copyCallbacks()) {
                    callback.onReset();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) { }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }
}
