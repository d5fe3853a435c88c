/*
 * Carries one product attribute as a code and a value, filled by Jackson from JSON and made
 * Parcelable so it can be written into a Parcel and rebuilt from one.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One classification attribute of a product, such as the wine country, as code and value.
 */
public class MobileClassificationAttribute implements Parcelable {

    @JsonProperty("code")
    private String code;

    @JsonProperty("value")
    private String value;

    public MobileClassificationAttribute() {
    }

    /**
     * Reads in the order writeToParcel writes, code then value; swapping either side would put the
     * value into code, and since both are strings nothing would fail.
     */
    protected MobileClassificationAttribute(Parcel in) {
        code = in.readString();
        value = in.readString();
    }

    public static final Creator<MobileClassificationAttribute> CREATOR = new Creator<MobileClassificationAttribute>() {
        @Override
        public MobileClassificationAttribute createFromParcel(Parcel in) {
            return new MobileClassificationAttribute(in);
        }

        @Override
        public MobileClassificationAttribute[] newArray(int size) {
            return new MobileClassificationAttribute[size];
        }
    };

    /**
     * There are no equals or hashCode overrides, so two attributes with the same code and value
     * are still distinct objects to sets and maps.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
