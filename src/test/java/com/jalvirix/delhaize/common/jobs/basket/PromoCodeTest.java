/*
 * Exercises the basket's promotion code field. A helper logs in, puts one bunch of bananas in the
 * basket, waits for the server to hold it and opens the basket. apply types a code, taps apply,
 * and returns the message once its text changes. One test checks an accepted code on the message,
 * the server cart and the total. The other checks blank, unknown, below-minimum and repeated
 * codes.
 */
package com.jalvirix.delhaize.common.jobs.basket;

import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ProductListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** A promotion or voucher code typed in the basket. */
public class PromoCodeTest extends BasketJobTest {

    /** Anna's basket with one bunch of bananas (1.99 - 20% = 1.59), opened. */
    private View basketWithBananas() {
        ProductListActivity list = fruit(homeLoggedInChoosingLater());
        beside(list.findViewById(android.R.id.list), "Bananas 1kg", R.id.price_view).performClick();
        // The test waits for the server quantity so that the basket opens with the item already
        // synced.
        waitUntil("the bananas on the server", () -> serverQuantity("P1002") == 1);
        return openBasket(list);
    }

    private static String apply(View basket, String code) {
        TextView message = basket.findViewById(R.id.basket_order_apply_promo_error);
        // The earlier message is kept because an answer is detected only as a change of that text,
        // so two codes answered with the same text in a row cannot be told apart here.
        String before = message.getText().toString();
        type(basket, R.id.basket_order_promo_entry, code);
        basket.findViewById(R.id.basket_order_apply_promo).performClick();
        waitFor("the answer to " + code, () -> !message.getText().toString().equals(before));
        return message.getText().toString();
    }

    @Test
    public void validCodeLowersTheTotal() {
        View basket = basketWithBananas();

        assertEquals("The promotion code SAVE10 has been applied.", apply(basket, "SAVE10"));
        // The server cart records the accepted code under appliedVoucher.
        assertEquals("SAVE10", serverCart().get("appliedVoucher"));
        // 10% off 1.59, shown once the basket has synced
        waitFor("the new total", () -> texts(basket).contains("€1.43"));
    }

    @Test
    public void blankUnknownTooSmallAndRepeatedCodesAreRefused() {
        View basket = basketWithBananas();
        TextView message = basket.findViewById(R.id.basket_order_apply_promo_error);

        // Three spaces count as a blank code. After idle() the error message must still be hidden,
        // which shows that nothing was sent.
        type(basket, R.id.basket_order_promo_entry, "   ");
        basket.findViewById(R.id.basket_order_apply_promo).performClick();
        idle();
        assertFalse("a blank code is not sent", message.isShown());

        // Each refusal has its own wording, so every apply call sees a change from the message
        // before it.
        assertEquals("The promotion code NOPE is not valid.", apply(basket, "NOPE"));
        // WELCOME5 needs 20 euros of shopping
        assertEquals("The promotion code WELCOME5 is not valid.", apply(basket, "WELCOME5"));
        // The first SAVE10 is applied so that the second can be refused as a repeat.
        apply(basket, "SAVE10");
        assertEquals("The promotion code SAVE10 has already been applied.", apply(basket, "SAVE10"));
        // After the refused repeat, the server still lists SAVE10 as the applied voucher.
        assertEquals("SAVE10", serverCart().get("appliedVoucher"));
    }
}
