package com.jalvirix.delhaize.common.network.api.model.cart;

/**
 * Answer to applying a promotion code, read with Gson: the status field tells whether the code
 * was accepted.
 */
public class PromoCodeResponse {

    private boolean status;

    public PromoCodeResponse() {
    }

    public boolean getStatus() {
        return status;
    }
}
