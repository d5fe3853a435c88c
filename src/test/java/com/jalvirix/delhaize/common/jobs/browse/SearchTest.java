/*
 * Tests the action bar search of the home screen. Typing shows suggestions from products the app
 * has already loaded. A suggestion or a term with one hit opens a list that shows that product's
 * details, and a term with several hits opens a plain result list. An empty term starts nothing,
 * and a term with no hits shows a no-results view that offers the product viewed before. The type
 * helper opens the search field and enters the text, then each test either calls the suggestion
 * listener or sends the IME search action.
 */
package com.jalvirix.delhaize.common.jobs.browse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Text search from the action bar, with suggestions from products already seen. */
public class SearchTest extends BrowseTest {

    @Test
    public void suggestionWithOneHitShowsItsDetailsAndATermWithSeveralShowsTheList() {
        HomeActivity home = home();
        AutoCompleteTextView box = type(home, "ban");
        // the home strip has cached the promoted products; one of them matches
        waitUntil("a suggestion", () -> box.getAdapter().getCount() == 1);
        assertEquals("Bananas 1kg", ((Product) box.getAdapter().getItem(0)).getName());
        // The suggestion listener is called directly with position 0. The parent and view
        // arguments are passed as null.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);

        ProductListActivity bananas = open(home, ProductListActivity.class);
        // A picked suggestion becomes a list titled with the product name and brand, which here
        // matches exactly one product.
        assertEquals("Bananas 1kg, Sunny Fields", bananas.getIntent().getStringExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME"));
        View details = bananas.findViewById(R.id.product_details_fragment_container);
        waitUntil("the only hit's details", () -> texts(laidOut(details)).contains("ID: P1002"));
        // With a single hit the details pane is filled and the navigation button is shown. With
        // several hits it is gone, as checked below.
        assertEquals(View.VISIBLE, bananas.findViewById(R.id.product_detail_nav_button).getVisibility());

        leave(bananas);
        type(home, "orchard").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity orchard = follow(home, ProductListActivity.class);
        ListView list = orchard.findViewById(android.R.id.list);
        waitUntil("the two hits", () -> names(list).equals(Arrays.asList("Apples 1kg", "Carrots 1kg")));
        assertEquals(View.GONE, orchard.findViewById(R.id.product_detail_nav_button).getVisibility());
        // The first two rows of the result list are the quoted term and the count.
        assertEquals(Arrays.asList("Results for “orchard”", "2 products found"), texts(list).subList(0, 2));
    }

    @Test
    public void emptyTermIsNotSentAndNoHitOffersTheProductsSeenBefore() {
        HomeActivity home = home();
        type(home, "").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty term must not start any activity, so there is no next started intent.
        assertNull(started(home));

        type(home, "milk").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity milk = open(home, ProductListActivity.class);
        waitUntil("the milk", () -> texts(laidOut(milk.findViewById(R.id.product_details_fragment_container))).contains("ID: P2001"));

        leave(milk);
        type(home, "caviar").onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ProductListActivity caviar = follow(home, ProductListActivity.class);
        ListView list = caviar.findViewById(android.R.id.list);
        // With no hits the sort button is hidden, and the list instead holds the milk viewed just
        // before.
        waitUntil("no hits", () -> texts(laidOut(list)).contains("No results found."));
        assertEquals(View.GONE, caviar.findViewById(R.id.sort_button).getVisibility());
        // the milk just viewed is offered instead
        assertEquals(Arrays.asList("Semi-skimmed milk 1L"), names(list));
    }

    /** Opens the action bar's search field and types the text into it. */
    private static AutoCompleteTextView type(BaseDelhaizeActivity screen, String text) {
        // The search field only appears after the action bar button is clicked and the resulting
        // work has run.
        screen.findViewById(R.id.actionbar_search_button).performClick();
        idle();
        AutoCompleteTextView box = screen.findViewById(R.id.actionbar_search_edittext);
        box.setText(text);
        // settle() runs after setText, before the caller reads suggestions or sends an editor
        // action.
        settle();
        return box;
    }
}
