/*
 * Each method builds an https NetworkRequest to the host from the end_point_host resource, sets it
 * up as a GET, and runs it through a new LoginManager, returning that manager's response. The GET
 * path either comes from a string resource or is passed in by the caller. The third setGet
 * argument carries the caller's eTag or time value. Only getProductList turns off response caching
 * before executing.
 */
package com.jalvirix.delhaize.common.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;

public class CatalogResponseFactory {

    /**
     * Retrieves the product details.
     *
     * @param context     the application context
     * @param url         the path of the product details request
     * @param eTag        the etag passed with the request.
     */
    public NetworkRequest.Response getProductDetails(Context context, String url, String eTag) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);
        // The caller's url is passed on unchanged as the path on the fixed host; it is not encoded
        // here.
        networkRequest.setGet(context, url, eTag);
        // Each call creates its own LoginManager, so a setting changed on one instance, such as
        // disabled caching, applies only to that request.
        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Get categories.
     */
    public NetworkRequest.Response getCategories(Context context, String eTag) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);
        // The categories path is fixed by a resource, unlike getProductDetails, whose path comes
        // from the caller.
        networkRequest.setGet(context, context.getString(R.string.end_point_get_categories), eTag);
        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Performs a GET on the given URL to see if a new set of categories is available.
     */
    public NetworkRequest.Response checkCategoriesUpdate(Context context, String modifiedSinceTime, String url) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);
        // modifiedSinceTime goes in the slot the other methods fill with an eTag. Note the
        // parameter order (time, then url), which is the reverse of getProductDetails (url, then
        // eTag).
        networkRequest.setGet(context, url, modifiedSinceTime);
        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Refreshes the product count of the categories.
     */
    public NetworkRequest.Response refreshProductCount(Context context, String eTag) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);
        // Same fixed-resource pattern as getCategories, pointed at the product-count endpoint.
        networkRequest.setGet(context, context.getString(R.string.end_point_refresh_product_count), eTag);
        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Accesses the RESTful web service to search for product(s).
     */
    public NetworkRequest.Response searchForProduct(Context context, String url, String eTag) {
        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);
        // Same steps as getProductDetails; only the caller-built url tells the two requests apart.
        networkRequest.setGet(context, url, eTag);
        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Gets a product list without response caching.
     */
    public NetworkRequest.Response getProductList(Context context, String url, String eTag) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);
        networkRequest.setGet(context, url, eTag);
        LoginManager loginManager = new LoginManager();
        // Caching is switched off on this manager before executeRequest runs, so this request's
        // response is not cached.
        loginManager.disableResponseCaching();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Loads the home screen promotions.
     */
    public NetworkRequest.Response getHomeScreenImages(Context context, String eTag) {
        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);
        // The home screen images are loaded from the promotions endpoint resource.
        networkRequest.setGet(context, context.getString(R.string.end_point_get_promotions), eTag);
        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

}
