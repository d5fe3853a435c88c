/*
 * Checks that step one of checkout and the confirmation screen stop cleanly when something fails.
 * In each failing case the user stays on CheckoutStepOneFragment with Continue clickable. Where
 * the test checks them, no started activity appears, no payment total view exists, and the backend
 * records no confirmed rules. The confirmation test skips the network by building the rules answer
 * itself and launching ConfirmationActivity with it. The VAT test turns the account into a company
 * one before opening checkout, then follows the dialog to the details screen, started for a
 * result.
 */
package com.jalvirix.delhaize.common.jobs.checkout;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.activities.BaseDelhaizeActivity;
import com.jalvirix.delhaize.common.activities.CheckoutActivity;
import com.jalvirix.delhaize.common.activities.ConfirmationActivity;
import com.jalvirix.delhaize.common.activities.HomeActivity;
import com.jalvirix.delhaize.common.activities.UpdateDetailsActivity;
import com.jalvirix.delhaize.common.fragments.CheckoutStepOneFragment;
import com.jalvirix.delhaize.common.models.UserModel;
import com.jalvirix.delhaize.common.network.api.model.user.AgeConfirmationResponse;
import com.jalvirix.delhaize.common.network.api.model.user.ConfirmationRule;
import com.jalvirix.delhaize.common.network.api.model.user.LegalAgeRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.PhoneNotificationRuleValue;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateUserDetailsRequest;
import com.jalvirix.delhaize.common.network.api.model.user.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Step one's Continue asks for the confirmation rules (Retrofit, refused while the API-key
 * header is blank), the confirmation screen checks age and mobile, and the order is prepared.
 */
public class CheckoutStepOneTest extends CheckoutTestBase {

    @Test
    public void continueWithWineEndsAtTheConnectionErrorAndStaysOnStepOne() {
        // The basket holds one P4002, the wine the test name refers to, and two P1001.
        CheckoutActivity checkout = reachCheckout("P4002", 1, "P1001", 2);
        // Earlier starts are cleared, so the null check below can only see a start caused by
        // Continue.
        forgetStarts(checkout);
        checkout.findViewById(R.id.checkout_action_button).performClick();

        waitForDialog(checkout, checkout.getString(R.string.mobile___android___connection___error));
        assertNull(shadowOf(checkout).getNextStartedActivity());
        assertTrue(checkout.findViewById(R.id.checkout_action_button).isClickable());
        assertTrue(checkout.getSupportFragmentManager().findFragmentById(R.id.checkout_fragment_container)
                instanceof CheckoutStepOneFragment);
        // A missing payment total view means the payment step was never shown.
        assertNull(checkout.findViewById(R.id.payment_page_total_price));
        // The refused request left no confirmed rule behind for the user.
        assertTrue(backend.Main.confirmedRules(UID).isEmpty());
    }

