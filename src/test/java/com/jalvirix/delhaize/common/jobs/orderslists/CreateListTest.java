/*
 * Drives list creation as a logged-in user. Each test logs in, reaches the creation screen through
 * the drawer, types a name and presses create, then checks the screen that follows and the lists
 * the backend holds. The first test follows a good name into the new list's detail screen, then
 * renames and deletes that list there. The second feeds three rejected names into the same error
 * view and checks that nothing was started or saved. Login, drawer, waits and backend reads come
 * from Shopper.
 */
package com.jalvirix.delhaize.common.jobs.orderslists;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.ListDetailActivity;
import com.jalvirix.delhaize.common.activities.ListsActivity;

import org.junit.Test;

import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A list created from the drawer's Lists entry. */
public class CreateListTest extends Shopper {

    /**
     * Waits for the drawer row that reads exactly Weekly with its count of 2 and today's date
     * before tapping Create list, so the tap lands only once the user's lists have loaded.
     */
    private ListsActivity createListScreen(HomeActivity home) {
        openDrawer(home);
        tapDrawer(home, "Lists");
        waitUntil("the user's lists", () -> drawer(home).contains("Weekly (2) | Last updated " + today()));
        tapDrawer(home, "Create list");
        return follow(home, ListsActivity.class);
    }

    /**
     * Types the name and presses create; idle runs the main looper so validation or navigation has
     * finished before the caller checks.
     */
    private static void create(ListsActivity lists, String name) {
        ((EditText) lists.findViewById(R.id.create_list_name_edittext)).setText(name);
        lists.findViewById(R.id.create_list_btn).performClick();
        idle();
    }

    @Test
    public void namedListIsCreatedAndOpened() {
        HomeActivity home = logIn(ANNA);
        ListsActivity lists = createListScreen(home);
        create(lists, "Party");
        waitUntil("the new list to open", () -> shadowOf(lists).peekNextStartedActivity() != null);
        ListDetailActivity party = follow(lists, ListDetailActivity.class);
        waitUntil("the empty list", () -> texts(party.findViewById(android.R.id.list)).contains("This list is empty"));
        assertTrue(texts(party.findViewById(android.R.id.list)).contains("Party"));
        // The backend keys lists by name, so its key set grows from Weekly alone to Weekly and
        // Party, and Party's entry map is empty.
        waitFor("the list at the stand-in", () -> backend.Main.lists(ANNA).keySet(), Set.of("Weekly", "Party"));
        assertEquals(Map.of(), listAtServer(ANNA, "Party"));

        // an empty list still offers Edit and Delete
        runBackgroundWork();
        assertTrue(party.findViewById(R.id.edit_list_btn).isShown());
        party.findViewById(R.id.edit_list_btn).performClick();
        ((EditText) party.findViewById(R.id.edit_list)).setText("Picnic");
        party.findViewById(R.id.save_btn).performClick();
        // The rename swaps the key Party for Picnic rather than adding a third list.
        waitFor("the renamed list at the stand-in", () -> backend.Main.lists(ANNA).keySet(), Set.of("Weekly", "Picnic"));
        assertTrue(party.findViewById(R.id.delete_list_normal_mode_btn).isShown());
        party.findViewById(R.id.delete_list_normal_mode_btn).performClick();
        tapInDialog(party, "DelhaizeBasicDialogFragment", "OK");
        waitFor("the list to leave the stand-in", () -> backend.Main.lists(ANNA).keySet(), Set.of("Weekly"));
    }

    @Test
    public void nameMustBeGivenAllowedAndUnused() {
        ListsActivity lists = createListScreen(logIn(ANNA));
        TextView error = lists.findViewById(R.id.create_list_name_error);
        // Each call overwrites the same error view: first a blank name, then one with disallowed
        // characters, then the seeded Weekly, which already exists.
        create(lists, "  ");
        assertEquals("Please enter a value.", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        create(lists, "Mum & Dad");
        assertEquals("Please enter a valid list name.", error.getText().toString());
        create(lists, "Weekly");
        assertEquals("This name is already used by another list.", error.getText().toString());
        idle();
        // None of the three attempts opened a screen or reached the backend, which still holds
        // only Weekly.
        assertNull(shadowOf(lists).peekNextStartedActivity());
        assertEquals(Set.of("Weekly"), backend.Main.lists(ANNA).keySet());
    }

    /**
     * Formats the date as dd/MM/yyyy, the form of the drawer's Last updated text, taken in the
     * Brussels zone whatever the machine's zone is; day 5 of month 3 shows as 05/03 followed by
     * the four-digit year.
     */
    static String today() {
        return java.time.LocalDate.now(java.time.ZoneId.of("Europe/Brussels")).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"));
    }
}
