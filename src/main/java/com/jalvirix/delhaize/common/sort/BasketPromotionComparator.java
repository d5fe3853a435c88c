/*
 * Orders cart entries by their products' promotions via ComparatorHelper.compareProductPromotions;
 * hasSection is only passed on to BasketComparator.
 */
package com.jalvirix.delhaize.common.sort;

import com.jalvirix.delhaize.common.network.api.model.ComparatorHelper;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;

public class BasketPromotionComparator extends BasketComparator {

    public BasketPromotionComparator(boolean hasSection) {
        super(hasSection);
    }

    @Override
    public int compare(CartEntry lhs, CartEntry rhs) {

        return ComparatorHelper.compareProductPromotions(lhs.getProduct(), rhs.getProduct());
    }

}
