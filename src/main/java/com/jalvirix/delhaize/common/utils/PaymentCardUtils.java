/*
 * Helpers for entering and displaying payment cards. They build month and year spinners for expiry
 * input and find a PaymentMethod in a list by Adyen code or by Delhaize payment type code. They
 * also validate a card number against the detected card type and the supported methods, and map
 * payment type constants to string labels. Card masks come from the server with '0' as the digit
 * placeholder; it is turned into 'X' locally before digits are filled in. The mask getters fall
 * back to DEFAULT_CARD_MASK when no method matches or its mask is empty.
 */
package com.jalvirix.delhaize.common.utils;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.text.TextUtils;
import android.view.View;
import android.widget.Spinner;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.olp.network.model.PaymentMethod;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public final class PaymentCardUtils {
    @StringDef({ONLINE_PAYMENT, POST_PAYMENT, CASH, PAYMENT_ON_DELIVERY, PAYMENT_ON_COLLECT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PaymentType {
    }

    // '0' represents any character in a server mask; it is replaced by 'X' in the app.
    public static final String CARD_MASK_SERVER_CHAR = "0";
    public static final String CARD_MASK_LOCAL_CHAR = "X";
    /**
     * Sixteen server placeholders in four groups of four, separated by spaces.
     */
    public static final String DEFAULT_CARD_MASK = "0000 0000 0000 0000";

    public static final String ONLINE_PAYMENT = "ONLINE_PAYMENT";
    public static final String POST_PAYMENT = "POST_PAYMENT";
    public static final String PAYMENT_ON_COLLECT = "PAYMENT_ON_COLLECT";
    public static final String PAYMENT_ON_DELIVERY = "PAYMENT_ON_DELIVERY";
    public static final String CASH = "CASH";

    // Number of years offered in the years spinner, starting at the current year.
    private static final int YEAR_IN_FUTURE_CARD_VALIDATION = 10;
    private static final int MAX_MONTHS_PER_YEAR = 12;

    private PaymentCardUtils() {
        // Utility class
    }

    public static Spinner getMonthsSpinner(View parent, int startingMonth, @IdRes int spinnerId) {
        // startingMonth is zero-based, like Calendar.MONTH.
        if (startingMonth < 0 || startingMonth > 11) {
            throw new IllegalArgumentException("Starting month needs to be a value between 0 and 11");
        }

        // Create the array of months in string format to populate the spinner
        String[] items = new String[MAX_MONTHS_PER_YEAR - startingMonth + 1];
        items[0] = "";
        for (int i = 0; i < MAX_MONTHS_PER_YEAR - startingMonth; i++) {
            items[i + 1] = String.valueOf(i + startingMonth + 1);
        }

        return SpinnerUtils.getCustomFontSpinner(parent, items, spinnerId);
    }

    public static Spinner getYearsSpinner(View parent, @IdRes int spinnerId) {
        Calendar cal = GregorianCalendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);

        // Eleven entries: an empty placeholder, then the current year and the nine years after it.
        String[] items = new String[YEAR_IN_FUTURE_CARD_VALIDATION + 1];
        items[0] = "";
        for (int i = 0; i < YEAR_IN_FUTURE_CARD_VALIDATION; i++) {
            items[i + 1] = String.valueOf(currentYear + i);
        }

        return SpinnerUtils.getCustomFontSpinner(parent, items, spinnerId);
    }

    @Nullable
    public static PaymentMethod findPaymentMethodFromAdyenPaymentType(CardTypeEnum adyenPaymentType, List<PaymentMethod> paymentMethods) {
        // The enum constant's name is used as the Adyen code and is compared without regard to
        // case.
        return findPaymentMethodFromAdyenPaymentType(adyenPaymentType.name(), paymentMethods);
    }

    @Nullable
    public static PaymentMethod findPaymentMethodFromAdyenPaymentType(String adyenPaymentType, List<PaymentMethod> paymentMethods) {
        // The first match in list order wins; methods with a null code are skipped.
        for (PaymentMethod paymentMethod : paymentMethods) {
            if (paymentMethod.getAdyenPaymentMethodCode() != null &&
                    paymentMethod.getAdyenPaymentMethodCode().equalsIgnoreCase(adyenPaymentType)) {
                return paymentMethod;
            }
        }
        return null;
    }

    @Nullable
    public static PaymentMethod findPaymentMethodFromDelhaizePaymentType(String delhaizePaymentType, List<PaymentMethod> paymentMethods) {
        for (PaymentMethod payment : paymentMethods) {
            if (payment.getDelhaizePaymentTypeCode() != null
                    && payment.getDelhaizePaymentTypeCode().equalsIgnoreCase(delhaizePaymentType)) {
                return payment;
            }
        }
        return null;
    }

    /**
     * True only when the number is non-empty, its detected type is not UNKNOWN, some supported
     * method carries that type's Adyen code, and the raw string length equals one of the type's
     * allowed lengths, so any spaces in the input count toward the length.
     */
    public static boolean isCardValid(String cardNumber, List<PaymentMethod> supportedMethods) {
        if (!TextUtils.isEmpty(cardNumber)) {
            CardTypeEnum cardTypeEnum = CardTypeEnum.detect(cardNumber);
            if (cardTypeEnum != CardTypeEnum.UNKNOWN && findPaymentMethodFromAdyenPaymentType(cardTypeEnum.name(), supportedMethods) != null) {
                for (Integer lenght : cardTypeEnum.getMaxCardLengthsAllowed()) {
                    if (cardNumber.length() == lenght) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    public static String getPaymentTypeLabel(Context c, @PaymentType String paymentType) {
        // An unlisted value returns an empty string; a null value makes the String switch throw
        // NullPointerException.
        switch (paymentType) {
            case ONLINE_PAYMENT:
                return c.getString(R.string.mobile___checkout___online_payment);
            case POST_PAYMENT:
                return c.getString(R.string.mobile___order___post_payment);
            case PAYMENT_ON_COLLECT:
                return c.getString(R.string.mobile___checkout___payment_on_collection);
            case CASH:
                return c.getString(R.string.mobile___checkout___cash);
            case PAYMENT_ON_DELIVERY:
                return c.getString(R.string.mobile___checkout___payment_on_delivery);
        }
        return "";
    }

    /**
     * This method will return the last digits of the card number formatted with the mask.
     *
     * @param dynamicCardNumber Represents the last digits of the card number.
     * @param cardmask          Mask to format
     * @return String the last digits formatted with the mask. Example 1234 -> XXXX XXXX XXXX 1234
     */
    public static String formatCardNumberLastDigits(String dynamicCardNumber, String cardmask) {
        // The mask is converted to local placeholders; then the input is consumed from its last
        // character backwards, and each character is passed to Utils.replaceLast against the
        // current mask.
        String maskedCardNumber = cardmask;
        if (cardmask.contains(PaymentCardUtils.CARD_MASK_SERVER_CHAR)) {
            maskedCardNumber = maskedCardNumber.replaceAll(PaymentCardUtils.CARD_MASK_SERVER_CHAR, PaymentCardUtils.CARD_MASK_LOCAL_CHAR);
        }
        while (dynamicCardNumber.length() > 0) {
            String s = String.valueOf(dynamicCardNumber.charAt(dynamicCardNumber.length() - 1));
            dynamicCardNumber = dynamicCardNumber.substring(0, dynamicCardNumber.length() - 1);
            maskedCardNumber = Utils.replaceLast(maskedCardNumber, PaymentCardUtils.CARD_MASK_LOCAL_CHAR, s);
        }
        return maskedCardNumber;
    }

    /**
     * Fills the mask from the left: each input character replaces the first remaining X, and
     * characters beyond the mask's capacity are appended. Null or empty input is returned
     * unchanged.
     */
    public static String formatCard(String textString, String cardmask) {
        String result = textString;
        if (!TextUtils.isEmpty(result)) {
            String maskedString = cardmask;
            if (cardmask.contains(CARD_MASK_SERVER_CHAR)) {
                maskedString = maskedString.replaceAll(CARD_MASK_SERVER_CHAR, CARD_MASK_LOCAL_CHAR);
            }
            while (result.length() > 0) {
                String s = String.valueOf(result.charAt(0));
                result = result.substring(1);
                if (!maskedString.contains(CARD_MASK_LOCAL_CHAR)) {
                    maskedString = maskedString + s;
                } else {
                    maskedString = maskedString.replaceFirst(CARD_MASK_LOCAL_CHAR, s);
                }
            }
            // Unfilled placeholders are dropped and the trailing group spaces trimmed, e.g.
            // "123456" with the default mask becomes "1234 56XX XXXX XXXX" and then "1234 56".
            result = maskedString.replace(CARD_MASK_LOCAL_CHAR, "").trim();
        }
        return result;
    }

    /**
     * Looks the method up by Delhaize type code; the returned mask is still in server form with
     * '0' placeholders.
     */
    public static String getMaskOfCard(String paymentTypeCode, List<PaymentMethod> paymentMethods) {
        PaymentMethod paymentMethod = PaymentCardUtils.findPaymentMethodFromDelhaizePaymentType(paymentTypeCode,paymentMethods);

        String mask = DEFAULT_CARD_MASK;
        if (paymentMethod != null && !TextUtils.isEmpty(paymentMethod.getMask())) {
            mask = paymentMethod.getMask();
        }
        return mask;
    }

    /**
     * Same as getMaskOfCard, but the lookup is by Adyen code.
     */
    public static String getMaskOfCardAdyen(String paymentTypeCode, List<PaymentMethod> paymentMethods) {
        PaymentMethod paymentMethod = PaymentCardUtils.findPaymentMethodFromAdyenPaymentType(paymentTypeCode,paymentMethods);

        String mask = DEFAULT_CARD_MASK;
        if (paymentMethod != null && !TextUtils.isEmpty(paymentMethod.getMask())) {
            mask = paymentMethod.getMask();
        }
        return mask;
    }

    /**
     * An empty list returns false; any single online method returns true.
     */
    public static boolean hasOnlinePayment(@NonNull List<PaymentMethod> methods) {
        for (PaymentMethod paymentMethod : methods) {
            if (paymentMethod.isOnlinePayment()) {
                return true;
            }
        }
        return false;
    }
}
