/*
 * Delivery mode carried inside cart data, filled by Jackson from JSON and passed between
 * components as a Parcelable. The two strings are parcelled in field order, followed by the nested
 * CartPrice. The parcel constructor must read the values in exactly the order writeToParcel writes
 * them.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Delivery mode of a cart: its code, display name and cost.
 */
public class DeliveryMode implements Parcelable {

    @JsonProperty("code")
    private String code;

    @JsonProperty("name")
    private String name;

    @JsonProperty("deliveryCost")
    private CartPrice deliveryCost;

    public DeliveryMode() {
    }

    public DeliveryMode(String code, String name, CartPrice deliveryCost) {
        this.code = code;
        this.name = name;
        this.deliveryCost = deliveryCost;
    }

    protected DeliveryMode(Parcel in) {
        code = in.readString();
        name = in.readString();
        // The CartPrice class loader lets the nested parcelable be found while reading. A null
        // cost written by writeParcelable reads back as null.
        deliveryCost = in.readParcelable(CartPrice.class.getClassLoader());
    }

    public static final Creator<DeliveryMode> CREATOR = new Creator<DeliveryMode>() {
        @Override
        public DeliveryMode createFromParcel(Parcel in) {
            return new DeliveryMode(in);
        }

        @Override
        public DeliveryMode[] newArray(int size) {
            return new DeliveryMode[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        // Passing flags through keeps the nested write consistent with how this object itself is
        // being written.
        dest.writeParcelable(deliveryCost, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public CartPrice getDeliveryCost() {
        return deliveryCost;
    }

    @Override
    public int hashCode() {
        // The cost is included through CartPrice's own hashCode, so it must agree with
        // CartPrice.equals for hash-based collections to work.
        return Objects.hash(code, name, deliveryCost);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        DeliveryMode other = (DeliveryMode) obj;
        // Two modes are equal only when code, name and cost all match, with the cost compared by
        // CartPrice.equals.
        return Objects.equals(code, other.code)
                && Objects.equals(name, other.name)
                && Objects.equals(deliveryCost, other.deliveryCost);
    }
}
