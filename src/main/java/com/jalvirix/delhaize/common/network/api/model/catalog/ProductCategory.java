/*
 * Binds a product's category code and name from JSON, carries both through a Parcel, and compares
 * categories by code and name together.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A category a product belongs to: its code and name.
 */
public class ProductCategory implements Parcelable {

    @JsonProperty("code")
    private String code;

    @JsonProperty("categoryName")
    private String categoryName;

    public ProductCategory() {
    }

    /**
     * Reads code, then name, the order writeToParcel uses; since both are strings, a mismatch
     * would swap them without any error.
     */
    protected ProductCategory(Parcel in) {
        code = in.readString();
        categoryName = in.readString();
    }

    /**
     * Android finds this creator by the field name CREATOR when it rebuilds a ProductCategory from
     * a Parcel, so the name and the public static modifiers must stay.
     */
    public static final Creator<ProductCategory> CREATOR = new Creator<ProductCategory>() {
        @Override
        public ProductCategory createFromParcel(Parcel in) {
            return new ProductCategory(in);
        }

        @Override
        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(categoryName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, categoryName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ProductCategory other = (ProductCategory) obj;
        // Both fields must match, so the same code with a different name counts as a different
        // category.
        return Objects.equals(code, other.code)
                && Objects.equals(categoryName, other.categoryName);
    }
}
