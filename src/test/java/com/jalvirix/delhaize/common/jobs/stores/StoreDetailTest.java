/*
 * Checks the store details screen. In the first test, a logged-out user reaches it from the store
 * list and must see the store's address, hours and services, a thumbnail map centred on one
 * marker, and no favourite button. Its buttons must start intents for directions, slot booking and
 * a service page. The second test launches the screen directly while offline and expects the
 * connection message instead of content. Intents are read back from the activity's Robolectric
 * shadow, so none of the target screens really opens.
 */
package com.jalvirix.delhaize.common.jobs.stores;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.StoreDetailActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A store's details, opened from the store list. */
public class StoreDetailTest extends StoreScreens {

    @Test
    public void detailsShowAddressHoursAndServicesAndLeadToDirectionsSlotsAndServicePages() {
        HomeActivity home = startAtHome();
        home.findViewById(R.id.btn_store_locator).performClick();
        StoreListActivity list = follow(home, StoreListActivity.class);
        ListView stores = list.findViewById(android.R.id.list);
        waitUntil("the stores", () -> storeNames(stores).contains("Brussels Centre"));
        row(stores, "Brussels Centre").performClick();
        StoreDetailActivity details = follow(list, StoreDetailActivity.class);
        View directions = details.findViewById(R.id.store_btn_get_direction);
        // The directions button turning visible is used as the signal that the details have
        // arrived.
        waitUntil("the store's details", () -> directions.getVisibility() == View.VISIBLE);

        // getRootView widens the text search from the address fragment to the whole window;
        // containsAll ignores order and extra texts, but each string must match exactly, trailing
        // space included.
        List<String> shown = texts(details.findViewById(R.id.store_address_fragment).getRootView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Brussels Centre", "Rue Neuve 1 ", "1000 Brussels",
                "+32 2 000 00 01", "Collect your shopping in this store", "open on sunday", "parking", "08:00", "20:00",
                "09:00", "13:00", "Book a slot", "Directions", "open-on-sunday.localhost", "parking.localhost")));
        // Logged out, no view in the window may carry the favourite label; shown gives null when
        // none does.
        assertNull("no favourite button for a logged-out user", shown(details.getWindow().getDecorView(), "Make favourite"));

        // the thumbnail map, centred on the store's one marker
        SupportMapFragment thumbnail = (SupportMapFragment) details.getSupportFragmentManager()
                .findFragmentById(R.id.store_map_fragment).getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives through a callback, so the reference holds it until the polling wait
        // sees it set.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        thumbnail.getExtendedMapAsync(map::set);
        waitUntil("the thumbnail map", () -> map.get() != null);
        assertEquals(1, map.get().getMarkers().size());
        // The camera's target must equal the store's position; the directions intent below carries
        // these same coordinates as its destination.
        assertEquals(new LatLng(50.8503, 4.3517), map.get().getCameraPosition().target);

        directions.performClick();
        Intent maps = shadowOf(details).getNextStartedActivity();
        // The intent names the maps app's activity explicitly instead of leaving the choice to the
        // system.
        assertEquals(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"), maps.getComponent());
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?f=d&daddr=50.8503,4.3517", maps.getDataString());

        click(details.getWindow().getDecorView(), "Book a slot");
        Intent slots = shadowOf(details).getNextStartedActivity();
        assertEquals(BookSlotActivity.class.getName(), slots.getComponent().getClassName());
        assertEquals("S001", slots.getStringExtra("store_code"));
        // The book-slot screen receives short extra keys, unlike the package-qualified key this
        // details screen is launched with.
        assertEquals("Brussels Centre", slots.getStringExtra("store_name"));

        ViewGroup servicePages = details.findViewById(R.id.store_service_links_dynamic_container);
        // Index 1 picks the second service link, parking, so the page URL must be the parking one.
        servicePages.getChildAt(1).performClick(); // Sunday opening, then parking
        Intent page = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://parking.localhost", page.getDataString());
    }

    @Test
    public void withoutConnectionAndNothingStoredTheDetailsAskToCheckTheConnection() {
        // Going offline before launch means the first load fails with nothing kept from an earlier
        // run to show instead.
        goOffline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreDetailActivity.class);
        intent.putExtra("com.jalvirix.delhaize.common.models.store.store_code", "S002");
        StoreDetailActivity details = launch(StoreDetailActivity.class, intent);
        // The lookup is scoped to the opening-times container because the error_message id also
        // appears in other fragments, such as the store list's.
        TextView error = details.findViewById(R.id.store_opening_times_fragment_container).findViewById(R.id.error_message);
        waitUntil("the connection message", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("Please check your internet connection.", error.getText().toString());
        // Comparing only with VISIBLE lets the directions button be either INVISIBLE or GONE.
        assertFalse(details.findViewById(R.id.store_btn_get_direction).getVisibility() == View.VISIBLE);
    }
}
