/*
 * Tests the cancel and amend actions of an order's detail screen, on an order placed at the
 * backend as if from another device. Each test places the order, logs in and launches the detail
 * screen for its number, then waits for its lines. It then confirms the action in its dialog and
 * checks both the screen and the order's status or cart at the backend. The third test cancels the
 * order behind the app's back first, so the app's own cancel is refused.
 */
package com.jalvirix.delhaize.common.jobs.orderslists;

import android.view.View;
import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An order cancelled, or reopened in the basket to be changed, from its detail screen. */
public class OrderChangeTest extends Shopper {

    /**
     * Launches the detail screen straight from an intent built with the order number and an
     * amount; two rows means the header plus the one line holding the apples.
     */
    private OrderDetailActivity openOrder(String number) {
        HomeActivity home = logIn(ANNA);
        OrderDetailActivity detail = launch(OrderDetailActivity.class, OrderDetailActivity.getIntent(home, number, 4.98f));
        ListView lines = detail.findViewById(android.R.id.list);
        waitUntil("the order lines", () -> rows(lines).size() == 2);
        return detail;
    }

    @Test
    public void cancelAfterConfirmingCancelsTheOrderAndClosesIt() throws Exception {
        // Two of product P1001, collected four days ahead.
        String number = placeOrder(ANNA, 4, "P1001", "2");
        OrderDetailActivity detail = openOrder(number);
        detail.findViewById(R.id.cancel_order_btn).performClick();
        assertTrue(dialog(detail, "cancel_order").contains("Do you want to cancel this order?"));
        tapInDialog(detail, "cancel_order", "OK");
        waitUntil("the screen to close", detail::isFinishing);
        // Success shows a toast and finishes the screen; the backend's status code becomes
        // CANCELLED.
        assertEquals("Your order has been cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals("CANCELLED", statusAtServer(ANNA, number));
    }

    @Test
    @Config(qualifiers = "h2000dp") // tall enough to show the basket's rows
    public void amendAfterConfirmingReopensTheOrderInTheBasket() throws Exception {
        String number = placeOrder(ANNA, 4, "P1001", "2");
        OrderDetailActivity detail = openOrder(number);
        detail.findViewById(R.id.amend_order_detail_btn).performClick();
        // Confirming amend turns the backend cart into an amend cart holding the order's two
        // apples, and the screen shows a checkout header.
        tapInDialog(detail, "edit_order", "Amend order");
        waitUntil("the amend header", () -> detail.findViewById(R.id.header).getVisibility() == View.VISIBLE);
        assertTrue(texts(detail.findViewById(R.id.header)).contains("Checkout"));
        assertEquals(Boolean.TRUE, backend.Main.cart(ANNA).get("isAmendOrder"));
        assertEquals(Map.of("P1001", 2), cartAtServer(ANNA));
        // the basket's section is titled by the apples' department
        detail.findViewById(R.id.basket_handle_button).performClick();
        View basket = detail.findViewById(R.id.content_basket);
        // The department title appears only once the basket panel has drawn its rows, which is why
        // the screen is configured tall.
        waitUntil("the department title", () -> texts(basket).contains("Fruit and vegetables"));
    }

    @Test
    public void cancellingAnOrderThatCanNoLongerChangeShowsTheFreezeTimeDialog() throws Exception {
        String number = placeOrder(ANNA, 4, "P1001", "2");
        OrderDetailActivity detail = openOrder(number);
        // meanwhile the order is cancelled on another device: the stand-in refuses a second cancel (0010)
        asUser(ANNA, "POST", "/rest/v1/orders/" + number + "/cancel", null);
        // The app has not heard of the first cancel, so it still offers the button.
        detail.findViewById(R.id.cancel_order_btn).performClick();
        tapInDialog(detail, "cancel_order", "OK");
        waitUntil("the freeze time dialog", () -> hasDialog(detail, "cancel_order")
                && dialog(detail, "cancel_order").contains("This order can no longer be changed."));
        // On refusal the screen stays open, and the status is the one set by the first cancel.
        assertFalse(detail.isFinishing());
        assertEquals("CANCELLED", statusAtServer(ANNA, number));
    }
}
