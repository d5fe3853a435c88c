/*
 * Tests the product detail screen's previous and next buttons, which step through the array of
 * product codes passed in with the intent. The first test opens a product from a list and moves
 * both ways. The second starts the activity directly, once with an unknown code and once with no
 * code array, and checks that stepping is off and that an unknown product shows a connection error
 * with no share action.
 */
package com.jalvirix.delhaize.common.jobs.browse;

import android.content.Intent;
import android.view.View;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.ProductDetailActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A product's details, stepping to the previous and next product of the list it was opened from. */
public class ProductDetailTest extends BrowseTest {

    @Test
    public void detailsStepThroughTheListItWasOpenedFrom() {
        // Apples were opened from the fruit list, so the navigation array holds that list's codes
        // with apples second. Both buttons are therefore enabled.
        ProductDetailActivity details = detailsOf("Apples 1kg");
        assertArrayEquals(new String[] {"P1002", "P1001", "P1003", "P1004"},
                details.getIntent().getStringArrayExtra(ProductDetailActivity.INTENT_PRODUCT_NAVIGATION_ITEMS));
        waitUntil("the apples", () -> shown(details).contains("ID: P1001"));
        assertTrue(shown(details).containsAll(List.of("Orchard Farm", "Apples 1kg", "Maximum 20 per order", "± 2,49 €",
                "Apples 1kg by Orchard Farm.")));
        assertNavigation(details, true, true);

        // Next moves to P1003. The two previous clicks then go back past P1001 to P1002, the first
        // code, which disables the previous button.
        details.findViewById(R.id.next_product_button).performClick();
        waitUntil("the carrots", () -> shown(details).contains("ID: P1003"));
        details.findViewById(R.id.previous_product_button).performClick();
        details.findViewById(R.id.previous_product_button).performClick();
        waitUntil("the bananas", () -> shown(details).containsAll(List.of("ID: P1002", "20% off")));
        assertNavigation(details, false, true);
    }

    @Test
    public void aLoneOrUnknownProductHasNoNavigationAndAnUnknownOneAnError() {
        HomeActivity home = home();
        leave(home);
        // An unknown code that is alone in its own array gets neither step. The failed load ends
        // on the connection message, and the share action is never offered.
        ProductDetailActivity unknown = launch(ProductDetailActivity.class, new Intent(home, ProductDetailActivity.class)
                .putExtra(ProductDetailActivity.INTENT_PRODUCT_CODE, "P9999")
                .putExtra(ProductDetailActivity.INTENT_PRODUCT_NAVIGATION_ITEMS, new String[] {"P9999"}));
        assertNavigation(unknown, false, false);
        waitUntil("the error", () -> shown(unknown).contains("Please check your internet connection."));
        assertFalse(shown(unknown).contains("Share"));

        // opened with no list to step through
        leave(unknown);
        // With no navigation extra at all, a known product loads but still cannot step.
        ProductDetailActivity lone = launch(ProductDetailActivity.class, new Intent(home, ProductDetailActivity.class)
                .putExtra(ProductDetailActivity.INTENT_PRODUCT_CODE, "P3001"));
        waitUntil("the bread", () -> shown(lone).contains("ID: P3001"));
        assertNavigation(lone, false, false);
    }

    /**
     * Only the enabled state changes with the position: the next button is checked to stay visible
     * even when it is disabled.
     */
    private static void assertNavigation(ProductDetailActivity details, boolean previous, boolean next) {
        assertEquals(previous, details.findViewById(R.id.previous_product_button).isEnabled());
        assertEquals(next, details.findViewById(R.id.next_product_button).isEnabled());
        assertEquals(View.VISIBLE, details.findViewById(R.id.next_product_button).getVisibility());
    }
}
