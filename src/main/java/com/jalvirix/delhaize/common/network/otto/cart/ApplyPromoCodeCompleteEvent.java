/*
 * Bundles a network response with a promo code, a success flag and a status string; the response
 * goes to the NetworkEvent constructor, and the other three are stored unchanged and read back
 * through getters.
 */
package com.jalvirix.delhaize.common.network.otto.cart;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class ApplyPromoCodeCompleteEvent extends NetworkEvent {

  private String promoCode;
  private boolean applySuccess;
  private String status;

  public ApplyPromoCodeCompleteEvent(NetworkRequest.Response response, String promoCode, boolean applySuccess, String status) {
    super(response);
    this.promoCode = promoCode;
    this.applySuccess = applySuccess;
    this.status = status;
  }

  public String getPromoCode() {
    return promoCode;
  }

  public boolean isApplySuccess() {
    return applySuccess;
  }

  public String getStatus() {
    return status;
  }
}
