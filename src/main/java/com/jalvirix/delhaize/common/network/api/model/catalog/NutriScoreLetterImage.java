/*
 * Holds the url of a product's Nutri-Score letter image. Jackson fills it through the no-argument
 * constructor, code can build it directly from a url, and it travels through a Parcel as that one
 * string.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Image of a product's Nutri-Score letter, given by its url.
 */
public class NutriScoreLetterImage implements Parcelable {

    @JsonProperty("url")
    private String url;

    public NutriScoreLetterImage() {
    }

    /**
     * Lets code build the image from a url it already has without going through JSON; a null url
     * is kept as given.
     */
    public NutriScoreLetterImage(String url) {
        this.url = url;
    }

    protected NutriScoreLetterImage(Parcel in) {
        url = in.readString();
    }

    public static final Creator<NutriScoreLetterImage> CREATOR = new Creator<NutriScoreLetterImage>() {
        @Override
        public NutriScoreLetterImage createFromParcel(Parcel in) {
            return new NutriScoreLetterImage(in);
        }

        @Override
        public NutriScoreLetterImage[] newArray(int size) {
            return new NutriScoreLetterImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int hashCode() {
        return Objects.hash(url);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        NutriScoreLetterImage other = (NutriScoreLetterImage) obj;
        // Identity follows the url alone, so two images built from the same url are equal, and so
        // are two built from null.
        return Objects.equals(url, other.url);
    }
}
