/*
 * Tests the store list opened from the home screen's store button. It checks the list's initial
 * contents and the distance labels after the device moves. It then checks typed text that narrows
 * the list regardless of case and accents, and that picking a store both starts slot booking and
 * records the choice in the app's StoreModel. Network searches and the filter dialog are combined,
 * including the no-results message, and StoreListRequestQuery's URLs and store matching are
 * checked directly. The search and filter helpers act on the screen and then wait for the loading
 * view to disappear before anything is asserted.
 */
package com.jalvirix.delhaize.common.jobs.stores;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.models.StoreModel;
import com.jalvirix.delhaize.common.network.StoreListRequestQuery;
import com.jalvirix.delhaize.common.network.api.model.store.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a store in the list from the home screen's store button. */
public class StoreFinderTest extends StoreScreens {

    /**
     * Shared entry for the two screen tests: it waits until all three stores are listed, so later
     * whole-list comparisons start from a full list.
     */
    private StoreListActivity openStoreList() {
        HomeActivity home = startAtHome();
        home.findViewById(R.id.btn_store_locator).performClick();
        StoreListActivity list = follow(home, StoreListActivity.class);
        ListView stores = list.findViewById(android.R.id.list);
        waitUntil("the three stores", () -> storeNames(stores).size() == 3);
        return list;
    }

