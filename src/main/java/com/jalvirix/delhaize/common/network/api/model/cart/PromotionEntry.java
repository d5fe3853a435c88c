package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A promotion applied to a cart. The app reads nothing from it, so none of its JSON is kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PromotionEntry implements Parcelable {

    public PromotionEntry() {
    }

    protected PromotionEntry(Parcel in) {
    }

    public static final Creator<PromotionEntry> CREATOR = new Creator<PromotionEntry>() {
        @Override
        public PromotionEntry createFromParcel(Parcel in) {
            return new PromotionEntry(in);
        }

        @Override
        public PromotionEntry[] newArray(int size) {
            return new PromotionEntry[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No values are kept, so every entry equals every other and all share one hash code.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && getClass() == obj.getClass();
    }
}
