package com.jalvirix.delhaize.common.network.api.model.cart;

/**
 * Answer to applying a promotion code or voucher, read with Gson: the status field holds the
 * result code, such as APPLIED or ALREADY_APPLIED.
 */
public class PromoVoucherResponse {

    private String status;

    public PromoVoucherResponse() {
    }

    public String getStatus() {
        return status;
    }
}
