package com.jalvirix.delhaize.common.testing;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh backend state per test, helpers to start activities the way the app
 * does and to let the main looper run while requests go to the stand-in.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private final Set<ActivityController<?>> stopped = new HashSet<>();

    @Before
    public void resetBackend() throws Exception {
        backend.Main.reset();
        // FileProvider keeps the roots of the first test's data folder in a static cache; each test has its own folder
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // The drawer's TreeMenuManager is a static singleton that keeps the models (and the logged-in
        // tree) of the app it was made with; each test has a new app, so an earlier test's one goes.
        java.lang.reflect.Field menu = com.jalvirix.delhaize.common.navtree.TreeMenuManager.class.getDeclaredField("mSharedInstance");
        menu.setAccessible(true);
        if (menu.get(null) != null) {
            com.jalvirix.delhaize.common.network.otto.BusProvider.getInstance().unregister(menu.get(null));
            menu.set(null, null);
        }
        // no Play services here: the Facebook SDK's install ping would wait on AsyncTask's pool for ever for their ad id
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // an earlier test's task that ended after its looper was reset posted its answer here
        settleBackgroundWork();
        idle();
    }

    @After
    public void closeActivities() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> c = controllers.get(i);
            try {
                if (!c.get().isDestroyed()) {
                    if (!stopped.contains(c)) {
                        c.pause().stop();
                    }
                    c.destroy();
                }
            } catch (RuntimeException ignored) {
                // an activity that finished itself may refuse a second pause
            }
        }
        controllers.clear();
        stopped.clear();
        settleBackgroundWork();
    }

    /**
     * Waits (a few seconds at most) for the app's tasks still running on AsyncTask's pool: their
     * answers go to the bus, which outlives the test, and would reach the next test's models. What
     * they post to the main looper is dropped when Robolectric resets it after the test.
     */
    private static void settleBackgroundWork() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 5000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Lets the app's running tasks, and what their answers start on the main looper, run until
     * nothing more is under way (a few rounds at most), as when the user waits before acting.
     */
    protected static void runBackgroundWork() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (int round = 0; round < 10; round++) {
            settleBackgroundWork();
            idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                return;
            }
        }
    }

    /** Launcher to home, as the user starts the app: the splash checks the status and hands over. */
    protected HomeActivity startAtHome() {
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil("the splash to hand over", splash::isFinishing);
        return follow(splash, HomeActivity.class);
    }

    /** Creates, starts and resumes the activity for the intent, as the system does. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        c.setup();
        idle();
        return c.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    /** Brings back an activity launched here once the screens above it have closed: stop, restart, resume. */
    protected void returnTo(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                c.pause().stop().restart().start().resume();
                idle();
                return;
            }
        }
        throw new AssertionError(activity + " was not launched here");
    }

    /** Follows the activity that {@code from} started last, which must be of the given type. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return launch(type, next);
    }

    /** Stops a launched activity (another screen covers it), runs what happens meanwhile (e.g. a result arriving) and brings it back. */
    protected void leaveAndComeBack(Activity activity, Runnable meanwhile) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity) {
                c.pause().stop();
                meanwhile.run();
                c.restart().resume();
                idle();
                return;
            }
        }
        throw new AssertionError(activity + " was not launched by this test");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (network answers come on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Moves a launched activity on as the system does once another one covers it: paused and
     * stopped (so it leaves the bus), and destroyed if it has finished itself.
     */
    protected void leave(Activity activity) {
        for (ActivityController<?> c : controllers) {
            if (c.get() == activity && !activity.isDestroyed() && stopped.add(c)) {
                c.pause().stop();
                if (activity.isFinishing()) {
                    // lets running view animations end first: Robolectric would still end them
                    // on the destroyed views
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                    c.destroy();
                }
            }
        }
        idle();
    }

    /** The visible view showing exactly this text, or null. */
    protected static View shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every text shown in the view tree (visible views only). */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
