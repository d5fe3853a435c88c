/*
 * Checks the side drawer's top level and navigation, first for a visitor and then for a logged-in
 * user. As a visitor, the drawer lists the public entries with login and register buttons,
 * Promotions and Store finder start their screens, and Shop opens a level that back closes. After
 * logIn, the drawer adds the personal sections and the user's name and e-mail. My account opens
 * its own level, and Log out, confirmed in the dialog, signs the user out and removes the entry.
 */
package com.jalvirix.delhaize.common.jobs.browse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;
import com.jalvirix.delhaize.common.models.UserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side drawer, its tree for a visitor and for a logged-in user. */
public class DrawerTest extends BrowseTest {

    @Test
    public void visitorTreeOpensItsScreensAndStepsBackOneLevel() {
        HomeActivity home = home();
        assertEquals(Arrays.asList("Home", "Shop", "Promotions", "Coupons", "Book a slot", "Store finder",
                "Shop", "Help", "Notification preferences", "Change language"), openDrawer(home));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_button).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.register_button).getVisibility());

        tapDrawer(home, "Promotions");
        // Promotions is started with a plain start, so started() finds it, while Store finder is
        // started for a result and is read from the for-result queue.
        Intent promotions = started(home);
        assertEquals(ProductListActivity.class.getName(), promotions.getComponent().getClassName());
        assertEquals("promotions", promotions.getStringExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME"));

        tapDrawer(home, "Store finder");
        Intent stores = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(StoreListActivity.class.getName(), stores.getComponent().getClassName());

        tapDrawer(home, "Shop");
        // Shop opens the category level: the path followed by the four categories with their
        // product counts.
        assertEquals(Arrays.asList("Home", "Shop", "Fruit and vegetables (4)", "Dairy and eggs (2)", "Bakery (1)", "Drinks (2)"),
                drawer(home));
        // Back with the drawer open climbs one level rather than leaving home.
        home.onBackPressed();
        settle();
        assertTrue(drawer(home).containsAll(Arrays.asList("Promotions", "Store finder", "Help")));
    }

    @Test
    public void loggedInTreeShowsTheUserAndHerSectionsUntilLogout() {
        HomeActivity home = home();
        // logIn goes through the login screen and waits until UserModel reports the user logged
        // in.
        logIn(home);
        // Compared with the visitor list, Notification preferences and Change language are gone,
        // and Lists, Orders, My account, Loyalty card and Log out are added.
        assertEquals(Arrays.asList("Home", "Shop", "Promotions", "Coupons", "Book a slot", "Store finder", "Shop",
                "Lists", "Orders", "My account", "Loyalty card", "Help", "Log out"), openDrawer(home));
        // The drawer header shows the account's title and full name, and below it the e-mail
        // address.
        assertEquals("Mrs Anna Peeters", ((TextView) home.findViewById(R.id.menu_info_user_name)).getText().toString());
        assertEquals("anna@example.com", ((TextView) home.findViewById(R.id.menu_info_user_email)).getText().toString());

        tapDrawer(home, "My account");
        // Change language now sits under My account instead of at the top level.
        assertTrue(drawer(home).containsAll(Arrays.asList("My account", "Change password", "Update e-mail address",
                "Update personal details", "Communication preferences", "Change language")));
        // Back returns to the top level so that Log out can be found there.
        home.onBackPressed();
        settle();

        tapDrawer(home, "Log out");
        // Log out asks for confirmation, and the latest dialog's positive button gives it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_positive).performClick();
        UserModel user = BaseDelhaizeApplication.getInstance().getModel(UserModel.class);
        // The logout finishes asynchronously, so the model is polled.
        waitUntil("the logout", () -> !user.isLoggedIn());
        settle();
        // The drawer is rebuilt for a visitor: Log out is gone and the login button is visible
        // again.
        assertFalse(drawer(home).contains("Log out"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.login_button).getVisibility());
    }
}
