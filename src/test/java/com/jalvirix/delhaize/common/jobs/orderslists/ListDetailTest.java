/*
 * Exercises an existing list's detail screen, reached from the drawer or by an intent naming the
 * list. The tests change a quantity and the name in edit mode, tick entries into the basket,
 * delete the list and copy its entries to another list. Each test reads the outcome back from the
 * backend's lists or cart, polling with waitFor because saving and syncing run in the background.
 * Rename errors and the delete question share one dialog tag, and each error dialog must be closed
 * with OK before the next attempt.
 */
package com.jalvirix.delhaize.common.jobs.orderslists;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.ListDetailActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A list used, edited and kept in step with the server. */
public class ListDetailTest extends Shopper {

    /**
     * Tag of the dialog that both asks before deleting the list and reports rename errors.
     */
    private static final String CONFIRM = "DelhaizeBasicDialogFragment";

    private ListDetailActivity open(HomeActivity home, String list) {
        openDrawer(home);
        tapDrawer(home, "Lists");
        // Matching the name followed by " (" picks the list row, which shows its entry count,
        // rather than another drawer entry containing the same word.
        waitUntil("the user's lists", () -> drawer(home).toString().contains(list + " ("));
        tapDrawer(home, list + " (");
        ListDetailActivity detail = follow(home, ListDetailActivity.class);
        // The bread shows only once the list's entries have loaded, so the caller gets a filled
        // screen.
        waitUntil("the entries", () -> rows(entries(detail)).toString().contains("White bread 800g"));
        return detail;
    }

    private static ListView entries(ListDetailActivity detail) {
        return detail.findViewById(android.R.id.list);
    }

    /**
     * Expects edit mode to be on already; saving runs the name checks, so an invalid name leaves
     * an error dialog open when this returns.
     */
    private static void rename(ListDetailActivity detail, String name) {
        ((EditText) detail.findViewById(R.id.edit_list)).setText(name);
        detail.findViewById(R.id.save_btn).performClick();
        idle();
    }

    @Test
    public void renamedListWithAChangedQuantityIsSavedAtTheServer() {
        HomeActivity home = logIn(ANNA);
        ListDetailActivity weekly = open(home, "Weekly");
        // the list's own refresh reads it from the disk once more; an answer after the rename would show the old name
        runBackgroundWork();
        // Row 0 is the header; row 1 holds two cells, milk at 2 and bread at 1, joined into one
        // text.
        assertEquals("Green Meadow | Semi-skimmed milk 1L |  €0.99 / l | 0,99 € | 2 | Corner Bakery | White bread 800g |  €1.79 / piece | 1,79 € | 1",
                rows(entries(weekly)).get(1));
        weekly.findViewById(R.id.edit_list_btn).performClick();
        // findViewById returns the row's first increment button, the milk's, so milk goes from 2
        // to 3 while bread stays at 1, as the expected map below shows.
        row(entries(weekly), 1).findViewById(R.id.add_to_list_increment_amount).performClick();
        rename(weekly, "Weekly shop");
        waitFor("the lists at the stand-in", () -> backend.Main.lists(ANNA).keySet(), Set.of("Weekly shop"));
        waitFor("the renamed list", () -> listAtServer(ANNA, "Weekly shop"), Map.of("P2001", 3, "P3001", 1));
        waitUntil("the renamed header", () -> rows(entries(weekly)).get(0).startsWith("Weekly shop | Last updated"));
        openDrawer(weekly);
        tapDrawer(weekly, "Lists");
        // Skipping the first three drawer entries leaves the list rows, where only the renamed
        // list remains with its 2 entries.
        waitFor("the drawer's lists", () -> drawer(weekly).subList(3, drawer(weekly).size()), List.of("Weekly shop (2) | Last updated " + CreateListTest.today()));
    }

