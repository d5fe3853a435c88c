/*
 * Describes one payment option offered at checkout, filled by Jackson from the annotated JSON
 * keys. It can also be written to and rebuilt from an Android Parcel, which is how CheckoutOrder
 * carries its paymentMethods array. The two flags are primitive booleans, so a key missing from
 * the JSON leaves them false and no null state exists. A Parcel keeps no field names, so the
 * constructor and writeToParcel must list the fields in the same order. The string fields are
 * written and read one after another, and a null string comes back as null.
 */
package com.jalvirix.delhaize.common.olp.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PaymentMethod implements Parcelable {
    public static final String OFFLINE_TYPE_CASH = "CASH";

    @JsonProperty("onlinePayment")
    private boolean onlinePayment;

    /**
     * Primitive, unlike Card's Boolean: it holds only true or false, and a missing JSON value
     * stays false.
     */
    @JsonProperty("cvcRequired")
    private boolean cvcRequired;

    @JsonProperty("delhaizePaymentTypeCode")
    private String delhaizePaymentTypeCode;

    @JsonProperty("adyenPaymentMethodCode")
    private String adyenPaymentMethodCode;

    @JsonProperty("delhaizePaymentTypeName")
    private String delhaizePaymentTypeName;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("miniIcon")
    private String miniIcon;

    @JsonProperty("mask")
    private String mask;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the fields.
     */
    public PaymentMethod() {
    }

    /**
     * Reads the two flag bytes first, then the six strings, in the order writeToParcel writes
     * them.
     */
    protected PaymentMethod(Parcel in) {
        onlinePayment = in.readByte() != 0;
        cvcRequired = in.readByte() != 0;
        delhaizePaymentTypeCode = in.readString();
        adyenPaymentMethodCode = in.readString();
        delhaizePaymentTypeName = in.readString();
        icon = in.readString();
        miniIcon = in.readString();
        mask = in.readString();
    }

    /**
     * CheckoutOrder passes this CREATOR to createTypedArray to rebuild the paymentMethods array.
     */
    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag takes one byte, 1 for true and 0 for false; the reader treats any nonzero byte
        // as true.
        dest.writeByte((byte) (onlinePayment ? 1 : 0));
        dest.writeByte((byte) (cvcRequired ? 1 : 0));
        dest.writeString(delhaizePaymentTypeCode);
        dest.writeString(adyenPaymentMethodCode);
        dest.writeString(delhaizePaymentTypeName);
        dest.writeString(icon);
        dest.writeString(miniIcon);
        // A new field must be appended here and read at the same position in the Parcel
        // constructor, or every later read shifts.
        dest.writeString(mask);
    }

    public boolean isOnlinePayment() {
        return onlinePayment;
    }

    public void setOnlinePayment(boolean onlinePayment) {
        this.onlinePayment = onlinePayment;
    }

    public boolean isCvcRequired() {
        return cvcRequired;
    }

    public void setCvcRequired(boolean cvcRequired) {
        this.cvcRequired = cvcRequired;
    }

    public String getDelhaizePaymentTypeCode() {
        return delhaizePaymentTypeCode;
    }

    public void setDelhaizePaymentTypeCode(String delhaizePaymentTypeCode) {
        this.delhaizePaymentTypeCode = delhaizePaymentTypeCode;
    }

    public String getAdyenPaymentMethodCode() {
        return adyenPaymentMethodCode;
    }

    public void setAdyenPaymentMethodCode(String adyenPaymentMethodCode) {
        this.adyenPaymentMethodCode = adyenPaymentMethodCode;
    }

    public String getDelhaizePaymentTypeName() {
        return delhaizePaymentTypeName;
    }

    public void setDelhaizePaymentTypeName(String delhaizePaymentTypeName) {
        this.delhaizePaymentTypeName = delhaizePaymentTypeName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getMiniIcon() {
        return miniIcon;
    }

    public void setMiniIcon(String miniIcon) {
        this.miniIcon = miniIcon;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }
}
