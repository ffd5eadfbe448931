/*
 * Recognizes the package's launch activity by class name, keeps a weak reference to its live
 * instance, and replays that activity's create, start, resume, pause and stop callbacks into a
 * LifecycleRegistry that observers reach through getLifecycle. The launch class name is looked up
 * once and cached. Destruction only clears the held reference and sends no lifecycle event, so the
 * registry stays in the state the last stop left it.
 */
package com.fensatec;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.lang.ref.WeakReference;

/**
 * Follows the game activity (the package's launch activity) and drives its ON_CREATE to ON_STOP
 * events through its own Lifecycle; other activities, such as the SDK's screens, are ignored.
 */
public class FNActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, LifecycleOwner {
    /**
     * Weak so that a destroyed game activity can still be collected; it is set when the game
     * activity is created and cleared when that same instance is destroyed.
     */
    public WeakReference<Activity> curMainActivity;
    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    private String gameActivityClass;

    private boolean isGameActivity(Activity activity) {
        if (gameActivityClass == null) {
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            // With no launch intent or component, "" is cached, so no activity ever matches and
            // the package manager is not asked again.
            gameActivityClass = launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : "";
        }
        return activity.getClass().getName().equals(gameActivityClass);
    }

    private void handle(Activity activity, Lifecycle.Event event) {
        if (isGameActivity(activity)) {
            lifecycleRegistry.handleLifecycleEvent(event);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A newly created game activity replaces any instance already held.
        if (isGameActivity(activity)) {
            curMainActivity = new WeakReference<>(activity);
        }
        handle(activity, Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        handle(activity, Lifecycle.Event.ON_START);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        handle(activity, Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        handle(activity, Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        handle(activity, Lifecycle.Event.ON_STOP);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Compared by identity, so destroying any other instance, including an older one of the
        // game activity class, leaves the held reference alone.
        if (curMainActivity != null && curMainActivity.get() == activity) {
            curMainActivity = null;
        }
    }
}
