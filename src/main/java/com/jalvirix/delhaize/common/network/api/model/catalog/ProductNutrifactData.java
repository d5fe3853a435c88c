/*
 * Top-level container for a product's nutrition facts, bound from JSON by Jackson. It holds arrays
 * of nutrient tables, allergy entries and other-info items, plus an ingredients string. Parceling
 * writes and reads the three arrays and the string in one fixed order. Each array goes through its
 * element type's CREATOR, so each element class's own field order applies inside the nested data.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductNutrifactData implements Parcelable {

    @JsonProperty("nutrients")
    private ProductNutrifactNutrient[] productNutrients;
    @JsonProperty("allegery")
    private ProductAllegery[] productAllegery;
    @JsonProperty("ingredients")
    private String productIngredients;
    @JsonProperty("otherInfo")
    private ProductNutrifactOtherInfo[] productOtherInfo;

    public ProductNutrifactData() {
    }

    protected ProductNutrifactData(Parcel in) {
        // The array order is nutrients, allergy, ingredients, then other info, which is exactly
        // the sequence writeToParcel uses. writeTypedArray records a null array as -1 and
        // createTypedArray returns null for it, so an array missing from the JSON stays null after
        // a round trip.
        productNutrients = in.createTypedArray(ProductNutrifactNutrient.CREATOR);
        productAllegery = in.createTypedArray(ProductAllegery.CREATOR);
        productIngredients = in.readString();
        productOtherInfo = in.createTypedArray(ProductNutrifactOtherInfo.CREATOR);
    }

    public static final Creator<ProductNutrifactData> CREATOR = new Creator<ProductNutrifactData>() {
        @Override
        public ProductNutrifactData createFromParcel(Parcel in) {
            return new ProductNutrifactData(in);
        }

        @Override
        public ProductNutrifactData[] newArray(int size) {
            return new ProductNutrifactData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(productNutrients, flags);
        dest.writeTypedArray(productAllegery, flags);
        dest.writeString(productIngredients);
        dest.writeTypedArray(productOtherInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductIngredients() {
        return productIngredients;
    }

    public ProductAllegery[] getProductAllegery() {
        return productAllegery;
    }

    public ProductNutrifactNutrient[] getProductNutrients() {
        return productNutrients;
    }

    public ProductNutrifactOtherInfo[] getProductOtherInfo() {
        return productOtherInfo;
    }
}
