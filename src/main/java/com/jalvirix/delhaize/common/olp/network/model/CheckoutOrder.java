/*
 * Groups the checkout data sent by the server: saved cards, a public key, the cart, the available
 * payment methods, a flag for saved-card payment and a generation time. Jackson fills the fields
 * from the JSON keys in the annotations. The Parcel form writes the nested Card and PaymentMethod
 * arrays through their own CREATORs and the cart as a Parcelable. generationTime is not written to
 * the Parcel, so after a Parcel round trip it is null.
 */
package com.jalvirix.delhaize.common.olp.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.network.api.model.cart.Cart;

import java.util.Date;

public class CheckoutOrder implements Parcelable {

    @JsonProperty("savedCards")
    private Card[] savedCards;

    @JsonProperty("publicKey")
    private String publicKey;

    @JsonProperty("cartData")
    private Cart cart;

    @JsonProperty("paymentMethods")
    private PaymentMethod[] paymentMethods;

    @JsonProperty("isSavedCardPaymentEnabled")
    private boolean isSavedCardPaymentEnabled;

    /**
     * Set only from JSON or through its setter; the Parcel methods do not carry it.
     */
    @JsonProperty("generationTime")
    private Date generationTime;

    public CheckoutOrder() {
        //nothing to do
    }


    protected CheckoutOrder(Parcel in) {
        // createTypedArray gives null when a null array was written, so savedCards may be null
        // after unparceling.
        savedCards = in.createTypedArray(Card.CREATOR);
        publicKey = in.readString();
        // The Cart class loader is needed to resolve the class name that writeParcelable stored.
        cart = in.readParcelable(Cart.class.getClassLoader());
        paymentMethods = in.createTypedArray(PaymentMethod.CREATOR);
        isSavedCardPaymentEnabled = in.readByte() != 0;
    }

    public static final Creator<CheckoutOrder> CREATOR = new Creator<CheckoutOrder>() {
        @Override
        public CheckoutOrder createFromParcel(Parcel in) {
            return new CheckoutOrder(in);
        }

        @Override
        public CheckoutOrder[] newArray(int size) {
            return new CheckoutOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the constructor's read order: cards, key, cart, methods, then
        // the flag.
        dest.writeTypedArray(savedCards, flags);
        dest.writeString(publicKey);
        dest.writeParcelable(cart, flags);
        dest.writeTypedArray(paymentMethods, flags);
        // The flag is stored as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isSavedCardPaymentEnabled ? 1 : 0));
    }

    public Card[] getSavedCards() {
        return savedCards;
    }

    public void setSavedCards(Card[] savedCards) {
        this.savedCards = savedCards;
    }

    public Cart getCart() {
        return cart;
    }

    public void setCart(Cart cart) {
        this.cart = cart;
    }

    public PaymentMethod[] getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(PaymentMethod[] paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public boolean isSavedCardPaymentEnabled() {
        return isSavedCardPaymentEnabled;
    }

    public void setSavedCardPaymentEnabled(boolean savedCardPaymentEnabled) {
        isSavedCardPaymentEnabled = savedCardPaymentEnabled;
    }

    public Date getGenerationTime() {
        return generationTime;
    }

    public void setGenerationTime(Date generationTime) {
        this.generationTime = generationTime;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
