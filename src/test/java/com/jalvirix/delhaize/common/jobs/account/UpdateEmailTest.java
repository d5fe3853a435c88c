/*
 * Tests changing the account's e-mail address from My account, checking both the form and the
 * backend's user store. The first test goes through the drawer menu and ends on the confirmation
 * page. It then checks that the account is now held under the new address, both on the backend and
 * in the app's user model. The second test opens the screen directly and makes three refused
 * attempts in turn, checking each time that the account still sits under the old address.
 */
package com.jalvirix.delhaize.common.jobs.account;

import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.UpdateEmailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Change the account's e-mail address from My account. */
public class UpdateEmailTest extends AccountJobs {

    /**
     * Typed into both address fields, and afterwards used as the key to look the account up on the
     * backend.
     */
    private static final String NEW = "anna.peeters@example.com";

    @Test
    public void newAddressBecomesTheLogin() {
        logIn(ANNA, PASSWORD);
        HomeActivity home = launch(HomeActivity.class);
        openDrawer(home);
        clickMenu(home, "My account");
        clickMenu(home, "Update e-mail address");
        UpdateEmailActivity update = follow(home, UpdateEmailActivity.class);

        type(update, R.id.update_email_new_edittext, NEW);
        type(update, R.id.update_email_confirm_edittext, NEW);
        type(update, R.id.update_email_password_edittext, PASSWORD);
        click(update, R.id.update_email_btn);

        waitUntil("the confirmation page", () -> update.findViewById(R.id.form_confirmation_subtitle) != null);
        assertEquals("Your e-mail address has been updated.",
                ((TextView) update.findViewById(R.id.form_confirmation_subtitle)).getText().toString());
        // The lookup by the old address must now find nothing, so the account was moved to the new
        // key rather than copied.
        assertNull(backend.Main.user(ANNA));
        assertEquals(NEW, backend.Main.user(NEW).get("uid"));
        // The app's own retrieved user must carry the new uid too, not only the server.
        assertEquals(NEW, userModel().getRetrievedUser().getUid());
    }

    @Test
    public void mismatchWrongPasswordAndTakenAddress() {
        logIn(ANNA, PASSWORD);
        UpdateEmailActivity update = launch(UpdateEmailActivity.class);

        // the confirmation differs: nothing is sent
        type(update, R.id.update_email_new_edittext, NEW);
        type(update, R.id.update_email_confirm_edittext, "anna.peeters@example.org");
        click(update, R.id.update_email_btn);
        // Read straight after the click with no wait, so the mismatch is expected to be caught by
        // the form itself.
        assertEquals("The e-mail addresses do not match.",
                ((TextView) update.findViewById(R.id.update_email_confirm_edittext_error)).getText().toString());
        assertTrue(dialogTexts(update).isEmpty());

        // Only the confirmation is retyped; the new-address field still holds NEW, so this attempt
        // differs from a good one by the password alone.
        type(update, R.id.update_email_confirm_edittext, NEW);
        type(update, R.id.update_email_password_edittext, "Wrong1234");
        click(update, R.id.update_email_btn);
        waitForDialog(update, "The password you entered is incorrect.");
        // The error dialog is dismissed before the next attempt is typed.
        clickInDialog(update, "The password you entered is incorrect.", R.id.dialog_button_positive);
        assertNotNull(backend.Main.user(ANNA));

        // The correct password goes back in, so only the address itself is left for the server to
        // refuse.
        type(update, R.id.update_email_new_edittext, "banned@example.com");
        type(update, R.id.update_email_confirm_edittext, "banned@example.com");
        type(update, R.id.update_email_password_edittext, PASSWORD);
        click(update, R.id.update_email_btn);
        waitForDialog(update, "This e-mail address is already in use.");
        assertNotNull(backend.Main.user(ANNA));
    }
}
