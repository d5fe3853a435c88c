/*
 * Drives the favourite-stores journey through real screens under Robolectric. It starts at home,
 * logs in, and reaches the favourites screen through the My account side menu. It then adds a
 * store from the full store list, removes one favourite from the favourites list and the last one
 * from its details screen, and finally asks for a slot. After each change it polls the backend's
 * record for the logged-in user until the favourite store codes match, so screen and server state
 * are checked together. Navigation, clicking and waiting come from StoreScreens; menuEntry finds
 * the side menu's list by walking the window's view tree.
 */
package com.jalvirix.delhaize.common.jobs.stores;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.activities.FavouriteStoresActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.StoreDetailActivity;
import com.jalvirix.delhaize.common.activities.StoreListActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The favourite stores of My account: add one, remove one (from the list and from its details), pick one for a slot. */
public class FavouriteStoresTest extends StoreScreens {

    @Test
    public void favouritesAreAddedRemovedAndOneIsPickedForASlot() {
        HomeActivity home = startAtHome();
        logIn(home);
        home.findViewById(R.id.btn_my_account).performClick();
        // Advancing the main looper's clock by a full second, rather than a plain idle, lets the
        // timed work posted for the menu's slide run before the menu's rows are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu slides to My account
        // The menu list is reached by searching down from the decor view; the tapped row is the
        // one whose texts include this label.
        menuEntry(home.getWindow().getDecorView(), "Favourite pick-up store");
        FavouriteStoresActivity favourites = follow(home, FavouriteStoresActivity.class);
        ListView list = favourites.findViewById(android.R.id.list);
        // Equality with a one-element list makes the wait fail if any other store is already a
        // favourite.
        waitUntil("anna's favourite", () -> storeNames(list).equals(Collections.singletonList("Brussels Centre")));

        click(list, "Add");
        StoreListActivity all = follow(favourites, StoreListActivity.class);
        ListView stores = all.findViewById(android.R.id.list);
        waitUntil("every store", () -> storeNames(stores).size() == 3);
        click(row(stores, "Ghent South"), "Make favourite");
        // Exact, ordered equality shows the new code is appended after the existing one, not
        // swapped in for it.
        waitUntil("Ghent among the stand-in's favourites", () -> favouritesOnServer().equals(Arrays.asList("S001", "S002")));
        all.finish();
        // The two-row wait below relies on the favourites screen showing the added store once it
        // is back in front.
        returnTo(favourites);
        waitUntil("both favourites", () -> storeNames(list).size() == 2);

        click(row(list, "Brussels Centre"), "Remove from favourites");
        waitUntil("Brussels off the stand-in's favourites", () -> favouritesOnServer().equals(Collections.singletonList("S002")));
        // No wait is needed here: by the time the server shows the removal, the row is expected to
        // be gone from the list.
        assertEquals(Collections.singletonList("Ghent South"), storeNames(list));

        row(list, "Ghent South").performClick();
        StoreDetailActivity details = follow(favourites, StoreDetailActivity.class);
        // The book-slot button turning visible is taken as the sign that the details have loaded.
        waitUntil("Ghent's details", () -> details.findViewById(R.id.store_btn_book_slot).getVisibility() == View.VISIBLE);
        click(details.getWindow().getDecorView(), "Remove from favourites"); // the details' own toggle
        waitUntil("no favourite left on the stand-in", () -> favouritesOnServer().isEmpty());
        // After removal, the details' toggle must offer adding the store back; shown returns the
        // view carrying that text, or null.
        assertNotNull(shown(details.getWindow().getDecorView(), "Make favourite"));
        click(details.getWindow().getDecorView(), "Book a slot");
        // The shadow records the started intent without opening the slot screen, so only the
        // intent's target and extras are checked; Ghent's code is still passed though it is no
        // longer a favourite.
        Intent slots = shadowOf(details).getNextStartedActivity();
        assertEquals(BookSlotActivity.class.getName(), slots.getComponent().getClassName());
        assertEquals("S002", slots.getStringExtra("store_code"));
    }

    /**
     * Reads the favourite codes straight from the backend's user record; the entry is untyped,
     * hence the unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static List<String> favouritesOnServer() {
        return (List<String>) backend.Main.user("anna@example.com").get("favoriteStores");
    }

    /** Taps the side menu's entry with this text. */
    private static void menuEntry(View root, String text) {
        // ListView is tested before ViewGroup because a ListView is also a ViewGroup; its rows are
        // searched directly, never recursed into.
        if (root instanceof ListView) {
            ListView menu = (ListView) root;
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (texts(menu.getChildAt(i)).contains(text)) {
                    // getChildAt counts only rows on screen, so the adapter position adds the
                    // first visible position: with item 4 first on screen, child 1 is item 5.
                    menu.performItemClick(menu.getChildAt(i), menu.getFirstVisiblePosition() + i, i);
                    idle();
                    // This return ends only the current call; sibling subtrees of an enclosing
                    // group are still searched.
                    return;
                }
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                menuEntry(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
