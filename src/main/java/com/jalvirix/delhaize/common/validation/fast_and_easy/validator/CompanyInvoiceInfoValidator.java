/*
 * Adds company checks to the base invoice address check. A company name is always required. The
 * trade code and VAT number are required only when their flags are set. A null user or address
 * fails before any field is read.
 */
package com.jalvirix.delhaize.common.validation.fast_and_easy.validator;

import android.text.TextUtils;

import com.jalvirix.delhaize.common.network.api.model.user.CustomerAddress;
import com.jalvirix.delhaize.common.network.api.model.user.User;

public class CompanyInvoiceInfoValidator extends BaseInvoiceInfoValidator {

    private boolean shouldValidateCompanyTradeCode;
    private boolean shouldValidateVatNumber;

    public CompanyInvoiceInfoValidator(String errorMessage,
                                       boolean isRegionFieldExist,
                                       boolean shouldValidateCompanyTradeCode,
                                       boolean shouldValidateVatNumber) {
        super(errorMessage, isRegionFieldExist);
        this.shouldValidateCompanyTradeCode = shouldValidateCompanyTradeCode;
        this.shouldValidateVatNumber = shouldValidateVatNumber;
    }

    @Override
    public boolean isValid(User user) {
        boolean isCompanySpecificDataValid;
        CustomerAddress customerAddress = extractAddressFromUser(user);

        if (customerAddress != null) {
            isCompanySpecificDataValid = super.isValid(user);
            // The address result comes first, and &= keeps a false result false, so filled company
            // fields cannot make up for a bad address.
            isCompanySpecificDataValid &= !TextUtils.isEmpty(user.getCompanyName());
            // Example: with shouldValidateCompanyTradeCode false the left side is true, so an
            // empty trade code still passes.
            isCompanySpecificDataValid &= !shouldValidateCompanyTradeCode || !TextUtils.isEmpty(user.getCompanyTradeCode());
            isCompanySpecificDataValid &= !shouldValidateVatNumber || !TextUtils.isEmpty(user.getVatNumber());
        } else {
            return false;
        }

        return isCompanySpecificDataValid;
    }
}
