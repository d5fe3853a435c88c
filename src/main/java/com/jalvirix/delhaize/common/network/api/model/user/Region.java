/*
 * Describes a region by ISO codes and a display name, bound from JSON and parcelable. Instances
 * come from the fluent Builder, the all-argument constructor, the empty constructor, or CREATOR
 * rebuilding from a Parcel, and every route sets the same four strings. The Parcel reader takes
 * them in the order writeToParcel writes them (isoCode, countryIso, name, isoCodeShort), so
 * changing one side means changing the other.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Region implements Parcelable {


    /**
     * The JSON key is isocode in lower case while the field is isoCode; the annotation keeps the
     * key independent of the field name.
     */
    @JsonProperty("isocode")
    private String  isoCode;

    @JsonProperty("countryIso")
    private String countryIso;

    @JsonProperty("name")
    private String name;

    @JsonProperty("isocodeShort")
    private String isoCodeShort;

    /**
     * Goes through the public setters, unlike the all-argument constructor, so an overriding
     * setter in a subclass would also run during building.
     */
    private Region(final Builder builder) {
        setIsoCode(builder.isoCode);
        setCountryIso(builder.countryIso);
        setName(builder.name);
        setIsoCodeShort(builder.isoCodeShort);
    }

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(final String isoCode) {
        this.isoCode = isoCode;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(final String countryIso) {
        this.countryIso = countryIso;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getIsoCodeShort() {
        return isoCodeShort;
    }

    public void setIsoCodeShort(final String isoCodeShort) {
        this.isoCodeShort = isoCodeShort;
    }

    /**
     * Quotes each value, so a null field prints as 'null' inside quotes, e.g.
     * Region{isoCode='null', ...}.
     */
    @Override
    public String toString() {
        return "Region{" +
                "isoCode='" + isoCode + '\'' +
                ", countryIso='" + countryIso + '\'' +
                ", name='" + name + '\'' +
                ", isoCodeShort='" + isoCodeShort + '\'' +
                '}';
    }

    public Region(final String isoCode, final String countryIso, final String name, final String isoCodeShort) {
        this.isoCode = isoCode;
        this.countryIso = countryIso;
        this.name = name;
        this.isoCodeShort = isoCodeShort;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.isoCode);
        dest.writeString(this.countryIso);
        dest.writeString(this.name);
        dest.writeString(this.isoCodeShort);
    }

    public Region() {
    }

    protected Region(Parcel in) {
        this.isoCode = in.readString();
        this.countryIso = in.readString();
        this.name = in.readString();
        this.isoCodeShort = in.readString();
    }

    public static final Creator<Region> CREATOR = new Creator<Region>() {
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        public Region[] newArray(int size) {
            return new Region[size];
        }
    };

    /**
     * Builder fields start null; build hands the builder to the private constructor, which copies
     * whatever was set, e.g. new Builder().name(x).build() yields a Region with only name set.
     */
    public static final class Builder {
        private String isoCode;
        private String countryIso;
        private String name;
        private String isoCodeShort;

        public Builder isoCode(final String val) {
            isoCode = val;
            return this;
        }

        public Builder countryIso(final String val) {
            countryIso = val;
            return this;
        }

        public Builder name(final String val) {
            name = val;
            return this;
        }

        public Builder isoCodeShort(final String val) {
            isoCodeShort = val;
            return this;
        }

        public Region build() {
            return new Region(this);
        }
    }
}
