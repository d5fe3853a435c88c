/*
 * Tests the address form reached from the address book: editing the Home address by dragging the
 * map, and adding an address after a postcode check. Address lookups go through
 * FetchAddressIntentService, which the test runs itself with runLookups, while the GeocoderResults
 * shadow answers them from its static found list. After each edit, the saved result is read back
 * from the addresses that backend.Main holds for ANNA. The found list must be filled before a
 * lookup is run, and it is cleared after every test.
 */
package com.jalvirix.delhaize.common.jobs.cards;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.hd.activities.AddressBookActivity;
import com.jalvirix.delhaize.common.hd.activities.AddressEditActivity;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;
import com.jalvirix.delhaize.common.location.model.FetchAddressIntentService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding an address for a served postcode, and editing one on the map: dragging the map looks the new spot up
 * through FetchAddressIntentService (the geocoder answers with the test's address) and fills street and number,
 * which are saved.
 */
@Config(shadows = GeocoderResults.class)
public class AddressEditTest extends CardsCase {

    /**
     * The found list is static and shared by every test in this JVM, so it must start empty each
     * time.
     */
    @After
    public void forgetAddresses() {
        GeocoderResults.found.clear();
    }

    /** Runs the address lookups the screen has asked for, as the system runs the intent service. */
    private static int runLookups() {
        // Drains every started service and runs only the FetchAddressIntentService ones,
        // synchronously through handleIntent. Other services are taken off the queue and dropped.
        // The return value is the number of lookups run, so zero means the screen has not asked
        // yet.
        int count = 0;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(FetchAddressIntentService.class.getName())) {
                Robolectric.buildIntentService(FetchAddressIntentService.class, next).create().handleIntent();
                count++;
            }
        }
        // The idle call lets the lookup results reach the screen before the caller reads the form.
        idle();
        return count;
    }

    /**
     * Sends a down, a move and an up from the centre of the view, 50 milliseconds apart. The
     * finger moves dx pixels sideways, so a dx of 40 is a small horizontal drag.
     */
    private static void drag(View map, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    /**
     * Returns a field of ANNA's address nicknamed Home, or null if there is no such address.
     */
    private static Object homeAddress(String field) {
        for (Map<String, Object> a : backend.Main.addresses(ANNA)) {
            if ("Home".equals(a.get("addressNickName"))) {
                return a.get(field);
            }
        }
        return null;
    }

    @Test
    public void draggingTheMapFillsTheStreetAndTheEditIsSaved() {
        AddressBookActivity book = openAddressBook();
        waitUntil("the address book", () -> views(screen(book), R.id.address_edit_btn).stream().anyMatch(View::isShown));
        // The first edit button opens the Home address, as the street check that follows confirms.
        views(screen(book), R.id.address_edit_btn).get(0).performClick();
        AddressEditActivity edit = follow(book, AddressEditActivity.class);
        EditText street = edit.findViewById(R.id.address_edit_street);
        EditText number = edit.findViewById(R.id.address_edit_number);
        waitUntil("the Home address in the form", () -> "Rue Neuve".equals(street.getText().toString()));

        // the screen places the map on the address it edits
        GeocoderResults.found.add(GeocoderResults.address("Rue Neuve", "12", "1000", "Brussels", 50.8530, 4.3560));
        waitUntil("the lookup of the edited address", () -> runLookups() > 0);
        // Three seconds of main-looper time let the map settle after its first positioning, so the
        // drag below counts as a new move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // the user drags the map a little; the spot is looked up once the camera has rested for a second
        GeocoderResults.found.set(0, GeocoderResults.address("Rue Neuve", "30", "1000", "Brussels", 50.8535, 4.3565));
        drag(edit.findViewById(R.id.google_map_fragment), 40);
        waitUntil("the lookup of the new spot", () -> runLookups() > 0);
        assertEquals("Rue Neuve", street.getText().toString());
        assertEquals("30", number.getText().toString());

        edit.findViewById(R.id.address_edit__continue_btn).performClick();
        // Continue saves the form, and the new number is expected under houseNumberName.
        waitUntil("the stand-in to hold the new number", () -> "30".equals(homeAddress("houseNumberName")));
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void newAddressForAServedPostcodeReachesTheStandIn() {
        AddressBookActivity book = openAddressBook();
        waitUntil("the add button", () -> views(screen(book), R.id.add_new_address_button).stream().anyMatch(View::isShown));
        views(screen(book), R.id.add_new_address_button).get(0).performClick();
        PostcodeDeliveryAddressActivity check = follow(book, PostcodeDeliveryAddressActivity.class);
        ((EditText) check.findViewById(R.id.postcode_edittext)).setText("1030");
        check.findViewById(R.id.check_postcode_button).performClick();
        // the login's own book-slot journey may also open the address book meanwhile
        Intent[] form = new Intent[1];
        waitUntil("the address form", () -> {
            for (Intent n; (n = shadowOf(check).getNextStartedActivity()) != null; ) {
                form[0] = n.getComponent().getClassName().equals(AddressEditActivity.class.getName()) ? n : form[0];
            }
            return form[0] != null;
        });

        // The captured intent is launched by hand so the form opens with the postcode check's
        // extras.
        AddressEditActivity edit = launch(AddressEditActivity.class, form[0]);
        ((EditText) edit.findViewById(R.id.address_edit_street)).setText("Rue Royale Sainte-Marie");
        ((EditText) edit.findViewById(R.id.address_edit_number)).setText("7");
        ((EditText) edit.findViewById(R.id.address_edit_city)).setText("Schaerbeek");
        edit.findViewById(R.id.address_edit__continue_btn).performClick();
        // ANNA starts with two addresses. The test expects the new one to be appended as the
        // third, at index 2.
        waitUntil("the new address in the stand-in", () -> backend.Main.addresses(ANNA).size() == 3);
        Map<String, Object> added = backend.Main.addresses(ANNA).get(2);
        assertEquals("1030", added.get("postalCode"));
        assertEquals("Schaerbeek", added.get("town"));
        assertEquals("Rue Royale Sainte-Marie", added.get("streetName"));
    }
}
