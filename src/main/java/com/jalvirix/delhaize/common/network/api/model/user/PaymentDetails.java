/*
 * Carries the payment choices for a checkout request as a JSON body. A caller gets a Builder from
 * newBuilder, with or without the payment type, sets flags and strings through chained calls, and
 * build copies each builder value into a new PaymentDetails. The constructor is private and the
 * class has no setters, so values are fixed once built. Jackson reads the annotated private
 * fields, which is how fields without getters still reach the JSON. Unset booleans default to
 * false and unset strings to null.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class PaymentDetails {

    @JsonProperty("delhaizePaymentType")
    private String delhaizePaymentType;

    @JsonProperty("customerHasCoupons")
    private boolean coupons;

    /**
     * The JSON key customerHasVouchers differs from the field name; the annotation fixes the key,
     * so renaming the field leaves the wire format unchanged.
     */
    @JsonProperty("customerHasVouchers")
    private boolean abPlusVoucher;

    @JsonProperty("customerHasEmpties")
    private boolean empties;

    @JsonProperty("adyenEncryptedData")
    private String adyenEncryptedData;

    @JsonProperty("saveInAccount")
    private boolean saveInAccount;

    @JsonProperty("savedPaymentCode")
    private String savedPaymentCode;

    @JsonProperty("useSavedPayment")
    private boolean useSavedPayment;

    /**
     * Copies the builder's values field by field, so later changes to the same Builder do not
     * alter an instance that was already built.
     */
    private PaymentDetails(Builder builder) {
        coupons = builder.coupons;
        abPlusVoucher = builder.abPlusVoucher;
        empties = builder.empties;
        delhaizePaymentType = builder.delhaizePaymentType;
        adyenEncryptedData = builder.adyenEncryptedData;
        saveInAccount = builder.saveInAccount;
        savedPaymentCode = builder.savedPaymentCode;
        useSavedPayment = builder.useSavedPayment;
    }

    /**
     * Presets the payment type; the no-argument overload leaves it null until delhaizePaymentType
     * is called on the builder.
     */
    public static Builder newBuilder(String delhaizePaymentType){
        return new Builder(delhaizePaymentType);
    }

    public static Builder newBuilder(){
        return new Builder();
    }

    public boolean isSaveInAccount() {
        return saveInAccount;
    }

    public boolean getCoupons() {
        return coupons;
    }

    public boolean getAbPlusVoucher() {
        return abPlusVoucher;
    }

    public boolean getEmpties() {
        return empties;
    }

    /**
     * Each setter returns this so calls chain, e.g.
     * newBuilder(type).coupons(true).empties(false).build(); the same Builder can be called again
     * and build run again to get another, independent instance.
     */
    public static final class Builder {
        private String delhaizePaymentType;
        private ArrayList<String> paymentTypes;
        private boolean coupons;
        private boolean abPlusVoucher;
        private boolean empties;
        private String adyenEncryptedData;
        private boolean saveInAccount;
        private String savedPaymentCode;
        private boolean useSavedPayment;

        private Builder(String delhaizePaymentType) {
            this.delhaizePaymentType = delhaizePaymentType;
        }

        private Builder() {}

        public Builder coupons(boolean val) {
            coupons = val;
            return this;
        }

        public Builder abPlusVoucher(boolean val) {
            abPlusVoucher = val;
            return this;
        }

        public Builder empties(boolean val) {
            empties = val;
            return this;
        }

        public Builder delhaizePaymentType(String val) {
            delhaizePaymentType = val;
            return this;
        }

        public Builder adyenEncryptedData(String val) {
            adyenEncryptedData = val;
            return this;
        }

        public Builder saveInAccount(boolean val) {
            saveInAccount = val;
            return this;
        }

        public Builder savedPaymentCode(String val) {
            savedPaymentCode = val;
            return this;
        }

        public Builder useSavedPayment(boolean val) {
            useSavedPayment = val;
            return this;
        }

        public PaymentDetails build() {
            return new PaymentDetails(this);
        }

        public Builder paymentTypes(ArrayList<String> val) {
            paymentTypes = val;
            return this;
        }
    }
}
