package com.jalvirix.delhaize.common.jobs.account;

import android.view.View;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.UpdateDetailsActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Update personal details with the VAT check. The stand-in's company customer has a VAT number nobody
 * has checked yet, so the VAT field is open for a correction.
 */
public class UpdateDetailsTest extends AccountJobs {

    @Before
    public void companyWithAnUncheckedVatNumber() {
        backend.Main.setProfile(ANNA, "customerType", "Company");
        backend.Main.setProfile(ANNA, "vatNumber", "BE1234567894");
    }

    @Test
    public void checkedVatNumberFillsAndSavesTheCompany() {
        logIn(ANNA, PASSWORD);
        HomeActivity home = launch(HomeActivity.class);
        openDrawer(home);
        clickMenu(home, "My account");
        clickMenu(home, "Update personal details");
        UpdateDetailsActivity details = follow(home, UpdateDetailsActivity.class);

        type(details, R.id.new_user_registration_vat_number_panel, "BE0123456749");
        click(details, R.id.new_user_registration_btn);
        waitUntil("the confirmation page", () -> details.findViewById(R.id.form_confirmation_subtitle) != null);
        assertEquals("Your details have been updated.",
                ((TextView) details.findViewById(R.id.form_confirmation_subtitle)).getText().toString());

        // the company found under the number is saved with it
        Map<String, Object> user = backend.Main.user(ANNA);
        assertEquals("BE0123456749", user.get("vatNumber"));
        assertEquals("Example Trading", user.get("companyName"));
        assertEquals("VALID", ((Map<?, ?>) user.get("vatStatus")).get("code"));
        Map<?, ?> address = (Map<?, ?>) user.get("customerAddress");
        assertEquals("Rue Neuve", address.get("streetName"));
        assertEquals("1", address.get("houseNumberName"));
    }

    @Test
    public void refusedVatNumbersThenAnAddressChange() {
        logIn(ANNA, PASSWORD);
        UpdateDetailsActivity details = launch(UpdateDetailsActivity.class);
        waitUntil("the account in the form", () -> visible(details, R.id.new_user_registration_vat_number_panel));
        View vatError = details.findViewById(R.id.new_user_registration_vat_number_panel_error);

        // malformed: the form's VAT check knows no country "-" (its spinner's first entry, which the
        // region and city fields never change), so the stand-in refuses it
        type(details, R.id.new_user_registration_vat_number_panel, "BE123");
        click(details, R.id.new_user_registration_btn);
        waitUntil("the malformed VAT error", vatError::isShown);
        assertTrue(dialogTexts(details).isEmpty());

        // well formed, but the stand-in knows no company under it
        type(details, R.id.new_user_registration_vat_number_panel, "BE1111111145");
        click(details, R.id.new_user_registration_btn);
        waitUntil("the VAT error", vatError::isShown);
        assertEquals("Please enter a valid VAT number.", ((TextView) vatError).getText().toString());

        // without a VAT number the company's name and address are checked, and the new postcode and town are saved
        type(details, R.id.new_user_registration_vat_number_panel, "");
        type(details, R.id.new_user_registration_company_name_panel, "Peeters BV");
        type(details, R.id.new_user_reg_street, "Kouter");
        type(details, R.id.new_user_reg_number_street, "5");
        type(details, R.id.new_user_reg_postcode, "9000");
        type(details, R.id.new_user_reg_town, "Ghent");
        click(details, R.id.new_user_registration_btn);
        waitUntil("the saved address", () -> "9000".equals(address().get("postalCode")));
        assertEquals("Ghent", address().get("town"));
        assertEquals("Kouter", address().get("streetName"));
        assertEquals("Peeters BV", backend.Main.user(ANNA).get("companyName"));
    }

    private static Map<?, ?> address() {
        return (Map<?, ?>) backend.Main.user(ANNA).get("customerAddress");
    }
}
