/*
 * Describes a product's availability with two flags and an availableFromDate string that is kept
 * as raw text and not parsed. Only inStock has a setter; the other two fields are set by the
 * constructors, Jackson or the Parcel constructor. Both flags travel as bytes, followed by the
 * date string, in the same order on read and write. equals and hashCode use all three fields.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Stock implements Parcelable {
    @JsonProperty("inStock")
    private boolean inStock;
    @JsonProperty("inStockBeforeMaxAdvanceOrderingDate")
    private boolean inStockBeforeMaxAdvanceOrderingDate;
    @JsonProperty("availableFromDate")
    private String availableFromDate;

    /**
     * Changing inStock changes hashCode and equals. An instance held in a HashSet or used as a map
     * key has to be taken out before this call and put back afterward, or later lookups will miss
     * it.
     */
    public void setInStock(boolean inStock) {
        this.inStock = inStock;
    }

    public Stock() {
    }

    public Stock(boolean inStock, boolean inStockBeforeMaxAdvanceOrderingDate, String availableFromDate) {
        this.inStock = inStock;
        this.inStockBeforeMaxAdvanceOrderingDate = inStockBeforeMaxAdvanceOrderingDate;
        this.availableFromDate = availableFromDate;
    }

    /**
     * The order must match writeToParcel: inStock byte, then the advance-ordering byte, then the
     * date. Any nonzero byte reads back as true.
     */
    protected Stock(Parcel in) {
        inStock = in.readByte() != 0;
        inStockBeforeMaxAdvanceOrderingDate = in.readByte() != 0;
        availableFromDate = in.readString();
    }

    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel in) {
            return new Stock(in);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (inStock ? 1 : 0));
        dest.writeByte((byte) (inStockBeforeMaxAdvanceOrderingDate ? 1 : 0));
        dest.writeString(availableFromDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isInStock() {
        return inStock;
    }

    public boolean isInStockBeforeMaxAdvanceOrderingDate() {
        return inStockBeforeMaxAdvanceOrderingDate;
    }

    public String getAvailableFromDate() {
        return availableFromDate;
    }
    
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null date contributes 0, and the flags add 1231 for true and 1237 for false. For
		// example, a null date, inStock true and the second flag false give
		// 31*(31*(31*1+0)+1231)+1237 = 67919.
		result = prime * result + ((availableFromDate == null) ? 0 : availableFromDate.hashCode());
		result = prime * result + (inStock ? 1231 : 1237);
		result = prime * result + (inStockBeforeMaxAdvanceOrderingDate ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Stock other = (Stock) obj;
		if (availableFromDate == null) {
			if (other.availableFromDate != null)
				return false;
		} else if (!availableFromDate.equals(other.availableFromDate))
			return false;
		if (inStock != other.inStock)
			return false;
		if (inStockBeforeMaxAdvanceOrderingDate != other.inStockBeforeMaxAdvanceOrderingDate)
			return false;
		return true;
	}
}
