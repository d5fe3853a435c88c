package com.jalvirix.delhaize.common.network.api.model.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The home screen banners as the catalog returns them.
 */
public class HomeScreenImages {

    @JsonProperty("homeImages")
    private HomeScreenImageData[] homeImages;

    public HomeScreenImages() {
    }

    public HomeScreenImageData[] getHomeImages() {
        return homeImages;
    }
}
