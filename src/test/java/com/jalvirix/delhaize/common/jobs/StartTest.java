/*
 * Two launcher tests. One reaches HomeActivity through AppTest's startAtHome and waits for the
 * banner pager and the promotions strip to fill, then checks the strip's prices. The other presses
 * back on a freshly resumed splash, tears it down, runs the main looper well past the splash's
 * delay and checks that nothing was started from it.
 */
package com.jalvirix.delhaize.common.jobs;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.jalvirix.delhaize.common.R;
import android.os.Looper;

import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash checks the status with the stand-in and hands over to the home screen. */
public class StartTest extends AppTest {

    @Test
    public void launcherReachesHomeWithTheStandInsPromotions() {
        HomeActivity home = startAtHome();

        ViewPager banners = home.findViewById(R.id.promotions_view_pager);
        // The pager is null-checked inside the condition, so a missing view keeps the wait failing
        // instead of throwing.
        waitUntil("the stand-in's two home banners", () -> banners != null && banners.getAdapter() != null
                && banners.getAdapter().getCount() == 2);
        RecyclerView strip = home.findViewById(R.id.product_horizontal_list_view);
        waitUntil("the promotions strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 0);
        // the stand-in's promoted products: bananas 1.99, gouda 4.49, water 3.49
        assertTrue(texts(strip).toString(), texts(strip).containsAll(java.util.Arrays.asList("€1.99", "€4.49", "€3.49")));
    }

    @Test
    public void backOnTheSplashBeforeTheStatusAnswerOpensNoHome() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        // Back is pressed right after resume, before the main looper has run any of the splash's
        // pending work.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // past the splash's wait for the status check
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Robolectric returns null here when the splash started no activity at all, so a delayed
        // hand-over to home would fail this check.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
