// Stand-in for activitylifecyclecallbackscompat's ApplicationHelper: registers compat callbacks with the platform
// (Android 4.0 and later), or with MainLifecycleDispatcher before that.
package org.jraf.android.util.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

public class ApplicationHelper {

    /** True before Android 4.0, where the platform has no activity lifecycle callbacks. */
    public static final boolean PRE_ICS = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;

    private ApplicationHelper() {
    }

    public static void registerActivityLifecycleCallbacks(Application application,
            final ActivityLifecycleCallbacksCompat callback) {
        if (PRE_ICS) {
            MainLifecycleDispatcher.get().registerActivityLifecycleCallbacks(callback);
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                callback.onActivityCreated(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                callback.onActivityStarted(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                callback.onActivityResumed(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                callback.onActivityPaused(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                callback.onActivityStopped(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                callback.onActivitySaveInstanceState(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                callback.onActivityDestroyed(activity);
            }
        });
    }
}
