package com.jalvirix.delhaize.common.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.cart.UpdateCart;

import java.util.HashMap;

/**
 * Order requests, all against end_point_host over https. Order codes are inserted into the path
 * patterns exactly as given.
 */
public class OrderResponseFactory {


    /**
     * Gets the given order.
     *
     * @param context   the current application context
     * @param orderCode the order code to get this for.
     * @return the webservice response object
     */
    public NetworkRequest.Response getOrder(Context context, String orderCode) {
        String hostAddress = context.getString(R.string.end_point_host);
        String path = context.getString(R.string.end_point_get_order);
        NetworkRequest networkRequest = new NetworkRequest("https", hostAddress);

        // end_point_get_order must take the order code as its first format argument.
        path = String.format(path, orderCode);
        // This GET has no eTag, so null is passed.
        networkRequest.setGet(context, path, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Will get the orders that have been modified after the given time.
     *
     * @param context
     * @param modifiedAfterTimeEtag the time after which to get new orders.
     * @return the webservice response.
     */
    public NetworkRequest.Response getNewOrders(Context context, String modifiedAfterTimeEtag, int pageSize) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        HashMap<String, String> requestParams = new HashMap<>();
        // getNewOrders and getOldOrders hit the same paginated endpoint. They differ only in
        // sending modifiedAfter versus modifiedBefore, and both order by creation time.
        requestParams.put("modifiedAfter", modifiedAfterTimeEtag);
        // pageSize is sent as a decimal string, for example 20 becomes "20". There is no range
        // check here, so 0 or a negative value is sent as given.
        requestParams.put("pageSize", String.valueOf(pageSize));
        requestParams.put("orderBy", "CREATED_TIME");
        networkRequest.setGet(context, context.getString(R.string.end_point_get_paginated_orders), requestParams, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Gets older orders based on the given date.
     *
     * @param context
     * @param modifiedBefore
     * @param pageSize
     */
    public NetworkRequest.Response getOldOrders(Context context, String modifiedBefore, int pageSize) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("modifiedBefore", modifiedBefore);
        // Same paging parameters as getNewOrders. Keep the two in step.
        requestParams.put("pageSize", String.valueOf(pageSize));
        requestParams.put("orderBy", "CREATED_TIME");
        networkRequest.setGet(context, context.getString(R.string.end_point_get_paginated_orders), requestParams, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Updates the cart.
     *
     * @param context       the current application context
     * @param cartUpdates   the cart updates to perform.
     * @param modifiedAfter sent as the modifiedAfter request parameter.
     * @return the the webservice response.
     */
    public NetworkRequest.Response updateCart(Context context, UpdateCart cartUpdates, String modifiedAfter) {

        // This builds the same request as CartResponseFactory.updateCart: same endpoint, same
        // "modifiedAfter" parameter and same JSON body.
        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        HashMap<String, String> requestParameters = new HashMap<>();
        requestParameters.put("modifiedAfter", modifiedAfter);
        String jsonBody = JsonFactory.toJson(cartUpdates);

        networkRequest.setPost(context, context.getString(R.string.end_point_update_cart), requestParameters, jsonBody);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Attempts to cancel the given order.
     *
     * @param context   the current application context.
     * @param orderCode the order code to cancel.
     * @return the webservice response.
     */
    public NetworkRequest.Response cancelOrder(Context context, String orderCode) {
        String hostAddress = context.getString(R.string.end_point_host);
        String path = context.getString(R.string.end_point_cancel_order);
        NetworkRequest networkRequest = new NetworkRequest("https", hostAddress);

        // end_point_cancel_order must take the order code as its first format argument. The cancel
        // is a POST with no parameters or body.
        path = String.format(path, orderCode);
        networkRequest.setPost(context, path, null, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }
}
