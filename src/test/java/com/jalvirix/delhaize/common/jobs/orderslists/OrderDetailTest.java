/*
 * Tests an order's detail screen: reaching it from the drawer's Orders entry, what its header
 * shows, re-sorting the product grid, and sending the selected products to the basket or to a
 * list. Orders are placed at the backend before login, so the login's sync brings them to the app.
 * Each result is read from the screen's rows or from the backend's cart and lists.
 */
package com.jalvirix.delhaize.common.jobs.orderslists;

import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.OrderDetailActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertTrue;

/** An order's details, and its products put back in the basket or in a list. */
public class OrderDetailTest extends Shopper {

    @Test
    public void orderEntryShowsTheOrderAndItsProductsGoBackInTheBasket() throws Exception {
        String number = placeOrder(ANNA, 4, "P1001", "2", "P2002", "1");
        HomeActivity home = logIn(ANNA);
        openDrawer(home);
        tapDrawer(home, "Orders");
        waitUntil("the order in the drawer", () -> drawer(home).toString().contains(number));
        // The drawer row shows the order number after Order no., which is the text matched here.
        tapDrawer(home, "Order no. " + number);
        OrderDetailActivity detail = follow(home, OrderDetailActivity.class);
        ListView lines = detail.findViewById(android.R.id.list);
        // Two rows: the header and one grid row holding both products side by side.
        waitUntil("the order lines", () -> rows(lines).size() == 2);

        List<String> header = texts(lines.getChildAt(0));
        // apples 2 x 2.49 + gouda 4.49 less 25% + the pick-up fee 2.95
        for (String shown : new String[] {number, "Brussels Centre", "Total: €11.30", "Ordered", "Pay on collection", "Cancel order", "Amend order"}) {
            assertTrue(shown + " in " + header, header.contains(shown));
        }
        // Row 1 joins the apples cell and the gouda cell, each ending with its quantity.
        assertTrue(rows(lines).get(1), rows(lines).get(1).matches("Orchard Farm \\| Apples 1kg .* \\| 2 \\| Green Meadow \\| Gouda cheese 400g .* \\| 1"));

        detail.findViewById(R.id.select_all_checkbox_order).performClick();
        detail.findViewById(R.id.add_everything_btn_order).performClick();
        // Selecting all and adding puts both products in the cart with their ordered quantities.
        waitFor("the basket at the stand-in", () -> cartAtServer(ANNA), Map.of("P1001", 2, "P2002", 1));
    }

    @Test
    public void sortReordersTheLinesAndSelectedLinesAreCopiedToAList() throws Exception {
        String number = placeOrder(ANNA, 4, "P2002", "1", "P1001", "2", "P3001", "3");
        HomeActivity home = logIn(ANNA);
        OrderDetailActivity detail = launch(OrderDetailActivity.class, OrderDetailActivity.getIntent(home, number, 14.69f));
        ListView lines = detail.findViewById(android.R.id.list);
        // Three products fill the header row plus two grid rows, one of two cells and one of a
        // single cell.
        waitUntil("the order lines", () -> rows(lines).size() == 3);

        // the detail may arrive twice (the home screen asks for the latest order too): the grid follows the last one
        sortBy(detail, "Price per piece");
        // By price per piece the bread comes before the apples in row 1, and the gouda sits alone
        // in row 2; by name the order is apples, gouda, bread.
        assertTrue(rows(lines).toString(), rows(lines).get(1).matches(".*White bread 800g .* \\| Apples 1kg .*") && rows(lines).get(2).contains("Gouda"));
        sortBy(detail, "Product name");
        assertTrue(rows(lines).toString(), rows(lines).get(1).matches(".*Apples 1kg .* \\| Gouda cheese 400g .*") && rows(lines).get(2).contains("White bread"));

        openDrawer(detail);
        tapDrawer(detail, "Lists");
        detail.findViewById(R.id.select_all_checkbox_order).performClick();
        detail.findViewById(R.id.save_to_list_btn_order).performClick();
        waitUntil("the lists to copy to", () -> dialog(detail, "CopyToListDialogFragment").contains("Weekly"));
        // With Weekly offered, Copy sends the three order products into it, and Weekly then counts
        // four products: milk, bread, apples and gouda.
        tapInDialog(detail, "CopyToListDialogFragment", "Copy");
        // closing the dialog syncs the lists: a user closes it once the copy shows in the drawer
        waitUntil("the copy on the device", () -> drawer(detail).toString().contains("Weekly (4)"));
        tapInDialog(detail, "CopyToListDialogFragment", "Cancel");
        // the seeded Weekly list held milk 2 and bread 1
        waitFor("the list at the stand-in", () -> listAtServer(ANNA, "Weekly"), Map.of("P2001", 2, "P3001", 4, "P1001", 2, "P2002", 1));
    }

    /**
     * Opens the sort dialog, finds the facet row whose text equals the sort name, and clicks it as
     * the list would, passing its position as both position and id; idle lets the grid redraw
     * before rows are read.
     */
    private static void sortBy(OrderDetailActivity detail, String sort) {
        detail.findViewById(R.id.sort_button).performClick();
        idle();
        ListView sorts = dialogFragment(detail, "ProductFilterSortDialogFragment").getDialog().findViewById(R.id.product_facet_list);
        int i = rows(sorts).indexOf(sort);
        sorts.performItemClick(row(sorts, i), i, i);
        idle();
    }
}
