/*
 * Carries the coupon array produced by RetrieveCouponsTask to bus subscribers, holding the array
 * it was given.
 */
package com.jalvirix.delhaize.common.ltc.network.otto;

import com.jalvirix.delhaize.common.ltc.network.model.Coupon;

public class GetCouponsCompleteEvent {

    private Coupon[] mCoupons;

    public GetCouponsCompleteEvent(final Coupon[] coupons) {
        mCoupons = coupons;
    }

    public Coupon[] getCoupons() {
        return mCoupons;
    }
}
