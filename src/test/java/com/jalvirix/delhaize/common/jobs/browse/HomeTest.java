/*
 * Drives the home screen in Robolectric and covers four areas: the promotion strip and banners,
 * recovery of the banners after starting offline, the quick-action tiles, and how banner images
 * are picked for the device. Most tests get the home activity from the inherited helpers, click or
 * lay out its views, and then either read the next intent the activity started or poll the screen
 * until loaded content appears. The image test skips the UI and calls the catalog model's filter
 * directly on JSON parsed with Jackson.
 */
package com.jalvirix.delhaize.common.jobs.browse;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.ProductDetailActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.HomeScreenImageData;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home promotions and product strip, home quick-action tiles. */
public class HomeTest extends BrowseTest {

    @Test
    public void bannersAndStripOpenTheirProducts() {
        HomeActivity home = home();
        RecyclerView strip = home.findViewById(R.id.product_horizontal_list_view);
        // The strip is measured and laid out at exactly 4000 by 600 pixels so that every cell fits
        // and gets a view. A RecyclerView only binds children that fit, so texts(strip) can then
        // read all seven labels: three products with a price and a unit price each, plus the
        // closing cell.
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 4000, 600);
        // the promoted products, then the "more" cell
        assertEquals(Arrays.asList("€1.99", "€1.99 / kg", "€4.49", "€4.49 / kg", "€3.49", "€3.49 / l", "Promotions"), texts(strip));

