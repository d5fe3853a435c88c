/*
 * Drives home-delivery booking in two ways. A logged-in user goes from the service choice to the
 * slot list, and the booked slot is checked on the server's cart and in the basket. An anonymous
 * user first checks a postcode, and the booking is checked on the app's client cart. In both, the
 * time that bookFreeSlot returns is what the later checks must show.
 */
package com.jalvirix.delhaize.common.jobs.basket;

import android.content.Intent;
import android.view.View;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.SelectionServicesActivity;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Book a home-delivery slot, to a saved address or, for an anonymous user, to a served postcode. */
public class DeliverySlotTest extends BasketJobTest {

    @Test
    @SuppressWarnings("unchecked")
    public void deliverySlotIsBookedForTheUsersAddress() {
        // login returns the service choice screen, and its home-delivery button leads to the slot
        // list for the account's saved address without asking for a postcode.
        login(home()).findViewById(R.id.home_delivery_button).performClick();
        BookSlotActivity slots = next(BookSlotActivity.class);

        // The returned time text is the reference for the server slot and for the basket line
        // below.
        String time = bookFreeSlot(slots, 0);
        assertEquals("HOME_DELIVERY", serverCart().get("dispatchType"));
        assertEquals(time, serverSlot("slotTimeRangeFmt"));
        // The postcode 1000 comes from the account's saved address, which shows the slot was
        // booked against it and not against a typed postcode.
        assertEquals("1000", ((Map<String, Object>) serverCart().get("deliveryAddress")).get("postalCode"));
        // back() returns to the screen under the slot list, whose basket panel must reflect the
        // booking.
        View basket = back().findViewById(R.id.content_basket);
        // The slot is matched as a substring of the joined texts because the time follows " at "
        // inside a longer label, while the address label and the fee must each be a whole text.
        waitFor("the address, the slot and the delivery fee in the basket", () -> texts(basket).contains("Home")
                && texts(basket).toString().contains(" at " + time) && texts(basket).contains("€5.95"));
    }

    @Test
    public void anonymousUserBooksADeliverySlotForAServedPostcode() {
        HomeActivity home = home();
        // The LAUNCH_ANONYMOUS_JOURNEY extra opens the service choice as the anonymous book-slot
        // journey does, with no login.
        Intent anonymous = new Intent(home, SelectionServicesActivity.class).putExtra(SelectionServicesActivity.LAUNCH_ANONYMOUS_JOURNEY, true);
        open(SelectionServicesActivity.class, anonymous).findViewById(R.id.home_delivery_button).performClick();
        PostcodeDeliveryAddressActivity check = next(PostcodeDeliveryAddressActivity.class);
        // 1030 is a served postcode, so the check leads on to the slot list.
        type(check.getWindow().getDecorView(), R.id.postcode_edittext, "1030");
        check.findViewById(R.id.check_postcode_button).performClick();

        String time = bookFreeSlot(next(BookSlotActivity.class), 0);
        // The anonymous booking is read from the client cart that CartModel holds, not from
        // serverCart().
        Cart cart = ((CartModel) BaseDelhaizeApplication.getInstance().getModel(CartModel.class)).getClientCart();
        assertEquals("HOME_DELIVERY", cart.getDispatchType());
        assertEquals(time, cart.getGrocerySlot().getSlotTimeRangeFmt());
        assertEquals("1030", cart.getDeliveryAddress().getPostalCode());
    }
}
