/*
 * Holds one cell of a nutrient table row, with an order string and a value string bound from the
 * JSON keys "order" and "value". It is the element type of ProductNutrientAllegeryValue's value
 * list. It parcels its two strings in the order it reads them back. compareTo orders cells by the
 * integer value of the order string.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductNutrientValueList implements Parcelable, Comparable<ProductNutrientValueList> {

    @JsonProperty("order")
    private String productNutrientValueListOrder;
    @JsonProperty("value")
    private String productNutrientValueListValue;

    public ProductNutrientValueList() {
    }

    /**
     * The read order must match writeToParcel, with order first and value second. Swapping either
     * side would exchange the two strings after a round trip.
     */
    protected ProductNutrientValueList(Parcel in) {
        productNutrientValueListOrder = in.readString();
        productNutrientValueListValue = in.readString();
    }

    public static final Creator<ProductNutrientValueList> CREATOR = new Creator<ProductNutrientValueList>() {
        @Override
        public ProductNutrientValueList createFromParcel(Parcel in) {
            return new ProductNutrientValueList(in);
        }

        @Override
        public ProductNutrientValueList[] newArray(int size) {
            return new ProductNutrientValueList[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productNutrientValueListOrder);
        dest.writeString(productNutrientValueListValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductNutrientValueListOrder() {
        return productNutrientValueListOrder;
    }

    public String getProductNutrientValueListValue() {
        return productNutrientValueListValue;
    }

    @Override
    public int compareTo(final ProductNutrientValueList another) {
        // The order strings are compared as integers: "4" against "12" gives 4 - 12 = -8. A null
        // or non-numeric order on this side leaves both values 0, so the cells compare equal. A
        // bad order only on the other side gives this order minus 0.
        int first = 0;
        int second = 0;

        try {
            first = Integer.valueOf(this.productNutrientValueListOrder);
            second = Integer.valueOf(another.getProductNutrientValueListOrder());
        } catch (Exception ignore) {
            // Do nothing
        }

        return first - second;
    }
}
