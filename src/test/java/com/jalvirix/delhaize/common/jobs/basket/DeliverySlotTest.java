package com.jalvirix.delhaize.common.jobs.basket;

import android.view.View;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/**
 * J18: book a home-delivery slot to a saved address. The anonymous path needs the areas that come
 * through Retrofit, which refuses the blank API-key header: PostcodeCheckTest covers that error path.
 */
public class DeliverySlotTest extends BasketJobTest {

    @Test
    @SuppressWarnings("unchecked")
    public void deliverySlotIsBookedForTheUsersAddress() {
        login(home()).findViewById(R.id.home_delivery_button).performClick();
        BookSlotActivity slots = next(BookSlotActivity.class);

        String time = bookFreeSlot(slots, 0);
        assertEquals("HOME_DELIVERY", serverCart().get("dispatchType"));
        assertEquals(time, serverSlot("slotTimeRangeFmt"));
        assertEquals("1000", ((Map<String, Object>) serverCart().get("deliveryAddress")).get("postalCode"));
        View basket = back().findViewById(R.id.content_basket);
        waitFor("the address, the slot and the delivery fee in the basket", () -> texts(basket).contains("Home")
                && texts(basket).toString().contains(" at " + time) && texts(basket).contains("€5.95"));
    }
}
