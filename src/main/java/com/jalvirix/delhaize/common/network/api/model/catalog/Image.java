package com.jalvirix.delhaize.common.network.api.model.catalog;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.jalvirix.delhaize.common.R;

import java.util.Objects;

/**
 * One product or coupon image: its format (such as thumbnailGrid or zoom), its url relative to
 * the image host and its position in the gallery.
 */
public class Image implements Parcelable {

    @JsonProperty("format")
    private String format;

    @JsonProperty("url")
    private String url;

    @JsonProperty("galleryIndex")
    private Integer galleryIndex;

    public Image() {
    }

    protected Image(Parcel in) {
        format = in.readString();
        url = in.readString();
        galleryIndex = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(format);
        dest.writeString(url);
        dest.writeValue(galleryIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFormat() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    public Integer getGalleryIndex() {
        return galleryIndex;
    }

    /**
     * The url is relative to the image host, so this prefixes it with http:// and the host of
     * image_end_point_host. Null when the image has no url.
     */
    public String getAbsoluteUrl(Context context) {
        if (url == null) {
            return null;
        }
        return "http://" + context.getString(R.string.image_end_point_host) + url;
    }

    @Override
    public int hashCode() {
        return Objects.hash(format, url, galleryIndex);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Image other = (Image) obj;
        return Objects.equals(format, other.format)
                && Objects.equals(url, other.url)
                && Objects.equals(galleryIndex, other.galleryIndex);
    }
}
