/*
 * Binds one home screen banner from JSON. Every field has only a getter except the category's
 * localized name, which callers can overwrite through its setter.
 */
package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One home screen banner: its image url for a device type, orientation and resolution, and the
 * category or search it opens.
 */
public class HomeScreenImageData {

    @JsonProperty("imageUrl")
    private String imageUrl;

    @JsonProperty("deviceType")
    private String deviceType;

    @JsonProperty("orientation")
    private String orientation;

    @JsonProperty("resolution")
    private String resolution;

    /**
     * Nothing here ties categoryIdentifier to searchQuery; either may be absent from the JSON, and
     * an absent one stays null.
     */
    @JsonProperty("categoryIdentifier")
    private String categoryIdentifier;

    @JsonProperty("categoryLocalizedName")
    private String categoryLocalizedName;

    @JsonProperty("searchQuery")
    private String searchQuery;

    public HomeScreenImageData() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getResolution() {
        return resolution;
    }

    public String getCategoryIdentifier() {
        return categoryIdentifier;
    }

    public String getCategoryLocalizedName() {
        return categoryLocalizedName;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * The only setter in the class, so this is the one value that can change after Jackson fills
     * the object; it replaces whatever the JSON gave.
     */
    public void setCategoryLocalizedName(String categoryLocalizedName) {
        this.categoryLocalizedName = categoryLocalizedName;
    }
}
