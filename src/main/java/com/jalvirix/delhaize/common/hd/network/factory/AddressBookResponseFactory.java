/*
 * Sends address-book and postcode requests to the endpoint host, with one method per server
 * operation. Each method reads the host and a service path from string resources and builds an
 * https NetworkRequest. Where needed it formats an address uid or postcode into the path, then
 * sets the verb and any JSON body. It passes the request to a new LoginManager and returns that
 * manager's response unchanged. No state is kept between calls, so the methods can be called in
 * any order and on any instance.
 */
package com.jalvirix.delhaize.common.hd.network.factory;

import android.content.Context;

import com.jalvirix.delhaize.common.R;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.network.LoginManager;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.api.model.JsonFactory;

import java.util.HashMap;

public class AddressBookResponseFactory {

    public AddressBookResponseFactory() {

    }

    /**
     * Fetches the whole address list with a GET; the auth argument is passed as null, so no
     * explicit auth value reaches setGet from here.
     */
    public NetworkRequest.Response getAddressBookItems(Context context) {
        String host = context.getResources().getString(R.string.end_point_host);
        String service = context.getResources().getString(R.string.end_point_address_retrieve);
        NetworkRequest networkRequest = new NetworkRequest("https", host);
        String auth = null;
        networkRequest.setGet(context, service, null, auth);

        LoginManager lm = new LoginManager();
        return lm.executeRequest(context, networkRequest);
    }

    public NetworkRequest.Response removeAddressBookItem(Context context, AddressBookItem addressBookItem) {
        String host = context.getResources().getString(R.string.end_point_host);
        String service = context.getResources().getString(R.string.end_point_remove_address);
        NetworkRequest networkRequest = new NetworkRequest("https", host);
        // The service resource is a format pattern whose placeholder takes the address uid; a null
        // addressBookItem throws here, before any request is built or sent.
        service = String.format(service, addressBookItem.getAddressUid());
        networkRequest.setDelete(context, service);

        LoginManager lm = new LoginManager();
        return lm.executeRequest(context, networkRequest);
    }

    public NetworkRequest.Response createAddressBookItem(Context context, AddressBookItem addressBookItem) {
        String host = context.getResources().getString(R.string.end_point_host);
        String service = context.getResources().getString(R.string.end_point_create_address);
        NetworkRequest networkRequest = new NetworkRequest("https", host);
        String postBody;
        // The entire item is serialized to JSON and sent as the POST body.
        postBody = JsonFactory.toJson(addressBookItem);
        networkRequest.setPost(context, service, null, postBody);

        LoginManager lm = new LoginManager();
        return lm.executeRequest(context, networkRequest);
    }

    public NetworkRequest.Response updateAddressBookItem(Context context, AddressBookItem addressBookItem) {
        String host = context.getResources().getString(R.string.end_point_host);
        String service = context.getResources().getString(R.string.end_point_update_address);
        NetworkRequest networkRequest = new NetworkRequest("https", host);
        String postBody;
        postBody = JsonFactory.toJson(addressBookItem);
        // Updating also uses POST: the uid goes into the formatted path and the full item goes in
        // the body, so the endpoint is told which address the body replaces.
        service = String.format(service, addressBookItem.getAddressUid());
        networkRequest.setPost(context, service, null, postBody);

        LoginManager lm = new LoginManager();
        return lm.executeRequest(context, networkRequest);
    }

    public NetworkRequest.Response postcodeValidationCheck(Context context, String postcode) {
        String host = context.getResources().getString(R.string.end_point_host);
        String service = context.getResources().getString(R.string.end_point_postcode_validation);

        NetworkRequest networkRequest = new NetworkRequest("https", host);
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("postcode", postcode);

        // The postcode reaches the server only through the formatted path; the POST that follows
        // carries a null body.
        service = String.format(service, postcode);

        networkRequest.setPost(context, service, null, null);

        LoginManager lm = new LoginManager();
        return lm.executeRequest(context, networkRequest);
    }

    public NetworkRequest.Response makeAddressDefault(Context context, String addressUid) {
        String host = context.getResources().getString(R.string.end_point_host);
        String service = context.getResources().getString(R.string.end_point_make_default_address);

        NetworkRequest networkRequest = new NetworkRequest("https", host);

        // Making an address the default needs only its uid in the path; the POST carries no body.
        service = String.format(service, addressUid);
        networkRequest.setPost(context, service, null, null);

        LoginManager lm = new LoginManager();
        return lm.executeRequest(context, networkRequest);
    }
}
