package com.jalvirix.delhaize.common.jobs.basket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;
import com.jalvirix.delhaize.common.network.api.model.user.City;
import com.jalvirix.delhaize.common.network.api.model.user.Region;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J18: book a home-delivery slot, to a saved address or, anonymously, to an area. */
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

    @Test
    public void anonymousUserChoosesAServedAreaBeforeTheSlots() {
        HomeActivity home = home();
        Intent intent = new Intent(home, PostcodeDeliveryAddressActivity.class);
        intent.putExtra(PostcodeDeliveryAddressActivity.LAUNCH_ANONYMOUS_JOURNEY, true);
        PostcodeDeliveryAddressActivity areas = open(PostcodeDeliveryAddressActivity.class, intent);
        Spinner regions = areas.findViewById(R.id.address_spinner_region);
        waitFor("the areas", () -> regions.getCount() > 1);

        areas.findViewById(R.id.check_postcode_button).performClick();
        assertTrue(texts(regions.getRootView()).contains(areas.getString(R.string.mobile___address___area___code___invalid)));

        choose(areas, "Liege");
        areas.findViewById(R.id.check_postcode_button).performClick();
        assertTrue("4000 is not served", dialogTexts().contains(areas.getString(R.string.mobile___hd___address___validation___error___dialog___message)));
        dialog(R.id.dialog_message).dismiss();

        choose(areas, "Brussels");
        areas.findViewById(R.id.check_postcode_button).performClick();
        BookSlotActivity slots = next(BookSlotActivity.class);
        assertEquals("1000", DelhaizePreferences.getKeyAnonymousPostcode(areas));
        String time = bookFreeSlot(slots, 0);
        View basket = back().findViewById(R.id.content_basket);
        waitFor("the slot in the basket", () -> texts(basket).toString().contains(" at " + time));
    }

    /** Chooses an area and its (only) city in the spinners. */
    private static void choose(Activity areas, String name) {
        Spinner regions = areas.findViewById(R.id.address_spinner_region);
        for (int i = 1; i < regions.getCount(); i++) {
            if (name.equals(((Region) regions.getItemAtPosition(i)).getName())) {
                regions.setSelection(i);
            }
        }
        Spinner cities = areas.findViewById(R.id.address_spinner_region_city);
        waitFor("the cities of " + name, () -> cities.getCount() > 1
                && name.equals(((City) cities.getItemAtPosition(1)).getName()));
        cities.setSelection(1);
        idle();
    }
}
