/*
 * Holds six integer error values for address form fields (street name, house number, postcode,
 * town, region, city) and carries them through an Android Parcel, so the state can be saved and
 * restored. A new instance starts with every field at 0. writeToParcel and the Parcel constructor
 * must keep the same field order, because a Parcel stores values by position and not by name.
 */
package com.jalvirix.delhaize.common;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressErrorShowState implements Parcelable {
    /**
     * Android rebuilds instances from a Parcel through this creator, which must be a public static
     * field named CREATOR.
     */
    public static final Parcelable.Creator<AddressErrorShowState> CREATOR = new Parcelable.Creator<AddressErrorShowState>() {
        @Override // android.os.Parcelable.Creator
        public AddressErrorShowState createFromParcel(Parcel source) {
            return new AddressErrorShowState(source);
        }

        @Override // android.os.Parcelable.Creator
        public AddressErrorShowState[] newArray(int size) {
            return new AddressErrorShowState[size];
        }
    };
    private int cityError;
    private int houseNumberError;
    private int postCodeError;
    private int regionError;
    private int streetNameError;
    private int townError;

    public int getStreetNameError() {
        return this.streetNameError;
    }

    public void setStreetNameError(int streetNameError) {
        this.streetNameError = streetNameError;
    }

    public int getHouseNumberError() {
        return this.houseNumberError;
    }

    public void setHouseNumberError(int houseNumberError) {
        this.houseNumberError = houseNumberError;
    }

    public int getPostCodeError() {
        return this.postCodeError;
    }

    public void setPostCodeError(int postCodeError) {
        this.postCodeError = postCodeError;
    }

    public int getTownError() {
        return this.townError;
    }

    public void setTownError(int townError) {
        this.townError = townError;
    }

    public int getRegionError() {
        return this.regionError;
    }

    public void setRegionError(int regionError) {
        this.regionError = regionError;
    }

    public int getCityError() {
        return this.cityError;
    }

    public void setCityError(int cityError) {
        this.cityError = cityError;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // The order is street, house number, postcode, town, region, city. Changing it without
        // changing the Parcel constructor would load each value into the wrong field.
        dest.writeInt(this.streetNameError);
        dest.writeInt(this.houseNumberError);
        dest.writeInt(this.postCodeError);
        dest.writeInt(this.townError);
        dest.writeInt(this.regionError);
        dest.writeInt(this.cityError);
    }

    public AddressErrorShowState() {
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them.
     */
    protected AddressErrorShowState(Parcel in) {
        this.streetNameError = in.readInt();
        this.houseNumberError = in.readInt();
        this.postCodeError = in.readInt();
        this.townError = in.readInt();
        this.regionError = in.readInt();
        this.cityError = in.readInt();
    }
}
