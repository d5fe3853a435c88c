/*
 * Booked slot data carried inside a cart or order, filled by Jackson from JSON and passed as a
 * Parcelable. No field is parsed or converted here: dates, times and collection point details stay
 * as the strings received. There is no constructor with values, so instances come only from JSON,
 * a parcel or the empty constructor. Equality covers all nine fields, so two slots with the same
 * code but different display text are not equal.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Booked grocery slot of a cart or order: the slot code, its date and time range as sent and as
 * display text, the freeze time after which the order can no longer change, and the collection
 * point for pick-up.
 */
public class GrocerySlot implements Parcelable {

    @JsonProperty("slotCode")
    private String slotCode;

    /**
     * The date is kept as the raw string; the form meant for display is in dateFmt.
     */
    @JsonProperty("date")
    private String date;

    @JsonProperty("dateFmt")
    private String dateFmt;

    @JsonProperty("slotTimeRangeFmt")
    private String slotTimeRangeFmt;

    /**
     * The freeze time is kept as the raw string; nothing in this class parses or compares it.
     */
    @JsonProperty("freezeTime")
    private String freezeTime;

    /**
     * The collection point fields are null when the JSON does not include them.
     */
    @JsonProperty("collectionPointCode")
    private String collectionPointCode;

    @JsonProperty("collectionPointName")
    private String collectionPointName;

    @JsonProperty("collectionPointStreet")
    private String collectionPointStreet;

    @JsonProperty("collectionPointTown")
    private String collectionPointTown;

    public GrocerySlot() {
    }

    /**
     * The nine strings are read in exactly the order writeToParcel writes them. A new field must
     * be added at the same position in both methods, or every value after it shifts by one.
     */
    protected GrocerySlot(Parcel in) {
        slotCode = in.readString();
        date = in.readString();
        dateFmt = in.readString();
        slotTimeRangeFmt = in.readString();
        freezeTime = in.readString();
        collectionPointCode = in.readString();
        collectionPointName = in.readString();
        collectionPointStreet = in.readString();
        collectionPointTown = in.readString();
    }

    public static final Creator<GrocerySlot> CREATOR = new Creator<GrocerySlot>() {
        @Override
        public GrocerySlot createFromParcel(Parcel in) {
            return new GrocerySlot(in);
        }

        @Override
        public GrocerySlot[] newArray(int size) {
            return new GrocerySlot[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the format the parcel constructor reads back.
        dest.writeString(slotCode);
        dest.writeString(date);
        dest.writeString(dateFmt);
        dest.writeString(slotTimeRangeFmt);
        dest.writeString(freezeTime);
        dest.writeString(collectionPointCode);
        dest.writeString(collectionPointName);
        dest.writeString(collectionPointStreet);
        dest.writeString(collectionPointTown);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getSlotCode() {
        return slotCode;
    }

    public String getDate() {
        return date;
    }

    public String getDateFmt() {
        return dateFmt;
    }

    public String getSlotTimeRangeFmt() {
        return slotTimeRangeFmt;
    }

    public String getFreezeTime() {
        return freezeTime;
    }

    public String getCollectionPointCode() {
        return collectionPointCode;
    }

    public String getCollectionPointName() {
        return collectionPointName;
    }

    public String getCollectionPointStreet() {
        return collectionPointStreet;
    }

    public String getCollectionPointTown() {
        return collectionPointTown;
    }

    @Override
    public int hashCode() {
        // The same nine fields as equals, so equal slots always share a hash code.
        return Objects.hash(slotCode, date, dateFmt, slotTimeRangeFmt, freezeTime,
                collectionPointCode, collectionPointName, collectionPointStreet, collectionPointTown);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a plain GrocerySlot.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        GrocerySlot other = (GrocerySlot) obj;
        // Objects.equals tolerates nulls, so a field that is null on both sides counts as
        // matching.
        return Objects.equals(slotCode, other.slotCode)
                && Objects.equals(date, other.date)
                && Objects.equals(dateFmt, other.dateFmt)
                && Objects.equals(slotTimeRangeFmt, other.slotTimeRangeFmt)
                && Objects.equals(freezeTime, other.freezeTime)
                && Objects.equals(collectionPointCode, other.collectionPointCode)
                && Objects.equals(collectionPointName, other.collectionPointName)
                && Objects.equals(collectionPointStreet, other.collectionPointStreet)
                && Objects.equals(collectionPointTown, other.collectionPointTown);
    }
}
