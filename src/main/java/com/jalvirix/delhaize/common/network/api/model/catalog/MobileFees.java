/*
 * Binds a product fee name and value from JSON and carries them through a Parcel. Fees are
 * compared by both texts, so equal fees hash alike in sets and maps.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A fee charged with a product, such as the deposit on empties (EMPTY). The value is decimal
 * text.
 */
public class MobileFees implements Parcelable {

    @JsonProperty("feeName")
    private String feeName;

    /**
     * Kept as text and never parsed, so the value stays exactly as sent and compares as text:
     * "0.1" and "0.10" make different fees.
     */
    @JsonProperty("feeValue")
    private String feeValue;

    public MobileFees() {
    }

    /**
     * Field order must mirror writeToParcel, name first, then value.
     */
    protected MobileFees(Parcel in) {
        feeName = in.readString();
        feeValue = in.readString();
    }

    public static final Creator<MobileFees> CREATOR = new Creator<MobileFees>() {
        @Override
        public MobileFees createFromParcel(Parcel in) {
            return new MobileFees(in);
        }

        @Override
        public MobileFees[] newArray(int size) {
            return new MobileFees[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feeName);
        dest.writeString(feeValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFeeName() {
        return feeName;
    }

    public String getFeeValue() {
        return feeValue;
    }

    @Override
    public int hashCode() {
        return Objects.hash(feeName, feeValue);
    }

    /**
     * Objects.equals is null-safe, so two fees with null names and the same value are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MobileFees other = (MobileFees) obj;
        return Objects.equals(feeName, other.feeName)
                && Objects.equals(feeValue, other.feeValue);
    }
}
