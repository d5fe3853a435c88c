/*
 * Tests adding a product to a shopping list from its detail screen through the dialog tagged
 * DIALOG. bananas opens product P1002's detail screen and waits for its add-to-list button.
 * openAddToList clicks that button and waits for the user's lists to appear. Each test then checks
 * the dialog's texts and the lists stored for ANNA on backend.Main.
 */
package com.jalvirix.delhaize.common.jobs.orderslists;

import android.widget.EditText;
import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.ProductDetailActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A product added to a shopping list from its detail screen. */
public class AddToListTest extends Shopper {

    private static final String DIALOG = "AddToListDialogFragment";

    private ProductDetailActivity bananas(HomeActivity from) {
        ProductDetailActivity.startProductDetailActivity(from, "v0110", "P1002", null);
        ProductDetailActivity detail = follow(from, ProductDetailActivity.class);
        // The button must be both present and shown before the tests click it.
        waitUntil("the product", () -> detail.findViewById(R.id.product_detail_add_to_list_btn) != null
                && detail.findViewById(R.id.product_detail_add_to_list_btn).isShown());
        return detail;
    }

    private ListView openAddToList(ProductDetailActivity detail) {
        detail.findViewById(R.id.product_detail_add_to_list_btn).performClick();
        // Each label carries its list's entry count, so the appearance of Weekly (2) means the
        // lists have loaded.
        waitUntil("the user's lists", () -> dialog(detail, DIALOG).contains("Weekly (2)"));
        return dialogFragment(detail, DIALOG).getDialog().findViewById(R.id.add_to_list_lists);
    }

    @Test
    public void loggedOutUserIsAskedToLogInFirst() {
        ProductDetailActivity detail = bananas(launch(HomeActivity.class));
        detail.findViewById(R.id.product_detail_add_to_list_btn).performClick();
        // Logged out, the click shows only the basic dialog with the login message and its OK
        // button, not the list dialog.
        assertEquals("[Please log in to use lists., OK]", dialog(detail, "DelhaizeBasicDialogFragment").toString());
    }

    @Test
    public void chosenQuantityIsAddedToAnExistingListAndSynced() {
        ProductDetailActivity detail = bananas(logIn(ANNA));
        ListView lists = openAddToList(detail);
        assertTrue(dialog(detail, DIALOG).containsAll(List.of("Sunny Fields", "Bananas 1kg", "20% off")));
        // Each increment raises the row's quantity by one, so two taps give 2, shown after the
        // label as Weekly (2) | 2.
        row(lists, 0).findViewById(R.id.add_to_list_increment_amount).performClick();
        row(lists, 0).findViewById(R.id.add_to_list_increment_amount).performClick();
        assertEquals("Weekly (2) | 2", rows(lists).get(0));
        tapInDialog(detail, DIALOG, "Close");
        // After Close, the backend list must keep its two products and gain P1002 with quantity 2.
        waitFor("the list at the stand-in", () -> listAtServer(ANNA, "Weekly"), Map.of("P2001", 2, "P3001", 1, "P1002", 2));
    }

    @Test
    public void newListNeedsAnAllowedUnusedNameAndStartsWithTheProduct() {
        ProductDetailActivity detail = bananas(logIn(ANNA));
        openAddToList(detail);
        EditText name = dialogFragment(detail, DIALOG).getDialog().findViewById(R.id.add_to_list_edittext);
        android.view.View add = dialogFragment(detail, DIALOG).getDialog().findViewById(R.id.add_to_list_add_to_new_list_btn);
        name.setText("   ");
        // A name of only spaces keeps the add button disabled.
        assertFalse(add.isEnabled());
        name.setText("Mum & Dad");
        add.performClick();
        assertTrue(dialog(detail, DIALOG).contains("The list name contains characters that are not allowed."));
        name.setText("Weekly");
        add.performClick();
        assertTrue(dialog(detail, DIALOG).contains("A list with this name already exists."));
        // Surrounding spaces are trimmed: the list is shown as Party (1) and stored as Party,
        // holding the product at quantity 1.
        name.setText(" Party ");
        add.performClick();
        waitUntil("the new list in the dialog", () -> dialog(detail, DIALOG).contains("Party (1)"));
        tapInDialog(detail, DIALOG, "Close");
        waitFor("the new list at the stand-in", () -> listAtServer(ANNA, "Party"), Map.of("P1002", 1));
        // None of the rejected names created a list, so only the original list and the new one
        // exist.
        assertEquals(Set.of("Weekly", "Party"), backend.Main.lists(ANNA).keySet());
    }
}