    @Test
    public void storesShowDistanceFromTheDeviceFilterByTypedTextAndOneIsPickedUp() {
        StoreListActivity list = openStoreList();
        ListView stores = list.findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Brussels Centre", "Ghent South", "Liege Centre"), storeNames(stores));

        moveDeviceTo(51.05, 3.72); // a street in Ghent
        // Waiting on the nearest store's label is enough; the other two distances are asserted
        // straight after, with two decimals and a km suffix.
        waitUntil("distances from Ghent", () -> texts(stores).contains("1.56km"));
        assertTrue(texts(stores).toString(), texts(stores).containsAll(Arrays.asList("49.64km", "138.08km")));

        // matched on name, postcode or town, whatever the case and accents
        ((AutoCompleteTextView) list.findViewById(R.id.enter_postcode_edittext)).setText("LIÈGE");
        waitUntil("only Liege", () -> storeNames(stores).equals(Collections.singletonList("Liege Centre")));

        click(row(stores, "Liege Centre"), "Pick up here");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(BookSlotActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("S003", next.getStringExtra("store_code"));
        // Picking a store for pick-up also writes its code and name into the app-wide StoreModel,
        // read back here through the application.
        StoreModel model = ((BaseDelhaizeApplication) RuntimeEnvironment.getApplication()).getModel(StoreModel.class);
        assertEquals("S003", model.getSelectedPickUpStoreId());
        assertEquals("Liege Centre", model.getSelectedPickUpStoreName());
    }

    @Test
    public void filtersAndSearchesNarrowTheListOrSayNothingMatches() {
        StoreListActivity list = openStoreList();
        ListView stores = list.findViewById(android.R.id.list);
        // The no-results view sits inside the list fragment, so it is found through that
        // fragment's own view.
        TextView noResults = list.getSupportFragmentManager().findFragmentById(R.id.store_detail_list_fragment_container)
                .getView().findViewById(R.id.error_message);

        // a town with no store: the stand-in answers an empty list
        search(list, "Namur");
        // A town with no store makes the backend answer an empty list, which brings up the
        // no-results message.
        assertEquals(View.VISIBLE, noResults.getVisibility());
        assertEquals("No results found.", noResults.getText().toString());

        // An empty search clears the earlier town before the Sunday filter is tried alone.
        search(list, "");
        filter(list, "Open on Sunday");
        assertEquals(Arrays.asList("Brussels Centre", "Liege Centre"), storeNames(stores));

        // a searched text goes to the stand-in; its answer is kept to the ticked store type
        filter(list, "Open on Sunday", "Supermarket");
        search(list, "centre");
        assertEquals(View.GONE, noResults.getVisibility());
        // Both "centre" stores are also Sunday-open supermarkets, so the search result survives
        // the filters unchanged.
        assertEquals(Arrays.asList("Brussels Centre", "Liege Centre"), storeNames(stores));
        filter(list, "Open on Sunday", "City store");
        assertEquals(View.VISIBLE, noResults.getVisibility());
        // Switching the type to City store drops both rows, leaving an empty list and the message
        // shown again.
        assertEquals(Collections.emptyList(), storeNames(stores));
    }

    @Test
    public void queryAddressesTheStandInAndSkipsUntypedStores() {
        StoreModel model = ((BaseDelhaizeApplication) RuntimeEnvironment.getApplication()).getModel(StoreModel.class);
        // online layout: currently open, open on Sunday, then the store types
        boolean[] online = {true, true, false, false, false, false, false, false};
        StoreListRequestQuery query = new StoreListRequestQuery(model, false, online, "Gent Zuid", null);
        // The space in the text is encoded as '+', only ticked flags appear as parameters, and
        // paging asks for page 0 with a page size of 10000.
        assertEquals("/rest/v1/stores?queryString=Gent+Zuid&currentOpen=true&openSunday=true&pageNo=0&pageSize=10000",
                query.getUrl());
        // offline layout has no "currently open": its first entry is Sunday
        boolean[] offline = {true, false, false, false, false, false, false};
        // With null text no queryString parameter is sent, and index 0 of the shorter offline
        // array maps to openSunday.
        assertEquals("/rest/v1/stores?openSunday=true&pageNo=0&pageSize=10000",
                new StoreListRequestQuery(model, false, offline, null, null).getUrl());
        // Text that is only spaces must not trigger a network search.
        assertFalse("blank text is no search", new StoreListRequestQuery(model, false, null, "  ", null).shouldSearchOnNetwork());

        // Matched against the online query above; the store built here has no type, and the rule
        // is that such a store is never listed.
        assertFalse("a store without a type is never listed", query.isStorePartOfFilter(
                new Store("S9", "Test", null, "0", "50.0", "4.0", false, null, null, true, 0, null, null)));
    }

    /** Types the text and taps search; the list's loading view goes once the answer is shown. */
    private static void search(StoreListActivity list, String text) {
        ((AutoCompleteTextView) list.findViewById(R.id.enter_postcode_edittext)).setText(text);
        list.findViewById(R.id.btn_store_search).performClick();
        // The loading view going away marks the end of the search round trip.
        waitUntil("the search's answer", () -> list.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    /** Ticks these entries of the filter dialog, and only these, then applies it. */
    private static void filter(StoreListActivity list, String... ticked) {
        list.findViewById(R.id.store_filter_button).performClick();
        // Idling lets the dialog fragment be added, so the tag lookup below finds it.
        idle();
        DialogFragment dialog = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("StoreFilterDialogFragment");
        View window = dialog.getDialog().getWindow().getDecorView();
        ListView entries = window.findViewById(R.id.filter_list);
        // Only rows currently laid out are visited; rows without a filter_state checkbox, such as
        // headings, are skipped.
        for (int i = 0; i < entries.getChildCount(); i++) {
            CheckBox box = entries.getChildAt(i).findViewById(R.id.filter_state);
            if (box != null) {
                // A row is ticked only when every text it shows is among the labels; with only
                // "Open on Sunday" given, "Supermarket" is unticked. A row showing no text would
                // be ticked, since an empty list is always contained.
                box.setChecked(Arrays.asList(ticked).containsAll(texts(entries.getChildAt(i))));
            }
        }
        // The dialog's apply button shares its id with the list's filter button, so the lookup is
        // kept to the dialog's window.
        window.findViewById(R.id.store_filter_button).performClick();
        waitUntil("the filtered answer", () -> list.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }
}
