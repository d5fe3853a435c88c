package com.jalvirix.delhaize.common.jobs.checkout;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.ConfirmationActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.UpdateDetailsActivity;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.AgeConfirmationResponse;
import com.jalvirix.delhaize.common.network.api.model.user.ConfirmationRule;
import com.jalvirix.delhaize.common.network.api.model.user.LegalAgeRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.PhoneNotificationRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: step one's continue asks for legal age and the mobile number, then prepares the order for step two. */
public class CheckoutStepOneTest extends CheckoutTestBase {

    @Test
    public void wineInTheBasketAsksForAgeAndMobileBeforeStepTwo() {
        CheckoutActivity checkout = reachCheckout("P4002", 1, "P1001", 2);
        ConfirmationActivity confirmation = continueStepOne(checkout);

        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.age_confirmation_age_layout).getVisibility());
        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.age_confirmation_phone_layout).getVisibility());
        assertEquals("470000001", ((EditText) confirmation.findViewById(R.id.age_confirmation_phone)).getText().toString());
        ((CheckBox) confirmation.findViewById(R.id.age_confirmation_legal_age_checkbox)).setChecked(true);
        confirm(checkout, confirmation);
        waitForStepTwo(checkout);

        assertEquals(List.of("legalAge", "mobileNotification"), backend.Main.confirmedRules(UID));
        // the stand-in's total: wine 7.99 + apples 2 x 2.49 + pick-up fee 2.95
        assertEquals("€15.92", ((TextView) checkout.findViewById(R.id.payment_page_total_price)).getText().toString());
    }

    @Test
    public void unvalidatedCompanyVatStopsTheOrderAndLeadsToTheAccountDetails() {
        HomeActivity home = startApp();
        logIn();
        fillBasket("P1001", 2);
        bookSlot(false);
        // the user turns the account into a company one whose VAT number the stand-in does not know
        User anna = model(UserModel.class).getRetrievedUser();
        anna.setCustomerType("Company");
        anna.setCompanyName("Peeters Trading");
        anna.setVatNumber("BE0999999999");
        model(UserModel.class).updateUserDetails(new UpdateUserDetailsRequest(anna, null));
        waitUntil("the company account", () -> "Company".equals(backend.Main.user(UID).get("customerType")));
        CheckoutActivity checkout = openCheckout(home);

        confirm(checkout, continueStepOne(checkout));
        String message = checkout.getString(R.string.mobile___checkout___vat_not_processed___message);
        waitForDialog(checkout, message);
        forgetStarts(checkout);
        dialog(checkout, message).getDialog().findViewById(R.id.dialog_button_positive).performClick();
        ShadowActivity.IntentForResult details = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(UpdateDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(555, details.requestCode);
        assertNull(checkout.findViewById(R.id.payment_page_total_price));
    }

    @Test
    public void confirmationRefusesAnUntickedAgeAndAMalformedMobile() {
        startApp();
        logIn();
        ConfirmationRule<LegalAgeRuleValue> age = new ConfirmationRule<>();
        age.setRuleName("legalAge");
        age.setNeedToHarvest(true);
        age.setValue(new LegalAgeRuleValue());
        ConfirmationRule<PhoneNotificationRuleValue> mobile = new ConfirmationRule<>();
        mobile.setRuleName("mobileNotification");
        mobile.setNeedToHarvest(true);
        PhoneNotificationRuleValue number = new PhoneNotificationRuleValue();
        number.setMobileCountryCode("+32");
        mobile.setValue(number);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
                .putExtra(ConfirmationActivity.BUNDLE_RULE, (Parcelable) new AgeConfirmationResponse(age, mobile));
        ConfirmationActivity confirmation = launch(ConfirmationActivity.class, intent);

        ((EditText) confirmation.findViewById(R.id.age_confirmation_phone)).setText("12345");
        confirmation.findViewById(R.id.age_confirmation_confirm_button).performClick();
        idle();

        TextView ageError = confirmation.findViewById(R.id.age_confirmation_legal_age_error);
        TextView phoneError = confirmation.findViewById(R.id.age_confirmation_phone_error);
        assertEquals(View.VISIBLE, ageError.getVisibility());
        assertEquals(confirmation.getString(R.string.mobile___age___confirmation___age___tickbox___error), ageError.getText().toString());
        assertEquals(View.VISIBLE, phoneError.getVisibility());
        assertEquals(confirmation.getString(R.string.mobile___register___mobiletelephone___invalid), phoneError.getText().toString());
        assertFalse(confirmation.isFinishing());
        assertTrue(backend.Main.confirmedRules(UID).isEmpty());
    }
}
