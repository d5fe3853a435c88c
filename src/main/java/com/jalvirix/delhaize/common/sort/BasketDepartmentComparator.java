/*
 * Orders cart entries by the department's own compareTo, putting entries without a department
 * first; two entries without one compare equal.
 */
package com.jalvirix.delhaize.common.sort;

import com.jalvirix.delhaize.common.network.api.model.cart.CartEntry;

public class BasketDepartmentComparator extends BasketComparator {

    public BasketDepartmentComparator(boolean hasSection) {
        super(hasSection);
    }

    @Override
    public int compare(CartEntry lhs, CartEntry rhs) {
        int result = 0;
        if ((lhs.getProduct().getDepartment() == null) && (rhs.getProduct().getDepartment() == null)) {
            result = 0;
        } else if (lhs.getProduct().getDepartment() == null) {
            result = -1;
        } else if (rhs.getProduct().getDepartment() == null) {
            result = 1;
        } else {
            result = lhs.getProduct().getDepartment().compareTo(rhs.getProduct().getDepartment());
        }
        return result;
    }

}
