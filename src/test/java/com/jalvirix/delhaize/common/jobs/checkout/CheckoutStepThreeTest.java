/*
 * Drives a pick-up order paid at collection from step two to step three's confirmation, then into
 * the order-details screen that confirmation opens. It reaches step two through CheckoutTestBase's
 * helpers and reads the placed order's code from backend.Main. It then expects that code and the
 * total on both screens.
 */
package com.jalvirix.delhaize.common.jobs.checkout;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.OrderDetailActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Step three confirms the order (here one paid at collection) and leads to its details. */
public class CheckoutStepThreeTest extends CheckoutTestBase {

    @Test
    public void confirmationShowsTheOrderAndOpensItsDetails() {
        CheckoutActivity checkout = reachStepTwo("P1001", 2);
        // Choosing offline payment is what gives the order PAYMENT_ON_COLLECT, and it lets the
        // order be placed without any card field or security code being filled in.
        checkout.findViewById(R.id.offline_payment_selection).performClick();
        acceptTermsAndPlace(checkout);

        waitUntil("step three", () -> checkout.findViewById(R.id.view_order) != null);
        String code = (String) backend.Main.orders(UID).get(0).get("code");
        assertEquals(List.of("PAYMENT_ON_COLLECT"), backend.Main.orders(UID).get(0).get("paymentTypes"));
        List<String> shown = texts(checkout.findViewById(R.id.checkout_fragment_container));
        // apples 2 x 2.49 + pick-up fee 2.95
        assertTrue(shown.toString(), shown.containsAll(List.of(code, "€7.93", "Collection", "Brussels Centre", "Rue Neuve 1")));

        // Clears the activity starts recorded so far, so the next recorded start is the one
        // view_order makes.
        forgetStarts(checkout);
        checkout.findViewById(R.id.view_order).performClick();
        OrderDetailActivity detail = follow(checkout, OrderDetailActivity.class);
        assertEquals(code, detail.getIntent().getStringExtra(OrderDetailActivity.INTENT_ORDER_NUMBER));
        waitUntil("the order's details", () -> texts(detail.getWindow().getDecorView()).containsAll(
                List.of(code, "Total: €7.93", "Pay on collection")));
        // Opening the details must also finish the checkout activity.
        assertTrue(checkout.isFinishing());
    }
}
