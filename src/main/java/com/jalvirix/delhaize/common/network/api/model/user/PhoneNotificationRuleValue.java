/*
 * Holds a phone number and an SMS-alert flag that Jackson maps from JSON and that can be passed
 * between Android components as a Parcelable or through Java serialization. writeToParcel and the
 * Parcel constructor must keep the same field order (country code, number, then flag) because a
 * Parcel is read back by position. CREATOR is what Android uses to rebuild instances, and the
 * class also counts as a RuleValue.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PhoneNotificationRuleValue implements Parcelable, RuleValue, Serializable {

    public static final Parcelable.Creator<PhoneNotificationRuleValue> CREATOR = new Parcelable.Creator<PhoneNotificationRuleValue>() {
        @Override
        public PhoneNotificationRuleValue createFromParcel(Parcel source) {
            return new PhoneNotificationRuleValue(source);
        }

        @Override
        public PhoneNotificationRuleValue[] newArray(int size) {
            return new PhoneNotificationRuleValue[size];
        }
    };

    @JsonProperty("mobileCountryCode")
    private String mobileCountryCode;

    @JsonProperty("mobilePhoneNumber")
    private String mobilePhoneNumber;

    @JsonProperty("smsAlert")
    private boolean smsAlert;


    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public boolean isSmsAlert() {
        return smsAlert;
    }

    public void setSmsAlert(boolean smsAlert) {
        this.smsAlert = smsAlert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mobileCountryCode);
        dest.writeString(this.mobilePhoneNumber);
        // The boolean is stored as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.smsAlert ? (byte) 1 : (byte) 0);
    }

    /**
     * Declaring the Parcel constructor would remove the implicit no-argument one, so it is written
     * out to keep default construction available for JSON binding and setters.
     */
    public PhoneNotificationRuleValue() {
    }

    protected PhoneNotificationRuleValue(Parcel in) {
        this.mobileCountryCode = in.readString();
        this.mobilePhoneNumber = in.readString();
        this.smsAlert = in.readByte() != 0;
    }

}
