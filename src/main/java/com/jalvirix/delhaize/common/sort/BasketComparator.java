/*
 * Base for the cart-entry comparators, holding a hasSection flag that is set in the constructor
 * and can be changed later; subclasses supply compare.
 */
package com.jalvirix.delhaize.common.sort;

import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;

import java.util.Comparator;

public abstract class BasketComparator implements Comparator<CartEntry> {

    private boolean hasSection = true;

    public BasketComparator(boolean hasSection) {
        this.hasSection = hasSection;
    }

    public boolean hasSection() {
        return hasSection;
    }

    public void setHasSection(boolean hasSection) {
        this.hasSection = hasSection;
    }

}
