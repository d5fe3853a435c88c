package com.jalvirix.delhaize.common.jobs.cards;

import android.view.View;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.hd.activities.AddressBookActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** J51: the delivery address book from My account: list, make default, remove (on a screen tall enough for both rows). */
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

    @Test
    public void addressesAreListedMadeDefaultAndRemoved() {
        HomeActivity home = signIn();
        tapAccountEntry(home, R.string.mobile___account___profile___homedelivery);
        AddressBookActivity book = follow(home, AddressBookActivity.class);
        waitUntil("both addresses", () -> texts(screen(book)).containsAll(List.of("Home", "Work", "Kortrijksesteenweg, 50", "Default address")));

        // "Make default" is the link of the Work address (the default's link is disabled)
        waitUntil("the Work row", () -> views(screen(book), R.id.change_default_address).stream().anyMatch(View::isEnabled));
        views(screen(book), R.id.change_default_address).stream().filter(View::isEnabled).findFirst().get().performClick();
        waitUntil("Work to be the default", () -> "Work".equals(defaultNickName()));

        // Home is no longer the default, so it offers Remove; confirm it
        waitUntil("the list to follow", () -> views(screen(book), R.id.address_remove_btn).stream().anyMatch(View::isShown));
        views(screen(book), R.id.address_remove_btn).stream().filter(View::isShown).findFirst().get().performClick();
        idle();
        dialog(book, "TAG_REMOVE_CONFIRMATION_DIALOG_FRAGMENT").findViewById(R.id.dialog_button_positive).performClick();
        waitUntil("Home to be gone from the screen", () -> !texts(screen(book)).contains("Rue Neuve, 12"));
        assertEquals(1, backend.Main.addresses(ANNA).size());
        assertEquals("Work", defaultNickName());
    }
}
