/*
 * Links a product to a target ProductDetails, with a reference type string and a preselected flag
 * bound from JSON. Parceling stores the flag as a byte and the target as a nested Parcelable.
 * equals and hashCode both use all three fields, so two references with the same type, flag and an
 * equal target match in sets and maps. Beyond that, matching depends on ProductDetails' own equals
 * and hashCode.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ProductReference implements Parcelable {
    @JsonProperty("referenceType")
    private String referenceType;
    /**
     * Defaults to false, so the flag stays false when the JSON has no "preselected" key.
     */
    @JsonProperty("preselected")
    private boolean preSelected = false;
    @JsonProperty("target")
    private ProductDetails target;

    public ProductReference() {
    }
    

    public ProductReference(String referenceType, boolean preSelected, ProductDetails target) {
		super();
		this.referenceType = referenceType;
		this.preSelected = preSelected;
		this.target = target;
	}


	protected ProductReference(Parcel in) {
        referenceType = in.readString();
        // Parcel has no boolean field here, so the flag travels as a byte, written as 1 or 0. Any
        // nonzero byte reads back as true.
        preSelected = in.readByte() != 0;
        // The ProductDetails class loader is passed so the nested object can be rebuilt. A null
        // target written by writeParcelable comes back as null.
        target = in.readParcelable(ProductDetails.class.getClassLoader());
    }

    public static final Creator<ProductReference> CREATOR = new Creator<ProductReference>() {
        @Override
        public ProductReference createFromParcel(Parcel in) {
            return new ProductReference(in);
        }

        @Override
        public ProductReference[] newArray(int size) {
            return new ProductReference[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(referenceType);
        dest.writeByte((byte) (preSelected ? 1 : 0));
        dest.writeParcelable(target, flags);
    }

    public String getReferenceType() {
        return referenceType;
    }

    public boolean isPreSelected() {
        return preSelected;
    }

    public ProductDetails getTarget() {
        return target;
    }
    
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false. Each field is
		// folded in with the prime 31. For example, preSelected true with a null type and a null
		// target gives 31+1231=1262, then 1262*31=39122, then 39122*31=1212782.
		result = prime * result + (preSelected ? 1231 : 1237);
		result = prime * result + ((referenceType == null) ? 0 : referenceType.hashCode());
		result = prime * result + ((target != null) ? target.hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means an instance of a subclass never
		// equals a plain ProductReference.
		if (getClass() != obj.getClass())
			return false;
		ProductReference other = (ProductReference) obj;
		if (preSelected != other.preSelected)
			return false;
		if (referenceType == null) {
			if (other.referenceType != null)
				return false;
		} else if (!referenceType.equals(other.referenceType))
			return false;
		// A null target equals only another null target; otherwise ProductDetails.equals decides.
		if (target == null) {
			if (other.target != null)
				return false;
		} else if (!target.equals(other.target))
			return false;
		return true;
	}
}
