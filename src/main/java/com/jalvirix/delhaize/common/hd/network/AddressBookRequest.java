/*
 * Wraps each address book server call made through AddressBookResponseFactory and turns its HTTP
 * response into a plain Object, which the caller must test with instanceof. The expected status
 * gives a parsed model or Boolean true, and anything else gives an ErrorResponse around the raw
 * response, so no method here returns null. The factory is built once in the constructor and
 * reused for every call, and the stored context is passed into each factory call.
 */
package com.jalvirix.delhaize.common.hd.network;

import android.content.Context;

import com.jalvirix.delhaize.common.hd.network.factory.AddressBookResponseFactory;
import com.jalvirix.delhaize.common.hd.network.model.AddressBookItem;
import com.jalvirix.delhaize.common.hd.network.model.PostcodeValidationItem;
import com.jalvirix.delhaize.common.network.ErrorResponse;
import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.RequestGroup;
import com.jalvirix.delhaize.common.network.api.model.ModelFactory;

import java.net.HttpURLConnection;

public class AddressBookRequest extends RequestGroup {

    private AddressBookResponseFactory mFactory;
    private Context context;

    public AddressBookRequest(Context context) {
        this.context = context;
        initialiseFactory(context);
    }

    public void initialiseFactory(Context activity) {
        mFactory = new AddressBookResponseFactory();
    }

    /**
     * Only a 200 whose body parses into an AddressBookItem array returns that array. A 200 with a
     * null body falls through into default, and a body that fails to parse gives ErrorResponse
     * too, so an empty-bodied 200 and a 404 both come back as ErrorResponse.
     */
    public Object getAddressBookItems() {
        NetworkRequest.Response response = mFactory.getAddressBookItems(context);
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                if (response.getData() != null) {
                    // The body bytes are decoded with the platform default charset before parsing.
                    AddressBookItem[] item = ModelFactory.getItem((new String(response.getData())), AddressBookItem[].class);
                    return item != null ? item : new ErrorResponse(response);
                }
            default:
                return new ErrorResponse(response);
        }
    }

    /**
     * Success is judged by status alone: any 200 gives Boolean true whatever the body holds.
     * AddressBookModel.removeAddressFromServer maps an ErrorResponse to false.
     */
    public Object removeAddressBookItem(AddressBookItem addressBookItem) {
        NetworkRequest.Response response = mFactory.removeAddressBookItem(context, addressBookItem);
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                return new Boolean(true);
            default:
                return new ErrorResponse(response);
        }
    }

    /**
     * Creation expects 201 Created, so a 200 here counts as an error. The reply is parsed as an
     * AddressBookItem array, not a single item, and a 201 with a null body falls through to
     * ErrorResponse.
     */
    public Object createAddressBookItem(AddressBookItem addressBookItem) {
        NetworkRequest.Response response = mFactory.createAddressBookItem(context, addressBookItem);
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_CREATED:
                if (response.getData() != null) {
                    AddressBookItem[] item = ModelFactory.getItem((new String(response.getData())), AddressBookItem[].class);
                    return item != null ? item : new ErrorResponse(response);
                }
            default:
                return new ErrorResponse(response);
        }
    }

    public Object updateAddressBookItem(AddressBookItem addressBookItem) {
        NetworkRequest.Response response = mFactory.updateAddressBookItem(context, addressBookItem);
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                return new Boolean(true);
            default:
                return new ErrorResponse(response);
        }
    }


    /**
     * Same shape as getAddressBookItems, but the body is parsed into a single
     * PostcodeValidationItem.
     */
    public Object getPostcodeValidationObject(String postcode) {
        NetworkRequest.Response response = mFactory.postcodeValidationCheck(context, postcode);
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                if (response.getData() != null) {
                    PostcodeValidationItem item = ModelFactory.getItem(new String(response.getData()), PostcodeValidationItem.class);
                    return item != null ? item : new ErrorResponse(response);
                }
            default:
                return new ErrorResponse(response);
        }
    }

    /**
     * As with remove and update, only the status matters. Clearing product data after a success is
     * left to AddressBookModel.makeAddressDefault.
     */
    public Object makeAddressAsDefault(String addressUid) {
        NetworkRequest.Response response = mFactory.makeAddressDefault(context, addressUid);
        switch (response.getCode()) {
            case HttpURLConnection.HTTP_OK:
                return new Boolean(true);
            default:
                return new ErrorResponse(response);
        }
    }
}
