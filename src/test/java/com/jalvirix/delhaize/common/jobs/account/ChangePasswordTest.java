/*
 * Drives ChangePasswordActivity down both of its entries and checks that the backend's stored
 * password is untouched either way. The first is the My account drawer path after a normal login;
 * the second is the forced change after logging in with a password the policy refuses.
 */
package com.jalvirix.delhaize.common.jobs.account;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.ChangePasswordActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Change the password, from My account or forced by the password policy. The screen first loads the
 * policy through Retrofit, whose blank API-key header OkHttp refuses: it shows the connection error and
 * closes, and the stand-in keeps the old password.
 */
public class ChangePasswordTest extends AccountJobs {

    @Test
    public void voluntaryChangeStopsAtThePolicyItCannotLoad() {
        logIn(ANNA, PASSWORD);
        HomeActivity home = launch(HomeActivity.class);
        openDrawer(home);
        clickMenu(home, "My account");
        clickMenu(home, "Change password");
        ChangePasswordActivity change = follow(home, ChangePasswordActivity.class);

        waitForDialog(change, "Connection error");
        clickInDialog(change, "Connection error", R.id.dialog_button_positive);
        assertTrue(change.isFinishing());
        // backend.Main still holds the password ANNA started with, so nothing was saved.
        assertEquals(PASSWORD, backend.Main.password(ANNA));
    }

    @Test
    public void forcedChangeHidesTheBarAndBackOffersOnlyLogout() {
        // secret12 has no capital, the same rule welcome12 breaks in AccountRulesTest, so logging
        // in with it starts the forced change.
        backend.Main.setPassword(ANNA, "secret12");
        LoginActivity login = submitLogin(ANNA, "secret12");
        // The start follows the asynchronous login answer; peeking waits for it without removing
        // it.
        waitUntil("the forced change", () -> shadowOf(login).peekNextStartedActivity() != null);
        ChangePasswordActivity change = follow(login, ChangePasswordActivity.class);
        assertFalse(change.getActionBar().isShowing());
        waitForDialog(change, "Connection error");

        // On the forced screen, back does not close the activity; it asks about logging out
        // instead, and the dialog below answers that.
        change.onBackPressed();
        idle();
        assertFalse(change.isFinishing());
        clickInDialog(change, "You need to change your password to continue. Do you want to log out instead?", R.id.dialog_button_positive);
        waitUntil("the logout", () -> change.isFinishing());
        follow(change, HomeActivity.class);
        assertFalse(userModel().isLoggedIn());
        assertEquals("secret12", backend.Main.password(ANNA));
    }
}
