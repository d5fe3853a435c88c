/*
 * Tests two cart rules without any screen: client-cart quantity limits in CartModel, and a price
 * button's check against a product's order limit. Products are built from JSON with Jackson, so
 * each test sets only the fields it needs. The second test registers the test object on the Otto
 * bus, so that ReachMaxOrderQuantityEvent posts reach onLimit and pile up in limits. Each test
 * undoes its shared change in a finally block: the cart timer is reset, and the object is
 * unregistered from the bus.
 */
package com.jalvirix.delhaize.common.jobs.basket;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.event.ReachMaxOrderQuantityEvent;
import com.jalvirix.delhaize.common.models.CartModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.otto.BusProvider;
import com.jalvirix.delhaize.common.testing.AppTest;
import com.jalvirix.delhaize.common.views.BasePriceViewButton;
import com.jalvirix.delhaize.common.views.HDnPupPriceViewButton;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules the price buttons and the basket rest on. */
public class CartRulesTest extends AppTest {

    /**
     * The application's CartModel, whose client cart these tests change directly.
     */
    private final CartModel cart = BaseDelhaizeApplication.getInstance().getModel(CartModel.class);

    /**
     * Properties the JSON has but Product lacks are skipped. The extra text goes just before the
     * closing brace, so it must begin with a comma, as in the eggs product.
     */
    private static Product product(String code, boolean inStock, String extra) throws Exception {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).readValue(
                "{\"code\":\"" + code + "\",\"name\":\"" + code + "\",\"available\":true,\"price\":{\"value\":2.0},"
                        + "\"stock\":{\"inStock\":" + inStock + "}" + extra + "}", Product.class);
    }

    @Test
    public void basketQuantityIsCappedAt99AndZeroOrNoStockLeavesNoLine() throws Exception {
        Product pears = product("PEARS", true, "");
        Product gone = product("GONE", false, "");
        try {
            cart.updateClientCartQuantities(pears, 5);
            // 5 and then 150 must leave exactly MAX_ITEMS_PRODUCT, so the larger request is capped
            // rather than added or rejected.
            cart.updateClientCartQuantities(pears, 150);
            assertEquals(BaseDelhaizeApplication.MAX_ITEMS_PRODUCT, cart.getTotalProductsFromBasket(pears));

            // inStock is false here, so asking for 1 must leave no quantity at all.
            cart.updateClientCartQuantities(gone, 1);
            assertEquals(0, cart.getTotalProductsFromBasket(gone));

            // Setting pears to 0 must leave no entries at all, so no line remains for pears or for
            // the out-of-stock product.
            cart.updateClientCartQuantities(pears, 0);
            assertEquals(0, cart.getClientCart().getEntries().length);
        } finally {
            cart.resetTimer();
        }
    }

    /**
     * Filled by onLimit from bus posts; it is read only in the second test.
     */
    private final List<ReachMaxOrderQuantityEvent> limits = new ArrayList<>();

    @Subscribe
    public void onLimit(ReachMaxOrderQuantityEvent event) {
        limits.add(event);
    }

    @Test
    public void priceButtonStopsBeforeAWholePackWouldPassTheOrderLimit() throws Exception {
        // packs of 6, at most 10 per order
        Product eggs = product("EGGS", true, ",\"maxOrderQuantity\":10,\"productProposedPackaging\":6");
        // The listener does nothing; the test watches only the events the button posts.
        BasePriceViewButton button = new HDnPupPriceViewButton(new BasePriceViewButton.PriceButtonClickedListener() {
            @Override
            public void priceViewButtonClicked() {
            }

            @Override
            public void updatePriceView() {
            }
        });
        // Unregistered in finally, so a failed assertion does not leave this instance on the bus.
        BusProvider.getInstance().register(this);
        try {
            // 4 already in the basket plus one pack of 6 makes 10, which equals the limit, so no
            // event is expected.
            button.priceViewButtonClicked(BaseDelhaizeApplication.getInstance(), eggs, 4, null);
            idle();
            assertTrue("4 + 6 is within the limit", limits.isEmpty());
            // 5 plus 6 makes 11, which is over 10, so exactly one event is expected, reporting the
            // limit of 10.
            button.priceViewButtonClicked(BaseDelhaizeApplication.getInstance(), eggs, 5, null);
            idle();
            assertEquals(1, limits.size());
            assertTrue(limits.get(0).isReachMaxQuantity());
            assertEquals(10, limits.get(0).getMaxOrderQuantity());
        } finally {
            BusProvider.getInstance().unregister(this);
        }
    }
}