        // A long click on the image of the first cell, the €1.99 product, must open its details.
        // The strip's three product codes travel with it in their display order, so the detail
        // screen can step between them.
        strip.getChildAt(0).findViewById(R.id.home_page_product_img).performLongClick();
        idle();
        Intent details = started(home);
        assertEquals(ProductDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("P1002", details.getStringExtra(ProductDetailActivity.INTENT_PRODUCT_CODE));
        assertArrayEquals(new String[] {"P1002", "P2002", "P4001"},
                details.getStringArrayExtra(ProductDetailActivity.INTENT_PRODUCT_NAVIGATION_ITEMS));

        // The closing cell opens the promotions category, and it sets the launch-resource flag
        // that the banner search below does not check.
        tap(strip, "Promotions");
        Intent more = started(home);
        assertEquals("promotions", more.getStringExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME"));
        assertTrue(more.getBooleanExtra("com.jalvirix.delhaize.INTENT_LAUNCH_RESOURCE", false));

        // the first banner carries a search, the second a category
        ViewPager banners = home.findViewById(R.id.promotions_view_pager);
        // The pager's first child stands for the first banner here. It carries a search, so the
        // intent asks the list to hide the search title.
        banners.getChildAt(0).performClick();
        Intent search = started(home);
        assertEquals("promotions", search.getStringExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME"));
        assertTrue(search.getBooleanExtra("com.jalvirix.delhaize.INTENT_HIDE_SEARCH_TITLE", false));

        // Passing false jumps to the second banner without animating. Its click opens the Drinks
        // category in a ProductListActivity, whose list is only checked once its entries have
        // loaded.
        banners.setCurrentItem(1, false);
        banners.getChildAt(0).performClick();
        idle();
        ProductListActivity drinks = open(home, ProductListActivity.class);
        waitUntil("the drinks", () -> texts(laidOut(drinks.findViewById(android.R.id.list))).containsAll(
                Arrays.asList("Drinks", "Still water 6x1.5L", "Red wine 75cl")));
    }

    @Test
    public void retryOnTheBannersErrorViewLoadsThemBackOnline() {
        // The current network info is saved before it is cleared. A null active network makes the
        // app start with no connection, and the saved value is restored later for the retry.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        SplashActivity splash = launch(SplashActivity.class);
        // Ten seconds of main-looper time are run so the splash screen's delayed work finishes
        // before the test follows it to the home activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        HomeActivity home = follow(splash, HomeActivity.class);
        // The banners live in the promotions fragment, so its error view and retry button are
        // looked up in that fragment's own view.
        View promotions = home.getSupportFragmentManager().findFragmentById(R.id.promotions_fragment).getView();
        waitUntil("the banners' error view", () -> promotions.findViewById(R.id.error_view).isShown());

        // The connection must come back before the retry click, or the reload would fail again and
        // show the error view once more.
        shadowOf(network).setActiveNetworkInfo(online);
        promotions.findViewById(R.id.error_retry_button).performClick();
        ViewPager banners = home.findViewById(R.id.promotions_view_pager);
        // The adapter is checked for null first because the pager may have none until the banners
        // arrive.
        waitUntil("the home banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
    }

    @Test
    public void tilesOpenListsStoresLoginAndDrawerSections() {
        HomeActivity home = home();
        home.findViewById(R.id.btn_promotions).performClick();
        Intent promotions = started(home);
        assertEquals(ProductListActivity.class.getName(), promotions.getComponent().getClassName());
        assertEquals("promotions", promotions.getStringExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME"));

        home.findViewById(R.id.btn_store_locator).performClick();
        // The store locator is started for a result, so its intent comes from the for-result queue
        // and not from started(home).
        Intent stores = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(StoreListActivity.class.getName(), stores.getComponent().getClassName());
        // The default of -1 makes the assertion fail when the extra is missing.
        assertEquals(StoreListActivity.LIST_TYPE_STORE_FINDER, stores.getIntExtra("com.jalvirix.delhaize.INTENT_BOOK_SLOT_STORE_FINDER_TYPE", -1));

        // logged out, my account asks for a login
        home.findViewById(R.id.btn_my_account).performClick();
        assertEquals(LoginActivity.class.getName(), started(home).getComponent().getClassName());

        // Start shopping opens the menu drawer on the category tree. Each category's product count
        // is shown in brackets.
        home.findViewById(R.id.btn_start_shopping).performClick();
        settle();
        assertTrue(drawerOf(home).isMenuVisible());
        assertEquals(Arrays.asList("Home", "Shop", "Fruit and vegetables (4)", "Dairy and eggs (2)", "Bakery (1)", "Drinks (2)"),
                drawer(home));

        home.findViewById(R.id.btn_help).performClick();
        settle();
        // Help switches the same drawer to the help section, so only some expected entries are
        // checked, with containsAll.
        assertTrue(drawer(home).containsAll(Arrays.asList("Help", "FAQ", "Contact us", "Company information", "Privacy")));
        openDrawer(home);
    }

    @Test
    @Config(qualifiers = "mdpi")
    public void bannerImagesAreThoseForAPhoneAtItsDensity() throws Exception {
        CatalogModel catalog = BaseDelhaizeApplication.getInstance().getModel(CatalogModel.class);
        // Six candidates are offered to an mdpi screen. Only the phone, landscape, low-resolution
        // one with a usable path is kept. The portrait, tablet and high-resolution entries are
        // dropped, and so are the empty URL and the URL-placeholder entry, even though they match
        // the device.
        HomeScreenImageData[] offered = new ObjectMapper().readValue("["
                + image("/a-phone-landscape-high.png", "phone", "landscape", "high") + ","
                + image("/a-phone-landscape-low.png", "phone", "landscape", "low") + ","
                + image("/a-phone-portrait-high.png", "phone", "portrait", "high") + ","
                + image("/a-tablet-landscape-high.png", "tablet", "landscape", "high") + ","
                + image("", "phone", "landscape", "low") + ","
                + image("/URL-placeholder.png", "phone", "landscape", "low") + "]", HomeScreenImageData[].class);
        assertEquals(Arrays.asList("/a-phone-landscape-low.png"), urls(catalog.filterHomeScreenImages(offered)));

        // without an image for a medium density screen, the high resolution one is taken
        HomeScreenImageData[] highOnly = new ObjectMapper().readValue("["
                + image("/b-phone-landscape-high.png", "phone", "landscape", "high") + "]", HomeScreenImageData[].class);
        assertEquals(Arrays.asList("/b-phone-landscape-high.png"), urls(catalog.filterHomeScreenImages(highOnly)));
        // A null array gives back an empty array, not null.
        assertEquals(0, catalog.filterHomeScreenImages(null).length);
    }

    /**
     * Builds one JSON object in the shape HomeScreenImageData reads. Every entry carries the same
     * search query.
     */
    private static String image(String url, String device, String orientation, String resolution) {
        return "{\"imageUrl\":\"" + url + "\",\"deviceType\":\"" + device + "\",\"orientation\":\"" + orientation
                + "\",\"resolution\":\"" + resolution + "\",\"searchQuery\":\"promotions\"}";
    }

    /**
     * The URLs keep the order of the filtered array, so the list comparisons above also check that
     * order.
     */
    private static List<String> urls(HomeScreenImageData[] images) {
        List<String> out = new ArrayList<>();
        for (HomeScreenImageData image : images) {
            out.add(image.getImageUrl());
        }
        return out;
    }

    /**
     * Climbs the parent chain from the accordion view until it reaches a MenuDrawer. The accordion
     * must sit inside one.
     */
    private static MenuDrawer drawerOf(HomeActivity home) {
        ViewParent v = home.findViewById(R.id.accordion_view).getParent();
        while (!(v instanceof MenuDrawer)) {
            v = v.getParent();
        }
        return (MenuDrawer) v;
    }
}
