/*
 * Walks the category tree three ways. Through the side drawer, Shop then Drinks shows the opened
 * path and the sub-categories with counts, and Water opens a product list for its category code.
 * Through the shop grid and the sub-category screen, Drinks is passed on as an index and Water
 * reaches the same product. A third test parses hand-written JSON, checks codes, counts, nesting
 * and a broken answer giving null, then loads the result and an empty array into CatalogModel and
 * reads the drawer each time, retry entry included.
 */
package com.jalvirix.delhaize.common.jobs.browse;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.activities.ShopActivity;
import com.jalvirix.delhaize.common.activities.SubCategoryActivity;
import com.jalvirix.delhaize.common.models.CatalogModel;
import com.jalvirix.delhaize.common.network.api.model.CatalogJsonObjectFactory;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The category tree, from the drawer's Shop entry and from the shop grid and sub-category screens. */
public class CategoryTest extends BrowseTest {

    @Test
    public void drawerShopLeadsThroughACategoryToItsProducts() {
        HomeActivity home = home();
        openDrawer(home);
        // tapDrawer matches by prefix, so "Drinks" finds the row shown as "Drinks (2)". Each tap
        // ends with settle(), so the next level is drawn before the following tap.
        tapDrawer(home, "Shop");
        tapDrawer(home, "Drinks");
        // drawer() returns the opened path, Home, Shop and Drinks (2), followed by the current
        // level's rows, which end with All products.
        assertEquals(Arrays.asList("Home", "Shop", "Drinks (2)", "Water (1)", "Wine (1)", "All products"), drawer(home));
        tapDrawer(home, "Water");
        // The drawer tap started the list from home, and open leaves home and follows that start,
        // as a device would cover home with it.
        ProductListActivity water = open(home, ProductListActivity.class);
        // v0410 is the category code that the Water row carries into the product list.
        assertEquals("v0410", water.getIntent().getStringExtra("com.jalvirix.delhaize.INTENT_PRODUCT_LIST_LINK"));
        // The list fills in after its answer arrives, so it is polled. laidOut gives it a tall
        // screen so that every row is bound.
        waitUntil("the water", () -> texts(laidOut(water.findViewById(android.R.id.list))).containsAll(
                Arrays.asList("Water", "Still water 6x1.5L", "3,49 €")));
    }

    @Test
    public void shopGridAndSubCategoryScreensLeadToTheProducts() {
        HomeActivity home = home();
        // Home is left first so that the shop screen launches over it.
        leave(home);
        ShopActivity shop = launch(ShopActivity.class, new Intent(home, ShopActivity.class));
        // The grid must be laid out before texts() or tap can see its cells.
        GridView grid = laidOut(shop.findViewById(R.id.category_grid_fragment));
        assertEquals(Arrays.asList("Promotions", "Fruit and vegetables", "Dairy and eggs", "Bakery", "Drinks"), texts(grid));
        tap(grid, "Drinks");

        SubCategoryActivity drinks = open(shop, SubCategoryActivity.class);
        // 3 matches Drinks' place in the category order the drawer shows (Fruit and vegetables 0,
        // Dairy and eggs 1, Bakery 2, Drinks 3), not its grid cell 4, which has Promotions before
        // it.
        assertEquals(3, drinks.getIntent().getIntExtra(SubCategoryActivity.INTENT_SUB_CATEGORY, -1));
        // The sub-category list is taken as the container's first child.
        ListView subs = (ListView) ((ViewGroup) drinks.findViewById(R.id.sub_category_list)).getChildAt(0);
        assertEquals(Arrays.asList("Water (1)"), texts(laidOut(subs)));
        // Row 0, Water, is clicked directly on the list.
        subs.performItemClick(subs.getChildAt(0), 0, 0);

        ProductListActivity water = open(drinks, ProductListActivity.class);
        waitUntil("the water", () -> texts(laidOut(water.findViewById(android.R.id.list))).contains("Still water 6x1.5L"));
    }

    @Test
    public void categoriesParseSkipEmptyOnesAndAnEmptyAnswerOffersARetry() {
        HomeActivity home = home();
        // The JSON holds two top-level categories: Frozen with productsCount 0, and Fruit and
        // vegetables with 4 and one sub-category, Fruit. The parsed array keeps Frozen at index 0,
        // so Fruit and vegetables is read at index 1.
        ProductGroupCategory[] parsed = CatalogJsonObjectFactory.getCategories(home, ("[{\"categoryCode\":\"v0900\","
                + "\"categoryName\":\"Frozen\",\"productsCount\":0,\"subcategories\":[],\"categoryLocalizedNames\":"
                + "[{\"languageCode\":\"en\",\"localisedName\":\"Frozen\"}]},{\"categoryCode\":\"v0100\",\"categoryName\":"
                + "\"Fruit and vegetables\",\"productsCount\":4,\"categoryLocalizedNames\":[{\"languageCode\":\"en\","
                + "\"localisedName\":\"Fruit and vegetables\"}],\"subcategories\":[{\"categoryCode\":\"v0110\",\"categoryName\":"
                + "\"Fruit\",\"productsCount\":2,\"subcategories\":[],\"categoryLocalizedNames\":[{\"languageCode\":\"en\","
                + "\"localisedName\":\"Fruit\"}]}]}]").getBytes(StandardCharsets.UTF_8));
        assertEquals("v0100", parsed[1].getCategoryCode());
        assertEquals(4, parsed[1].getCount());
        // The nested subcategories array parses into the element's own getSubCategories array.
        assertEquals("v0110", parsed[1].getSubCategories()[0].getCategoryCode());
        // a broken answer gives no categories rather than a crash
        assertNull(CatalogJsonObjectFactory.getCategories(home, "[{\"categoryCode\":".getBytes(StandardCharsets.UTF_8)));

        // the empty category gets no entry
        CatalogModel catalog = BaseDelhaizeApplication.getInstance().getModel(CatalogModel.class);
        // populateCategoriesTree replaces the tree the drawer reads, so the drawer now shows only
        // what was parsed.
        catalog.populateCategoriesTree(parsed);
        // openDrawer returns to the top level before Shop is tapped.
        openDrawer(home);
        tapDrawer(home, "Shop");
        assertEquals(Arrays.asList("Home", "Shop", "Fruit and vegetables (4)"), drawer(home));

        // an empty answer leaves an error entry; tapping it asks the stand-in again
        catalog.populateCategoriesTree(new ProductGroupCategory[0]);
        // openDrawer is not called again here, so settle() is what lets the drawer redraw for the
        // emptied tree.
        settle();
        assertEquals(Arrays.asList("Home", "Shop", "No internet connection: content unavailable"), drawer(home));
        // The error row is found by the prefix of its text.
        tapDrawer(home, "No internet connection");
        // The retry fetches the categories again, and Drinks (2) comes back once the answer
        // arrives.
        waitUntil("the categories again", () -> drawer(home).contains("Drinks (2)"));
        // Reopening the drawer steps the app-wide menu tree back to its top level.
        openDrawer(home);
    }
}
