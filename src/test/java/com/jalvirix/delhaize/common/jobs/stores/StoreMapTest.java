package com.jalvirix.delhaize.common.jobs.stores;

import android.content.Intent;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.StoreFinderActivity;
import com.jalvirix.delhaize.common.activities.StoreDetailActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.fragments.TransparentSupportMapFragment;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store map of the book-slot journey, through the map stand-in: the stores' markers, their clusters
 * zoomed into on a tap, a marker's info window and its pick-up action.
 */
public class StoreMapTest extends StoreScreens {

    private TransparentSupportMapFragment fragment;
    private GoogleMap map;

    @Test
    public void clustersOpenOnTapAndAStoresWindowPicksItUp() {
        HomeActivity home = startAtHome();
        StoreListActivity list = launch(StoreListActivity.class, StoreNavUtils.pickStoreAndSlot(home, StoreListActivity.LIST_TYPE_BOOK_SLOT));
        StoreFinderActivity finder = openMap(list);
        View mapArea = finder.findViewById(R.id.map_relative_layout);
        Marker brussels = marker(map, "Brussels Centre");
        Marker liege = marker(map, "Liege Centre");
        assertEquals("Rue Neuve 1  , 1000  Brussels", brussels.getSnippet());

        // zoomed far out the three stores are one cluster; a tap on it zooms in until all three fit
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 5));
        idle();
        tap(mapArea, at(map, brussels, liege, marker(map, "Ghent South")));
        waitUntil("the zoom onto the cluster", () -> map.getCameraPosition().zoom > 7);
        for (Marker store : map.getMarkers()) {
            Point p = map.getProjection().toScreenLocation(store.getPosition());
            assertTrue(store.getTitle() + " on screen", p.x > 0 && p.x < mapArea.getWidth() && p.y > 0 && p.y < mapArea.getHeight());
        }
        // Brussels and Liege still share a cluster; then Brussels stands alone and its window opens
        tap(mapArea, at(map, brussels, liege));
        waitUntil("the zoom onto Brussels and Liege", () -> map.getMinZoomLevelNotClustered(brussels) <= map.getCameraPosition().zoom);
        tap(mapArea, at(map, brussels));
        waitUntil("Brussels' info window", brussels::isInfoWindowShown);

        View window = fragment.getInfoContentsLayout(brussels);
        assertTrue(texts(window).toString(), texts(window).containsAll(Arrays.asList("Brussels Centre", "Rue Neuve 1 ",
                "1000 Brussels", "Details", "Pick up here")));
        touch(mapArea, brussels, window, window.findViewById(R.id.store_map_info_pop_up_favourite_button));

        // the service is set to pick-up first; the slot booking opens on the stand-in's answer
        Intent[] next = new Intent[1];
        waitUntil("the slot booking", () -> (next[0] = shadowOf(finder).getNextStartedActivity()) != null);
        assertEquals(BookSlotActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("S001", next[0].getStringExtra("store_code"));
    }

    @Test
    public void finderMapPromptsForLocationAndOpensAStoresDetails() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeActivity home = startAtHome();
        home.findViewById(R.id.btn_store_locator).performClick();
        StoreListActivity list = follow(home, StoreListActivity.class);
        StoreFinderActivity finder = openMap(list);
        View mapArea = finder.findViewById(R.id.map_relative_layout);

        mapArea.findViewById(2).performClick(); // the map's my-location button, with location turned off
        idle();
        DialogFragment prompt = (DialogFragment) finder.getSupportFragmentManager().findFragmentByTag("DelhaizeBasicDialogFragment");
        assertTrue(texts(prompt.getDialog().getWindow().getDecorView()).toString(),
                texts(prompt.getDialog().getWindow().getDecorView()).contains("Please turn on location services."));
        prompt.dismiss();

        Marker brussels = marker(map, "Brussels Centre"); // the map opens on Brussels, where it stands alone
        tap(mapArea, at(map, brussels));
        waitUntil("Brussels' info window", brussels::isInfoWindowShown);
        View window = fragment.getInfoContentsLayout(brussels);
        assertFalse("a logged-out user has no favourite button", texts(window).contains("Make favourite"));
        touch(mapArea, brussels, window, window.findViewById(R.id.store_map_info_pop_up_detail_button));
        Intent details = shadowOf(finder).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("S001", details.getStringExtra("com.jalvirix.delhaize.common.models.store.store_code"));
    }

    /** The list's map button, then the map with a marker for each store. */
    private StoreFinderActivity openMap(StoreListActivity list) {
        ListView stores = list.findViewById(android.R.id.list);
        waitUntil("the stores", () -> storeNames(stores).size() == 3);
        list.findViewById(R.id.btn_map_search).performClick();
        StoreFinderActivity finder = follow(list, StoreFinderActivity.class);
        fragment = (TransparentSupportMapFragment) finder.getSupportFragmentManager().findFragmentByTag("store_finder_map_fragment");
        AtomicReference<GoogleMap> ready = new AtomicReference<>();
        fragment.getExtendedMapAsync(ready::set);
        waitUntil("the map", () -> ready.get() != null && ready.get().getMarkers().size() == 3);
        map = ready.get();
        return finder;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (title.equals(m.getTitle())) {
                return m;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    /** Where the map shows the markers' middle (a cluster sits at the mean of its markers). */
    private static Point at(GoogleMap map, Marker... markers) {
        double latitude = 0;
        double longitude = 0;
        for (Marker m : markers) {
            latitude += m.getPosition().latitude / markers.length;
            longitude += m.getPosition().longitude / markers.length;
        }
        return map.getProjection().toScreenLocation(new LatLng(latitude, longitude));
    }

    private static void tap(View view, Point point) {
        tap(view, point.x, point.y);
    }

    /**
     * Touches a button of the marker's info window. The window is a picture drawn centred above the marker (59 dp
     * higher); the app's map wrapper hands the touch on to the window's views, which confirm a click 150 ms later.
     */
    private void touch(View mapArea, Marker marker, View window, View button) {
        Point at = at(map, marker);
        int above = Math.round(59 * mapArea.getResources().getDisplayMetrics().density);
        tap(mapArea, at.x - window.getWidth() / 2 + button.getLeft() + button.getWidth() / 2,
                at.y - above - window.getHeight() + button.getTop() + button.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
