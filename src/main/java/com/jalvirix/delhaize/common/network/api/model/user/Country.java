/*
 * Country of a customer or address, read from JSON, built directly from an iso code and a name, or
 * passed between components as a Parcelable. The field is spelled isocode here, while City uses
 * isoCode; both read the JSON key "isocode".
 */
package com.jalvirix.delhaize.common.network.api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Country of a customer or address book address.
 */
public class Country implements Parcelable {

    @JsonProperty("isocode")
    private String isocode;

    @JsonProperty("name")
    private String name;

    public Country() {
    }

    /**
     * Lets a country be made in code without parsing JSON. Either value may be null.
     */
    public Country(String isocode, String name) {
        this.isocode = isocode;
        this.name = name;
    }

    /**
     * Reads the iso code and then the name, the order writeToParcel writes them. Both sides must
     * change together.
     */
    protected Country(Parcel in) {
        isocode = in.readString();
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
        dest.writeString(isocode);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getIsocode() {
        return isocode;
    }

    public String getName() {
        return name;
    }
}
