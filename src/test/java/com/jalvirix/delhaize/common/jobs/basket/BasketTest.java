package com.jalvirix.delhaize.common.jobs.basket;

import android.view.View;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.lists.processors.CopyToListOnDiskProcessor;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bottom basket of a product list: quantities, unavailable products, totals, sort, empty, copy to a list. */
public class BasketTest extends BasketJobTest {

    /** Anna's basket with one bunch of bananas (1.99, 20% off) and one bag of apples (2.49), opened. */
    private View basketWithBananasAndApples(ProductListActivity list) {
        View grid = list.findViewById(android.R.id.list);
        beside(grid, "Bananas 1kg", R.id.price_view).performClick();
        beside(grid, "Apples 1kg", R.id.price_view).performClick();
        waitUntil("both on the server", () -> serverQuantity("P1001") == 1 && serverQuantity("P1002") == 1);
        return openBasket(list);
    }

    @Test
    public void basketChangesQuantitiesDropsUnavailableProductsAndEmpties() {
        ProductListActivity list = fruit(homeLoggedInChoosingLater());
        View basket = basketWithBananasAndApples(list);
        waitFor("the total 1.59 + 2.49 from the server", () -> texts(basket).contains("€4.08"));

        beside(basket, "Bananas 1kg", R.id.price_view).performClick();
        waitUntil("two bananas on the server", () -> serverQuantity("P1002") == 2);
        waitFor("the new total 3.18 + 2.49", () -> texts(basket).contains("€5.67"));

        // the apples run out: the next sync lists them apart, to be removed
        backend.Main.setStock("P1001", 0);
        beside(basket, "Bananas 1kg", R.id.remove_item_button).performClick();
        waitFor("the unavailable apples", () -> texts(basket).contains(
                list.getString(R.string.mobile___basket___page___unavailable___items___genericmessage)));
        click(basket, "Remove all");
        waitUntil("the apples gone from the server", () -> serverQuantity("P1001") == 0);
        assertEquals(1, serverQuantity("P1002"));

        basket.findViewById(R.id.basket_order_empty_basket).performClick();
        // "Proceed" is the confirmation's negative button
        clickInDialog(R.id.dialog_button_negative);
        waitUntil("an empty basket on the server", () -> serverQuantity("P1002") == 0);
        waitFor("no product rows", () -> !texts(basket).contains("Bananas 1kg"));
    }

    @Test
    public void membersOnlyPromotionIsForLoyaltyCardHoldersAlone() {
        backend.Main.memberPromotion("P1002");
        ProductListActivity list = fruit(homeLoggedInChoosingLater());
        View basket = basketWithBananasAndApples(list);
        waitFor("Anna's card price 1.59 + 2.49", () -> texts(basket).contains("€4.08"));

        // without a loyalty card the bananas cost their full 1.99
        backend.Main.setProfile(ANNA, "bonusCard", null);
        beside(basket, "Bananas 1kg", R.id.price_view).performClick();
        waitUntil("two bananas on the server", () -> serverQuantity("P1002") == 2);
        waitFor("the full price 3.98 + 2.49", () -> texts(basket).contains("€6.47"));
    }

    @Test
    public void basketSortsByNameOrPriceAndCopiesToAList() throws InterruptedException {
        ProductListActivity list = fruit(homeLoggedInChoosingLater());
        View basket = basketWithBananasAndApples(list);

        sort(basket, "Product name");
        assertTrue(before(basket, "Apples 1kg", "Bananas 1kg"));
        sort(basket, "Price per piece");
        assertTrue(before(basket, "Bananas 1kg", "Apples 1kg"));

        basket.findViewById(R.id.basket_order_save_list_to_basket).performClick();
        View lists = dialog(R.id.copy_to_list).getWindow().getDecorView();
        waitFor("Anna's lists", () -> texts(lists).contains("Weekly"));
        View copy = beside(lists, "Weekly", R.id.copy_to_list_Button);
        copy.performClick();
        waitFor("the copy to be marked done", () -> !copy.isEnabled());
        // the copy is written on its own thread within milliseconds, before a user can close the
        // dialog, whose closing sends the list (a list read half written would go out short)
        waitUntil("the copy to be on disk", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(CopyToListOnDiskProcessor.class::isInstance));
        // lists go to the server when the app next comes to the foreground
        clickInDialog(R.id.cancel);
        leaveAndReturn();
        waitUntil("the bananas and apples in Anna's list on the server", () -> listCodes("Weekly").containsAll(List.of("P1001", "P1002")));
    }

    private void sort(View basket, String by) {
        basket.findViewById(R.id.basket_sort_basket).performClick();
        click(dialog(R.id.product_facet_list).getWindow().getDecorView(), by);
        clickInDialog(R.id.product_facet_close_btn);
        idle();
    }

    private static boolean before(View basket, String first, String second) {
        List<String> shown = texts(basket);
        return shown.indexOf(first) >= 0 && shown.indexOf(first) < shown.indexOf(second);
    }

    @SuppressWarnings("unchecked")
    private static List<String> listCodes(String name) {
        Map<String, Object> list = (Map<String, Object>) backend.Main.lists(ANNA).get(name);
        return ((List<Map<String, Object>>) list.get("entries")).stream()
                .map(e -> (String) ((Map<String, Object>) e.get("product")).get("code")).toList();
    }
}
