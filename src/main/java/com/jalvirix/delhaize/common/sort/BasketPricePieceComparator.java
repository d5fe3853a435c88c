/*
 * Orders cart entries by their products' piece prices via
 * ComparatorHelper.compareProductPricePieces; hasSection is only passed on to BasketComparator.
 */
package com.jalvirix.delhaize.common.sort;

import com.jalvirix.delhaize.common.network.api.model.ComparatorHelper;
import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;

public class BasketPricePieceComparator extends BasketComparator {

    public BasketPricePieceComparator(boolean hasSection) {
        super(hasSection);
    }

    @Override
    public int compare(CartEntry lhs, CartEntry rhs) {

        return ComparatorHelper.compareProductPricePieces(lhs.getProduct(), rhs.getProduct());
    }

}
