package com.jalvirix.delhaize.common.network.factory;

import android.content.Context;
import android.text.TextUtils;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;
import com.jalvirix.delhaize.common.network.api.model.user.UpdateMyList;

import java.util.HashMap;

public class MyListResponseFactory {

    /**
     * Performs a request to get the given list, or all lists when no name is given.
     *
     * @param context
     * @param productListName the name of the list to perform the request for.
     * @return the object that can be used to process the response.
     */
    public NetworkRequest.Response getMyList(Context context, String productListName) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);
        String path;

        // TextUtils.isEmpty covers null and "". The trim check also sends whitespace-only names,
        // such as "  ", to the all-lists path instead of a named list.
        if (!TextUtils.isEmpty(productListName) && productListName.trim().length() > 0) {
            //A specific list has been retrieved.
            path = formatUrl(context, R.string.end_point_get_list, productListName);
        } else {
            //We are retrieving all lists.
            path = context.getString(R.string.end_point_mylists);
        }

        // This GET has no eTag, so null is passed.
        networkRequest.setGet(context, path, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * @param context
     * @param basicData    requests the basic mode
     * @param modifyDate   only lists modified after this date, may be null
     */
    public NetworkRequest.Response getAllList(Context context, boolean basicData, String modifyDate) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        HashMap<String, String> requestParams = new HashMap<>();
        // Both parameters are optional. With basicData false and a null modifyDate, this is a bare
        // GET of end_point_mylists, the same request getMyList makes when no name is given.
        if (basicData) {
            requestParams.put("mode", "basic");
        }
        if (modifyDate != null) {
            requestParams.put("modifiedAfter", modifyDate);
        }
        networkRequest.setGet(context, context.getString(R.string.end_point_mylists), requestParams, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Get the lists data in simple mode.
     *
     * @param context the current application context.
     * @return the result of the http request for lists.
     */
    public NetworkRequest.Response getSimpleLists(Context context) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        HashMap<String, String> requestParams = new HashMap<>();
        // Same endpoint as getAllList, but "mode" is always "simple" and there is no date filter.
        requestParams.put("mode", "simple");
        networkRequest.setGet(context, context.getString(R.string.end_point_mylists), requestParams, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Adds the given product to the given list.
     *
     * @param context
     * @param listName
     * @param productCode
     */
    public NetworkRequest.Response createListOrEntry(Context context, String listName, String productCode) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        // Context.getString fills the pattern with listName first and productCode second. The
        // resource must take its arguments in that order.
        String encodedListName = !TextUtils.isEmpty(listName) && listName.trim().length() > 0
                ? NetworkRequest.urlEncode(listName) : listName;
        String path = context.getString(R.string.end_point_add_products_to_list, encodedListName, productCode);
        networkRequest.setPost(context, path, null, null);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Deletes the given list.
     *
     * @param context
     * @param listName
     */
    public NetworkRequest.Response deleteList(Context context, String listName) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        // Unlike the other list paths, this one is built by concatenation. end_point_mylists must
        // not end with "/", or the path would contain "//".
        String path = context.getString(R.string.end_point_mylists) + "/" + listName;
        networkRequest.setDelete(context, path);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Requests to update the state of a list.
     *
     * @param context
     * @param updateList       the model that contains the required data.
     * @param modifiedAfterEtag sent as the modifiedAfter request parameter.
     */
    public NetworkRequest.Response updateList(Context context, UpdateMyList updateList, String modifiedAfterEtag) {

        String httpsHost = context.getString(R.string.end_point_host);
        NetworkRequest networkRequest = new NetworkRequest("https", httpsHost);

        String path;
        // The list name in the path comes from the same model that is serialised as the body, so
        // both always name the same list.
        path = formatUrl(context, R.string.end_point_update_list, updateList.getName());
        HashMap<String, String> requestParameters = new HashMap<>();
        // Sent as a request parameter, in the same way as updateCart.
        requestParameters.put("modifiedAfter", modifiedAfterEtag);
        String jsonBody = JsonFactory.toJson(updateList);
        networkRequest.setPost(context, path, requestParameters, jsonBody);

        LoginManager loginManager = new LoginManager();
        return loginManager.executeRequest(context, networkRequest);
    }

    /**
     * Formats one of the my-list URL's with the url-encoded list name.
     *
     * @param context
     * @param resourceId the string resource holding the URL pattern.
     * @param listId
     */
    private String formatUrl(Context context, int resourceId, String listId) {

        String urlFilteredListId;
        // Only non-blank ids are url-encoded. Null, "" and whitespace-only ids reach String.format
        // unchanged, and String.format renders a null id as the text "null".
        if (!TextUtils.isEmpty(listId) && listId.trim().length() > 0) {
            urlFilteredListId = NetworkRequest.urlEncode(listId);
        } else {
            urlFilteredListId = listId;
        }

        String urlPattern = context.getString(resourceId);
        // The pattern must take the id as its first format argument.
        String url = String.format(urlPattern, urlFilteredListId);
        return url;
    }
}
