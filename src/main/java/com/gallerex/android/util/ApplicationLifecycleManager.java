/*
 * Counts started and resumed activities through lifecycle callbacks, so callers can ask whether
 * any screen is visible or in the foreground. It logs an app_open analytics event when the
 * foreground count rises from zero to one. The single shared instance comes from getInstance.
 * Started and stopped change the visible count immediately; resumed adds to the foreground count
 * at once, while paused subtracts from it one second later on the handler.
 */
package com.gallerex.android.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

public class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = ApplicationLifecycleManager.class.getSimpleName();
    private static ApplicationLifecycleManager instance = null;
    private int visibleActivities = 0;
    private int foregroundActivities = 0;
    /**
     * Holds the foreground count as of the last check, which checkAppForeground compares against
     * to find the zero-to-one step.
     */
    private int previousForegroundActivities = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance. That thread must have a looper, normally the main thread.
     */
    private Handler handler = new Handler();

    private ApplicationLifecycleManager() {
    }

    public static synchronized ApplicationLifecycleManager getInstance() {
        if (instance == null) {
            instance = new ApplicationLifecycleManager();
        }
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foregroundActivities++;
        checkAppForeground();
        previousForegroundActivities = foregroundActivities;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The decrement is delayed by 1000 ms so that moving between activities, where the next
        // one resumes within that time, never lets the count reach zero. Example: A counts 1, then
        // B resumes and the count becomes 2 (previous 1, no event); a second later A's pause runs
        // and the count becomes 1 (previous 2, no event).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                foregroundActivities--;
                checkAppForeground();
                previousForegroundActivities = foregroundActivities;
            }
        }, 1000);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        visibleActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean isAppVisible() {
        return visibleActivities > 0;
    }

    public boolean isAppInForeground() {
        return foregroundActivities > 0;
    }

    /**
     * Fires only on the exact step from 0 to 1. A pause that takes the count from 1 to 0, or a
     * resume that takes it from 1 to 2, logs nothing.
     */
    private void checkAppForeground() {
        if (foregroundActivities == 1 && previousForegroundActivities == 0) {
            // Track app open event
            Bundle params = new Bundle();
            params.putString("content_type", "cont");
            params.putString("item_id", "1");
            FirebaseAnalyticsHelper.logEvent("app_open", params);
        }
    }
}
