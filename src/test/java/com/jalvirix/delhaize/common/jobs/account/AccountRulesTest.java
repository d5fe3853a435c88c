/*
 * Exercises the account forms' validators in AccountValidationUtils directly, with no screen or
 * request: VAT numbers against the supported-country map, passwords against the bundled policy,
 * and e-mail and phone formats. The validators that return text return null for a passing value
 * and the broken rule's message otherwise.
 */
package com.jalvirix.delhaize.common.jobs.account;

import android.content.Context;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.cache.DelhaizePreferences;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.testing.AppTest;
import com.jalvirix.delhaize.common.utils.AccountValidationUtils;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The checks the account forms run before anything is sent. */
public class AccountRulesTest extends AppTest {

    /**
     * The running application, passed wherever a validator or the preferences need a Context.
     */
    private final Context context = BaseDelhaizeApplication.getInstance();

    @Test
    public void belgianVatNumbersCarryTheirCheckDigits() {
        // Fetched once and passed to every VAT check below.
        Map<String, String> countries = AccountValidationUtils.getVatNumberSupportedCountries(context);
        assertTrue(AccountValidationUtils.isVatNumberValid("BE0123456749", "Belgium", countries));
        // separators are ignored; an empty number is left to the mandatory-field rule
        assertTrue(AccountValidationUtils.isVatNumberValid("BE 0123.456-749", "Belgium", countries));
        assertTrue(AccountValidationUtils.isVatNumberValid("", "Belgium", countries));
        // Only the last two digits differ from the valid number. Under the Belgian mod-97 rule,
        // the check for 01234567 is 97 − (1234567 mod 97 = 48) = 49, so 89 fails.
        assertFalse(AccountValidationUtils.isVatNumberValid("BE0123456789", "Belgium", countries));
        // A well-formed number is still refused when its prefix is not the chosen country's.
        assertFalse(AccountValidationUtils.isVatNumberValid("NL0123456749", "Belgium", countries));
        // Two digits short of a full number.
        assertFalse(AccountValidationUtils.isVatNumberValid("BE01234567", "Belgium", countries));
    }

    @Test
    public void bundledPasswordPolicyNamesTheFirstBrokenRule() {
        PasswordPolicy policy = DelhaizePreferences.getPasswordPolicy(context);
        // Each refused password below breaks exactly one rule. Wel1 breaks only the length,
        // Welcomes only the digit, and welcome12 only the capital, so each expected text names
        // that one rule.
        assertNull(AccountValidationUtils.isPasswordInValidWithReason("Welcome12", policy));
        assertEquals("At least 8 characters", AccountValidationUtils.isPasswordInValidWithReason("Wel1", policy));
        assertEquals("At least one digit", AccountValidationUtils.isPasswordInValidWithReason("Welcomes", policy));
        assertEquals("At least one capital letter", AccountValidationUtils.isPasswordInValidWithReason("welcome12", policy));
    }

    @Test
    public void emailAndPhoneFormats() {
        assertTrue(AccountValidationUtils.isEmailValidFormat("anna.peeters+shop@example.com"));
        assertFalse(AccountValidationUtils.isEmailValidFormat("anna@example"));
        assertFalse(AccountValidationUtils.isEmailValidFormat("anna peeters@example.com"));
        // Unlike the VAT check, an empty e-mail is rejected.
        assertFalse(AccountValidationUtils.isEmailValidFormat(""));

        // A nine-digit number passes with null; a four-digit or empty one gets a non-null error.
        assertNull(AccountValidationUtils.checkPhoneNumberValidity(context, "470000001", "Belgium"));
        assertNotNull(AccountValidationUtils.checkPhoneNumberValidity(context, "4700", "Belgium"));
        assertNotNull(AccountValidationUtils.checkPhoneNumberValidity(context, "", "Belgium"));
    }
}
