/*
 * Turns a failed NetworkRequest.Response into the matching NetworkErrorEvent subtype, which
 * carries both the response and the class of the request that produced it.
 */
package com.jalvirix.delhaize.common.network.otto;

import android.util.Log;

import com.jalvirix.delhaize.common.network.NetworkRequest;
import com.jalvirix.delhaize.common.network.otto.networkevent.NetworkErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.NoInternetErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.RequestTimeoutErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnauthorizedErrorEvent;
import com.jalvirix.delhaize.common.network.otto.networkevent.UnknownErrorEvent;

import java.net.HttpURLConnection;

/**
 * Factory class responsible for generating Network Error Events
 */

public class ErrorEventFactory {
    private static final String TAG = ErrorEventFactory.class.getSimpleName();

    /**
     * Returns null when response is null; otherwise every code yields an event, so any non-null
     * response gives a non-null result.
     */
    public static NetworkErrorEvent getCommonErrorEvent(NetworkRequest.Response response, Class<?> requestClass) {
        NetworkErrorEvent networkErrorEvent = null;

        if(response != null) {
            int errorCode = response.getCode();
            Log.d(TAG,"Creating new NetworkErrorEvent object... " + errorCode);
            // Two client-side codes defined on Response and HTTP 401 each get their own event
            // type; any other code, for example 404 or 500, becomes an UnknownErrorEvent.
            switch(errorCode) {
                // no internet connection
                case NetworkRequest.Response.ERROR_CLIENT_NO_INTERNET:
                    networkErrorEvent = new NoInternetErrorEvent(response, requestClass);
                    break;
                // request timed out
                case NetworkRequest.Response.ERROR_CLIENT_REQUEST_TIMEOUT:
                    networkErrorEvent = new RequestTimeoutErrorEvent(response, requestClass);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    networkErrorEvent = new UnauthorizedErrorEvent(response, requestClass);
                    break;
                default:
                    networkErrorEvent = new UnknownErrorEvent(response, requestClass);
                    break;
            }
        }

        return networkErrorEvent;
    }
}
