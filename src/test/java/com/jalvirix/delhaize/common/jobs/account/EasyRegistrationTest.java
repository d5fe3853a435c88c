package com.jalvirix.delhaize.common.jobs.account;

import android.support.v4.app.Fragment;
import android.widget.Spinner;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.EasyRegistrationActivity;
import com.jalvirix.delhaize.common.activities.LoginActivity;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.fragments.registration.RegistrationMainInfoFragment;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two-step registration from the login screen's Register button. Its first step loads the
 * password policy through Retrofit, whose blank API-key header OkHttp refuses: the screen shows the
 * connection error and closes. Behind that request, Next on the first page registers the account and the second
 * page saves its address.
 */
public class EasyRegistrationTest extends AccountJobs {

    private static final String DORA = "dora@example.com";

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

    @Test
    public void nextOnTheFirstPageRegistersTheAccount() throws Exception {
        EasyRegistrationActivity easy = launch(EasyRegistrationActivity.class);
        RegistrationMainInfoFragment page = null;
        for (Fragment f : easy.getSupportFragmentManager().getFragments()) {
            page = f instanceof RegistrationMainInfoFragment ? (RegistrationMainInfoFragment) f : page;
        }
        // the policy request is refused (blank API-key header), so the page gets the bundled policy as its answer
        Method policyLoaded = RegistrationMainInfoFragment.class.getDeclaredMethod("onPasswordPolicyLoaded", PasswordPolicy.class);
        policyLoaded.setAccessible(true);
        policyLoaded.invoke(page, DelhaizePreferences.getPasswordPolicy(easy));
        ((Spinner) easy.findViewById(R.id.registration_main_info_title)).setSelection(1);
        type(easy, R.id.registration_main_info_first_name, "Dora");
        type(easy, R.id.registration_main_info_last_name, "Dumont");
        type(easy, R.id.registration_main_info_email, DORA);
        type(easy, R.id.registration_main_info_password, "Welcome12");
        click(easy, R.id.registration_main_info_terms_and_privacy_checkbox);
        click(easy, R.id.registration_main_info_next_button);
        waitUntil("the account", () -> backend.Main.user(DORA) != null);
        assertEquals("Individual", backend.Main.user(DORA).get("customerType"));

        // the second page takes the address by postcode and town
        waitUntil("the address page and the logged-in account", () -> visible(easy, R.id.registration_address_street_name)
                && userModel().getRetrievedUser() != null);
        type(easy, R.id.registration_address_street_name, "Kouter");
        type(easy, R.id.registration_address_house_number, "5");
        type(easy, R.id.registration_address_zip_code, "9000");
        type(easy, R.id.registration_address_city, "Ghent");
        click(easy, R.id.registration_address_next_button);
        waitUntil("the saved address", () -> backend.Main.user(DORA).get("customerAddress") instanceof Map
                && "9000".equals(((Map<?, ?>) backend.Main.user(DORA).get("customerAddress")).get("postalCode")));
        assertEquals("Ghent", ((Map<?, ?>) backend.Main.user(DORA).get("customerAddress")).get("town"));
    }
}