    @Test
    public void tickedEntriesGoToTheBasketAndADeletedListLeavesTheServer() {
        HomeActivity home = logIn(ANNA);
        // Opens the list directly with its name as the list id extra, without going through the
        // drawer.
        Intent intent = new Intent(home, ListDetailActivity.class).putExtra(ListDetailActivity.USER_LIST_ID_EXTRA, "Weekly");
        ListDetailActivity weekly = launch(ListDetailActivity.class, intent);
        waitUntil("the entries", () -> rows(entries(weekly)).toString().contains("White bread 800g"));
        // Ticks the milk cell of row 1, so adding everything sends only the milk, 2 of it, to the
        // basket.
        row(entries(weekly), 1).findViewById(R.id.add_item_to_basket).performClick();
        weekly.findViewById(R.id.add_everything_btn).performClick();
        waitFor("the basket at the stand-in", () -> cartAtServer(ANNA), Map.of("P2001", 2));

        weekly.findViewById(R.id.delete_list_normal_mode_btn).performClick();
        assertEquals("[Delete list, Do you want to delete the list Weekly?, Cancel, OK]", dialog(weekly, CONFIRM).toString());
        tapInDialog(weekly, CONFIRM, "OK");
        // Confirming closes the screen, and the backend is left with no lists for this user.
        waitUntil("the list screen to close", weekly::isFinishing);
        waitFor("the lists at the stand-in", () -> backend.Main.lists(ANNA).keySet(), Set.of());
    }

    @Test
    public void renameNeedsAnAllowedUnusedNameAndEntriesCopyToAnotherList() throws Exception {
        // a list made on another device reaches the app when it syncs at login
        asUser(ANNA, "POST", "/rest/v1/lists/Party/update", "{\"name\":\"Party\",\"entries\":[]}");
        // Party was posted with an empty entries array, so after the login's sync the drawer shows
        // it with a count of 0.
        HomeActivity home = logIn(ANNA);
        ListDetailActivity weekly = open(home, "Weekly");
        assertTrue(drawer(home).toString(), drawer(home).contains("Party (0) | Last updated " + CreateListTest.today()));

        weekly.findViewById(R.id.edit_list_btn).performClick();
        // Three invalid names in turn: blank, Party's name, and one with disallowed characters.
        // Each opens an error dialog that is closed with OK, and edit mode stays on.
        rename(weekly, " ");
        assertEquals("[Rename list, Please enter a name for the list., OK]", dialog(weekly, CONFIRM).toString());
        tapInDialog(weekly, CONFIRM, "OK");
        rename(weekly, "Party");
        assertEquals("[Rename list, A list with this name already exists., OK]", dialog(weekly, CONFIRM).toString());
        tapInDialog(weekly, CONFIRM, "OK");
        rename(weekly, "Mum & Dad");
        assertTrue(dialog(weekly, CONFIRM).contains("The list name contains characters that are not allowed."));
        tapInDialog(weekly, CONFIRM, "OK");
        assertTrue("still editing", weekly.findViewById(R.id.save_btn).isShown());

        openDrawer(weekly);
        // Showing the drawer's lists level lets the copy be seen there later as Party (2).
        tapDrawer(weekly, "Lists");
        weekly.findViewById(R.id.select_all_checkbox).performClick();
        weekly.findViewById(R.id.copy_to_edit_mode_btn).performClick();
        waitUntil("the lists to copy to", () -> dialog(weekly, "CopyToListDialogFragment").contains("Party"));
        ListView targets = dialogFragment(weekly, "CopyToListDialogFragment").getDialog().findViewById(R.id.copy_to_list);
        // The dialog lists each target as its name and Copy; indexOf finds the Party row and that
        // row's own button is tapped.
        row(targets, rows(targets).indexOf("Party | Copy")).findViewById(R.id.copy_to_list_Button).performClick();
        // closing the dialog syncs the lists: a user closes it once the copy shows in the drawer
        waitUntil("the copy on the device", () -> drawer(weekly).toString().contains("Party (2)"));
        tapInDialog(weekly, "CopyToListDialogFragment", "Cancel");
        // Both of Weekly's entries land in Party with their quantities, milk 2 and bread 1, and
        // Weekly still holds them.
        waitFor("the copy at the stand-in", () -> listAtServer(ANNA, "Party"), Map.of("P2001", 2, "P3001", 1));
        assertEquals(Map.of("P2001", 2, "P3001", 1), listAtServer(ANNA, "Weekly"));
    }
}
