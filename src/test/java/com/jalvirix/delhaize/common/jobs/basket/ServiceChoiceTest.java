/*
 * Checks the service choice screen in two settings. After login, the three choices are listed, and
 * pick-up sets CLICK_AND_COLLECT on the server cart and opens the store list in its book-slot
 * mode. For a visitor, the screen is opened through the anonymous journey extra. Choose later
 * closes it and records the dismissal in preferences, home delivery goes to the postcode check,
 * and pick-up goes to the store list.
 */
package com.jalvirix.delhaize.common.jobs.basket;

import android.content.Intent;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.SelectionServicesActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Choose pick-up, home delivery or later. */
public class ServiceChoiceTest extends BasketJobTest {

    @Test
    public void pickUpChosenAfterLoginSetsTheServiceAndOpensTheStoreList() {
        SelectionServicesActivity services = login(home());
        // The pick-up button's root view is searched so that all three button labels on the screen
        // are included.
        assertTrue(texts(services.findViewById(R.id.pickup_store_button).getRootView())
                .containsAll(List.of("Pick up in store", "Home delivery", "Choose later")));

        services.findViewById(R.id.pickup_store_button).performClick();
        // The dispatch type is polled because the server cart changes only after the tap's request
        // is answered.
        waitUntil("the service on the server", () -> "CLICK_AND_COLLECT".equals(serverCart().get("dispatchType")));
        StoreListActivity stores = next(StoreListActivity.class);
        // The store list's mode arrives as an int extra, and the default of -1 makes a missing
        // extra fail the comparison.
        assertEquals("the store list to book a slot", StoreListActivity.LIST_TYPE_BOOK_SLOT,
                stores.getIntent().getIntExtra("com.jalvirix.delhaize.INTENT_BOOK_SLOT_STORE_FINDER_TYPE", -1));
    }

    @Test
    public void anonymousChoicesGoBackOrToPostcodeOrStoreList() {
        HomeActivity home = home();

        // The flag must start false so that the later check proves the Choose later tap set it.
        assertFalse(DelhaizePreferences.isServiceSelectionPageDismissedByUser(home));
        SelectionServicesActivity later = anonymousServices(home);
        later.findViewById(R.id.select_later_button).performClick();
        // isFinishing shows that Choose later closes the screen rather than opening another one.
        assertTrue(later.isFinishing());
        assertTrue(DelhaizePreferences.isServiceSelectionPageDismissedByUser(home));

        // A fresh service choice is opened for each button, since each earlier one has already
        // been closed or left.
        anonymousServices(home).findViewById(R.id.home_delivery_button).performClick();
        next(PostcodeDeliveryAddressActivity.class);

        anonymousServices(home).findViewById(R.id.pickup_store_button).performClick();
        next(StoreListActivity.class);
    }

    /** The service choice as the book-slot journey opens it for an anonymous user. */
    private SelectionServicesActivity anonymousServices(HomeActivity home) {
        // The intent is the same anonymous-journey intent the delivery test builds inline.
        Intent intent = new Intent(home, SelectionServicesActivity.class);
        intent.putExtra(SelectionServicesActivity.LAUNCH_ANONYMOUS_JOURNEY, true);
        return open(SelectionServicesActivity.class, intent);
    }
}
