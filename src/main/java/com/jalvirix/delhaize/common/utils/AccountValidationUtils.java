/*
 * Static checks for account forms: email format, password match, length and policy rules, bonus
 * card numbers, per-country VAT numbers and phone number lengths. Country-specific checks compare
 * a user-visible country name against display names loaded from string resources, so callers pass
 * the map from getVatNumberSupportedCountries into isVatNumberValid and a Context into the phone
 * check. VAT input is first stripped of separators, then routed to an inline block or a private
 * helper for that country, with isNumeric and isAlphaNumeric as the shared building blocks.
 * Boolean checks report pass or fail, while the phone and password-policy checks return a message
 * text, or null when the input passes.
 */
package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordPolicy;
import com.jalvirix.delhaize.common.network.api.model.user.PasswordRule;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountValidationUtils {

	/**
	 * Character class body, without brackets, reused inside the email pattern: ASCII letters,
	 * digits and extra letter ranges given as Unicode escapes.
	 */
	public static final String ALPHANUMERIC = "A-Za-z\u0391-\u03a9\u03b1-\u03c9\u03af\u03ca\u0390\u03cc\u03ac\u03ad\u03cd\u03cb\u03b0\u03ae\u03ce0-9";

	public static final String EMAIL_ADDRESS_REGEX = "[" + AccountValidationUtils.ALPHANUMERIC + "\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@"
			+ "[" + AccountValidationUtils.ALPHANUMERIC + "][" + AccountValidationUtils.ALPHANUMERIC + "\\-]{0,64}" + "(\\." + "["
			+ AccountValidationUtils.ALPHANUMERIC + "][" + AccountValidationUtils.ALPHANUMERIC + "\\-]{0,25}" + ")+";

	/**
	 * Dots, commas, underscores, whitespace and hyphens removed from VAT input before any check,
	 * so BE 0123.456.749 is tested as BE0123456749.
	 */
	public static final String VAT_NUMBER_SPECIAL_CHARACTERS_REGEX = "[.,_\\s\\-]";

	private static final String BELGIUM = "BELGIUM";
	private static final String LUXEMBOURG = "LUXEMBOURG";
	private static final String FRANCE = "FRANCE";
	private static final String GREECE = "GREECE";
	private static final String GERMANY = "GERMANY";
	private static final String NETHERLANDS = "NETHERLANDS";
	private static final String DE = "DE";
	private static final String FR = "FR";
	private static final String LU = "LU";
	private static final String NL = "NL";
	private static final int BELGIUM_POSTCODE_LENGTH = 4;
	private static final int MINIMUM_PASSWORD_LENGTH = 6;
	private static final int MINIMUM_BONUS_CARD_LENGTH = 13;
	private static final int MIN_BELGIUM_PHONE_NUMBER_LENGTH = 8;
	private static final int MAX_BELGIUM_PHONE_NUMBER_LENGTH = 10;
	private static final int FRENCH_PHONE_NUMBER_LENGTH = 10;
	private static final int MIN_GERMAN_PHONE_NUMBER_LENGTH = 11;
	private static final int MAX_GERMAN_PHONE_NUMBER_LENGTH = 12;
	private static final int MIN_LUX_PHONE_NUMBER_LENGTH = 5;
	private static final int MAX_LUX_PHONE_NUMBER_LENGTH = 11;
	private static final int FRENCH_POSTCODE_LENGTH = 5;
	private static final int GREECE_POSTCODE_LENGTH = 5;
	private static final int NETHERLANDS_POSTCODE_LENGTH = 6;

	private static final String ONLY_NUMBERS_REG_EX = "[0-9]+";

	private static final String ROMANIA = "ROMANIA";
	private static final String SERBIA = "SERBIA";

	/**
	 * Optional EL prefix followed by exactly nine digits; the prefix is case-sensitive here, so
	 * el123456789 fails.
	 */
	public static final Pattern VAT_NUMBER_GREECE_REGEX_PATTERN = Pattern.compile("^(EL)?([0-9]{9})$");

	/**
	 * Throws rather than only being private, so not even a reflective call can create an instance.
	 */
	private AccountValidationUtils() {
		throw new AssertionError();
	}

	/**
	 * Check email's pattern, where pattern = [user]@[domain]
	 *
	 * @param email
	 * @return
	 */
	public static boolean isEmailValidFormat(String email) {
		// Null and empty input fail before any pattern work.
		if (TextUtils.isEmpty(email)) {
			return false;
		}

		Pattern pattern;
		Matcher matcher;
		// matches() requires the whole string to fit the pattern, not just a substring.
		pattern = Pattern.compile(EMAIL_ADDRESS_REGEX);
		matcher = pattern.matcher(email);
		return matcher.matches();

	}

	/**
	 * Check if two char arrays are equal
	 *
	 * @param password
	 * @param confirmPassword
	 * @return
	 */
	public static boolean doPasswordsMatch(char[] password, char[] confirmPassword) {
		// Either array missing counts as a mismatch, even when both are null.
		if (password == null || confirmPassword == null) {
			return false;
		}

		boolean passwordsMatch = true;

		int lengthOne = password.length;
		int lengthTwo = confirmPassword.length;

		// Arrays of different lengths never match; equal lengths are compared char by char,
		// stopping at the first difference, and two empty arrays match.
		if (lengthOne == lengthTwo) {
			for (int i = 0; i < lengthOne; i++) {
				if (password[i] != confirmPassword[i]) {
					passwordsMatch = false;
					break;
				}
			}
		} else {
			passwordsMatch = false;
		}

		return passwordsMatch;
	}

	/**
	 * Checks if the password is valid length
	 *
	 * @param password
	 * @return
	 */
	public static boolean isPasswordValidLength(char[] password) {
		if (password == null) {
			return false;
		}
		// Only a lower bound of six characters applies; there is no upper limit.
		return password.length >= MINIMUM_PASSWORD_LENGTH;
	}

	/**
	 * Verifies if the given bonus card number is the correct length and begins with one of the configured prefixes
	 *
	 * @param bonusCardNumber
	 * @return
	 */
	public static boolean isBonusCardNumberValid(String bonusCardNumber, Context context) {
		// Both prefixes come from string resources, so context must not be null. The card must be
		// at least 13 characters and start with either prefix; its characters are not checked to
		// be digits.
		String prefix1 = context.getString(R.string.pluscard_starts_with_prefix_1);
		String prefix2 = context.getString(R.string.pluscard_starts_with_prefix_2);
		return !TextUtils.isEmpty(bonusCardNumber) && bonusCardNumber.length() >= MINIMUM_BONUS_CARD_LENGTH
				&& (bonusCardNumber.startsWith(prefix1) || bonusCardNumber.startsWith(prefix2));
	}

	/**
	 * Keys are fixed upper-case tokens and values are localized display names, which
	 * isVatNumberValid compares against the user's country name. A new map is built on each call.
	 */
	public static Map<String, String> getVatNumberSupportedCountries(Context context) {
		Map<String, String> vatNumberSupportedCountries = new HashMap<>();
		vatNumberSupportedCountries.put(BELGIUM, context.getString(R.string.mobile___belgium));
		vatNumberSupportedCountries.put(LUXEMBOURG, context.getString(R.string.mobile___luxembourg));
		vatNumberSupportedCountries.put(FRANCE, context.getString(R.string.mobile___france));
		vatNumberSupportedCountries.put(GERMANY ,context.getString(R.string.mobile___germany));
		vatNumberSupportedCountries.put(NETHERLANDS, context.getString(R.string.mobile___netherlands));
		vatNumberSupportedCountries.put(GREECE, context.getString(R.string.mobile___greece));
		vatNumberSupportedCountries.put(ROMANIA, context.getString(R.string.mobile___romania));
		vatNumberSupportedCountries.put(SERBIA, context.getString(R.string.mobile___serbia));

		return vatNumberSupportedCountries;
	}

	/**
	 * Verifies if the VAT number is of a valid format for the given country. Countries without specific rules
	 * and empty VAT numbers are accepted.
	 *
	 * @param vatNumber
	 * @param countryName
	 * @param vatNumberSupportedCountries
	 * @return
	 */
	public static boolean isVatNumberValid(String vatNumber, String countryName, Map<String, String> vatNumberSupportedCountries) {
		// vatNumber and countryName must not be null.
		vatNumber = vatNumber.trim().replaceAll(VAT_NUMBER_SPECIAL_CHARACTERS_REGEX, "");

		// After stripping, an empty value passes without any country check.
		if (TextUtils.isEmpty(vatNumber)) {
			return true;
		}

		// Countries are matched by display name, ignoring case; a missing map entry yields null,
		// which equalsIgnoreCase treats as no match. The German block only rejects: DE plus nine
		// digits, 11 characters, lets control fall through to later branches that do not match
		// Germany, ending at the final return true.
		if (countryName.equalsIgnoreCase(vatNumberSupportedCountries.get(GERMANY))) {
			if (vatNumber.length() != 9 + DE.length()) {
				return false;
			}
			if (!vatNumber.substring(0, DE.length())
					.equalsIgnoreCase(DE)) {
				return false;
			}
			String vatNumberWithoutTwoInitialChars = vatNumber.substring(DE.length(), DE.length() + 9);
			if (!isNumeric(vatNumberWithoutTwoInitialChars)) {
				return false;
			}
		}

		// Belgium and Romania return their helper's result directly; every other country goes
		// through the else chain.
		if (countryName.equalsIgnoreCase(vatNumberSupportedCountries.get(BELGIUM))) {
			return isBelgiumVATNumberValid(vatNumber);
		} else if (countryName.equalsIgnoreCase(vatNumberSupportedCountries.get(ROMANIA))) {
			return isRomaniaCUINumberValid(vatNumber);
		} else {
			if (countryName.equalsIgnoreCase(vatNumberSupportedCountries.get(FRANCE))) {
				// France needs 13 characters: FR, two letters or digits, then nine digits, e.g.
				// FRAB123456789.
				if (vatNumber.length() != 9 + FR.length() + 2) {
					return false;
				}
				if (!vatNumber.substring(0, FR.length()).equalsIgnoreCase(FR)) {
					return false;
				}
				String block2Alphanumeric = vatNumber.substring(FR.length(), FR.length() + 2);
				if (!isAlphaNumeric(block2Alphanumeric)) {
					return false;
				}
				String block9NumericChars = vatNumber.substring(FR.length() + 2, FR.length() + 2 + 9);
				if (!isNumeric(block9NumericChars)) {
					return false;
				}
				if (vatNumber.contains("O") || vatNumber.contains("I") || vatNumber.contains("o") || vatNumber.contains("i")) {
					return false;
				}
			}

			if (countryName.equalsIgnoreCase(vatNumberSupportedCountries.get(LUXEMBOURG))) {
				// Luxembourg: LU plus eight digits, 10 characters, e.g. LU12345678.
				if (vatNumber.length() != 8 + LU.length()) {
					return false;
				}
				if (!vatNumber.substring(0, LU.length()).equalsIgnoreCase(LU)) {
					return false;
				}
				String vatNumberWithoutTwoInitialChars = vatNumber.substring(LU.length(), LU.length() + 8);
				if (!isNumeric(vatNumberWithoutTwoInitialChars)) {
					return false;
				}
			}

			if (countryName.equalsIgnoreCase(vatNumberSupportedCountries.get(NETHERLANDS))) {
				// Netherlands: 14 characters laid out as NL, nine digits, the letter B, then two
				// digits, e.g. NL123456789B01; each slice is checked in that order.
				if (vatNumber.length() != 12 + NL.length()) {
					return false;
				}
				if (!vatNumber.substring(0, NL.length()).equalsIgnoreCase(NL)) {
					return false;
				}
				String vatNumberWithoutTwoInitialCharsLeft = vatNumber.substring(NL.length(),
						NL.length() + 9);
				if (!isNumeric(vatNumberWithoutTwoInitialCharsLeft)) {
					return false;
				}
				if (!vatNumber.substring(NL.length() + 9, NL.length() + 10).equalsIgnoreCase("B")) {
					return false;
				}
				String vatNumberWithoutTwoInitialCharsRight = vatNumber.substring(NL.length() + 10,
						NL.length() + 12);
				if (!isNumeric(vatNumberWithoutTwoInitialCharsRight)) {
					return false;
				}
			}

			// Greece and Serbia return their helper's result; any country not matched above
			// reaches the final return true.
			if (countryName.equalsIgnoreCase(vatNumberSupportedCountries.get(GREECE))) {
				return isGreeceVATNumber(vatNumber);
			}

			if (countryName.equalsIgnoreCase(vatNumberSupportedCountries.get(SERBIA))) {
				return isNineDigitVATNumber(vatNumber);
			}
		}

		return true;
	}

	private static boolean isBelgiumVATNumberValid(String vatNumber) {
		// Needs exactly BE, case-sensitive, plus ten digits: the first eight form the base number
		// and the last two must equal 97 minus base mod 97. For BE1234567894, 12345678 mod 97 is 3
		// and 97 - 3 = 94, which matches the trailing 94.
		if (vatNumber.length() == 12 && vatNumber.startsWith("BE")) {
			String vatNumberString = vatNumber.substring(2, 10);
			if (isNumeric(vatNumberString)) {
				String checkDigitString = vatNumber.substring(10, 12);
				if (isNumeric(checkDigitString)) {
					int vatNumberWithoutChecksum = Integer.parseInt(vatNumberString);
					int vatChecksum = Integer.parseInt(checkDigitString);
					int c = 97 - (vatNumberWithoutChecksum % 97);

					if (vatChecksum == c) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static boolean isRomaniaCUINumberValid(String vatNumber) {
		// A bare RO prefix passes; otherwise 2 to 10 digits must follow it, and the last digit is
		// the check digit.
		if (vatNumber.startsWith("RO")) {
			if (vatNumber.length() == 2) {
				return true;
			}

			if (vatNumber.length() < 4 || vatNumber.length() > 12) {
				return false;
			}

			String vatNumberString = vatNumber.substring(2, vatNumber.length());
			if (!isNumeric(vatNumberString)) {
				return false;
			}
			// Weights come from an integer array resource reached through the application
			// singleton, so the application instance must exist.
			int[] checkerNumbers = BaseDelhaizeApplication.getInstance().getResources().getIntArray(R.array.vat_number_coefficients);
			int sum = 0;

			// Digits are paired right to left with the weights, starting from the digit before the
			// check digit; once digits run out the remaining weights multiply zero, and digits
			// beyond the weight count are never read.
			int nextDigit = vatNumberString.length() - 2;

			for (int i = checkerNumbers.length - 1; i >= 0; i--) {
				int digitValue;
				if (nextDigit >= 0) {
					digitValue = Character.getNumericValue(vatNumberString.charAt(nextDigit));
				} else {
					digitValue = 0;
				}

				sum += digitValue * checkerNumbers[i];
					nextDigit--;
			}

			// Sum times ten mod 11, folded to one digit so that 10 becomes 0: a sum of 12 gives
			// 120 mod 11 = 10, then 0, so the check digit must be 0.
			int remainder = (sum * 10) % 11;
			remainder %= 10;

			if (remainder == Character.getNumericValue(vatNumberString.charAt(vatNumberString.length() - 1))) {
				return true;
			}
		}
		return false;
	}

	private static boolean isNineDigitVATNumber(String vatNumber) {
		// Serbia: exactly nine digits with no prefix.
		return vatNumber.length() == 9 && isNumeric(vatNumber);
	}

	private static boolean isGreeceVATNumber(String vatNumber) {
		return VAT_NUMBER_GREECE_REGEX_PATTERN.matcher(vatNumber).matches();
	}

	public static boolean isAlphaNumeric(String s) {
		// ASCII letters and digits only; the * quantifier means an empty string also passes.
		String pattern = "^[a-zA-Z0-9]*$";
		return s.matches(pattern);
	}

	public static boolean isNumeric(String str) {
		// At least one ASCII digit and nothing else; unlike isAlphaNumeric, an empty string fails.
		return str.matches(ONLY_NUMBERS_REG_EX);
	}

	/**
	 * Validates the given phone number for the input country
	 *
	 * @param context
	 *            used to get the error messages
	 * @param phoneNumber
	 *            phone number to be validated
	 * @param countryName
	 *            name of the country
	 * @return String the error message, or null if there is no problem with the phone field validation
	 */
	public static String checkPhoneNumberValidity(Context context, String phoneNumber, String countryName) {

		String errorMessage = null;
		// A missing country or phone number yields the generic invalid-phone message. Otherwise
		// only the length is checked against the matching country's rule; names are compared
		// case-sensitively with localized display names, and any other country yields null.
		if (!TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(phoneNumber)) {
			String belgiumStr = context.getString(R.string.mobile___belgium);
			String luxembourgStr = context.getString(R.string.mobile___luxembourg);
			String franceStr = context.getString(R.string.mobile___france);
			String germanyStr = context.getString(R.string.mobile___germany);
			String netherlandsStr = context.getString(R.string.mobile___netherlands);

			if (countryName.equals(belgiumStr)) {
				if (phoneNumber.length() < MIN_BELGIUM_PHONE_NUMBER_LENGTH || phoneNumber.length() > MAX_BELGIUM_PHONE_NUMBER_LENGTH) {
					errorMessage = context.getString(R.string.mobile___formvalidation___phone___belgium);
				}
			} else if (countryName.equals(germanyStr)) {
				if (phoneNumber.length() < MIN_GERMAN_PHONE_NUMBER_LENGTH || phoneNumber.length() > MAX_GERMAN_PHONE_NUMBER_LENGTH) {
					errorMessage = context.getString(R.string.mobile___formvalidation___phone___germany);
				}
			} else if (countryName.equals(franceStr) || countryName.equals(netherlandsStr)) {

				// Netherlands numbers share the ten-character rule and the France message.
				if (phoneNumber.length() != FRENCH_PHONE_NUMBER_LENGTH) {
					errorMessage = context.getString(R.string.mobile___formvalidation___phone___france);
				}
			} else if (countryName.equals(luxembourgStr)) {
				if (phoneNumber.length() < MIN_LUX_PHONE_NUMBER_LENGTH || phoneNumber.length() > MAX_LUX_PHONE_NUMBER_LENGTH) {
					errorMessage = context.getString(R.string.mobile___formvalidation___phone___luxembourg);
				}
			}
		} else {
			errorMessage = context.getString(R.string.mobile___form___validation___invalidphone);
		}

		return errorMessage;
	}

	/**
	 *
	 * @param password password to be checked for validity
	 * @param policy password validation policy that contains the rules for validating password 
	 *
	 * @return String null if the password satisfies password policy, else reason
	 */
	public static String isPasswordInValidWithReason(@NonNull String password, @NonNull PasswordPolicy policy) {
		// Rules are tried in list order and the first whose regex finds no match anywhere in the
		// password supplies the returned text; with find(), an unanchored regex needs only one
		// occurrence. An empty rule list returns null.
		for (PasswordRule passwordRule : policy.getPasswordRules()) {
			String regEx = passwordRule.getRegex();
			Pattern pattern = Pattern.compile(regEx);
			if (!pattern.matcher(password).find()) {
				return passwordRule.getRule();
			}
		}

		return null;
	}
}
