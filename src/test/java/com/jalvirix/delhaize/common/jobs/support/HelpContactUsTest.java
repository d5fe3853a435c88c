/*
 * Fills the Contact us form, opened from Help, and submits it through the shared fill step. One
 * test waits for the confirmation and checks the fields the backend recorded. The other checks
 * that a malformed e-mail and telephone show their error views and that nothing reaches the
 * backend.
 */
package com.jalvirix.delhaize.common.jobs.support;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HelpContactUsActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Help, Contact us: the form reaches the stand-in and a confirmation replaces it; mistakes keep it on screen. */
public class HelpContactUsTest extends SupportTest {

    private HelpContactUsActivity fill(String email, String telephone) {
        HelpContactUsActivity contact = openHelpEntry(startAtHome(), "Contact us", HelpContactUsActivity.class);
        ((Spinner) contact.findViewById(R.id.contact_us_spinner_title)).setSelection(2);
        ((EditText) contact.findViewById(R.id.contact_us_firstname)).setText("Lena");
        ((EditText) contact.findViewById(R.id.contact_us_lastname)).setText("Peeters");
        ((EditText) contact.findViewById(R.id.contact_us_email)).setText(email);
        ((EditText) contact.findViewById(R.id.contact_us_telephone)).setText(telephone);
        ((Spinner) contact.findViewById(R.id.contact_us_spinner_subject)).setSelection(1);
        ((Spinner) contact.findViewById(R.id.contact_us_spinner_shop)).setSelection(1);
        ((EditText) contact.findViewById(R.id.contact_us_message)).setText("Are the apples organic?");
        // No idle() follows the click here, because each test drives the looper itself, by
        // waitUntil or by idle().
        contact.findViewById(R.id.contact_us_submit_button).performClick();
        return contact;
    }

    @Test
    public void filledFormIsSentAndConfirmed() {
        HelpContactUsActivity contact = fill("lena@example.com", "471234567");

        waitUntil("the confirmation", () -> texts(contact.getWindow().getDecorView()).contains("Your message has been sent."));
        // contactMessages() holds what the backend received, so a size of one shows a single
        // submit produced a single message.
        List<Map<String, Object>> sent = backend.Main.contactMessages();
        assertEquals(1, sent.size());
        // The backend gets codes, not labels: the title spinner's position 2 arrives as "mrs" and
        // the subject's position 1 as "PRODUCT".
        assertEquals("mrs", sent.get(0).get("titleCode"));
        assertEquals("PRODUCT", sent.get(0).get("subject"));
        assertEquals("32", sent.get(0).get("telephoneCode"));
        assertEquals("Brussels Centre", sent.get(0).get("storeName"));
        assertEquals("Are the apples organic?", sent.get(0).get("message"));
    }

    @Test
    public void malformedEmailAndTelephoneKeepTheForm() {
        HelpContactUsActivity contact = fill("lena@", "0471");
        // idle() runs the submit's queued work, so the error views are filled before they are
        // read.
        idle();

        assertEquals(List.of("Please enter a valid e-mail address."), texts(contact.findViewById(R.id.contact_us_email_error)));
        assertTrue(texts(contact.findViewById(R.id.contact_us_telephone_error)).contains("A Belgian phone number has 8 to 10 digits."));
        // The first name was filled in, so its error view stays GONE and only the two malformed
        // fields report errors.
        assertEquals(View.GONE, contact.findViewById(R.id.contact_us_firstname_error).getVisibility());
        assertTrue(backend.Main.contactMessages().isEmpty());
    }
}
