package com.jalvirix.delhaize.common.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.UpdateCart;

/**
 * This factory creates the stores web service requests.
 */
public class StoresResponseFactory {

    /**
     * Performs the stores web server request without response caching.
     *
     * @param context           the current application context object.
     * @param url               the path of the stores request.
     * @param eTag              the etag passed with the request.
     * @return the server response.
     */
    public NetworkRequest.Response getStores(Context context, String url, String eTag) {
        // This factory only turns off response caching for the three store reads. Booking and the
        // favourite requests keep the LoginManager default.
        NetworkRequest networkRequest;
        networkRequest = new NetworkRequest("https", context.getString(R.string.end_point_host));

        networkRequest.setGet(context, url, eTag);
        LoginManager loginManager = new LoginManager();
        // Caching is turned off on this call's own LoginManager before executeRequest, so other
        // requests are not affected.
        loginManager.disableResponseCaching();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * @param context             the current application context.
     * @param storeUrl            the path of the store request.
     * @param eTag                the etag passed with the request.
     * @return the server response based on performing a get upon the store URL.
     */
    public NetworkRequest.Response getStore(Context context, String storeUrl, String eTag) {
        NetworkRequest networkRequest;

        networkRequest = new NetworkRequest("https", context.getString(R.string.end_point_host));
        // storeUrl is used unchanged as the path on end_point_host.
        String url = storeUrl;
        networkRequest.setGet(context, url, eTag);

        LoginManager loginManager = new LoginManager();
        loginManager.disableResponseCaching();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Gets the slots of a store.
     *
     * @param context           the current application context object.
     * @param storeSlotsPagePath
     * @param cachedStoreSlotData the etag passed with the request.
     * @return the server response based on performing a GET upon the store slots URL.
     */
    public NetworkRequest.Response getStoreSlots(Context context, String storeSlotsPagePath, String cachedStoreSlotData) {
        NetworkRequest networkRequest;

        networkRequest = new NetworkRequest("https", context.getString(R.string.end_point_host));
        // cachedStoreSlotData goes in the eTag slot of setGet.
        networkRequest.setGet(context, storeSlotsPagePath, cachedStoreSlotData);

        LoginManager loginManager = new LoginManager();
        loginManager.disableResponseCaching();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Book the given slot with the given store.
     *
     * @param context
     * @param storeId
     * @param slotId
     * @param selectedCartDetails
     * @param modifiedAfter
     * @param eTag not used.
     */
    public NetworkRequest.Response bookStoreSlot(Context context, String storeId, String slotId, UpdateCart selectedCartDetails, String modifiedAfter, String eTag) {

        NetworkRequest networkRequest = new NetworkRequest("https", context.getString(R.string.end_point_host));
        String path = context.getString(R.string.end_point_set_store_and_slot);
        // The pattern takes storeId, slotId and modifiedAfter in that order. Here modifiedAfter
        // ends up in the path, not in a request parameter as in updateCart.
        path = String.format(path, storeId, slotId, modifiedAfter);
        // The selected cart details travel as the JSON body. The eTag argument is not sent
        // anywhere.
        String cartJson = JsonFactory.toJson(selectedCartDetails);
        networkRequest.setPost(context, path, null, cartJson);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }


    /**
     * Delete from favourite web service Call
     *
     * @return the server response based on performing a DELETE upon the favourite store URL.
     */
    public NetworkRequest.Response removeFromFavourites(Context context, String storeId) {
        NetworkRequest networkRequest = new NetworkRequest("https", context.getString(R.string.end_point_host));

        // Add and remove share the end_point_post_favourite_stores pattern, filled with storeId.
        // Only the HTTP method differs: DELETE removes the store.
        String path = context.getString(R.string.end_point_post_favourite_stores);

        path = String.format(path, storeId);

        networkRequest.setDelete(context, path);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Add To Favorite Web service
     *
     * @param context
     * @param storeId
     */
    public NetworkRequest.Response addToFavourites(Context context, String storeId) {
        NetworkRequest networkRequest = new NetworkRequest("https", context.getString(R.string.end_point_host));

        String path = context.getString(R.string.end_point_post_favourite_stores);

        path = String.format(path, storeId);

        // POST adds the store to favourites. There are no parameters and no body, so the store id
        // in the path is all the server receives.
        networkRequest.setPost(context, path, null, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }
}
