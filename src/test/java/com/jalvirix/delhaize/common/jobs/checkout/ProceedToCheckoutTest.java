/*
 * Checks the path from home's checkout button to checkout step one. A logged-out user is first
 * sent to login, and a logged-in one reaches step one through the basket screen with the basket's
 * products and pick-up store shown. A second test checks that checkout is held back for a delivery
 * basket under the address minimum. It also checks that, with no slot booked, the basket's
 * checkout opens the store list. Both tests use CheckoutTestBase's app-start, basket and slot
 * helpers and Robolectric's record of started activities.
 */
package com.jalvirix.delhaize.common.jobs.checkout;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BasketActivity;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.activities.navigation.StoreNavUtils;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.models.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The checkout button leads through login and the basket screen to checkout step one. */
public class ProceedToCheckoutTest extends CheckoutTestBase {

    @Test
    public void checkoutAsksForLoginThenOpensStepOneWithTheBasket() {
        HomeActivity home = startApp();
        // The basket and slot are set up while logged out, so the click must start LoginActivity
        // for a result rather than the basket screen.
        fillBasket("P1001", 2, "P2001", 3);
        bookSlot(false);
        forgetStarts(home);
        home.findViewById(R.id.basket_bottom_slide_menu_checkout_btn).performClick();
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS_LOGIN, login.requestCode);

        logIn();
        bookSlot(false);
        home.findViewById(R.id.basket_bottom_slide_menu_checkout_btn).performClick();
        BasketActivity basket = follow(home, BasketActivity.class);
        leave(home);
        basket.findViewById(R.id.basket_order_checkout).performClick();
        CheckoutActivity checkout = follow(basket, CheckoutActivity.class);

        waitUntil("step one with the stand-in's basket", () -> texts(checkout.findViewById(R.id.checkout_fragment_container))
                .contains("Semi-skimmed milk 1L"));
        List<String> shown = texts(checkout.findViewById(R.id.checkout_fragment_container));
        // €10.90 is 2 x 2.49 + 3 x 0.99 + a 2.95 pick-up fee, that is 4.98 + 2.97 + 2.95. The line
        // prices use a comma format while the total uses a point.
        assertTrue(shown.toString(), shown.containsAll(List.of("Brussels Centre", "Apples 1kg", "2 x 2,49 €", "3 x 0,99 €", "€10.90")));
    }

    @Test
    public void checkoutIsHeldBackBelowTheDeliveryMinimumAndWithoutASlot() {
        HomeActivity home = startApp();
        logIn();
        fillBasket("P1001", 2);
        bookSlot(true);
        forgetStarts(home);
        // The basket holds only 2 x 2.49 = €4.98 against the €20.00 minimum for the delivery
        // address, so the click shows the dialog and starts no activity.
        home.findViewById(R.id.basket_bottom_slide_menu_checkout_btn).performClick();
        idle();
        assertNotNull(dialog(home, "The minimum order amount for this address is €20.00."));
        assertNull(shadowOf(home).getNextStartedActivity());

        // pick-up chosen instead: the slot goes, and with no store picked yet the basket's checkout
        // leads to the store list of the slot booking
        model(UserModel.class).setService("CLICK_AND_COLLECT", false);
        // The sync is forced only once the backend cart reports CLICK_AND_COLLECT. The test then
        // waits until both the backend and client carts have lost the slot.
        waitUntil("the pick-up service", () -> "CLICK_AND_COLLECT".equals(backend.Main.cart(UID).get("dispatchType")));
        model(CartModel.class).forceClientCartSync();
        waitUntil("the basket without its slot", () -> backend.Main.cart(UID).get("grocerySlot") == null
                && model(CartModel.class).getClientCart().getGrocerySlot() == null);
        home.findViewById(R.id.basket_bottom_slide_menu_checkout_btn).performClick();
        BasketActivity basket = follow(home, BasketActivity.class);
        forgetStarts(basket);
        basket.findViewById(R.id.basket_order_checkout).performClick();
        // With no slot booked, the basket's checkout starts StoreListActivity for a result with
        // REQUEST_CODE_USE_NAV_UTILS instead of opening CheckoutActivity.
        ShadowActivity.IntentForResult next = shadowOf(basket).getNextStartedActivityForResult();
        assertEquals(StoreListActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(StoreNavUtils.REQUEST_CODE_USE_NAV_UTILS, next.requestCode);
    }
}
