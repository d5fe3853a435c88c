/*
 * One nutrient table: an order string, an array of row objects bound from the JSON key
 * "nutrients", and a footnote string. Rows are kept in JSON order; sorting them is left to
 * ProductNutrientAllegeryValue's compareTo. Parceling follows the sequence order, rows, footnote
 * on both the read and the write side.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductNutrifactNutrient implements Parcelable {

    @JsonProperty("order")
    private String productNutrientsOrder;
    @JsonProperty("nutrients")
    private ProductNutrientAllegeryValue[] productNutrientAllegeryValues;
    @JsonProperty("footnote")
    private String productNutrientsFootnote;

    public ProductNutrifactNutrient() {
    }

    protected ProductNutrifactNutrient(Parcel in) {
        productNutrientsOrder = in.readString();
        // Rows are rebuilt through the row class's CREATOR, which in turn rebuilds each row's cell
        // array. The whole table therefore round-trips as one nested structure.
        productNutrientAllegeryValues = in.createTypedArray(ProductNutrientAllegeryValue.CREATOR);
        productNutrientsFootnote = in.readString();
    }

    public static final Creator<ProductNutrifactNutrient> CREATOR = new Creator<ProductNutrifactNutrient>() {
        @Override
        public ProductNutrifactNutrient createFromParcel(Parcel in) {
            return new ProductNutrifactNutrient(in);
        }

        @Override
        public ProductNutrifactNutrient[] newArray(int size) {
            return new ProductNutrifactNutrient[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productNutrientsOrder);
        dest.writeTypedArray(productNutrientAllegeryValues, flags);
        dest.writeString(productNutrientsFootnote);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductNutrientsOrder() {
        return productNutrientsOrder;
    }

    public String getProductNutrientsFootnote() {
        return productNutrientsFootnote;
    }

    public ProductNutrientAllegeryValue[] getProductNutrientAllegeryValues() {
        return productNutrientAllegeryValues;
    }
}
