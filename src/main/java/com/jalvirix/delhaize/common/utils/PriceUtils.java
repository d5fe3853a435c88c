/*
 * Builds the supplementary price line for a catalog Price. A module setting, read from the
 * application instance, chooses the format. One format shows the per-unit price, built from the
 * unit fields; the other joins the two supplementary labels.
 */
package com.jalvirix.delhaize.common.utils;

import android.text.TextUtils;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.DelhaizeModule;
import com.jalvirix.delhaize.common.network.api.model.catalog.Price;

public class PriceUtils {


    public static String getSupplementaryPriceLabel(Price price) {
        return DelhaizeModule.showPricePerKgInInfoLine(BaseDelhaizeApplication.getInstance())
                ? getPricePerKg(price)
                : getDefaultPrice(price);
    }

    private static String getPricePerKg(Price price) {
        // Null or empty labels are normalised to "" so the concatenation stays clean.
        String extraInfoText1 = TextUtils.isEmpty(price.getSupplementaryPriceLabel1()) ? "" : price.getSupplementaryPriceLabel1();
        String extraInfoText2 = TextUtils.isEmpty(price.getSupplementaryPriceLabel2()) ? "" : price.getSupplementaryPriceLabel2();
        // For any unit other than "pieces" the result is label 2, a space, the unit price with its
        // decimal point turned into a comma, the currency symbol, "/" and the unit, e.g. price
        // text 2.5 with € and kg gives "... 2,5€/kg".
        if (!price.getUnitCode().equals("pieces")) {
            return TextUtils.concat(
                    extraInfoText2,
                    " ",
                    String.valueOf(price.getUnitPrice()).replace('.', ','),
                    price.getCurrencySymbol(),
                    "/",
                    price.getUnit()
            ).toString();
        } else {
            // For pieces, label 1 follows label 2 instead of the computed unit price.
            return TextUtils.concat(extraInfoText2, " ", extraInfoText1).toString();
        }
    }

    /**
     * When label 2 is empty, label 1 is returned as is, even if it is null or empty; when both are
     * set they are joined as "label2 - label1".
     */
    private static String getDefaultPrice(Price price) {
        if (TextUtils.isEmpty(price.getSupplementaryPriceLabel2())) {
            return price.getSupplementaryPriceLabel1();
        } else if (TextUtils.isEmpty(price.getSupplementaryPriceLabel1())) {
            return price.getSupplementaryPriceLabel2();
        } else {
            return String.format("%s - %s", price.getSupplementaryPriceLabel2(), price.getSupplementaryPriceLabel1());
        }
    }
}
