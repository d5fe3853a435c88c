/*
 * Carries a product price from three sources: Jackson binds it from JSON, the text constructor
 * rebuilds it from stored columns, and the Parcel constructor rebuilds it from what writeToParcel
 * wrote. The two amounts, value and unitPrice, are floats, and every other field is text kept as
 * given. equals and hashCode cover all fourteen fields, so two prices that differ in any label or
 * code are distinct.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Price of a product: the amount with its display text and currency, the price per unit of
 * measure, the supplementary labels shown under it and the approximate-price marker.
 */
public class Price implements Parcelable {

    /**
     * A float holds the amount in binary, so an amount such as 1.10 is stored only approximately;
     * formattedValue keeps the display text exactly as sent.
     */
    @JsonProperty("value")
    private float value;

    @JsonProperty("currencyIso")
    private String currencyIso;

    @JsonProperty("currencySymbol")
    private String currencySymbol;

    @JsonProperty("priceType")
    private String priceType;

    @JsonProperty("formattedValue")
    private String formattedValue;

    @JsonProperty("warehouseCode")
    private String warehouseCode;

    @JsonProperty("countryCode")
    private String countryCode;

    @JsonProperty("supplementaryPriceLabel1")
    private String supplementaryPriceLabel1;

    @JsonProperty("supplementaryPriceLabel2")
    private String supplementaryPriceLabel2;

    @JsonProperty("averageSize")
    private String averageSize;

    /**
     * When the JSON has no unitPrice this stays 0, the same value toFloat gives for empty text, so
     * a 0 cannot tell a missing unit price from a real zero.
     */
    @JsonProperty("unitPrice")
    private float unitPrice;

    @JsonProperty("unit")
    private String unit;

    @JsonProperty("unitCode")
    private String unitCode;

    @JsonProperty("approximatePriceSymbol")
    private String approximatePriceSymbol;

    /**
     * Used by Jackson, which then fills each field from the JSON property of the same name; fields
     * the JSON lacks keep null or 0.
     */
    public Price() {
    }

    /**
     * Rebuilds a price from the text columns of the product tables, in the order the helpers read
     * them. value and unitPrice are decimal text; null or empty text gives 0.
     */
    public Price(String value, String currencyIso, String currencySymbol, String priceType, String formattedValue,
                 String warehouseCode, String countryCode, String supplementaryPriceLabel1,
                 String supplementaryPriceLabel2, String averageSize, String unitPrice, String unit, String unitCode,
                 String approximatePriceSymbol) {
        this.value = toFloat(value);
        this.currencyIso = currencyIso;
        this.currencySymbol = currencySymbol;
        this.priceType = priceType;
        this.formattedValue = formattedValue;
        this.warehouseCode = warehouseCode;
        this.countryCode = countryCode;
        this.supplementaryPriceLabel1 = supplementaryPriceLabel1;
        this.supplementaryPriceLabel2 = supplementaryPriceLabel2;
        this.averageSize = averageSize;
        this.unitPrice = toFloat(unitPrice);
        this.unit = unit;
        this.unitCode = unitCode;
        this.approximatePriceSymbol = approximatePriceSymbol;
    }

    /**
     * Only null and the empty string are caught; any other text goes to Float.parseFloat, so
     * "2.49" gives 2.49f, while " " or "2,49" throws NumberFormatException out of the constructor.
     */
    private static float toFloat(String text) {
        return (text == null || text.isEmpty()) ? 0f : Float.parseFloat(text);
    }

    /**
     * Reads the fourteen fields in exactly the order writeToParcel writes them, floats with
     * readFloat and text with readString; a new field must go in at the same position in both
     * methods.
     */
    protected Price(Parcel in) {
        value = in.readFloat();
        currencyIso = in.readString();
        currencySymbol = in.readString();
        priceType = in.readString();
        formattedValue = in.readString();
        warehouseCode = in.readString();
        countryCode = in.readString();
        supplementaryPriceLabel1 = in.readString();
        supplementaryPriceLabel2 = in.readString();
        averageSize = in.readString();
        unitPrice = in.readFloat();
        unit = in.readString();
        unitCode = in.readString();
        approximatePriceSymbol = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild a Price from a Parcel, so it must
     * stay public, static and named CREATOR.
     */
    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };

    /**
     * This order defines the Parcel layout the Parcel constructor expects: value comes first and
     * unitPrice eleventh.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(value);
        dest.writeString(currencyIso);
        dest.writeString(currencySymbol);
        dest.writeString(priceType);
        dest.writeString(formattedValue);
        dest.writeString(warehouseCode);
        dest.writeString(countryCode);
        dest.writeString(supplementaryPriceLabel1);
        dest.writeString(supplementaryPriceLabel2);
        dest.writeString(averageSize);
        dest.writeFloat(unitPrice);
        dest.writeString(unit);
        dest.writeString(unitCode);
        dest.writeString(approximatePriceSymbol);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getValue() {
        return value;
    }

    public String getCurrencyIso() {
        return currencyIso;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getFormattedValue() {
        return formattedValue;
    }

    public String getWarehouseCode() {
        return warehouseCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getSupplementaryPriceLabel1() {
        return supplementaryPriceLabel1;
    }

    public String getSupplementaryPriceLabel2() {
        return supplementaryPriceLabel2;
    }

    public String getAverageSize() {
        return averageSize;
    }

    public float getUnitPrice() {
        return unitPrice;
    }

    public String getUnit() {
        return unit;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public String getApproximatePriceSymbol() {
        return approximatePriceSymbol;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes the floats, and Float.hashCode uses the same bit pattern that
        // Float.compare falls back on, so hashing agrees with equals, NaN included.
        return Objects.hash(value, currencyIso, currencySymbol, priceType, formattedValue,
                warehouseCode, countryCode, supplementaryPriceLabel1, supplementaryPriceLabel2,
                averageSize, unitPrice, unit, unitCode, approximatePriceSymbol);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Price other = (Price) obj;
        // Float.compare is used in place of == so that NaN equals itself and 0.0f differs from
        // -0.0f, which matches how the hash treats them.
        return Float.compare(value, other.value) == 0
                && Objects.equals(currencyIso, other.currencyIso)
                && Objects.equals(currencySymbol, other.currencySymbol)
                && Objects.equals(priceType, other.priceType)
                && Objects.equals(formattedValue, other.formattedValue)
                && Objects.equals(warehouseCode, other.warehouseCode)
                && Objects.equals(countryCode, other.countryCode)
                && Objects.equals(supplementaryPriceLabel1, other.supplementaryPriceLabel1)
                && Objects.equals(supplementaryPriceLabel2, other.supplementaryPriceLabel2)
                && Objects.equals(averageSize, other.averageSize)
                && Float.compare(unitPrice, other.unitPrice) == 0
                && Objects.equals(unit, other.unit)
                && Objects.equals(unitCode, other.unitCode)
                && Objects.equals(approximatePriceSymbol, other.approximatePriceSymbol);
    }
}
