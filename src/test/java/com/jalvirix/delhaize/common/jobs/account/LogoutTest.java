/*
 * Logs in, then logs out through the drawer's two dialogs. It checks that the session is cleared,
 * that the category store holds the four bundled categories again, and that a new anonymous home
 * offers Login and Register.
 */
package com.jalvirix.delhaize.common.jobs.account;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.models.DatabaseModel;
import com.jalvirix.delhaize.common.network.api.model.catalog.ProductGroupCategory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log out from the drawer. */
public class LogoutTest extends AccountJobs {

    @Test
    public void logoutFromTheDrawerReturnsToTheAnonymousHome() {
        logIn(ANNA, PASSWORD);
        HomeActivity home = launch(HomeActivity.class);
        DatabaseModel database = BaseDelhaizeApplication.getInstance().getModel(DatabaseModel.class);
        // Stores an empty category array before logging out; after logout the store is expected to
        // hold four categories again.
        database.addCategories(new ProductGroupCategory[0]);

        openDrawer(home);
        clickMenu(home, "Log out");
        // The first dialog asks for confirmation; the second, titled with the sign-out string,
        // reports the logout.
        clickInDialog(home, "Do you want to log out?", R.id.dialog_button_positive);
        waitForDialog(home, home.getString(R.string.mobile___account___confirmation___signout___title));

        assertFalse(userModel().isLoggedIn());
        assertNull(userModel().getRetrievedUser());
        // the bundled seed categories are read again
        assertEquals(4, database.getCategories(null).length);
        assertEquals("v0100", database.getCategories(null)[0].getCategoryCode());

        clickInDialog(home, home.getString(R.string.mobile___account___confirmation___signout___title), R.id.dialog_button_positive);
        // Dismissing the report finishes this home and starts a fresh one.
        HomeActivity anonymous = follow(home, HomeActivity.class);
        assertTrue(home.isFinishing());
        assertTrue(texts(anonymous.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Login", "Register")));
    }
}