    @Test
    public void confirmationRefusesAnUntickedAgeAndAMalformedMobileAndShowsTheRefusedSubmit() {
        startApp();
        logIn();
        // the rules answer for Anna with wine in the basket, as UserModel maps it
        ConfirmationRule<LegalAgeRuleValue> age = new ConfirmationRule<>();
        // The rule names have to be the ones UserModel maps: legalAge and mobileNotification.
        age.setRuleName("legalAge");
        age.setNeedToHarvest(true);
        age.setValue(new LegalAgeRuleValue());
        ConfirmationRule<PhoneNotificationRuleValue> mobile = new ConfirmationRule<>();
        mobile.setRuleName("mobileNotification");
        mobile.setNeedToHarvest(true);
        PhoneNotificationRuleValue number = new PhoneNotificationRuleValue();
        number.setMobileCountryCode("+32");
        number.setMobilePhoneNumber("470000001");
        mobile.setValue(number);
        // The Parcelable cast picks the putExtra overload that takes a Parcelable.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ConfirmationActivity.class)
                .putExtra(ConfirmationActivity.BUNDLE_RULE, (Parcelable) new AgeConfirmationResponse(age, mobile));
        ConfirmationActivity confirmation = launch(ConfirmationActivity.class, intent);

        assertEquals(View.VISIBLE, confirmation.findViewById(R.id.age_confirmation_age_layout).getVisibility());
        // The prefix spinner and the phone field are filled from the rule's value.
        assertEquals("+32", ((Spinner) confirmation.findViewById(R.id.age_confirmation_phone_prefix)).getSelectedItem().toString());
        EditText phone = confirmation.findViewById(R.id.age_confirmation_phone);
        assertEquals("470000001", phone.getText().toString());
        // Five digits make a malformed mobile number.
        phone.setText("12345");
        // Both errors appear from one tap, because the age box is still unticked.
        confirmation.findViewById(R.id.age_confirmation_confirm_button).performClick();
        idle();
        TextView ageError = confirmation.findViewById(R.id.age_confirmation_legal_age_error);
        TextView phoneError = confirmation.findViewById(R.id.age_confirmation_phone_error);
        assertEquals(View.VISIBLE, ageError.getVisibility());
        assertEquals(confirmation.getString(R.string.mobile___age___confirmation___age___tickbox___error), ageError.getText().toString());
        assertEquals(View.VISIBLE, phoneError.getVisibility());
        assertEquals(confirmation.getString(R.string.mobile___register___mobiletelephone___invalid), phoneError.getText().toString());

        // valid now: the submit goes through Retrofit, is refused, and the screen shows the connection error
        ((CheckBox) confirmation.findViewById(R.id.age_confirmation_legal_age_checkbox)).setChecked(true);
        phone.setText("470000001");
        confirmation.findViewById(R.id.age_confirmation_confirm_button).performClick();
        waitForDialog(confirmation, confirmation.getString(R.string.mobile___android___connection___error));
        // Once the input is valid, both inline errors are hidden even though the request itself
        // fails.
        assertEquals(View.GONE, ageError.getVisibility());
        assertEquals(View.GONE, phoneError.getVisibility());
        // A refused submit leaves the confirmation screen open.
        assertFalse(confirmation.isFinishing());
        assertTrue(backend.Main.confirmedRules(UID).isEmpty());
    }

    @Test
    public void continueWithAnIncompleteInvoiceAddressStaysOnStepOneAndLetsTheUserTryAgain() {
        CheckoutActivity checkout = reachCheckout("P1001", 2);
        // the account's address has lost its town, so the invoice it asks for cannot be made out
        model(UserModel.class).getRetrievedUser().getCustomerAddress().setTown(null);
        ((CheckBox) checkout.findViewById(R.id.step_1_invoice_check_box)).setChecked(true);
        View next = checkout.findViewById(R.id.checkout_action_button);
        // With the invoice box ticked, Continue needs a complete address and stops with the
        // fill-in dialog.
        next.performClick();
        idle();

        waitForDialog(checkout, checkout.getString(R.string.please___fill___in___your___address));
        assertTrue(checkout.getSupportFragmentManager().findFragmentById(R.id.checkout_fragment_container)
                instanceof CheckoutStepOneFragment);
        // Continue can be tapped again, so the user can retry after correcting the address.
        assertTrue(next.isClickable());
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

        // Once the rules are confirmed, order preparation meets the VAT number the backend does
        // not know.
        rulesConfirmed(checkout);
        String message = checkout.getString(R.string.mobile___checkout___vat_not_processed___message);
        waitForDialog(checkout, message);
        // Earlier starts are cleared, so the next started activity is the one the dialog's button
        // launches.
        forgetStarts(checkout);
        dialog(checkout, message).getDialog().findViewById(R.id.dialog_button_positive).performClick();
        // Account details are started for a result with the checkout request code, which ties the
        // answer back to checkout.
        ShadowActivity.IntentForResult details = shadowOf(checkout).getNextStartedActivityForResult();
        assertEquals(UpdateDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(BaseDelhaizeActivity.REQUEST_CODE_LAUNCH_FROM_CHECKOUT, details.requestCode);
        // No payment total view exists, so the order never reached payment.
        assertNull(checkout.findViewById(R.id.payment_page_total_price));
    }
}
