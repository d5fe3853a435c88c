/*
 * Writes one cart entry through each of DatabaseModel's four entry-writing calls, then reads every
 * table back through its matching getter. Because the two prices differ in every checked part, a
 * read that swaps the base and total columns, or drops one, fails on the first table where it
 * happens.
 */
package com.jalvirix.delhaize.common.data;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.cart.CartPrice;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductDetails;
import com.jalvirix.delhaize.common.testing.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;

/** The cache keeps an entry's unit price and line total apart, in the basket's three tables and an order's. */
public class CartCacheTest extends AppTest {

    @Test
    public void everyEntryTableReadsBackTheUnitPriceBesideTheLineTotal() {
        DatabaseModel db = ((BaseDelhaizeApplication) RuntimeEnvironment.getApplication()).getModel(DatabaseModel.class);
        // The total is built as three times the unit price (3 × 2.49 = 7.47), and only the total
        // carries the "~" symbol, so the symbol alone tells the two prices apart.
        CartPrice unit = new CartPrice("EUR", 2.49f, "BUY", "2,49 €", "€", "2", "49", "");
        CartPrice total = new CartPrice("EUR", 7.47f, "BUY", "7,47 €", "€", "7", "47", "~");
        CartEntry[] entries = {new CartEntry(0, 3, unit, total, 0, true, false, new ProductDetails("P1001"), 1)};

        db.updateCartEntries(entries);
        db.updateCartUnavailableEntries(entries);
        db.updateUnavailableAndPartiallyInStockCartEntries(entries);
        db.updateOrderEntries(entries, "O1");
        // Each supplier reads back the first row of one table; the order table is read under the
        // same "O1" id it was written with.
        for (Supplier<CartEntry[]> table : java.util.List.<Supplier<CartEntry[]>>of(db::getCartEntries,
                db::getCartUnavailableEntries, db::getCartUnavailableAndPartiallyInStockEntries, () -> db.getOrderEntries("O1"))) {
            CartEntry back = table.get()[0];
            assertEquals("2", back.getBasePrice().getIntValue());
            assertEquals("49", back.getBasePrice().getFractionValue());
            // Asserting the unit price's empty symbol beside the total's "~" catches a symbol
            // column copied from one price to the other even when the digit columns are right.
            assertEquals("", back.getBasePrice().getApproximatePriceSymbol());
            assertEquals("7", back.getTotalPrice().getIntValue());
            assertEquals("~", back.getTotalPrice().getApproximatePriceSymbol());
        }
    }
}
