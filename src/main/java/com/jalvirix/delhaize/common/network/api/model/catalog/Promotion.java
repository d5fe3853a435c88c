/*
 * Binds one product promotion from JSON, carries it through a Parcel, and compares promotions by
 * all seven fields. The dates stay as text exactly as sent; nothing here parses them or checks
 * their order.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A promotion that may apply to a product: its HTML description, display dates, end date, type
 * and redemption level (such as member).
 */
public class Promotion implements Parcelable {

    @JsonProperty("description")
    private String description;

    /**
     * Bound from a JSON boolean; when the property is missing it stays false.
     */
    @JsonProperty("toDisplay")
    private boolean toDisplay;

    @JsonProperty("startDate")
    private String startDate;

    @JsonProperty("toDate")
    private String toDate;

    /**
     * Stored apart from toDate; both are kept as given and both take part in equality.
     */
    @JsonProperty("endDate")
    private String endDate;

    @JsonProperty("promotionType")
    private String promotionType;

    @JsonProperty("redemptionLevel")
    private String redemptionLevel;

    public Promotion() {
    }

    /**
     * toDisplay travels as one byte, and any nonzero byte reads back as true; the reads must
     * follow the order of writeToParcel exactly.
     */
    protected Promotion(Parcel in) {
        description = in.readString();
        toDisplay = in.readByte() != 0;
        startDate = in.readString();
        toDate = in.readString();
        endDate = in.readString();
        promotionType = in.readString();
        redemptionLevel = in.readString();
    }

    public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
        @Override
        public Promotion createFromParcel(Parcel in) {
            return new Promotion(in);
        }

        @Override
        public Promotion[] newArray(int size) {
            return new Promotion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(description);
        // Writes 1 for true and 0 for false, placed second between description and startDate,
        // where the Parcel constructor reads it back.
        dest.writeByte((byte) (toDisplay ? 1 : 0));
        dest.writeString(startDate);
        dest.writeString(toDate);
        dest.writeString(endDate);
        dest.writeString(promotionType);
        dest.writeString(redemptionLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public boolean getToDisplay() {
        return toDisplay;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getPromotionType() {
        return promotionType;
    }

    public String getRedemptionLevel() {
        return redemptionLevel;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes toDisplay, so the flag changes the hash, while the text fields are
        // hashed null-safely.
        return Objects.hash(description, toDisplay, startDate, toDate, endDate, promotionType,
                redemptionLevel);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Promotion other = (Promotion) obj;
        // Promotions with the same text but different display flags are not equal, and a null date
        // matches only another null date.
        return Objects.equals(description, other.description)
                && toDisplay == other.toDisplay
                && Objects.equals(startDate, other.startDate)
                && Objects.equals(toDate, other.toDate)
                && Objects.equals(endDate, other.endDate)
                && Objects.equals(promotionType, other.promotionType)
                && Objects.equals(redemptionLevel, other.redemptionLevel);
    }
}
