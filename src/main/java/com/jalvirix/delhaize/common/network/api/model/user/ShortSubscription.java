/*
 * Pairs a subscription code with a subscribed flag. Registration embeds an array of these, so its
 * writeTypedArray and createTypedArray go through this class's writeToParcel and CREATOR. The flag
 * is written and read first as one byte, then the code as a string.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ShortSubscription implements Parcelable {

    @JsonProperty("subscribed")
    private boolean subscribed;

    @JsonProperty("code")
    private String code;

    /**
     * Leaves subscribed false and code null for JSON binding or the setters to fill in.
     */
    public ShortSubscription(){

    }

    public ShortSubscription(boolean subscribed, String code) {
        this.subscribed = subscribed;
        this.code = code;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.subscribed ? (byte) 1 : (byte) 0);
        dest.writeString(this.code);
    }

    protected ShortSubscription(Parcel in) {
        this.subscribed = in.readByte() != 0;
        this.code = in.readString();
    }

    public static final Parcelable.Creator<ShortSubscription> CREATOR = new Parcelable.Creator<ShortSubscription>() {
        @Override
        public ShortSubscription createFromParcel(Parcel source) {
            return new ShortSubscription(source);
        }

        @Override
        public ShortSubscription[] newArray(int size) {
            return new ShortSubscription[size];
        }
    };
}
