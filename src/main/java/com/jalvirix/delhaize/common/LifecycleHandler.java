/*
 * Detects when the app returns to the foreground by timing the gap between an activity pause and
 * the next activity resume. onActivityPaused records the time, and onActivityResumed compares the
 * current time against it. A gap longer than two seconds posts an AppEntersInForegroundEvent on
 * the bus and sets whether the application may show the login prompt. Moving between activities
 * normally pauses one and resumes the next within that window, so no event fires. The remaining
 * callbacks do nothing.
 */
package com.jalvirix.delhaize.common;

import android.app.Activity;
import android.os.Bundle;

import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.event.AppEntersInForegroundEvent;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.utils.Utils;

import org.jraf.android.util.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;

import static com.jalvirix.delhaize.common.utils.Logger.LOGD;

public class LifecycleHandler implements ActivityLifecycleCallbacksCompat {

    private static final String TAG = LifecycleHandler.class.getSimpleName();

    /**
     * Threshold in milliseconds. Only a gap strictly greater than 2000 counts, so exactly 2000 ms
     * does not fire.
     */
    private static final int TIMEMS_WITHOUT_TRANSITION_TO_CONSIDER_FOREGROUND = 2000;

    /**
     * -1 means no pause has been recorded yet, so the first resume after creation never posts the
     * event. One value is shared by every activity these callbacks observe.
     */
    private long currentOnPauseTime = -1;

    public LifecycleHandler() {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        long currentOnResumeTime = System.currentTimeMillis();
        LOGD(TAG, "Enter onResumeActivity");
        if (currentOnPauseTime != -1) {
            long transitionTimeBackground = currentOnResumeTime - currentOnPauseTime;
            LOGD(TAG, "Transition time foreground: " + transitionTimeBackground);
            // Example: a pause at 10000 ms and a resume at 13500 ms give 3500, which is above
            // 2000, so the event fires; a gap of 1200 would not.
            if (transitionTimeBackground > TIMEMS_WITHOUT_TRANSITION_TO_CONSIDER_FOREGROUND) {
                LOGD(TAG, "App enters in foreground");
                BusProvider.getInstance().post(new AppEntersInForegroundEvent(activity.getClass()));
                // This cast requires the Application to be a BaseDelhaizeApplication; any other
                // type throws ClassCastException here.
                BaseDelhaizeApplication app = (BaseDelhaizeApplication) activity.getApplication();
                // The login prompt is allowed only when no anonymous postcode is stored; a stored
                // postcode turns the permission off.
                if (Utils.isEmpty(DelhaizePreferences.getKeyAnonymousPostcode(activity))) {
                    app.setCanShowLoginPrompt(true);
                } else {
                    app.setCanShowLoginPrompt(false);
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Overwritten on every pause, so only the most recent pause is measured against the next
        // resume.
        currentOnPauseTime = System.currentTimeMillis();
        LOGD(TAG, "Enter onPauseActivity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

}
