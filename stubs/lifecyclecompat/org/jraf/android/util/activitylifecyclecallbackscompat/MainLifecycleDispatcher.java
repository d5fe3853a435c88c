// Stand-in for activitylifecyclecallbackscompat's MainLifecycleDispatcher: before Android 4.0, activities report
// their lifecycle here and it passes each event on to the registered callbacks.
package org.jraf.android.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MainLifecycleDispatcher implements ActivityLifecycleCallbacksCompat {

    private static final MainLifecycleDispatcher INSTANCE = new MainLifecycleDispatcher();

    private final List<ActivityLifecycleCallbacksCompat> mCallbacks = new ArrayList<>();

    private MainLifecycleDispatcher() {
    }

    public static MainLifecycleDispatcher get() {
        return INSTANCE;
    }

    void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksCompat callback) {
        synchronized (mCallbacks) {
            mCallbacks.add(callback);
        }
    }

    private ActivityLifecycleCallbacksCompat[] callbacks() {
        synchronized (mCallbacks) {
            return mCallbacks.toArray(new ActivityLifecycleCallbacksCompat[0]);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecycleCallbacksCompat callback : callbacks()) {
            callback.onActivityDestroyed(activity);
        }
    }
}
