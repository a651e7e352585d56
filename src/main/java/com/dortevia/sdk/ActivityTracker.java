/*
 * Registers a lifecycle listener on the application, so that each activity that resumes is handed
 * to ConfigManager as its current activity before ConfigManager's resume handling runs. Every
 * other lifecycle event is ignored.
 */
package com.dortevia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dortevia.sdk.managers.ConfigManager;

/**
 * Follows the app's activities: the one that resumes becomes the SDK's current activity.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * The context must belong to an Android app, since its application context is cast to
     * Application. Each call adds another tracker, so registering twice reports every resume
     * twice.
     */
    public static void register(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // This is set first, so whatever onResume does already runs with the newly resumed
        // activity as current.
        ConfigManager.getInstance().setCurrentActivity(activity);
        ConfigManager.getInstance().onResume();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
