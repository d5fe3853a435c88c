package com.jalvirix.delhaize.common.jobs.cards;

import android.view.View;
import android.view.ViewGroup;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.hd.activities.AddressBookActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The delivery address book from My account: list, make default, remove (on a screen tall enough for both rows). */
@Config(qualifiers = "h1600dp")
public class AddressBookTest extends CardsCase {

    private static Object defaultNickName() {
        for (Map<String, Object> a : backend.Main.addresses(ANNA)) {
            if (Boolean.TRUE.equals(a.get("defaultShipping"))) {
                return a.get("addressNickName");
            }
        }
        return null;
    }

    /** The Remove button shown in the row of the Home address (Rue Neuve), or null. */
    private static View homeRemove(AddressBookActivity book) {
        ViewGroup grid = screen(book).findViewById(R.id.address_grid_view);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (texts(row).contains("Rue Neuve, 12")) {
                return views(row, R.id.address_remove_btn).stream().filter(View::isShown).findFirst().orElse(null);
            }
        }
        return null;
    }

    @Test
    public void addressesAreListedMadeDefaultAndRemoved() {
        AddressBookActivity book = openAddressBook();
        waitUntil("both addresses", () -> texts(screen(book)).containsAll(List.of("Home", "Work", "Kortrijksesteenweg, 50", "Default address")));

        // "Make default" is the link of the Work address (the default's link is disabled)
        waitUntil("the Work row", () -> views(screen(book), R.id.change_default_address).stream().anyMatch(View::isEnabled));
        views(screen(book), R.id.change_default_address).stream().filter(View::isEnabled).findFirst().get().performClick();
        waitUntil("Work to be the default", () -> "Work".equals(defaultNickName()));

        // Home is no longer the default, so its row offers Remove once the list is reloaded; confirm it
        waitUntil("Home's Remove", () -> homeRemove(book) != null);
        homeRemove(book).performClick();
        idle();
        dialog(book, "TAG_REMOVE_CONFIRMATION_DIALOG_FRAGMENT").findViewById(R.id.dialog_button_positive).performClick();
        waitUntil("Home to be gone from the screen", () -> !texts(screen(book)).contains("Rue Neuve, 12"));
        assertEquals(1, backend.Main.addresses(ANNA).size());
        assertEquals("Work", defaultNickName());
    }
}
