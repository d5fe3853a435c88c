/*
 * Covers ForgotPasswordActivity. A known address reached from the login screen gets the
 * confirmation page and then leads home. An empty address stops at an inline error, and an unknown
 * one at a not-found dialog with the form kept open.
 */
package com.jalvirix.delhaize.common.jobs.account;

import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ForgotPasswordActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login screen's forgotten-password link asks the stand-in for a reset mail. */
public class ForgotPasswordTest extends AccountJobs {

    @Test
    public void resetMailIsRequestedFromTheLoginScreen() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.user_login_forgot_password);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);

        type(forgot, R.id.forgotten_password_email_edittext, ANNA);
        click(forgot, R.id.forgotten_password_btn);
        // The confirmation views exist only once the reply has been handled, so a non-null title
        // marks the switch.
        waitUntil("the confirmation page", () -> forgot.findViewById(R.id.form_confirmation_title) != null);
        assertEquals(forgot.getString(R.string.mobile___login___forgotpasswordinstruction),
                ((TextView) forgot.findViewById(R.id.form_confirmation_subtitle)).getText().toString());

        click(forgot, R.id.form_confirmation_button);
        follow(forgot, HomeActivity.class);
    }

    @Test
    public void emptyAndUnknownAddresses() {
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
        // With the field empty, the press is caught on the screen: the inline error shows and no
        // dialog opens.
        click(forgot, R.id.forgotten_password_btn);
        TextView error = forgot.findViewById(R.id.forgotten_password_email_error);
        assertEquals("Please enter a value.", error.getText().toString());
        assertTrue(dialogTexts(forgot).isEmpty());

        type(forgot, R.id.forgotten_password_email_edittext, "nobody@example.com");
        click(forgot, R.id.forgotten_password_btn);
        waitForDialog(forgot, forgot.getString(R.string.mobile___account___error___account___not___found));
        // After the error the user stays on the form to correct the address.
        assertFalse(forgot.isFinishing());
        assertTrue(visible(forgot, R.id.forgotten_password_email_edittext));
    }
}
