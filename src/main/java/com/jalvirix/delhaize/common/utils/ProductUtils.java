/*
 * Small product helpers: stock-state checks, bold-title formatting for detail rows, finding a cart
 * entry by product code, and detecting member-only promotions.
 */
package com.jalvirix.delhaize.common.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;
import com.jalvirix.delhaize.common.network.api.model.catalog.Product;
import com.jalvirix.delhaize.common.network.api.model.catalog.Promotion;

import java.util.List;

public class ProductUtils {

    /**
     * Both stock checks require the product to be available and split on the same stock flag, so
     * for an available product exactly one of them is true.
     */
    public static boolean isProductPartiallyInStockWithDate(Product product) {
        return product.isAvailable() && product.getStock().isInStockBeforeMaxAdvanceOrderingDate();
    }

    public static boolean isProductPartiallyInStockWithoutDate(Product product) {
        return product.isAvailable() && !product.getStock().isInStockBeforeMaxAdvanceOrderingDate();
    }

    public static CharSequence formatProductDetailsCategoryContent(String title, String content) {
        String result = String.format("%s: %s", title, content);
        SpannableString content2 = new SpannableString(result);
        // The formatted string starts with the title, so this index is 0 and the bold span covers
        // the title only, not ": " or the content.
        int startIdx = result.indexOf(title);
        content2.setSpan(new StyleSpan(Typeface.BOLD), startIdx, startIdx + title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return content2;
    }

    public static boolean isContainsProduct(CartEntry product, List<CartEntry> allOverProducts) {
        // A null or empty list counts as not containing the product.
        if (allOverProducts == null || allOverProducts.size() <= 0) {
            return false;
        }
        boolean isContain = false;
        String prodCode = product.getProduct().getCode();
        for (CartEntry prd : allOverProducts) {
            String code = prd.getProduct().getCode();
            // Entries match on product code equality; the loop stops at the first match.
            if (code.equals(prodCode)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    public static boolean isPromoForMembers(Promotion[] promotions) {
        // A null array returns false; any promotion whose redemption level equals "member",
        // ignoring case, makes it true.
        if (promotions != null) {
            for (Promotion promotion : promotions) {
                if ("member".equalsIgnoreCase(promotion.getRedemptionLevel())) {
                    return true;
                }
            }
        }
        return false;
    }

}
