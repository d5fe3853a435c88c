package com.jalvirix.delhaize.common.jobs.account;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.EasyRegistrationActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J34: the two-step registration from the login screen's Register button. Its first step loads the
 * password policy through Retrofit, whose blank API-key header OkHttp refuses: the screen shows the
 * connection error and closes.
 */
public class EasyRegistrationTest extends AccountJobs {

    @Test
    public void registrationStopsAtThePolicyItCannotLoad() {
        LoginActivity login = launch(LoginActivity.class);
        // the new-user panel's button shares its id with the login button, so it is looked up in its own fragment
        login.getSupportFragmentManager().findFragmentById(R.id.new_user_fragment).getView()
                .findViewById(R.id.user_login_btn).performClick();
        assertEquals(2, shadowOf(login).peekNextStartedActivityForResult().requestCode);
        EasyRegistrationActivity easy = follow(login, EasyRegistrationActivity.class);

        // the bundled policy's rules are shown until the server's arrives
        assertTrue(texts(easy.getWindow().getDecorView()).contains("At least 8 characters"));
        waitForDialog(easy, "Connection error");
        clickInDialog(easy, "Connection error", R.id.dialog_button_positive);
        assertTrue(easy.isFinishing());
    }
}
