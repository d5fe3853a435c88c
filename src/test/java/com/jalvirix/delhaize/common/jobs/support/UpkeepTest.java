/*
 * Checks three pieces of the app's background work under Robolectric against the in-JVM
 * backend.Main server. First, a cart edit made offline reaches the server once home is paused with
 * the network back. Second, a connectivity broadcast runs the status check that an offline start
 * skipped. Third, a location-providers broadcast gives one ProviderLocationChangedEvent per switch
 * of GPS to on. Each test sets the network or GPS state through Robolectric shadows and sends the
 * platform broadcast itself. It then lets the main looper run, with idle or the waitUntil polling
 * loop, while answers arrive on other threads.
 */
package com.jalvirix.delhaize.common.jobs.support;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.adapters.ProductsHorizontalListAdapter;
import com.jalvirix.delhaize.common.event.ProviderLocationChangedEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background upkeep: the cart pushed when a screen is left, the status check on a connectivity broadcast, and the
 * GPS broadcast announced once each time GPS is switched on.
 */
public class UpkeepTest extends SupportTest {

    /**
     * The application's ConnectivityManager, whose shadow lets a test remove or restore the active
     * network.
     */
    private final ConnectivityManager network =
            (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Read when the test instance is built, before any test sets the network to null, so a test
     * can go back online with this same value.
     */
    private final NetworkInfo online = network.getActiveNetworkInfo();

    /** The stand-in's cart of the test user, as "code xquantity" entries. */
    @SuppressWarnings("unchecked")
    private static String serverCart() {
        StringBuilder out = new StringBuilder();
        // The server's cart is a map whose "entries" list holds maps with a "product" map
        // (carrying "code") and a "quantity". For one entry of code P1002 and quantity 2 this
        // returns "P1002 x2", and for no entries it returns "".
        for (Map<String, Object> entry : (List<Map<String, Object>>) backend.Main.cart("anna@example.com").get("entries")) {
            // The separator goes only before the second and later entries, since the builder is
            // empty before the first.
            out.append(out.length() == 0 ? "" : ", ").append(((Map<String, Object>) entry.get("product")).get("code"))
                    .append(" x").append(entry.get("quantity"));
        }
        return out.toString();
    }

    @Test
    public void basketEditedOfflineReachesTheServerWhenTheScreenIsLeft() {
        HomeActivity home = startAtHome();
        logIn(home);
        // Start of the 20 s window that an unforced sync must wait out after the login's own sync.
        long loggedIn = System.currentTimeMillis();
        RecyclerView strip = home.findViewById(R.id.product_horizontal_list_view);
        // The strip fills from a network answer, so its adapter can be missing or empty right
        // after login.
        waitUntil("the promotions strip", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 0);
        // The strip's first product; the final check expects it on the server as P1002 at quantity
        // 2.
        Product bananas = (Product) ((ProductsHorizontalListAdapter) strip.getAdapter()).getItem(0);

        // the strip's quick add, made offline: its delayed sync fails and the edit stays on the phone
        shadowOf(network).setActiveNetworkInfo(null);
        CartModel carts = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);
        carts.updateClientCartQuantities(bananas, 2);
        long edited = System.currentTimeMillis();
        // The 2500 ms floor keeps the wait from ending before the delayed sync has even started,
        // when no request is active yet either.
        waitUntil("the delayed sync to fail", () -> System.currentTimeMillis() - edited > 2500 && !carts.isSyncRequestActive());
        // An empty server cart shows the offline edit stayed local.
        assertEquals("", serverCart());

        // back online, leaving the screen pushes the cart (an unforced sync comes at least 20 s after the login's)
        shadowOf(network).setActiveNetworkInfo(online);
        // Tops up the time since login to 21 s, one past the 20 s floor. For example, with 6 s
        // already gone since login it waits 15 s.
        waitReal(Duration.ofMillis(21000 - (System.currentTimeMillis() - loggedIn)));
        // Pausing home is what pushes the cart; no other trigger happens in this test.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        waitUntil("the cart on the server", () -> "P1002 x2".equals(serverCart()));
        // Puts home back into the resumed state, from which the base class's teardown pauses,
        // stops and destroys it.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
    }

    @Test
    public void reconnectingRunsTheStatusCheckThatTheOfflineStartSkipped() {
        // Offline before the splash starts, so its status check cannot run.
        shadowOf(network).setActiveNetworkInfo(null);
        // Makes the status check, once it does run, answer with maintenance.
        backend.Main.setStatus(Collections.singletonMap("maintenance", true));
        SplashActivity splash = launch(SplashActivity.class);
        pass(Duration.ofSeconds(10));
        // Fails unless the splash started HomeActivity, so the offline start went on to home
        // despite the maintenance status.
        HomeActivity home = follow(splash, HomeActivity.class);

        shadowOf(network).setActiveNetworkInfo(online);
        // The app reacts to this broadcast, so it is sent by hand after the network is restored.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil("the maintenance notice", () -> dialog(home) != null
                && dialogTexts(dialog(home)).contains("The shop is under maintenance. Please come back later."));
    }

    @Test
    public void gpsSwitchedOnIsAnnouncedOncePerSwitch() {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<ProviderLocationChangedEvent> announced = new ArrayList<>();
        // Collects every ProviderLocationChangedEvent posted on the Otto bus while it is
        // registered.
        Object listener = new Object() {
            @Subscribe
            public void gpsChanged(ProviderLocationChangedEvent event) {
                announced.add(event);
            }
        };
        BusProvider.getInstance().register(listener);
        try {
            // Five states in turn. Only the steps from off to on are switches to on: false to true
            // at the second state and false to true at the fifth. The repeated true at the third
            // state is no switch, so two events are expected.
            boolean[] gps = {false, true, true, false, true};
            for (boolean on : gps) {
                shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
                app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
                // Runs the receiver's work for this state before the next one is set, so each
                // state is seen on its own.
                idle();
            }
        } finally {
            // In finally so the bus, which outlives the test, drops this listener even when a step
            // throws.
            BusProvider.getInstance().unregister(listener);
        }
        assertEquals(2, announced.size());
    }
}
