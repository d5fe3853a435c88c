/*
 * Wraps a single product badge image so Jackson can parse it from JSON and it can travel as a
 * Parcelable. The parcel holds only the nested Image, written with writeParcelable and read back
 * with Image's class loader.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A badge shown on a product, given by its image.
 */
public class Badges implements Parcelable {

    @JsonProperty("image")
    private Image image;

    public Badges() {
    }

    protected Badges(Parcel in) {
        // A badge written with a null image reads back with a null image.
        image = in.readParcelable(Image.class.getClassLoader());
    }

    public static final Creator<Badges> CREATOR = new Creator<Badges>() {
        @Override
        public Badges createFromParcel(Parcel in) {
            return new Badges(in);
        }

        @Override
        public Badges[] newArray(int size) {
            return new Badges[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passing flags through keeps the nested write consistent with how this badge itself is
        // being written.
        dest.writeParcelable(image, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Image getImage() {
        return image;
    }
}
