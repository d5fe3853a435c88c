package com.jalvirix.delhaize.common.utils;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Card brands recognised from the leading digits of a card number. The constant names are the
 * Adyen payment method codes the server sends (compared ignoring case, and by valueOf exactly).
 * Brands whose prefixes overlap are listed first so that detect() finds them before the wider
 * ranges.
 */
public enum CardTypeEnum {

    BCMC("^(6703|479658|606005)\\d*", 16, 17, 18, 19),
    AMEX("^3[47]\\d*", 15),
    MC("^(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720)\\d*", 16),
    VISA("^4\\d*", 13, 16, 19),
    MAESTRO("^(5[06-9]|6)\\d*", 12, 13, 14, 15, 16, 17, 18, 19),
    UNKNOWN(null);

    private final Pattern prefixPattern;
    private final List<Integer> maxCardLengthsAllowed;

    CardTypeEnum(String prefixRegex, Integer... maxCardLengthsAllowed) {
        this.prefixPattern = prefixRegex != null ? Pattern.compile(prefixRegex) : null;
        this.maxCardLengthsAllowed = Arrays.asList(maxCardLengthsAllowed);
    }

    /**
     * The card number lengths (digits only) this brand issues.
     */
    public List<Integer> getMaxCardLengthsAllowed() {
        return maxCardLengthsAllowed;
    }

    /**
     * Detects the brand from the digits typed so far; UNKNOWN when none matches or the number is
     * empty or not all digits.
     */
    public static CardTypeEnum detect(String cardNumber) {
        if (cardNumber != null && !cardNumber.isEmpty()) {
            for (CardTypeEnum cardType : values()) {
                if (cardType.prefixPattern != null && cardType.prefixPattern.matcher(cardNumber).matches()) {
                    return cardType;
                }
            }
        }
        return UNKNOWN;
    }
}
