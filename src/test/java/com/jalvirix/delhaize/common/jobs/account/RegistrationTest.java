/*
 * Fills RegistrationActivity's single form and submits it three ways, checking the backend's
 * record for the account each time. The first is a private account that is created, logged in and
 * sent to the service choice. The second is a company whose VAT number is looked up on a first tap
 * and registered on a second. The third is forms with field errors or an address already taken.
 */
package com.jalvirix.delhaize.common.jobs.account;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.RegistrationActivity;
import com.jalvirix.delhaize.common.activities.SelectionServicesActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The single-form registration, reached by its intent (nothing in the app starts it). */
public class RegistrationTest extends AccountJobs {

    private static final String CARL = "carl@example.com";

    /**
     * Launches a fresh form, fills every field with valid data, sets the title spinner to entry 1
     * and ticks the terms. It does not submit, so each test can overwrite a field before pressing
     * register.
     */
    private RegistrationActivity fillForm(String email, String password) {
        RegistrationActivity form = launch(RegistrationActivity.class);
        ((Spinner) form.findViewById(R.id.spinner_title)).setSelection(1);
        type(form, R.id.new_user_reg_first_name_edit_txt, "Carl");
        type(form, R.id.new_user_reg_last_name_edit_txt, "Claes");
        type(form, R.id.new_user_reg_email, email);
        type(form, R.id.new_user_reg_confirm_email, email);
        type(form, R.id.new_user_reg_passw, password);
        type(form, R.id.new_user_reg_confirm_passw, password);
        type(form, R.id.new_user_reg_street, "Kouter");
        type(form, R.id.new_user_reg_number_street, "5");
        type(form, R.id.new_user_reg_postcode, "9000");
        type(form, R.id.new_user_reg_town, "Ghent");
        type(form, R.id.section_phones_mobile_tel_edit_txt, "470000002");
        click(form, R.id.new_user_reg_terms);
        return form;
    }

    @Test
    public void newAccountIsCreatedLoggedInAndSentToTheServiceChoice() {
        RegistrationActivity form = fillForm(CARL, "Welcome12");
        click(form, R.id.new_user_registration_btn);
        // Registration answers asynchronously; the wait ends when the next activity start is
        // queued.
        waitUntil("the slot journey", () -> shadowNext(form) != null);

        assertEquals(SelectionServicesActivity.class.getName(), shadowNext(form).getComponent().getClassName());
        assertTrue(userModel().isLoggedIn());
        assertEquals(CARL, userModel().getRetrievedUser().getUid());
        Map<String, Object> account = backend.Main.user(CARL);
        // The backend record joins the first and last names with a space.
        assertEquals("Carl Claes", account.get("fullName"));
        assertEquals("Welcome12", backend.Main.password(CARL));
        assertEquals("Kouter", ((Map<?, ?>) account.get("customerAddress")).get("streetName"));
        assertEquals("9000", ((Map<?, ?>) account.get("customerAddress")).get("postalCode"));
    }

    @Test
    public void companyRegistersAfterItsVatNumberIsChecked() {
        RegistrationActivity form = fillForm(CARL, "Welcome12");
        click(form, R.id.company);
        assertEquals("Only Belgian VAT numbers are accepted.", text(form, R.id.new_user_registration_vat_warning));
        type(form, R.id.new_user_registration_company_name_panel, "Claes BV");
        // the empty field gets the country code on focus
        form.findViewById(R.id.new_user_registration_vat_number_panel).requestFocus();
        assertEquals("BE", ((EditText) form.findViewById(R.id.new_user_registration_vat_number_panel)).getText().toString());
        type(form, R.id.new_user_registration_vat_number_panel, "BE0123456749");

        // the first tap only has the number checked, and fills in the company found under it
        click(form, R.id.new_user_registration_btn);
        // The company name typed above is replaced by the name found under the VAT number.
        EditText company = form.findViewById(R.id.new_user_registration_company_name_panel);
        waitUntil("the checked company", () -> company.getText().toString().equals("Example Trading"));
        // No account exists yet, because the first tap stops after the check.
        assertNull(backend.Main.user(CARL));

        // The second tap, with the number now checked, sends the registration.
        click(form, R.id.new_user_registration_btn);
        waitUntil("the account", () -> backend.Main.user(CARL) != null);
        assertEquals("Company", backend.Main.user(CARL).get("customerType"));
        assertEquals("BE0123456749", backend.Main.user(CARL).get("vatNumber"));
        assertEquals("Example Trading", backend.Main.user(CARL).get("companyName"));
    }

    @Test
    public void mistypedFieldsAndATakenAddress() {
        // welcome is seven lowercase letters without a digit, so it breaks the length, capital and
        // digit rules, yet the error shown is the length message.
        RegistrationActivity form = fillForm(CARL, "welcome");
        type(form, R.id.new_user_reg_confirm_email, "carl@example.org");
        type(form, R.id.new_user_reg_town, "");
        click(form, R.id.new_user_registration_btn);
        assertEquals("Please enter a value.", text(form, R.id.new_user_reg_town_error));
        assertEquals("The e-mail addresses do not match.", text(form, R.id.new_user_reg_confirm_email_error));
        // the bundled password policy names the first rule the password breaks
        assertEquals("At least 8 characters", text(form, R.id.new_user_reg_passw_error));
        // Field errors show inline without any dialog, and no account appears in the backend.
        assertTrue(dialogTexts(form).isEmpty());
        assertNull(backend.Main.user(CARL));

        form = fillForm(ANNA, "Welcome12");
        click(form, R.id.new_user_registration_btn);
        waitForDialog(form, "Account already exists");
        // The refused registration leaves ANNA's existing password in place.
        assertEquals(PASSWORD, backend.Main.password(ANNA));
    }

    /**
     * Returns null when the view is not shown, so an assertion on a hidden error fails instead of
     * matching leftover text.
     */
    private static String text(RegistrationActivity a, int id) {
        TextView v = a.findViewById(id);
        return v.isShown() ? v.getText().toString() : null;
    }

    /**
     * Peeks without removing, so repeated calls return the same intent; the wait and the assertion
     * after it both rely on that.
     */
    private static android.content.Intent shadowNext(RegistrationActivity a) {
        return org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity();
    }
}
