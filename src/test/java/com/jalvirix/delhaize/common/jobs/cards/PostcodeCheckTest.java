/*
 * Runs one postcode screen in its anonymous journey through three inputs, one after another. A
 * malformed value is refused with text on the screen. A well-formed postcode the backend does not
 * serve gets a tagged error dialog and starts nothing. A served postcode starts slot booking and
 * carries the postcode along. The dialog is dismissed before the last input, so the later checks
 * on started activities see only what the served postcode causes.
 */
package com.jalvirix.delhaize.common.jobs.cards;

import android.content.Intent;
import android.widget.EditText;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BookSlotActivity;
import com.jalvirix.delhaize.common.hd.activities.PostcodeDeliveryAddressActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The delivery postcode check of an anonymous user: a malformed postcode is refused on the screen, one the
 * stand-in does not serve is told so, and a served one goes on to slot booking for that postcode.
 */
public class PostcodeCheckTest extends CardsCase {

    @Test
    public void malformedUnservedAndServedPostcodes() {
        // The extra puts the screen into the anonymous journey, which is why it is launched
        // directly without signing in.
        Intent anonymous = new Intent().putExtra(PostcodeDeliveryAddressActivity.LAUNCH_ANONYMOUS_JOURNEY, true);
        PostcodeDeliveryAddressActivity check = launch(PostcodeDeliveryAddressActivity.class, anonymous);
        EditText postcode = check.findViewById(R.id.postcode_edittext);

        // Four characters with a letter in them: the screen refuses this with the inline text
        // asserted below.
        postcode.setText("10A0");
        check.findViewById(R.id.check_postcode_button).performClick();
        idle();
        assertTrue(texts(screen(check)).contains("Check the postcode"));

        postcode.setText("4000");
        check.findViewById(R.id.check_postcode_button).performClick();
        waitUntil("the not-served dialog", () -> dialog(check, "POSTCODE_VALIDATION_ERROR_DIALOG_FRAGMENT_TAG") != null);
        assertTrue(texts(dialog(check, "POSTCODE_VALIDATION_ERROR_DIALOG_FRAGMENT_TAG").getWindow().getDecorView())
                .contains("Postcode not served"));
        // Nothing is started, so an unserved postcode goes no further than the dialog.
        assertNull(shadowOf(check).getNextStartedActivity());
        // Dismissed so that the next attempt starts with no error dialog showing.
        dialog(check, "POSTCODE_VALIDATION_ERROR_DIALOG_FRAGMENT_TAG").dismiss();

        postcode.setText("1030");
        check.findViewById(R.id.check_postcode_button).performClick();
        // The start is awaited because the served check ends asynchronously. Peeking leaves the
        // start for getNextStartedActivity below.
        waitUntil("slot booking", () -> shadowOf(check).peekNextStartedActivity() != null);
        Intent slots = shadowOf(check).getNextStartedActivity();
        assertEquals(BookSlotActivity.class.getName(), slots.getComponent().getClassName());
        // The typed postcode reaches slot booking under the "postcode" extra.
        assertEquals("1030", slots.getStringExtra("postcode"));
    }
}
