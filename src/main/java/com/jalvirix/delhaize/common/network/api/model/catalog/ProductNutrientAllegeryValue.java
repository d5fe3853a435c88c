/*
 * Models one row of a product's nutrient or allergy table, bound from JSON by Jackson: an id, a
 * style string, an order string and an array of ProductNutrientValueList cells. The Parcel
 * constructor and writeToParcel handle the four fields in the same order, and CREATOR uses that
 * constructor to rebuild an instance when it is passed through an Android Parcel. compareTo sorts
 * rows by the integer value of the order string.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductNutrientAllegeryValue implements Parcelable, Comparable<ProductNutrientAllegeryValue> {

    public static final String NUTRITIONAL_TABLE_HEADING = "table_heading";
    public static final String NUTRITIONAL_TABLE_DEFAULT = "table_default";
    @JsonProperty("id")
    private String productNutrientId;
    @JsonProperty("style")
    private String productNutrientStyle;
    @JsonProperty("order")
    private String productNutrientOrder;
    @JsonProperty("valueList")
    private ProductNutrientValueList[] productNutrientValueList;

    public ProductNutrientAllegeryValue() {
    }

    protected ProductNutrientAllegeryValue(Parcel in) {
        productNutrientId = in.readString();
        productNutrientStyle = in.readString();
        productNutrientOrder = in.readString();
        // The cell array is read last, matching writeToParcel, which writes it after the three
        // strings. Each cell is rebuilt through the cell class's CREATOR.
        productNutrientValueList = in.createTypedArray(ProductNutrientValueList.CREATOR);
    }

    public static final Creator<ProductNutrientAllegeryValue> CREATOR = new Creator<ProductNutrientAllegeryValue>() {
        @Override
        public ProductNutrientAllegeryValue createFromParcel(Parcel in) {
            return new ProductNutrientAllegeryValue(in);
        }

        @Override
        public ProductNutrientAllegeryValue[] newArray(int size) {
            return new ProductNutrientAllegeryValue[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productNutrientId);
        dest.writeString(productNutrientStyle);
        dest.writeString(productNutrientOrder);
        dest.writeTypedArray(productNutrientValueList, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductNutrientId() {
        return productNutrientId;
    }

    public String getProductNutrientStyle() {
        return productNutrientStyle;
    }

    public String getProductNutrientOrder() {
        return productNutrientOrder;
    }

    public ProductNutrientValueList[] getProductNutrientValueList() {
        return productNutrientValueList;
    }

    @Override
    public int compareTo(final ProductNutrientAllegeryValue another) {
        // Both order strings are parsed as integers and subtracted, so "2" sorts before "10",
        // which a string compare would not do. The zeros are defaults. If this order fails to
        // parse (null or non-numeric), both stay 0 and the rows compare equal. If only the other's
        // fails, first keeps its value: "3" against "x" gives 3 - 0 = 3.
        int first = 0;
        int second = 0;

        try {
            first = Integer.valueOf(this.productNutrientOrder);
            second = Integer.valueOf(another.getProductNutrientOrder());
        } catch (Exception ignore) {
            // Do nothing
        }

        return first - second;
    }
}
