/*
 * Orders cart entries by their products' brand names via
 * ComparatorHelper.compareProductBrandNames; hasSection is only passed on to BasketComparator.
 */
package com.jalvirix.delhaize.common.sort;

import com.jalvirix.delhaize.common.network.api.model.ComparatorHelper;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;

public class BasketBrandNameComparator extends BasketComparator {

    public BasketBrandNameComparator(boolean hasSection) {
        super(hasSection);
    }

    @Override
    public int compare(CartEntry lhs, CartEntry rhs) {

        return ComparatorHelper.compareProductBrandNames(lhs.getProduct(), rhs.getProduct());
    }

}
