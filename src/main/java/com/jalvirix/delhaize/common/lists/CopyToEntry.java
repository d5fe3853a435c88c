package com.jalvirix.delhaize.common.lists;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This parcelable class holds an entry consisting of the product code and quantity to be copied to
 * a new list for when the "Copy to" functionality is used and the data needs to be sent to a new
 * activity
 *
 */
public class CopyToEntry implements Parcelable {

    /**
     * Holds the product code
     */
    String mProductCode;

    /**
     * Holds the quantity associated to this product code
     */
    int    mQuantity;

    /**
     * Constructor that uses our internal fields
     *
     * @param productCode The product code
     * @param quantity    The quantity
     */
    public CopyToEntry(String productCode, int quantity) {
        this.mProductCode = productCode;
        this.mQuantity = quantity;
    }

    /**
     * Constructor that uses a parcel
     */
    private CopyToEntry(Parcel in) {
        // The read order must match writeToParcel exactly: product code first, then quantity.
        mProductCode = in.readString();
        mQuantity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as string then int, in the same order the parcel constructor reads
        // them.
        dest.writeString(mProductCode);
        dest.writeInt(mQuantity);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special contents flags apply.
        return 0;
    }

    /**
     * Required by Parcelable so entries can be passed in a Bundle or Intent to a new activity.
     */
    public static final Creator<CopyToEntry> CREATOR = new Creator<CopyToEntry>() {
        @Override
        public CopyToEntry createFromParcel(Parcel in) {
            return new CopyToEntry(in);
        }

        @Override
        public CopyToEntry[] newArray(int size) {
            return new CopyToEntry[size];
        }
    };

    public String getProductCode() {
        return mProductCode;
    }

    public void setProductCode(String productCode) {
        this.mProductCode = productCode;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        this.mQuantity = quantity;
    }
}
