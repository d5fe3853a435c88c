/*
 * Tests the product list's sort and filter dialog and the paging of search results. The first part
 * opens the fruit list, sorts it by price from the dialog, then filters by brand in the same
 * dialog and checks that the price order still holds. The second part launches a search for "e"
 * and checks that all nine matches arrive in order, together with the count line.
 */
package com.jalvirix.delhaize.common.jobs.browse;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** A product list, sorted, filtered and paged. */
public class ProductListTest extends BrowseTest {

    @Test
    public void sortFilterAndLoadMore() {
        HomeActivity home = home();
        ProductListActivity fruit = fruit(home);
        ListView list = fruit.findViewById(android.R.id.list);

        fruit.findViewById(R.id.sort_button).performClick();
        idle();
        // The sort and filter options live in a dialog fragment found by its tag. Its list view is
        // reused for the filter section.
        Dialog dialog = ((DialogFragment) fruit.getSupportFragmentManager().findFragmentByTag("ProductFilterSortDialogFragment")).getDialog();
        ListView choices = dialog.findViewById(R.id.product_facet_list);
        assertEquals(Arrays.asList("Promotions first", "Relevance", "Name", "Brand", "Price", "Price per unit", "Availability"),
                texts(laidOut(choices)));
        // Position 4 of the choices is "Price", and picking it reorders the list from cheapest to
        // dearest.
        choices.performItemClick(choices.getChildAt(4), 4, 4);
        waitUntil("the cheapest first", () -> names(list).equals(Arrays.asList("Carrots 1kg", "Bananas 1kg", "Tomatoes 500g", "Apples 1kg")));

        // The filter button switches the same choices list to brand facets. Picking one brand
        // narrows the list but keeps the price sort.
        dialog.findViewById(R.id.product_facet_filter_section_button).performClick();
        idle();
        tap(choices, "Orchard Farm");
        waitUntil("one brand, still by price", () -> names(list).equals(Arrays.asList("Carrots 1kg", "Apples 1kg")));

        // nine products match "e"; a page holds six, and reaching the list's end loads the rest
        leave(fruit);
        // A search is launched straight from an intent, with the searching flag set and the term
        // in the category-name extra.
        ProductListActivity found = launch(ProductListActivity.class, new Intent(home, ProductListActivity.class)
                .putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true)
                .putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", "e"));
        ListView results = found.findViewById(android.R.id.list);
        waitUntil("all nine", () -> names(results).size() == 9);
        assertEquals(Arrays.asList("Apples 1kg", "Bananas 1kg", "Carrots 1kg", "Tomatoes 500g", "Semi-skimmed milk 1L",
                "Gouda cheese 400g", "White bread 800g", "Still water 6x1.5L", "Red wine 75cl"), names(results));
        // The second text in the list is the count of matches.
        assertEquals("9 products found", texts(results).get(1));
    }

}
