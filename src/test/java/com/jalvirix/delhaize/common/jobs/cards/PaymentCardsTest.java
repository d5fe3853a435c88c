/*
 * Drives My account's card list for the signed-in test user and checks each change against the
 * cards the backend stores. defaultCard reads the backend rather than the screen, so after each
 * tap the test waits for the server-side state and does not rely on the rows alone.
 */
package com.jalvirix.delhaize.common.jobs.cards;

import android.view.View;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.olp.activities.CardManagementActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The saved payment cards, made default and deleted from My account → My cards. */
public class PaymentCardsTest extends CardsCase {

    /**
     * Returns the number of the first card whose isDefault is exactly Boolean.TRUE. It returns
     * null if no card is flagged, or if the list is empty.
     */
    private static Object defaultCard() {
        for (Map<String, Object> card : backend.Main.cards(ANNA)) {
            if (Boolean.TRUE.equals(card.get("isDefault"))) {
                return card.get("number");
            }
        }
        return null;
    }

    @Test
    public void cardsAreListedMadeDefaultAndDeleted() {
        HomeActivity home = signIn();
        tapAccountEntry(home, R.string.mobile___account___profile___cardlist);
        CardManagementActivity cards = follow(home, CardManagementActivity.class);
        waitUntil("both saved cards", () -> texts(screen(cards)).containsAll(List.of(
                "Default card", "xxxxxxxxxxxx1111", "Expires 12/2030", "xxxxxxxxxxxx4444", "Expires 06/2029")));

        // the Mastercard (second row) is the only one offering "Make default"
        views(screen(cards), R.id.make_default_card).stream().filter(View::isShown).findFirst().get().performClick();
        // The backend's number field holds the last four digits, so the check compares against
        // "4444" and not the masked text.
        waitUntil("the Mastercard to be the default", () -> "4444".equals(defaultCard()));

        // the Visa (first row) now offers "Make default"; delete it after confirming
        waitUntil("the list to follow", () -> views(screen(cards), R.id.make_default_card).get(0).isShown());
        // Index 0 is the first row: the card that has just lost its default status.
        views(screen(cards), R.id.delete_card).get(0).performClick();
        idle();
        dialog(cards, "DELETE_CARD_TAG").findViewById(R.id.dialog_button_positive).performClick();
        waitUntil("the Visa to be gone", () -> !texts(screen(cards)).contains("xxxxxxxxxxxx1111"));
        // Deleting the former default leaves one stored card, and the new default is untouched.
        assertEquals(1, backend.Main.cards(ANNA).size());
        assertEquals("4444", defaultCard());
    }
}
