/*
 * Country value carried inside cart data. Jackson fills it from JSON through the field
 * annotations, and Parcelable lets it travel in Intents and Bundles. The parcel constructor reads
 * isoCode and then name, the same order writeToParcel writes them, so the two methods must change
 * together.
 */
package com.jalvirix.delhaize.common.network.api.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Country of a cart delivery address. JSON "isocode" maps to isoCode, as in Region.
 */
public class Country implements Parcelable {

    @JsonProperty("isocode")
    private String isoCode;

    @JsonProperty("name")
    private String name;

    public Country() {
    }

    /**
     * Lets code build a country directly, without going through JSON or a parcel.
     */
    public Country(String isoCode, String name) {
        this.isoCode = isoCode;
        this.name = name;
    }

    protected Country(Parcel in) {
        isoCode = in.readString();
        name = in.readString();
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isoCode);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    /**
     * hashCode uses the same two fields as equals, so equal countries share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(isoCode, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a plain Country.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Country other = (Country) obj;
        // Objects.equals tolerates nulls, so two countries with both fields null are equal.
        return Objects.equals(isoCode, other.isoCode)
                && Objects.equals(name, other.name);
    }
}
