/*
 * Holds one entry read from JSON, with an id, an order string and an array of values, and parcels
 * it by writing and reading those three fields in the same order. Sorting uses the order string
 * parsed as an integer.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductAllegery implements Comparable<ProductAllegery>, Parcelable {

    @JsonProperty("id")
    private String productNutrientAllegeryId;

    @JsonProperty("order")
    private String productNutrientAllegeryOrder;

    @JsonProperty("values")
    private String[] productNutrientAllegeryValues;


    public ProductAllegery() {

    }

    /**
     * Reads the id, order and values in the order writeToParcel writes them.
     */
    protected ProductAllegery(Parcel in) {
        productNutrientAllegeryId = in.readString();
        productNutrientAllegeryOrder = in.readString();
        productNutrientAllegeryValues = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productNutrientAllegeryId);
        dest.writeString(productNutrientAllegeryOrder);
        dest.writeStringArray(productNutrientAllegeryValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getProductNutrientAllegeryId() {
        return productNutrientAllegeryId;
    }

    public String getProductNutrientAllegeryOrder() {
        return productNutrientAllegeryOrder;
    }

    public String[] getProductNutrientAllegeryValues() {
        return productNutrientAllegeryValues;
    }

    public static final Creator<ProductAllegery> CREATOR = new Creator<ProductAllegery>() {
        @Override
        public ProductAllegery createFromParcel(Parcel in) {
            return new ProductAllegery(in);
        }

        @Override
        public ProductAllegery[] newArray(int size) {
            return new ProductAllegery[size];
        }
    };

    /**
     * Sorts ascending by the numeric order, where a null or non-numeric order counts as 0. For
     * example, orders "3" and "x" compare as 3 - 0 = 3, placing the first after the second.
     */
    @Override
	public int compareTo(ProductAllegery another) {
		int order1=0;
		int order2=0;
		try{
			order1=Integer.valueOf(productNutrientAllegeryOrder);
		}
		catch(Exception e){
		}
		try{
			order2 = Integer.valueOf(another.getProductNutrientAllegeryOrder());
		}
		catch(Exception e){
		}
		return order1-order2;
	}

}
