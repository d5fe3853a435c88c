/*
 * Checks that a User's address has a street name, house number and town, and optionally a region
 * with a non-empty name. A null user or address fails. Subclasses can override
 * extractAddressFromUser to change where the address comes from. The error message is fixed at
 * construction.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.network.api.model.user.CustomerAddress;
import com.jalvirix.delhaize.common.network.api.model.user.User;
import com.jalvirix.delhaize.common.validation.Validator;

public class BaseInvoiceInfoValidator implements Validator<User> {

    private String errorMessage;
    /**
     * When false, the region is never checked and counts as filled.
     */
    private boolean isRegionFieldExist;

    public BaseInvoiceInfoValidator(String errorMessage, boolean isRegionFieldExist) {
        this.errorMessage = errorMessage;
        this.isRegionFieldExist = isRegionFieldExist;
    }

    @Override
    public boolean isValid(User user) {
        boolean isFilledStreetName;
        boolean isFilledHouseNumber;
        boolean isFilledTown;
        boolean isFilledRegion;

        CustomerAddress customerAddress = extractAddressFromUser(user);

        if (customerAddress != null) {
            isFilledStreetName = !TextUtils.isEmpty(customerAddress.getStreetName());
            isFilledHouseNumber = !TextUtils.isEmpty(customerAddress.getHouseNumberName());
            isFilledTown = !TextUtils.isEmpty(customerAddress.getTown());
            // Region starts as filled so it passes the final check when isRegionFieldExist is
            // false. When true, a null region or an empty region name makes the result false.
            isFilledRegion = true;

            if (isRegionFieldExist) {
                isFilledRegion = customerAddress.getRegion() != null && !TextUtils.isEmpty(customerAddress.getRegion().getName());
            }

            return isFilledStreetName & isFilledHouseNumber & isFilledTown & isFilledRegion;
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Returns null for a null user, which makes isValid return false.
     */
    protected CustomerAddress extractAddressFromUser(User user) {
        return user == null ? null : user.getCustomerAddress();
    }
}
