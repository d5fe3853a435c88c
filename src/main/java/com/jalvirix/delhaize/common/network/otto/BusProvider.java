package com.jalvirix.delhaize.common.network.otto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Holds the one Otto bus of the app. Tasks and threads post their results from background
 * threads while most subscribers touch views, so a post made off the main thread is handed to
 * the main looper and delivered there; a post made on the main thread is delivered at once.
 * Views that register themselves when inflated (BottomSlidingDrawer) are registered again by their
 * activity's onStart, so a second register of a registered object is ignored.
 */
public final class BusProvider {

    private static final Bus BUS = new MainThreadBus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }

    private static class MainThreadBus extends Bus {

        private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());

        MainThreadBus() {
            // Registration happens on whichever thread creates a subscriber; delivery is moved to
            // the main thread in post().
            super(ThreadEnforcer.ANY);
        }

        @Override
        public void register(Object object) {
            synchronized (registered) {
                if (!registered.add(object)) {
                    return;
                }
            }
            super.register(object);
        }

        @Override
        public void unregister(Object object) {
            super.unregister(object);
            synchronized (registered) {
                registered.remove(object);
            }
        }

        @Override
        public void post(final Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MainThreadBus.super.post(event);
                    }
                });
            }
        }
    }
}
