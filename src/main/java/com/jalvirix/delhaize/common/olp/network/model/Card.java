/*
 * Holds one saved payment card, filled by Jackson from the JSON keys named in its @JsonProperty
 * annotations. It can also be written to and rebuilt from an Android Parcel, so it can travel
 * inside a CheckoutOrder. The Parcel constructor and writeToParcel must handle the fields in the
 * same order, because a Parcel keeps no field names. cvcRequired is a boxed Boolean, so it is
 * packed into one byte with three states so that null survives the round trip.
 */
package com.jalvirix.delhaize.common.olp.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Card implements Parcelable {

    @JsonProperty("validToYear")
    private int validToYear;

    @JsonProperty("number")
    private String number;

    @JsonProperty("holderName")
    private String holderName;

    @JsonProperty("isDefault")
    private boolean isDefault;

    @JsonProperty("paymentCode")
    private String paymentCode;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("paymentMethod")
    private String paymentMethod;

    @JsonProperty("validToMonth")
    private String validToMonth;

    @JsonProperty("paymentMethodName")
    private String paymentMethodName;

    /**
     * Boxed on purpose: null means the JSON gave no value, which the primitive flag in
     * PaymentMethod cannot express.
     */
    @JsonProperty("cvcRequired")
    private Boolean cvcRequired;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the fields.
     */
    public Card() {
        //nothing to do
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field means changing
     * both methods together.
     */
    protected Card(Parcel in) {
        validToYear = in.readInt();
        number = in.readString();
        holderName = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written for isDefault.
        isDefault = in.readByte() != 0;
        paymentCode = in.readString();
        icon = in.readString();
        paymentMethod = in.readString();
        validToMonth = in.readString();
        paymentMethodName = in.readString();
        byte tmpCvcRequired = in.readByte();
        // Decodes the three-state byte: 0 gives null, 1 gives true, and 2 (or any other value)
        // gives false.
        cvcRequired = tmpCvcRequired == 0 ? null : tmpCvcRequired == 1;
    }

    /**
     * Parcelable requires this static CREATOR; CheckoutOrder passes it to createTypedArray to
     * rebuild its savedCards array.
     */
    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(validToYear);
        dest.writeString(number);
        dest.writeString(holderName);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(paymentCode);
        dest.writeString(icon);
        dest.writeString(paymentMethod);
        dest.writeString(validToMonth);
        dest.writeString(paymentMethodName);
        // Encodes the Boolean in one byte, for example null becomes 0, true becomes 1 and false
        // becomes 2, which the constructor decodes again.
        dest.writeByte((byte) (cvcRequired == null ? 0 : cvcRequired ? 1 : 2));
    }


    public void setValidToYear(int validToYear) {
        this.validToYear = validToYear;
    }

    public int getValidToYear() {
        return validToYear;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isIsDefault() {
        return isDefault;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setValidToMonth(String validToMonth) {
        this.validToMonth = validToMonth;
    }

    public String getValidToMonth() {
        return validToMonth;
    }

    public void setPaymentMethodName(String paymentMethodName) {
        this.paymentMethodName = paymentMethodName;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public Boolean getCvcRequired() {
        return cvcRequired;
    }

    public void setCvcRequired(Boolean cvcRequired) {
        this.cvcRequired = cvcRequired;
    }

    @Override
    public String toString() {
        // Prints every field, and null strings appear as the text null.
        return "Card{" +
            "validToYear=" + validToYear +
            ", number='" + number + '\'' +
            ", holderName='" + holderName + '\'' +
            ", isDefault=" + isDefault +
            ", paymentCode='" + paymentCode + '\'' +
            ", icon='" + icon + '\'' +
            ", paymentMethod='" + paymentMethod + '\'' +
            ", validToMonth='" + validToMonth + '\'' +
            ", paymentMethodName='" + paymentMethodName + '\'' +
            ", cvcRequired=" + cvcRequired +
            '}';
    }
}
