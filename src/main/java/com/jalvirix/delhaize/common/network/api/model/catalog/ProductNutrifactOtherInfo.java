/*
 * One key/value line of a product's extra information, with an order string, bound from the JSON
 * keys "key", "value" and "order". The order stays a string, and this class has no compareTo, so
 * any caller that sorts these lines has to parse the order itself. The Parcel constructor reads
 * order, value, key, the same order writeToParcel uses.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductNutrifactOtherInfo implements Parcelable {

    @JsonProperty("order")
    private String productOtherInfoOrder;
    @JsonProperty("value")
    private String productOtherInfoValue;
    @JsonProperty("key")
    private String productOtherInfoKey;

    public ProductNutrifactOtherInfo() {
    }

    /**
     * Reading must follow the write sequence of order, value, key. Reordering only one side would
     * put the key text into the value field.
     */
    protected ProductNutrifactOtherInfo(Parcel in) {
        productOtherInfoOrder = in.readString();
        productOtherInfoValue = in.readString();
        productOtherInfoKey = in.readString();
    }

    public static final Creator<ProductNutrifactOtherInfo> CREATOR = new Creator<ProductNutrifactOtherInfo>() {
        @Override
        public ProductNutrifactOtherInfo createFromParcel(Parcel in) {
            return new ProductNutrifactOtherInfo(in);
        }

        @Override
        public ProductNutrifactOtherInfo[] newArray(int size) {
            return new ProductNutrifactOtherInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productOtherInfoOrder);
        dest.writeString(productOtherInfoValue);
        dest.writeString(productOtherInfoKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductOtherInfoOrder() {
        return productOtherInfoOrder;
    }

    public String getProductOtherInfoValue() {
        return productOtherInfoValue;
    }

    public String getProductOtherInfoKey() {
        return productOtherInfoKey;
    }
}
