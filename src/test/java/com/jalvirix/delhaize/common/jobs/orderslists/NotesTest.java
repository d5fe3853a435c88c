/*
 * Checks the notes screen, whose notes are kept on the device rather than at the backend. The
 * tests add notes, see blank and repeated ones ignored, tick and delete notes, confirm deleting
 * everything, and start a product search from a note. After changes, reopen launches a fresh notes
 * screen to show what was stored. The list's first row is a header with the add, select-all and
 * delete controls, so note rows start at index 1.
 */
package com.jalvirix.delhaize.common.jobs.orderslists;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.NotesActivity;
import com.jalvirix.delhaize.common.activities.ProductListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notes kept on the device, ticked, removed, and used as a product search. */
public class NotesTest extends Shopper {

    /**
     * Texts of that header row, which rows() includes because it reads header views through the
     * adapter too.
     */
    private static final String HEADER = "Add | Select all | Delete";

    /**
     * Types the note and presses add; idle lets the list update before the caller reads it.
     */
    private static void add(NotesActivity notes, String note) {
        ((EditText) notes.findViewById(R.id.notes_edit_text)).setText(note);
        notes.findViewById(R.id.notes_add_button).performClick();
        idle();
    }

    private static ListView list(NotesActivity notes) {
        return notes.findViewById(android.R.id.list);
    }

    private NotesActivity reopen() {
        // The new screen's adapter is set only once the stored notes have been read, so waiting
        // for it avoids reading an empty list.
        NotesActivity notes = launch(NotesActivity.class, new Intent(RuntimeEnvironment.getApplication(), NotesActivity.class));
        waitUntil("the stored notes", () -> list(notes).getAdapter() != null);
        return notes;
    }

    @Test
    public void notesAreKeptTickedOnesRemovedAndANoteSearchesProducts() {
        HomeActivity home = logIn(ANNA);
        openDrawer(home);
        tapDrawer(home, "Lists");
        tapDrawer(home, "Notes");
        NotesActivity notes = follow(home, NotesActivity.class);
        add(notes, "Eggs");
        add(notes, "Coffee");
        assertEquals(List.of(HEADER, "Eggs | Search", "Coffee | Search"), rows(list(notes)));
        // Ticking row 1, Eggs, and deleting removes just that note, with no confirmation awaited.
        row(list(notes), 1).findViewById(R.id.notes_checkbox_item).performClick();
        notes.findViewById(R.id.notes_delete_selected).performClick();
        assertEquals(List.of(HEADER, "Coffee | Search"), rows(list(notes)));

        NotesActivity again = reopen();
        waitFor("the note kept on the device", () -> rows(list(again)), List.of(HEADER, "Coffee | Search"));
        row(list(again), 1).findViewById(R.id.notes_search_button_item).performClick();
        // The search tap starts the product list with the note as the category name and the
        // searching flag set.
        Intent search = shadowOf(again).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("Coffee", search.getStringExtra("com.jalvirix.delhaize.INTENT_CATEGORY_NAME"));
        assertTrue(search.getBooleanExtra("com.jalvirix.delhaize.INTENT_SEARCHING", false));
    }

    @Test
    public void blankAndRepeatedNotesAreIgnoredAndRemovingAllNeedsConfirmation() {
        NotesActivity notes = reopen();
        // The blank note and the second Eggs are dropped, leaving Eggs and Milk under the header.
        add(notes, "   ");
        add(notes, "Eggs");
        add(notes, "Eggs");
        add(notes, "Milk");
        assertEquals(List.of(HEADER, "Eggs | Search", "Milk | Search"), rows(list(notes)));

        notes.findViewById(R.id.notes_select_all_checkbox).performClick();
        notes.findViewById(R.id.notes_delete_selected).performClick();
        assertTrue(dialog(notes, "DelhaizeBasicDialogFragment").contains("Do you want to remove this item?"));
        tapInDialog(notes, "DelhaizeBasicDialogFragment", "Cancel");
        // Cancel keeps all three rows, the header and two notes; OK afterwards leaves only the
        // header, and reopening shows the same.
        assertEquals(3, rows(list(notes)).size());
        notes.findViewById(R.id.notes_delete_selected).performClick();
        tapInDialog(notes, "DelhaizeBasicDialogFragment", "OK");
        assertEquals(List.of(HEADER), rows(list(notes)));
        NotesActivity after = reopen();
        waitFor("no notes on the device", () -> rows(list(after)), List.of(HEADER));
    }
}
