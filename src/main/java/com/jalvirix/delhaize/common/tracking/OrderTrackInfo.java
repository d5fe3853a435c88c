/*
 * Immutable set of order details for tracking: cart, payment details, order type, comment, amend
 * revenue and flags for price increase, invoice and SMS alert. Instances are made only through the
 * nested Builder, whose build method passes itself to the private constructor, which copies every
 * builder field.
 */
package com.jalvirix.delhaize.common.tracking;

import com.jalvirix.delhaize.common.network.api.model.cart.Cart;
import com.jalvirix.delhaize.common.network.api.model.user.PaymentDetails;

public class OrderTrackInfo {

	private boolean priceIsIncreased;

	private String orderId;

	private Cart cart;
	private float amendRevenue;

	private boolean invoice;

	private String comment;
	private boolean smsAlert;

	private PaymentDetails paymentDetails;

	private String orderType;

	/**
	 * Fields never set on the builder keep Java defaults here: null for objects, false for flags
	 * and 0f for amendRevenue.
	 */
	private OrderTrackInfo(Builder builder) {
		priceIsIncreased = builder.priceIsIncreased;
		orderId = builder.orderId;
		cart = builder.cart;
		amendRevenue = builder.amendRevenue;
		invoice = builder.invoice;
		comment = builder.comment;
		smsAlert = builder.smsAlert;
		paymentDetails = builder.paymentDetails;
		orderType = builder.orderType;
	}


	public PaymentDetails getPaymentDetails() {
		return paymentDetails;
	}

	public String getOrderType() {
		return orderType;
	}

	public boolean isSmsAlert() {
		return smsAlert;
	}

	public String getComment() {
		return comment;
	}

	public boolean isPriceIsIncreased() {
		return priceIsIncreased;
	}

	public String getOrderId() {
		return orderId;
	}

	public Cart getCart() {
		return cart;
	}

	public float getAmendRevenue() {
		return amendRevenue;
	}

	public boolean isInvoice() {
		return invoice;
	}

	/**
	 * Each setter returns the same builder for chaining. The builder can be reused, because each
	 * build call creates a new OrderTrackInfo holding the values set at that moment.
	 */
	public static final class Builder {
		private boolean priceIsIncreased;
		private String orderId;
		private Cart cart;
		private float amendRevenue;
		private boolean invoice;
		private String comment;
		private boolean smsAlert;
		private PaymentDetails paymentDetails;
		private String orderType;

		public Builder() {
		}

		/**
		 * Sets the value later read through isSmsAlert.
		 */
		public Builder smsALert(boolean smsAlert) {
			this.smsAlert = smsAlert;
			return this;
		}


		public Builder priceIsIncreased(boolean priceIsIncreased) {
			this.priceIsIncreased = priceIsIncreased;
			return this;
		}

		public Builder orderId(String orderId) {
			this.orderId = orderId;
			return this;
		}

		public Builder comment(String comment) {
			this.comment = comment;
			return this;
		}

		public Builder orderType (String orderType){
			this.orderType = orderType;
			return this;
		}

		public Builder cart(Cart cart) {
			this.cart = cart;
			return this;
		}

		public Builder paymentDetails(PaymentDetails paymentDetails) {
			this.paymentDetails = paymentDetails;
			return this;
		}

		/**
		 * Stored as a float as given; no rounding or sign check is applied.
		 */
		public Builder amendRevenue(float amendRevenue) {
			this.amendRevenue = amendRevenue;
			return this;
		}

		public Builder invoice(boolean invoice) {
			this.invoice = invoice;
			return this;
		}

		public OrderTrackInfo build() {
			return new OrderTrackInfo(this);
		}
	}
}
