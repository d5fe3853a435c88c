/*
 * Fee line carried inside cart data, filled by Jackson from JSON and passed as a Parcelable. The
 * parcel holds the fee name first and then the nested CartPrice, and the parcel constructor must
 * read them in that order. Equality and hashing cover both fields.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * One fee of a cart, such as the deposit on empties, with its price.
 */
public class MobileFee implements Parcelable {

    @JsonProperty("feeName")
    private String feeName;

    @JsonProperty("priceData")
    private CartPrice priceData;

    public MobileFee() {
    }

    protected MobileFee(Parcel in) {
        feeName = in.readString();
        // The CartPrice class loader lets the nested parcelable be found, and a null price reads
        // back as null.
        priceData = in.readParcelable(CartPrice.class.getClassLoader());
    }

    public static final Creator<MobileFee> CREATOR = new Creator<MobileFee>() {
        @Override
        public MobileFee createFromParcel(Parcel in) {
            return new MobileFee(in);
        }

        @Override
        public MobileFee[] newArray(int size) {
            return new MobileFee[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(feeName);
        dest.writeParcelable(priceData, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFeeName() {
        return feeName;
    }

    public CartPrice getPriceData() {
        return priceData;
    }

    @Override
    public int hashCode() {
        // The price is included through CartPrice's own hashCode, so it must stay consistent with
        // CartPrice.equals.
        return Objects.hash(feeName, priceData);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        MobileFee other = (MobileFee) obj;
        // Two fees are equal only when their names and their prices, compared by CartPrice.equals,
        // both match.
        return Objects.equals(feeName, other.feeName)
                && Objects.equals(priceData, other.priceData);
    }
}
