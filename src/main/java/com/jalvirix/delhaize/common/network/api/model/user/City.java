/*
 * A city of a region with its postcodes. Jackson reads it from JSON, and Android passes it between
 * components as a Parcelable. writeToParcel and the Parcel constructor must keep the same order:
 * iso code, name, then the postcode array.
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A city of a region, with its postcodes. JSON "isocode" maps to isoCode, as in Region.
 */
public class City implements Parcelable {

    @JsonProperty("isocode")
    private String isoCode;

    @JsonProperty("name")
    private String name;

    @JsonProperty("zipCodes")
    private String[] zipCodes;

    public City() {
    }

    /**
     * Reads the values back in the order writeToParcel writes them. A change on one side must be
     * mirrored on the other, or the values shift into the wrong fields.
     */
    protected City(Parcel in) {
        isoCode = in.readString();
        name = in.readString();
        zipCodes = in.createStringArray();
    }

    /**
     * Android uses CREATOR to rebuild a City from a parcel. newArray serves the typed arrays it
     * needs.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(isoCode);
        dest.writeString(name);
        dest.writeStringArray(zipCodes);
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

    public String[] getZipCodes() {
        return zipCodes;
    }
}
