/*
 * Checks a logged-in pick-up booking. The user selects a store from the list, books a free slot,
 * and sees the store, time and preparation fee in the basket. The user then reopens the slot list
 * from the basket and books on another day. The server slot keeps the same collection point while
 * its slot code changes.
 */
package com.jalvirix.delhaize.common.jobs.basket;

import android.app.Activity;
import android.view.View;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** Book a pick-up slot in a store, then change it from the basket. */
public class PickUpSlotTest extends BasketJobTest {

    @Test
    public void pickUpSlotIsBookedInTheChosenStoreThenChangedFromTheBasket() {
        login(home()).findViewById(R.id.pickup_store_button).performClick();
        StoreListActivity stores = next(StoreListActivity.class);
        View storeList = stores.getWindow().getDecorView();
        // The store list fills in asynchronously, so the store name must be present before its
        // select button can be found beside it.
        waitFor("the stores", () -> texts(storeList).contains("Brussels Centre"));
        beside(storeList, "Brussels Centre", R.id.btn_select_as_pickup_store).performClick();

        String time = bookFreeSlot(next(BookSlotActivity.class), 0);
        assertEquals("S001", serverSlot("collectionPointCode"));
        assertEquals(time, serverSlot("slotTimeRangeFmt"));
        // The first slot code is kept to prove that the second booking replaces the slot rather
        // than repeating it.
        Object booked = serverSlot("slotCode");
        Activity back = back();
        View basket = back.findViewById(R.id.content_basket);
        waitFor("the store, the slot and the preparation fee in the basket", () -> texts(basket).contains("Brussels Centre")
                && texts(basket).toString().contains(" at " + time) && texts(basket).contains("€2.95"));

        // The change-slot button of the basket's bottom menu reopens the slot list for the same
        // store.
        back.findViewById(R.id.basket_bottom_slide_menu_change_slot_btn).performClick();
        // A day button later in the week gives a slot that cannot be the first one again.
        bookFreeSlot(next(BookSlotActivity.class), R.id.btnDay7);
        assertEquals("S001", serverSlot("collectionPointCode"));
        // The store is unchanged but the slot code must differ from the first booking.
        assertNotEquals(booked, serverSlot("slotCode"));
    }
}
