/*
 * Carries the outcome of a coupon activation on the bus. On success ActivateCouponTask builds it
 * with the one-argument constructor, which leaves the error null and holds the server's coupon. On
 * failure it passes an error plus the original coupon.
 */
package com.jalvirix.delhaize.common.ltc.network.otto;

import com.jalvirix.delhaize.common.ltc.network.CouponErrorResponse;
import com.jalvirix.delhaize.common.ltc.network.model.Coupon;

public class ActivateCouponCompleteEvent {
    private CouponErrorResponse couponErrorResponse;
    private Coupon coupon;

    public ActivateCouponCompleteEvent(final Coupon coupon) {
        this(null, coupon);
    }

    public ActivateCouponCompleteEvent(final CouponErrorResponse error, final Coupon coupon) {
        this.couponErrorResponse = error;
        this.coupon = coupon;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public CouponErrorResponse getError() {
        return couponErrorResponse;
    }
}
