/*
 * Tests how orders are grouped and shown. It covers the drawer's Orders entry for a user with many
 * orders, the grouping and sorting done by OrderModel.sortOrders on orders built from JSON, and
 * home's strip of products from the latest order. The drawer test counts rows containing Order no.
 * to check the page size and the Load more step. The sorting test needs no screen and calls
 * sortOrders directly.
 */
package com.jalvirix.delhaize.common.jobs.orderslists;

import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.adapters.ProductsHorizontalListAdapter;
import com.jalvirix.delhaize.common.models.OrderModel;
import com.jalvirix.delhaize.common.network.api.model.ComparatorHelper;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.user.Order;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The drawer's Orders entry lists the user's orders, placed ones first, a page at a time; home's last order strip. */
public class OrdersDrawerTest extends Shopper {

    @Test
    public void ordersEntryListsPlacedAndCompletedOrdersAndLoadsMore() throws Exception {
        // hugo@example.com has 21 collected or cancelled orders at the stand-in; two more are placed now
        String later = placeOrder(HUGO, 5, "P1002", "3");
        // Placed five and three days ahead, so sooner is the next collection and must head the
        // list.
        String sooner = placeOrder(HUGO, 3, "P3001", "1");
        HomeActivity home = logIn(HUGO);
        openDrawer(home);
        tapDrawer(home, "Orders");
        // The first page ends with the Load more row.
        waitUntil("the first page of orders", () -> drawer(home).contains("Load more orders"));

        List<String> shown = drawer(home);
        // The rows are the placed heading, the two placed orders (sooner, then later), the
        // completed heading, and then the older orders.
        assertEquals("Placed orders", shown.get(0));
        // the next collection comes first
        assertTrue(shown.get(1), shown.get(1).startsWith("Brussels Centre | Collection") && shown.get(1).endsWith("Order no. " + sooner));
        assertTrue(shown.get(2), shown.get(2).contains("Status: Ordered") && shown.get(2).endsWith("Order no. " + later));
        assertEquals("Completed orders", shown.get(3));
        // 20 of the 23 orders fit the first page: the 2 placed ones and 18 older ones.
        assertEquals(20, orders(shown).size());

        drawerRow(home, "Load more orders").performClick();
        waitUntil("the older orders", () -> !drawer(home).contains("Load more orders"));
        List<String> all = orders(drawer(home));
        // After loading more, all 21 older orders plus the 2 placed ones are listed.
        assertEquals(23, all.size());
        // collected yesterday first, the oldest (three weeks ago) last
        assertTrue(all.get(2), all.get(2).contains("Status: Completed"));
        assertTrue(all.get(4), all.get(4).contains("Status: Cancelled"));
        // The last row is the oldest order, whose code matches the backend's order at index 20.
        assertTrue(all.get(22), all.get(22).contains("Status: Completed") && all.get(22).contains(backend.Main.orders(HUGO).get(20).get("code").toString()));
    }

    @Test
    public void ordersSplitIntoActiveAndOthersEachByDeliveryDateWithoutDuplicates() throws Exception {
        // The second order 2 repeats the first, order 5 has a lower-case status and no slot, and
        // each slot falls on a different day.
        Order[] orders = {
            order("1", "COMPLETED", "2026-01-10 10:00:00.000 GMT+01:00"),
            order("2", "PLACED", "2026-01-12 10:00:00.000 GMT+01:00"),
            order("3", "IN_PREPARATION", "2026-01-14 10:00:00.000 GMT+01:00"),
            order("4", "CANCELLED", "2026-01-11 10:00:00.000 GMT+01:00"),
            order("2", "PLACED", "2026-01-12 10:00:00.000 GMT+01:00"),
            order("5", "amended", null),
            order("6", "AUTO_CLOSED", "2026-01-09 10:00:00.000 GMT+01:00"),
        };
        // sortOrders returns two arrays: index 0 holds the active orders and index 1 the rest.
        Order[][] sorted = OrderModel.sortOrders(orders, RuntimeEnvironment.getApplication());
        // active statuses (any case) apart, latest delivery first, an order without a slot last
        assertEquals(Arrays.asList("3", "2", "5"), numbers(sorted[0]));
        // Cancelled 4, completed 1 and auto-closed 6 go by slot day, latest first.
        assertEquals(Arrays.asList("4", "1", "6"), numbers(sorted[1]));
    }

    /** Home's strip shows the products of the latest order, whatever order the server lists them in. */
    @Test
    public void homeStripShowsTheLatestOrder() {
        // Makes the backend list the orders oldest first, so the strip must pick the latest one
        // itself.
        backend.Main.ordersOldestFirst();
        HomeActivity home = logIn(HUGO);
        RecyclerView strip = home.findViewById(R.id.product_horizontal_list_view);
        waitUntil("the last order's products", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() > 1);
        // yesterday's order: the milk
        assertEquals("P2001", ((Product) ((ProductsHorizontalListAdapter) strip.getAdapter()).getItem(0)).getCode());
        // the strip's comparison puts the later day first
        Order older = new Order();
        // One day earlier: 24 × 60 × 60 × 1000 = 86400000 ms.
        older.setLastModifiedTime(System.currentTimeMillis() - 86400000L);
        Order newer = new Order();
        newer.setLastModifiedTime(System.currentTimeMillis());
        // A positive result puts the first argument after the second, so the newer order sorts
        // first.
        assertTrue(ComparatorHelper.compareOrderByLastUpdated(home, older, newer) > 0);
    }

    /**
     * Keeps only order rows, dropping the headings and the Load more row.
     */
    private static List<String> orders(List<String> drawer) {
        return drawer.stream().filter(e -> e.contains("Order no.")).collect(Collectors.toList());
    }

    private static List<String> numbers(Order[] orders) {
        return Arrays.stream(orders).map(Order::getOrderNumber).collect(Collectors.toList());
    }

    /**
     * Builds an Order with Jackson from minimal JSON; unknown properties are allowed, and a null
     * slot date writes a JSON null grocerySlot.
     */
    private static Order order(String number, String status, String slotDate) throws Exception {
        String slot = slotDate == null ? "null" : "{\"date\":\"" + slotDate + "\"}";
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                "{\"OrderNumber\":\"" + number + "\",\"orderStatus\":\"" + status + "\",\"grocerySlot\":" + slot + "}", Order.class);
    }
}
