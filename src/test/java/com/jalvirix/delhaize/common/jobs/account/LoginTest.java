package com.jalvirix.delhaize.common.jobs.account;

import android.content.Intent;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ChangePasswordActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.activities.SelectionServicesActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in from the login screen; wrong password, banned account and a password the policy refuses. */
public class LoginTest extends AccountJobs {

    @Test
    public void loginOpensTheSessionAndContinuesToTheSlotJourney() {
        LoginActivity login = logIn(ANNA, PASSWORD);

        assertTrue(userModel().isLoggedIn());
        // the drawer is rebuilt with the account's name, and the stand-in now holds the synced cart
        waitUntil("the drawer header", () -> texts(login.getWindow().getDecorView()).contains("Mrs Anna Peeters"));
        assertNotNull(backend.Main.cart(ANNA));

        clickInDialog(login, "You are logged in.", R.id.dialog_button_positive);
        // home first, then the service choice on top of it (the latest start comes out first)
        assertEquals(SelectionServicesActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedLogins() {
        // a malformed e-mail is caught before any request
        LoginActivity login = submitLogin("anna@example", PASSWORD);
        assertTrue(visible(login, R.id.user_login_email_error));
        assertTrue(dialogTexts(login).isEmpty());

        login = submitLogin(ANNA, "Wrong1234");
        waitForDialog(login, "The e-mail address or password is not correct");
        clickInDialog(login, "Retry", R.id.dialog_button_retry);
        assertEquals("", ((android.widget.EditText) login.findViewById(R.id.user_login_password_edit_txt)).getText().toString());
        assertFalse(userModel().isLoggedIn());

        login = submitLogin("banned@example.com", PASSWORD);
        waitForDialog(login, login.getString(R.string.mobile___login___account___banned));
        assertFalse(userModel().isLoggedIn());

        // the stand-in says the password no longer meets the policy: the change is forced, with the session kept for it
        backend.Main.setPassword(ANNA, "secret12");
        login = submitLogin(ANNA, "secret12");
        LoginActivity weak = login;
        waitUntil("the forced password change", () -> shadowOf(weak).peekNextStartedActivity() != null);
        Intent forced = shadowOf(login).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), forced.getComponent().getClassName());
        assertTrue(forced.getExtras().keySet().toString(), forced.getExtras().keySet().stream().anyMatch(k -> k.endsWith(".SESSION")));
        assertNull(userModel().getRetrievedUser());
    }
}
