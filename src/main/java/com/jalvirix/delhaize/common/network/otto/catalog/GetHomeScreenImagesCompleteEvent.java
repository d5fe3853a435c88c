/*
 * Event pairing a network response, handed to the NetworkEvent superclass, with the array of home
 * screen image data received. The array is held as given and returned by getImages.
 */
package com.jalvirix.delhaize.common.network.otto.catalog;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.catalog.HomeScreenImageData;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkEvent;

public class GetHomeScreenImagesCompleteEvent extends NetworkEvent {

    private HomeScreenImageData[] images;

    public GetHomeScreenImagesCompleteEvent(NetworkRequest.Response response, HomeScreenImageData[] images) {
        super(response);

        this.images = images;
    }

    public HomeScreenImageData[] getImages() {
        return images;
    }
}
