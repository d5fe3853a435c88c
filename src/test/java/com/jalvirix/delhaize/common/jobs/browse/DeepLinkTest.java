/*
 * Checks how outside links travel through the app. openLink resolves a view intent as the system
 * would and requires it to land on the splash. It then waits for the splash to finish and returns
 * the home screen it started, once loaded. assertRoute follows home's next start to the expected
 * screen and waits for a text on it. The tests cover four known links, a link routed once, an
 * unknown link, and back from a linked list, which restarts home with NO_HISTORY and CLEAR_TOP.
 */
package com.jalvirix.delhaize.common.jobs.browse;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;
import com.jalvirix.delhaize.common.activities.SplashActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A link from outside opens the splash, which hands it to home, which routes it to its screen. */
public class DeepLinkTest extends BrowseTest {

    @Test
    public void eachLinkReachesItsScreen() {
        // Each route is checked by a text that the target screen shows once its content has
        // loaded.
        assertRoute("shopapp://open/storefinder", StoreListActivity.class, "Brussels Centre");
        assertRoute("shopapp://open/promotions", ProductListActivity.class, "Bananas 1kg");
        // logged out, the plus card link asks for a login first and hands the link on
        LoginActivity login = assertRoute("shopapp://open/pluscard", LoginActivity.class, "Forgotten your password?");
        // The link reaches the login screen unchanged in its update_deep_linking extra.
        assertEquals("shopapp://open/pluscard", login.getIntent().getStringExtra("update_deep_linking"));
        // the search link's query is the text after "="; the only hit opens its details in the list screen
        assertRoute("shopapp://open/search?q=milk", ProductListActivity.class, "Semi-skimmed milk 1L");
    }

    @Test
    public void homeRoutesALinkOnceAndStaysWhenTheUserComesBack() {
        HomeActivity home = openLink("shopapp://open/promotions");
        // started() takes home's next started intent, which must be the promotions list.
        assertEquals(ProductListActivity.class.getName(), started(home).getComponent().getClassName());
        returnTo(home);
        // started() already took the first start off the queue, so null here means coming back did
        // not route the link again.
        assertNull(started(home));
    }

    @Test
    public void unknownLinkStaysHomeAndBackFromALinkedScreenGoesHome() {
        HomeActivity home = openLink("shopapp://open/nowhere");
        // An unknown path starts nothing, so the user stays on home.
        assertNull(started(home));

        // The intent carries what a routed promotions link gives the list: the link itself, the
        // searching flag and the promotions category name.
        Intent linked = new Intent(home, ProductListActivity.class).putExtra("update_deep_linking", "shopapp://open/promotions")
                .putExtra("com.jalvirix.delhaize.INTENT_SEARCHING", true)
                .putExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME", "promotions");
        ProductListActivity list = launch(ProductListActivity.class, linked);
        // Back on a screen opened from a link starts home instead of returning to an earlier
        // screen.
        list.onBackPressed();
        Intent back = started(list);
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        // The flags are compared as an exact value, so any added flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertTrue(list.isFinishing());
    }

    /** Sends the link as the system would (to whatever its manifest filter names) and returns home. */
    private HomeActivity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolution goes through the manifest's intent filters, so a scheme no longer routed to
        // the splash fails here.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        // The resolved class is set on the intent so that launch gets an explicit intent that
        // still carries the link's data.
        view.setClassName(RuntimeEnvironment.getApplication(), target.activityInfo.name);
        SplashActivity splash = launch(SplashActivity.class, view);
        // The splash finishing is the sign that it has handed over to home.
        waitUntil("the splash to hand over", splash::isFinishing);
        // loaded waits for home's banners and strip, so their search answer cannot be taken by the
        // product list that opens next.
        return loaded(follow(splash, HomeActivity.class));
    }

    private <T extends Activity> T assertRoute(String link, Class<T> screen, String shown) {
        // open leaves home so the routed screen comes to the front, then follows home's start to
        // it.
        T opened = open(openLink(link), screen);
        waitUntil(screen.getSimpleName() + " showing " + shown, () -> texts(laidOut(opened.getWindow().getDecorView())).contains(shown));
        leave(opened);
        return opened;
    }
}
