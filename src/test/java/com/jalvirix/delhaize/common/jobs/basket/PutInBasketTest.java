/*
 * Covers the price button of the fruit list. For a logged-in user who chose the service later,
 * each tap adds one bunch of bananas up to the order limit, brings up the book-a-slot bar and a
 * limit dialog, and syncs the quantity to the server. For a visitor, a tap asks for a login and
 * leaves the price unchanged.
 */
package com.jalvirix.delhaize.common.jobs.basket;

import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.activities.SelectionServicesActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The price button of a product list puts products in the basket. */
public class PutInBasketTest extends BasketJobTest {

    @Test
    public void priceButtonFillsTheBasketUpToTheProductLimitAndPromptsForASlot() {
        ProductListActivity list = fruit(homeLoggedInChoosingLater());
        View bananas = beside(list.findViewById(android.R.id.list), "Bananas 1kg", R.id.price_view);

        bananas.performClick();
        View slotBar = list.findViewById(R.id.notification_bar_layout);
        // The book-a-slot bar appears after the first item, before any slot is booked.
        waitFor("the book-a-slot bar", slotBar::isShown);
        // Nineteen more taps, for i from 1 to 19, make 20 in all, which is the limit.
        for (int i = 1; i < 20; i++) {
            bananas.performClick();
        }
        // The price label then carries the count before the unit price, and the failure message
        // prints every text of the button.
        assertTrue(texts(bananas).toString(), texts(bananas).contains("20 x ± 1,99 €"));
        // the stand-in allows 20 bananas per order: one more asks the user to stop
        bananas.performClick();
        // The 21st tap opens the maximum-quantity dialog instead of adding an item.
        assertTrue(dialogTexts().contains(list.getString(R.string.mobile___product___max_order_quantity_reached)));
        clickInDialog(R.id.dialog_button_positive);
        // After the dialog is confirmed, the count stays at 20.
        assertTrue(texts(bananas).contains("20 x ± 1,99 €"));
        // The server ends at 20, not 21, so the extra tap never reached the basket.
        waitUntil("the basket on the server", () -> serverQuantity("P1002") == 20);

        // Tapping the bar's warning message opens the service choice.
        list.findViewById(R.id.notification_bar_warning_message).performClick();
        next(SelectionServicesActivity.class);
    }

    @Test
    public void anonymousPriceClickAsksToLogInAndKeepsTheBasketEmpty() {
        HomeActivity home = home();
        ProductListActivity list = fruit(home);
        View bananas = beside(list.findViewById(android.R.id.list), "Bananas 1kg", R.id.price_view);

        bananas.performClick();
        assertTrue(dialogTexts().contains(list.getString(R.string.mobile___login___reservation)));
        // The price text is unchanged and has no count prefix, so nothing was added.
        assertEquals("± 1,99 €", ((TextView) bananas).getText().toString());
        // "Proceed" is the dialog's negative button
        clickInDialog(R.id.dialog_button_negative);
        // Choosing Proceed leads to the login screen.
        next(LoginActivity.class);
    }
}
