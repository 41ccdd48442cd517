/*
 * Counts started activities through the application's lifecycle callbacks and notifies listeners
 * when the count leaves or returns to zero. Start and stop share mChangingConfig, so a stop caused
 * by a configuration change suppresses both the background event and the foreground event of the
 * recreated activity. init must run before get.
 */
package com.lanmetro.base.ui.activity.passcode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (its first activity starts while none was
 * started) and when it goes to the background (its last started activity stops). A stop for a
 * configuration change is not a trip to the background.
 */
public class QBU_ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground(Activity activity);

        void onBecameBackground();
    }

    private static QBU_ForegroundCallbacks sInstance;
    /**
     * Copy-on-write lets listeners be added while an event is being sent.
     */
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStarted = 0;
    private boolean mChangingConfig = false;

    public static QBU_ForegroundCallbacks init(Application application) {
        // Each call makes and registers a new instance and makes it the one get returns.
        sInstance = new QBU_ForegroundCallbacks();
        application.registerActivityLifecycleCallbacks(sInstance);
        return sInstance;
    }

    public static QBU_ForegroundCallbacks get() {
        if (sInstance == null) {
            throw new IllegalStateException("QBU_ForegroundCallbacks is not initialised");
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The old count is compared, so only the 0→1 start fires; e.g. rotation: stop sets the
        // flag, the count falls to 0 with no event, the new start raises it to 1 with no event.
        if (mStarted++ == 0 && !mChangingConfig) {
            for (Listener l : mListeners) {
                l.onBecameForeground(activity);
            }
        }
        // The flag only covers the start that directly follows such a stop.
        mChangingConfig = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mChangingConfig = activity.isChangingConfigurations();
        // Opening B from A starts B (count 2) before A stops (count 1), so no event fires.
        if (--mStarted == 0 && !mChangingConfig) {
            for (Listener l : mListeners) {
                l.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
